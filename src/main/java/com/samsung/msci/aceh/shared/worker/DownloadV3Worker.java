/*
 * Downloads a zip archive in a WorkManager worker and unpacks its "quran.db" entry into quranv3.db
 * in the app's files directory. If the target file already exists, the download resumes from the
 * bytes already on disk. doWork reads the URL, the file path and an optional timestamp from the
 * input data. If the total stored in preferences already matches the file's length, it skips the
 * network and calls extractDatabase. Otherwise it sends a Range request, writes the body while
 * saving the expected total and the percentage to preferences, and unpacks only when the file
 * length equals that total. Both unpacking paths store a nonzero timestamp afterwards.
 */
package com.samsung.msci.aceh.shared.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.common.util.CommonPrefs;
import app.common.util.CommonUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadV3Worker extends Worker {
    /**
     * Uses 60-second connect and read timeouts, and is built fresh for each worker instance.
     */
    private final OkHttpClient httpClient;

    /**
     * The application context, rather than the worker's own, is used for preferences, the server
     * URL and the files directory.
     */
    private Context appContext;

    public DownloadV3Worker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
        appContext = context.getApplicationContext();
    }

    @NonNull
    @Override
    public Result doWork() {
        String fileUrl = getInputData().getString("file_url");
        String outputFilePath = getInputData().getString("file_path");

        // A missing timestamp becomes 0, and a 0 timestamp is never written to preferences.
        long timestamp = getInputData().getLong("db_timestamp", 0);

        if (fileUrl == null || outputFilePath == null) {
            return Result.failure();
        }

        File outputFile = new File(outputFilePath);
        long existingFileSize = 0;
        // This is the total length saved by an earlier run, and it is compared with the file
        // length to recognise a finished download.
        long totalBytesFromPrefs = CommonPrefs.getInstance().getLong2(appContext, "SP_QURAN_DB_FILE_TOTAL_BYTES");


        // The nonzero check stops a missing total from matching an empty file. For example, a
        // stored 5,000,000 and a 5,000,000-byte file go straight to unpacking without any request.
        if (outputFile.exists() && totalBytesFromPrefs != 0 && outputFile.length() == totalBytesFromPrefs) {
            try {
                extractDatabase(outputFile, timestamp);
                return Result.success();
            } catch (IOException e) {
                // A failure while unpacking the cached file retries instead of failing the work.
                return Result.retry();
            }
        }

        if (outputFile.exists()) {
            // The existing length becomes the range start, so 1,200 bytes on disk sends
            // "bytes=1200-".
            existingFileSize = outputFile.length();
        }

        // Resume the download from the bytes already on disk
        Request request = new Request.Builder()
                .url(CommonUtility.serverUrl(appContext, fileUrl))

                .addHeader("Range", "bytes=" + existingFileSize + "-")
                .build();

        InputStream inputStream = null;
        ZipInputStream zipInputStream = null;
        OutputStream outputStream = null;
        OutputStream fileOutputStream = null;
        Response response = null;

        try {
            response = httpClient.newCall(request).execute();

            if (response.body() == null || !response.isSuccessful()) {
                // A non-2xx reply or a missing body fails the work permanently rather than
                // retrying.
                return Result.failure();
            }

            // A full reply instead of a partial one restarts the file from the beginning.
            if (response.code() != 206) {
                existingFileSize = 0;
            }
            InputStream responseStream = response.body().byteStream();
            fileOutputStream = new FileOutputStream(outputFile, existingFileSize > 0); // append mode when resuming
            long contentLength = response.body().contentLength();
            // For example, 1,200 bytes on disk plus a content length of 800 gives 2,000. An
            // unknown length (-1) gives 0, which holds progress at 0 until the stream ends.
            long totalFileLength = contentLength >= 0 ? existingFileSize + contentLength : 0;
            // The total is saved before streaming so that a later run can recognise the finished
            // file at the shortcut check.
            CommonPrefs.getInstance().putLong(appContext, "SP_QURAN_DB_FILE_TOTAL_BYTES", totalFileLength);

            byte[] buffer = new byte[4096];
            long downloadedBytes = existingFileSize;
            int bytesRead;
            while ((bytesRead = responseStream.read(buffer)) != -1) {
                // Connectivity is checked for each 4096-byte chunk. Losing it retries the work,
                // and the next run resumes from the partial file.
                if (!CommonUtility.hasInternetConnection(getApplicationContext())) {
                    return Result.retry();
                }
                fileOutputStream.write(buffer, 0, bytesRead);
                downloadedBytes += bytesRead;

                // Multiplying before dividing keeps integer precision, so 1,500 of 2,000 bytes
                // gives 75.
                int progress = totalFileLength > 0 ? (int) ((downloadedBytes * 100) / totalFileLength) : 0;
                // Progress is reported both to WorkManager observers and to preferences.
                setProgressAsync(new Data.Builder().putInt("progress", progress).build());
                CommonPrefs.getInstance().putInt(appContext, "SP_PERCENT_DOWNLOAD", progress);
            }
            // Without a known length the finished stream gives the total.
            if (contentLength < 0) {
                totalFileLength = downloadedBytes;
                CommonPrefs.getInstance().putLong(appContext, "SP_QURAN_DB_FILE_TOTAL_BYTES", totalFileLength);
            }
            if (outputFile.length() == totalFileLength) {
                inputStream = new FileInputStream(outputFile);
                zipInputStream = new ZipInputStream(inputStream);

                File extractedFile = new File(appContext.getFilesDir(), "quranv3.db");
                outputStream = new FileOutputStream(extractedFile);

                ZipEntry entry;

                // Every entry is read, but only "quran.db" is copied. If it is absent, quranv3.db
                // is left empty.
                while ((entry = zipInputStream.getNextEntry()) != null) {
                    if (entry.getName().equals("quran.db")) {
                        byte[] buffer2 = new byte[4096];
                        int len;
                        while ((len = zipInputStream.read(buffer2)) > 0) {
                            outputStream.write(buffer2, 0, len);
                        }
                    }
                }
                zipInputStream.close();
                if (timestamp != 0) {
                    CommonPrefs.getInstance().putLong(appContext, "SP_QURAN_DB_TIMESTAMP", timestamp);
                }
                return Result.success();
            } else if (outputFile.length() > totalFileLength) {
                return Result.failure();
            } else {
                // A shorter file retries so that the next run resumes from its length.
                return Result.retry();
            }
        } catch (IOException e) {
            // I/O errors from the network or the disk retry, while any other exception fails the
            // work.
            return Result.retry();
        } catch (Exception exception) {
            return Result.failure();
        } finally {
            // Each close sits in its own try so that one failure does not skip the others.
            // zipInputStream may already be closed at this point.
            try {
                if (inputStream != null) inputStream.close();
            } catch (IOException ignored) {
            }
            try {
                if (fileOutputStream != null) fileOutputStream.close();
            } catch (IOException ignored) {
            }
            try {
                if (outputStream != null) outputStream.close();
            } catch (IOException ignored) {
            }
            try {
                if (zipInputStream != null) zipInputStream.close();
            } catch (IOException ignored) {
            }
            if (response != null && response.body() != null) {
                response.close();
            }
        }
    }

    /**
     * Does the same unpacking as doWork for a file that is already complete. Try-with-resources
     * closes both streams, and an IOException goes to the caller, which retries.
     */
    private void extractDatabase(File zipFile, long timestamp) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile));
             OutputStream out = new FileOutputStream(new File(appContext.getFilesDir(), "quranv3.db"))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (entry.getName().equals("quran.db")) {
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = zip.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }
                }
            }
        }
        if (timestamp != 0) {
            CommonPrefs.getInstance().putLong(appContext, "SP_QURAN_DB_TIMESTAMP", timestamp);
        }
    }
}
