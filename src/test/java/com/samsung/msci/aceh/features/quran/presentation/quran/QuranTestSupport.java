package com.samsung.msci.aceh.features.quran.presentation.quran;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.TestWorkerBuilder;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.samsung.msci.aceh.shared.worker.DownloadV3Worker;

import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import app.common.util.CommonPrefs;
import stubs.StubServer;

/** Shared setup of the Quran tests: the stub server, WorkManager, and the downloaded database. */
final class QuranTestSupport {
    static final String ZIP_URL = "https://cdn.service.example/1.0/quran/quranv3.zip";

    private QuranTestSupport() {
    }

    static StubServer startServer() throws Exception {
        StubServer server = StubServer.start();
        Context app = ApplicationProvider.getApplicationContext();
        CommonPrefs.getInstance().putString(app, "SP_KEY_SERVER_ORIGIN", server.origin());
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        return server;
    }

    /** Runs the app's database job against the stub server, as the tab does on a first start. */
    static ListenableWorker.Result downloadDatabase(Context app) {
        Data input = new Data.Builder()
                .putString("file_url", ZIP_URL)
                .putString("file_path", app.getFilesDir() + "/quranv3.zip")
                .putLong("db_timestamp", 1718236800000L)
                .build();
        return TestWorkerBuilder.from(app, DownloadV3Worker.class, Executors.newSingleThreadExecutor())
                .setInputData(input).build().doWork();
    }

    /** Lets the main looper run until the condition holds (network answers arrive on it). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in 10 s");
    }
}
