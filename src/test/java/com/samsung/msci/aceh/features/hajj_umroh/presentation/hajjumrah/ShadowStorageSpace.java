package com.samsung.msci.aceh.features.hajj_umroh.presentation.hajjumrah;

import android.os.storage.StorageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStorageManager;

import java.io.File;
import java.util.UUID;

/**
 * The device's storage for the download's free-space check: Robolectric's StorageManager knows
 * no volumes, so the app's files directory is on the default volume, and what it can allocate is
 * the free space of the disk under it.
 */
@Implements(StorageManager.class)
public class ShadowStorageSpace extends ShadowStorageManager {

    @Implementation
    protected UUID getUuidForPath(File path) {
        return StorageManager.UUID_DEFAULT;
    }

    @Implementation
    protected long getAllocatableBytes(UUID storageUuid) {
        return RuntimeEnvironment.getApplication().getFilesDir().getUsableSpace();
    }
}
