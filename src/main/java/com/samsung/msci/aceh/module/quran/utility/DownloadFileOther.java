/*
 * Downloads one or more files over HTTP into temporary zip paths under the app's storage root and,
 * when asked, extracts each zip's entries through XORBufferedInputStream into a folder under the
 * same root. The outer class stores the settings and listeners in static fields and builds a
 * single AsyncTask. That task first sums the content lengths of all URLs using GETs aborted once
 * the response arrives, then downloads the URLs in order and publishes one percentage across all
 * of them. When unzip is enabled, each finished, uncancelled download is extracted before the next
 * one starts. Progress, completion and errors go to DownloadFileListener, and extraction results
 * go to ZipListener.
 */
package com.samsung.msci.aceh.module.quran.utility;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import app.quran.audio.CharCodec;
import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.quran.R;
import com.samsung.msci.aceh.module.quran.model.DownloadModel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class DownloadFileOther {

    protected static final String TAG = DownloadFileOther.class.getSimpleName();

    /**
     * Static, so all instances share it, and each constructor call replaces it.
     */
    private static Activity activity = null;

    /**
     * Static and read by the task while it runs, so it holds whatever the most recent constructor
     * stored.
     */
    public static DownloadModel[] urlInput = null;

    private DownloadFileAsyncTask task = null;

    /**
     * Static like urlInput; the task reaches it through the class, so the last constructed
     * instance's listener receives every running task's callbacks.
     */
    public static DownloadFileListener listener = null;

    public static ZipListener zipListener = null;

    private String destinationPath;

    /**
     * Sum of the content lengths of all URLs, filled by setTotalContentLength and used as the
     * divisor for progress; zero means the download loop is skipped.
     */
    private static int lengthOfFile = 0;

    /**
     * Flag set by cancelAsyncTask; it is separate from the task's own AsyncTask cancellation,
     * which is what the task actually checks.
     */
    private boolean isCanceled = false;

    private boolean isUnzip = false;

    private boolean isFileEncrypted = false;

    /**
     * Builds the task at once, so each instance runs exactly one download, because an AsyncTask
     * can be executed only once; executeAsyncTask must be called to start it.
     */
    public DownloadFileOther(Activity activity, DownloadModel[] urlInput,
                             DownloadFileListener listener, ZipListener zipListener,
                             String destinationPath, boolean isUnzip, boolean isFileEncrypted) {
        this.activity = activity;
        this.urlInput = urlInput;
        this.listener = listener;
        this.zipListener = zipListener;
        this.destinationPath = destinationPath;
        this.isUnzip = isUnzip;
        this.isFileEncrypted = isFileEncrypted;
        this.initTask();
    }

    private void initTask() {
        // Reset here and again in onPreExecute, since the static total may still hold a previous
        // run's sum.
        this.lengthOfFile = 0;
        this.task = new DownloadFileAsyncTask(this.activity, this.destinationPath, this.isUnzip, this.isFileEncrypted);
    }

    public void executeAsyncTask() {
        // From Honeycomb on, plain execute() runs tasks one at a time on a serial executor; the
        // thread pool lets this download run alongside other AsyncTasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    public void cancelAsyncTask() {
        this.setCanceled(true);
        // cancel(true) interrupts the worker thread, and AsyncTask then calls onCancelled instead
        // of onPostExecute, so onFinishDownloadOther is not sent after a cancel.
        this.task.cancel(true);
    }

    public boolean isCancelled() {
        return this.isCanceled;
    }

    public void setCanceled(boolean canceled) {
        this.isCanceled = canceled;
    }

    /**
     * Static nested class, so it holds no reference to the outer instance and reaches the
     * listeners and the shared total through DownloadFileOther's static fields.
     */
    private static class DownloadFileAsyncTask extends AsyncTask<String, Integer, String> {

        private int bytesRead;
        /**
         * Cumulative bytes written across all files of this run, never reset per file, so progress
         * climbs from 0 to 100 over the whole list.
         */
        private long totalBytes = 0;
        private Activity activity = null;
        private String destinationPath;
        private boolean isUnzip = false;
        private boolean isFileEncrypted = false;

        public DownloadFileAsyncTask(Activity activity, String destinationPath, boolean isUnzip, boolean isFileEncrypted) {
            this.activity = activity;
            this.destinationPath = destinationPath;
            this.totalBytes = 0;
            this.isUnzip = isUnzip;
            this.isFileEncrypted = isFileEncrypted;
        }

        /**
         * Connection errors are dropped after a cancel, because interrupting the thread makes
         * blocking I/O fail, and that failure is not a real error.
         */
        public void sendErrorConnectionListener() {
            if (!isCancelled()) {
                String error = this.activity.getString(R.string.download_error_connection);
                this.sendErrorListener(error);
            }
        }

        /**
         * Reached from doInBackground, so the listener receives errors on the worker thread rather
         * than the main thread.
         */
        public void sendErrorListener(String error) {

            if (DownloadFileOther.listener != null) {
                DownloadFileOther.listener.onErrorOther(error);
            }
        }

        @Override
        protected void onPreExecute() {
            Logger.ilog("", this);
            super.onPreExecute();
            DownloadFileOther.lengthOfFile = 0;
            if (DownloadFileOther.listener != null) {
                // Runs on the main thread before doInBackground starts.
                DownloadFileOther.listener.onStartDownloadOther();
            }
        }

        @Override
        protected String doInBackground(String... params) {

            Logger.ilog("doInBackground()", this);
            String fileMerge = null;

            // The sizing pass must finish first because doDownloadFile divides by the total; a
            // zero total skips the loop and the task returns null.
            this.setTotalContentLength(DownloadFileOther.urlInput);

            if ((!isCancelled()) && (DownloadFileOther.lengthOfFile > 0)) {

                // Each result overwrites fileMerge, so the task reports only the last file's
                // return value: its zip path on success, or "true" after a handled error.
                for (int i = 0; i < DownloadFileOther.urlInput.length; i++) {
                    if (this.isCancelled()) {
                        Log.d("DownloadFile", "isCancelled");
                        return fileMerge;
                    } else {
                        fileMerge = this.doDownloadFile(DownloadFileOther.urlInput[i]);
                    }
                }
            }
            return fileMerge;
        }

        @Override
        protected void onCancelled() {
            Logger.ilog("onCancelled()", this);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {
            Logger.ilog("onPostExecute()", this);
            // Not reached after a cancel; result is null when the sizing pass produced no total.
            if (DownloadFileOther.listener != null) {
                DownloadFileOther.listener.onFinishDownloadOther(result, destinationPath);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            if (DownloadFileOther.listener != null) {
                // progress[0] is the overall percentage computed in doDownloadFile.
                DownloadFileOther.listener.onProgressDownloadOther(progress[0]);
            }
        }

        /**
         * Sends a GET per URL and aborts it once the response arrives, adding each Content-Length
         * to lengthOfFile; for sizes 300 and 700 the total becomes 1000. A non-200 status raises
         * ClientProtocolException and gives the server message. A length of -1 (unknown) or 0
         * raises ConnectException and gives the connection message. The first failure ends the
         * loop and keeps whatever was summed so far.
         */
        public void setTotalContentLength(DownloadModel[] downloads) {
            try {
                if (!isCancelled()) {

                    for (DownloadModel download : downloads) {

                        if (!this.isCancelled()) {

                            HttpClient client = Factory.getInstance().createHttpClient(activity);
                            HttpGet get = new HttpGet(download.getDownloadFrom());
                            HttpResponse resp = client.execute(get);
                            get.abort();

                            if (resp.getStatusLine().getStatusCode() != 200) {
                                throw new ClientProtocolException();
                            }

                            HttpEntity entity = resp.getEntity();
                            int length = (int) entity.getContentLength();

                            if (length <= 0) {
                                throw new ConnectException();
                            } else {
                                DownloadFileOther.lengthOfFile += length;
                            }

                        } else {
                            // A cancel seen mid-loop zeroes the total so doInBackground downloads
                            // nothing.
                            DownloadFileOther.lengthOfFile = 0;
                            break;
                        }
                    }

                }
            } catch (MalformedURLException me) {
                Logger.elog(me.getMessage(), DownloadFileOther.class);
                sendErrorConnectionListener();
            } catch (ClientProtocolException ce) {
                Logger.elog(ce.getMessage(), DownloadFileOther.class);
                String error = this.activity.getString(R.string.download_error_server);
                this.sendErrorListener(error);
            } catch (ConnectException cone) {
                Logger.elog(cone.getMessage(), DownloadFileOther.class);
                sendErrorConnectionListener();
            } catch (SocketTimeoutException se) {
                Logger.elog(se.getMessage(), DownloadFileOther.class);
                sendErrorConnectionListener();
            } catch (FileNotFoundException fne) {
                Logger.elog(fne.getMessage(), DownloadFileOther.class);
                String error = this.activity.getString(R.string.download_error_server);
                // When external storage is full, the write-file message replaces the server
                // message.
                if (CommonUtility.isExternalSpaceFull(activity)) {
                    error = this.activity.getString(R.string.quran_download_error_write_file);
                }
                if (!this.isCancelled()) {
                    this.sendErrorListener(error);
                }
            } catch (IOException ie) {
                Logger.elog(ie.getMessage(), DownloadFileOther.class);

                String error = this.activity.getString(R.string.download_error_connection);
                // Storage being full gives the write-file message only while the internet is
                // reachable; with no connection the connection message stands.
                if (CommonUtility.isExternalSpaceFull(activity)) {
                    error = this.activity.getString(R.string.quran_download_error_write_file);
                    if (!CommonUtility.checkInternetConnection(activity)) {
                        error = this.activity.getString(R.string.download_error_connection);
                    }
                }

                if (!this.isCancelled()) {
                    this.sendErrorListener(error);
                }
            }
        }

        /**
         * Appends the temp zip path, storage root +
         * /Salaam/.quran/temp/<destinationPath>/<reciter>.zip, to builder and returns the reciter
         * part, which the caller passes to getFileNameOther.
         */
        private String composeDownloadDestination(StringBuilder builder, DownloadModel download) {
            String source = download.getDownloadFrom();
            String reciter = "";

            if (!source.contains("")) {
                if (source.contains("tajwid")) {
                    reciter = "tajwid";
                } else if (source.contains("transliteration")) {
                    reciter = "transliteration";
                } else {
                    reciter = null;
                }
            }

            builder.append(CommonUtility.getStoragePath(activity)).append("/Salaam/.quran/temp")
                    .append("/").append(destinationPath)
                    .append("/").append(reciter).append(".zip");
            return reciter;
        }


        /**
         * Downloads one URL into its temp zip, then, in finally, unzips it when enabled. Returns
         * the zip path on success and "true" when an exception was handled; because the unzip runs
         * in finally, it finishes before either value is returned.
         */
        public String doDownloadFile(DownloadModel download) {
            BufferedOutputStream output = null;
            OutputStream os = null;
            StringBuilder destination = null;
            String dest = null;
            InputStream is = null;
            boolean complete = false;

            try {
                HttpClient client = Factory.getInstance().createHttpClient(activity);
                HttpGet get = new HttpGet(download.getDownloadFrom());
                HttpResponse resp = client.execute(get);

                if (resp.getStatusLine().getStatusCode() != 200) {
                    throw new ClientProtocolException();
                }

                HttpEntity entity = resp.getEntity();
                // getContentLength gives -1 when the length is unknown; that and 0 are both
                // treated as a connection failure.
                int length = (int) entity.getContentLength();

                if (length <= 0) {
                    throw new ConnectException();
                }

                is = entity.getContent();

                is = new BufferedInputStream(is);
                destination = new StringBuilder();
                dest = composeDownloadDestination(destination, download);

                File destinationFile = new File(destination.toString());
                os = CommonUtility.replaceFile(destinationFile);
                output = new BufferedOutputStream(os);
                byte[] buffer = new byte[4096];

                Log.d(TAG, "Downloading file");
                // The read happens before the cancel check, so the chunk read at the moment a
                // cancel is seen is dropped rather than written.
                while (((bytesRead = is.read(buffer)) != -1) && (!this.isCancelled())) {
                    this.totalBytes += bytesRead;
                    output.write(buffer, 0, bytesRead);
                    // Uses the running total over all files: with totalBytes 300 and lengthOfFile
                    // 1000 it publishes 300*100/1000 = 30. totalBytes is a long, so multiplying by
                    // 100 does not overflow an int.
                    publishProgress((int) ((this.totalBytes * 100) / DownloadFileOther.lengthOfFile));
                }

                if (DownloadFileOther.listener != null) {
                    // Sent from the worker thread with the reciter string from
                    // composeDownloadDestination, even when the loop stopped because of a cancel.
                    DownloadFileOther.listener.getFileNameOther(dest);
                }

                // Set only when the try block ends normally, so any caught exception leaves it
                // false and blocks the unzip.
                complete = !this.isCancelled();
                return destination.toString();
            } catch (MalformedURLException me) {
                Logger.elog(me.getMessage(), DownloadFileOther.class);
                sendErrorConnectionListener();
            } catch (ConnectException cone) {
                Logger.elog(cone.getMessage(), DownloadFileOther.class);
                sendErrorConnectionListener();
            } catch (ClientProtocolException ce) {
                Logger.elog(ce.getMessage(), DownloadFileOther.class);
                String error = this.activity.getString(R.string.download_error_server);
                this.sendErrorListener(error);
            } catch (SocketTimeoutException se) {
                Logger.elog(se.getMessage(), DownloadFileOther.class);
                sendErrorConnectionListener();
            } catch (FileNotFoundException fne) {
                Logger.elog(fne.getMessage(), DownloadFileOther.class);
                String error = this.activity.getString(R.string.download_error_server);
                if (CommonUtility.isExternalSpaceFull(activity)) {
                    error = this.activity.getString(R.string.quran_download_error_write_file);
                }
                if (!this.isCancelled()) {
                    this.sendErrorListener(error);
                }
            } catch (IOException ie) {
                Logger.elog(ie.getMessage(), DownloadFileOther.class);

                String error = this.activity.getString(R.string.download_error_connection);
                if (CommonUtility.isExternalSpaceFull(activity)) {
                    error = this.activity.getString(R.string.quran_download_error_write_file);
                }
                if (!this.isCancelled()) {
                    this.sendErrorListener(error);
                }
            } finally {
                // Each stream is closed in its own try so that one failing close does not skip the
                // others; close errors are reported only when the task is not cancelled.
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException ie) {
                    if (!this.isCancelled()) {
                        String error = this.activity.getString(R.string.download_error_connection);
                        if (DownloadFileOther.listener != null) {
                            DownloadFileOther.listener.onErrorOther(error);
                        }
                    }

                }

                try {
                    if (output != null) {
                        output.close();
                    }
                } catch (IOException ie) {
                    if (!this.isCancelled()) {
                        String error = this.activity.getString(R.string.download_error_connection);
                        if (DownloadFileOther.listener != null) {
                            DownloadFileOther.listener.onErrorOther(error);
                        }
                    }
                }

                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException ie) {

                        if (!this.isCancelled()) {
                            String error = this.activity.getString(R.string.download_error_connection);
                            if (DownloadFileOther.listener != null) {
                                DownloadFileOther.listener.onErrorOther(error);
                            }
                        }
                    }
                }

                // Unzip only a download that ran to its end
                if (isUnzip && complete) {
                    // Runs after all three streams are closed, so the zip on disk is complete when
                    // zip4j opens it.
                    doUnzipFile(destination.toString(), isFileEncrypted);
                }
            }

            return "true";
        }

        /**
         * Opens the zip with zip4j, sets a password when the archive is encrypted, and extracts
         * each entry into storage root + /Salaam/.quran/<destinationPath>, reading it through
         * XORBufferedInputStream with the key ReadFileUtility.encryptCode. Failures while opening,
         * setting the password or reading headers are reported to zipListener and make the result
         * false, and later steps skip a null zipFile or header list. A failure while writing an
         * entry returns false at once, so later entries stay unextracted.
         */
        public boolean doUnzipFile(String zipFilePath, boolean jenis) {

            boolean result = true;
            char password[] = {};
            byte key[] = ReadFileUtility.encryptCode;
            // The isFileEncrypted flag arrives here as jenis and only selects the mode handed to
            // XORBufferedInputStream.
            int mode = (jenis) ? -1 : 0;

            ZipFile zipFile = null;
            try {
                zipFile = new ZipFile(zipFilePath);
            } catch (ZipException e) {
                String error = this.activity.getString(R.string.unzip_error);
                if ((!isCancelled()) && (DownloadFileOther.zipListener != null)) {
                    DownloadFileOther.zipListener.onErrorUnzipOther(error, zipFilePath, error);
                }
                result = false;
            }

            try {
                if (zipFile != null && zipFile.isEncrypted()) {
                    zipFile.setPassword(CharCodec.shiftChars(password));
                }
            } catch (ZipException e) {
                String error = this.activity.getString(R.string.unzip_error);
                if ((!isCancelled()) && (DownloadFileOther.zipListener != null)) {
                    DownloadFileOther.zipListener.onErrorUnzipOther(error, zipFilePath, error);
                }
                result = false;
            }

            List fileHeaderList = null;
            try {
                if (zipFile != null) {
                    fileHeaderList = zipFile.getFileHeaders();
                }
            } catch (ZipException e) {
                String error = this.activity.getString(R.string.unzip_error);
                if ((!isCancelled()) && (DownloadFileOther.zipListener != null)) {
                    DownloadFileOther.zipListener.onErrorUnzipOther(error, zipFilePath, error);
                }
                result = false;
            }

            if (zipFile != null && fileHeaderList != null) {

                BufferedOutputStream output = null;
                FileOutputStream os = null;
                XORBufferedInputStream inputStream = null;
                ZipInputStream input = null;
                String filePath = null;
                for (int i = 0; i < fileHeaderList.size(); i++) {
                    FileHeader fileHeader = (FileHeader) fileHeaderList.get(i);
                    if (fileHeader != null) {
                        try {
                            // Probe call: an entry that zip4j cannot open is logged and skipped,
                            // and this does not lower the result.
                            zipFile.getInputStream(fileHeader);
                        } catch (ZipException e) {
                            Logger.elog(e.getMessage(), Zip.class);
                            continue;
                        }

                        // This is the same folder the entry is written into below, so the check
                        // guards the exact path used.
                        String targetFolder = CommonUtility.getStoragePath(activity) +
                                "/Salaam/.quran/" + destinationPath;
                        // Entries whose resolved path leaves the target folder, such as one named
                        // ../x, are skipped rather than written.
                        if (!isInsideFolder(new File(targetFolder),
                                new File(targetFolder, fileHeader.getFileName()))) {
                            Logger.elog("Skipping entry outside destination: " + fileHeader.getFileName(),
                                    DownloadFileOther.class);
                            continue;
                        }

                        boolean extracted = false;
                        try {
                            input = zipFile.getInputStream(fileHeader);
                            inputStream = new XORBufferedInputStream(input, key, mode);

                            String destination = CommonUtility.getStoragePath(activity) +
                                    "/Salaam/.quran/" + destinationPath;
                            filePath = destination + "/" + fileHeader.getFileName();
                            File folder = new File(destination);
                            if (!folder.exists()) {
                                if (folder.mkdirs()) {
                                    Log.d("DownloadFileOther", "");
                                } else {
                                    Log.e("DownloadFileOther", "");
                                }
                            }

                            try {
                                // A FileNotFoundException is rethrown to the outer handler, which
                                // reports it and returns false.
                                os = new FileOutputStream(filePath);
                            } catch (FileNotFoundException e) {
                                Logger.dlog("error", "error");
                                throw e;
                            } catch (IOException ie) {
                                Logger.dlog("error", "error");
                            }

                            output = new BufferedOutputStream(os);
                            int byteData;
                            // Copies one byte at a time through the XOR stream; the
                            // BufferedOutputStream batches the writes to disk.
                            while ((byteData = inputStream.read()) != -1) {
                                output.write(byteData);
                            }

                            if (input != null) {
                                input.close();
                            }

                            Logger.dlog("\nDone extracting: " + fileHeader.getFileName(), this.getClass());
                            extracted = true;
                        } catch (FileNotFoundException fne) {
                            String error = this.activity.getString(R.string.unzip_error);
                            if (CommonUtility.isExternalSpaceFull(activity)) {
                                error = this.activity.getString(R.string.quran_download_error_write_file);
                            }
                            if ((!isCancelled()) && (DownloadFileOther.zipListener != null)) {
                                DownloadFileOther.zipListener.onErrorUnzipOther(error, zipFilePath, error);
                            }
                            // Returning here abandons the remaining entries; the finally block
                            // below still runs.
                            return false;
                        } catch (IOException e) {
                            String error = this.activity.getString(R.string.unzip_error);
                            if (CommonUtility.isExternalSpaceFull(activity)) {
                                error = this.activity.getString(R.string.quran_download_error_write_file);
                            }
                            if ((!isCancelled()) && (DownloadFileOther.zipListener != null)) {
                                DownloadFileOther.zipListener.onErrorUnzipOther(error, zipFilePath, error);
                            }
                            return false;
                        } catch (ZipException e) {
                            String error = this.activity.getString(R.string.unzip_error);
                            if (CommonUtility.isExternalSpaceFull(activity)) {
                                error = this.activity.getString(R.string.quran_download_error_write_file);
                            }
                            if ((!isCancelled()) && (DownloadFileOther.zipListener != null)) {
                                DownloadFileOther.zipListener.onErrorUnzipOther(zipFilePath, destinationPath, error);
                            }
                            return false;
                        } finally {
                            try {
                                // onFinishUnzipOther fires once for each entry whose copy reached
                                // its end, and not after a cancel.
                                if (extracted && (!isCancelled()) && (DownloadFileOther.zipListener != null)) {
                                    DownloadFileOther.zipListener.onFinishUnzipOther(filePath, zipFilePath);
                                }
                                if (output != null) {
                                    output.close();
                                }
                                if (os != null) {
                                    os.close();
                                }
                                if (inputStream != null) {
                                    inputStream.close();
                                }
                            } catch (Exception e) {
                            }
                        }
                        Logger.dlog("\nDone extracting: " + fileHeader.getFileName(), this.getClass());
                    } else {
                        Logger.dlog("FileHeader does not exist", this.getClass());
                        // A null header marks the whole unzip as failed, but the loop goes on with
                        // later entries.
                        result = false;
                    }
                }

            }

            // True only when no setup step failed and no header was null; skipped entries do not
            // change it.
            return result;
        }

        /**
         * Compares canonical paths, which resolve .. segments and symbolic links. Appending the
         * separator keeps a sibling such as /a/quran2 from matching the base /a/quran, and an
         * entry that resolves to the folder itself also fails. If either path cannot be resolved,
         * the entry counts as outside.
         */
        private boolean isInsideFolder(File folder, File file) {
            try {
                String base = folder.getCanonicalPath();
                String target = file.getCanonicalPath();
                return target.startsWith(base + File.separator);
            } catch (IOException e) {
                return false;
            }
        }
    }

    /**
     * onStartDownloadOther, onProgressDownloadOther and onFinishDownloadOther arrive on the main
     * thread through AsyncTask, while onErrorOther and getFileNameOther are called from the worker
     * thread during doInBackground.
     */
    public interface DownloadFileListener {

        public void onStartDownloadOther();

        public void onProgressDownloadOther(int progress);

        public void onFinishDownloadOther(String fileMerge, String folderName);

        public void onErrorOther(String error);

        public void getFileNameOther(String fileName);
    }

    /**
     * onFinishUnzipOther and onErrorUnzipOther are called from the download worker thread inside
     * doUnzipFile.
     */
    public interface ZipListener {

        public void onStartUnzipOther();

        public void onFinishUnzipOther(String filePath, String zipPath);

        public void onErrorUnzipOther(String filePath, String zipPath, String error);
    }
}
