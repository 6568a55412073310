package com.samsung.msci.aceh.features.quran.presentation.quran;

import android.os.storage.StorageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStorageManager;

import java.io.File;
import java.util.UUID;

/** A device with 1 GiB free on its internal storage (Robolectric lists no storage volumes). */
@Implements(StorageManager.class)
public class ShadowDeviceStorage extends ShadowStorageManager {

    @Implementation
    protected UUID getUuidForPath(File path) {
        return StorageManager.UUID_DEFAULT;
    }

    @Implementation
    protected long getAllocatableBytes(UUID uuid) {
        return 1L << 30;
    }
}
