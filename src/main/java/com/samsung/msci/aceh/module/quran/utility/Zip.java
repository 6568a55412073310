/*
 * Unpacks a surah's download models one by one on a pool thread: each model is first filled from a
 * bundled asset when it names one, then opened with zip4j and its entries written out, while the
 * listener hears of the start and then of either an error text or the finished surah on the UI
 * thread. The first failure stops the walk and releases everything still in the batch. The list
 * passed in is shared with the caller and is changed in place from the background thread, so its
 * contents are settled only once a listener callback arrives.
 */
package com.samsung.msci.aceh.module.quran.utility;

import android.content.Context;
import android.os.AsyncTask;

import app.quran.audio.CharCodec;
import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.quran.R;
import com.samsung.msci.aceh.module.quran.model.QuranDownloadModel;
import com.samsung.msci.aceh.module.quran.model.QuranVerseCacheModel;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;

/**
 * Unpacks the downloaded (or preloaded) zips of one surah in the background, the way the newer
 * app.quran.audio.QuranPreloader does: audio entries are written XOR-encoded into the model's
 * unzip folder, every other entry becomes a QuranVerseCacheModel (arabic, transcription or
 * translation, told apart by the zip's name). Each unpacked model is removed from the list, so
 * onFinishUnzip receives it empty.
 */
public class Zip {

    /**
     * onStartUnzip comes before any work, then exactly one of the other two, unless the task is
     * cancelled.
     */
    public interface ZipListener {
        void onStartUnzip();

        void onFinishUnzip(int surahId, List<QuranDownloadModel> list);

        void onErrorUnzip(String message, int surahId);
    }

    private final List<QuranDownloadModel> list;
    private final Context context;
    private final ZipListener listener;
    private final int surahId;

    public Zip(List<QuranDownloadModel> list, Context context, ZipListener listener, int surahId) {
        this.list = list;
        this.context = context;
        this.listener = listener;
        this.surahId = surahId;
    }

    public Zip unzip() {
        // Every call starts a new task on the parallel thread pool, so zips of several surahs can
        // unpack at the same time.
        new UnzipTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return this;
    }

    private class UnzipTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            listener.onStartUnzip();
        }

        @Override
        protected String doInBackground(Void... params) {
            // An explicit iterator is used so a finished model can be removed during the walk;
            // with the standard list types, removing through the list itself would make the next
            // step throw ConcurrentModificationException.
            Iterator<QuranDownloadModel> iterator = list.iterator();
            while (iterator.hasNext()) {
                QuranDownloadModel model = iterator.next();
                // An error from copying the preload skips the unzip of that model.
                String error = deployPreload(model);
                if (error == null) {
                    error = unzipFile(model);
                }
                // releaseItems acts only on what is still in the list, that is the failing model
                // and those not yet reached; models already unpacked were removed earlier.
                if (error != null) {
                    releaseItems();
                    return error;
                }
                // Only after a model unpacks without error is its zip passed to abortContents and
                // the model dropped from the list.
                QuranDownloadModel.abortContents(model.getDownloadTo());
                iterator.remove();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String error) {
            if (isCancelled()) {
                return;
            }
            if (error != null) {
                listener.onErrorUnzip(error, surahId);
            } else {
                listener.onFinishUnzip(surahId, list);
            }
        }

        /** Copies a preloaded asset to where the download would have put it. */
        private String deployPreload(QuranDownloadModel model) {
            String asset = model.getPreloadFrom();
            // A null or empty asset name means there is nothing to copy, and the file at
            // getDownloadTo is unzipped as it is.
            if (asset == null || asset.length() == 0) {
                return null;
            }
            InputStream in = null;
            OutputStream out = null;
            try {
                in = context.getAssets().open(asset);
                out = CommonUtility.replaceFile(model.getDownloadTo());
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) >= 0) {
                    out.write(buffer, 0, read);
                }
            } catch (IOException e) {
                // Any IOException from opening, creating the target or writing becomes the
                // write-file error, and the finally block still closes both streams.
                return context.getString(R.string.quran_download_error_write_file);
            } finally {
                CommonUtility.close(in);
                CommonUtility.close(out);
            }
            return null;
        }

        private String unzipFile(QuranDownloadModel model) {
            // The zip's own file name decides below whether its text entries are saved as arabic,
            // transcription or translation.
            String zipName = model.getDownloadTo().getName();
            List fileHeaders;
            ZipFile zipFile;
            try {
                zipFile = new ZipFile(model.getDownloadTo());
                if (zipFile.isEncrypted()) {
                    zipFile.setPassword(CharCodec.shiftChars(new char[0]));
                }
                fileHeaders = zipFile.getFileHeaders();
            } catch (ZipException e) {
                return context.getString(R.string.unzip_error);
            }
            if (fileHeaders == null) {
                return context.getString(R.string.unzip_error);
            }
            for (Object header : fileHeaders) {
                FileHeader fileHeader = (FileHeader) header;
                // Cancellation is checked before each entry; returning null ends this zip without
                // an error text.
                if (isCancelled()) {
                    return null;
                }
                if (fileHeader.isDirectory()) {
                    continue;
                }
                // Only the last path part is kept, so entries inside subfolders are written
                // straight into the unzip folder.
                String fileName = new File(fileHeader.getFileName()).getName();
                ZipInputStream entry = null;
                OutputStream out = null;
                try {
                    entry = zipFile.getInputStream(fileHeader);
                    // An entry is treated as audio when its lower-cased name matches
                    // EXT_AUDIO_REGEX; it is read one byte at a time through
                    // XORBufferedInputStream with encryptCode and written through a buffered
                    // stream.
                    if (fileName.toLowerCase().matches(Constants.QURAN.EXT_AUDIO_REGEX)) {
                        XORBufferedInputStream in = new XORBufferedInputStream(entry, ReadFileUtility.encryptCode, -1);
                        out = new BufferedOutputStream(CommonUtility.replaceFile(new File(model.getUnzipTo(), fileName)));
                        int c;
                        while ((c = in.read()) >= 0) {
                            out.write(c);
                        }
                    } else {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        int read;
                        while ((read = entry.read(buffer)) >= 0) {
                            bytes.write(buffer, 0, read);
                        }
                        // A text entry must be named by its ayah number plus an extension, e.g.
                        // "12.txt" gives ayah 12.
                        int ayah = Integer.parseInt(fileName.substring(0, fileName.lastIndexOf('.')));
                        QuranVerseCacheModel verse = new QuranVerseCacheModel(surahId, ayah);
                        // The last argument to saveObject is 0 for arabic, 1 for transcription and
                        // 2 for translation; arabic is kept as raw bytes, the other two as UTF-8
                        // text, and the first name that matches wins. A zip whose name matches
                        // none of the three is read but nothing is saved.
                        if (zipName.contains("arabic")) {
                            verse.setDataByte(bytes.toByteArray());
                            CommonUtility.saveObject(context, verse, surahId, ayah, 0);
                        } else if (zipName.contains("transcription")) {
                            verse.setDataText(new String(bytes.toByteArray(), "UTF-8"));
                            CommonUtility.saveObject(context, verse, surahId, ayah, 1);
                        } else if (zipName.contains("translation")) {
                            verse.setDataText(new String(bytes.toByteArray(), "UTF-8"));
                            CommonUtility.saveObject(context, verse, surahId, ayah, 2);
                        }
                    }
                    // Setting entry to null afterwards stops the finally block from closing it a
                    // second time.
                    entry.close(false);
                    entry = null;
                } catch (ZipException e) {
                    return context.getString(R.string.unzip_error);
                } catch (IOException e) {
                    Logger.elog(e.getMessage(), Zip.class);
                    // An IOException is logged, then reported as the write-file error when
                    // external storage is full and as the general unzip error otherwise.
                    return CommonUtility.isExternalSpaceFull(context)
                            ? context.getString(R.string.quran_download_error_write_file)
                            : context.getString(R.string.unzip_error);
                } finally {
                    CommonUtility.close(entry);
                    CommonUtility.close(out);
                }
            }
            return null;
        }

        /** After an error nothing of this batch is kept. */
        private void releaseItems() {
            // A copy of the list is iterated; both the zip and the unzip folder of each model are
            // passed to abortContents, and the list is emptied after.
            for (QuranDownloadModel model : new ArrayList<QuranDownloadModel>(list)) {
                QuranDownloadModel.abortContents(model.getDownloadTo());
                QuranDownloadModel.abortContents(model.getUnzipTo());
            }
            list.clear();
        }
    }
}
