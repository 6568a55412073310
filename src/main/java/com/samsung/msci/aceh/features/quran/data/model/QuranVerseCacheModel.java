/*
 * Saves and loads the cached data for one verse (a byte array and a text) as a Java-serialized
 * file named after the verse id. The file lives in a per-surah directory for Arabic (type 0),
 * transcription (1) or translation (2); the last two also depend on the current app language.
 * loadFromCache reads through a stream that resolves only three allowed classes. If the stored
 * object is the older VerseData type, it re-reads the file that way and copies the fields into a
 * new model. saveToCache writes the model to the same location. Load failures come back as null.
 */
package com.samsung.msci.aceh.features.quran.data.model;

import android.content.Context;
import android.util.Log;

import app.quran.audio.AppFactory;
import app.quran.audio.QuranUtils;

import com.samsung.msci.aceh.features.quran.data.utils.VerseData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

/*
DATA TYPE:
0 => ARABIC
1 => TRANSCRIPTION
2 => TRANSLATION
*/
public final class QuranVerseCacheModel implements Serializable {
    /**
     * Changing this makes existing cache files fail to deserialize. loadFromCache treats that as a
     * miss and returns null.
     */
    private static final long serialVersionUID = 601053990781958247L;
    private byte[] dataByte = null;
    private String dataText = null;
    private int surahId;
    private int verseId;

    public QuranVerseCacheModel(int surahId, int verseId) {
        this.surahId = surahId;
        this.verseId = verseId;
    }

    /**
     * resolveClass runs for each class descriptor in the stream. Any name other than this class,
     * VerseData or byte[] throws before that class is loaded. A new field of another class type in
     * either model would need to be listed here; String is the exception, because serialization
     * writes it without a class descriptor.
     */
    private static ObjectInputStream openCacheStream(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName();
                if (!name.equals(QuranVerseCacheModel.class.getName())
                        && !name.equals(VerseData.class.getName())
                        && !name.equals(byte[].class.getName())) {
                    throw new InvalidClassException(name, "unexpected class in cache file");
                }
                return super.resolveClass(desc);
            }
        };
    }

    /**
     * Reads the file again from the start as a VerseData. Any failure, including a cast failure,
     * leaves the result null. Both streams are closed, and errors from closing are ignored.
     */
    private static QuranVerseCacheModel readCacheFile(File source, int surahId, int verseId) {
        QuranVerseCacheModel result = null;
        FileInputStream fileInputStream = null;
        ObjectInputStream objectInputStream = null;
        try {
            fileInputStream = new FileInputStream(source);
            objectInputStream = openCacheStream(fileInputStream);

            VerseData obj = (VerseData) objectInputStream.readObject();

            result = new QuranVerseCacheModel(surahId, verseId);
            result.setDataByte(obj.getDataByte());
            result.setDataText(obj.getDataText());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (objectInputStream != null) {
                    objectInputStream.close();
                }
            } catch (Exception e) {
            }
        }

        return result;
    }

    /**
     * Any type other than 0, 1 or 2 yields "", which both callers treat as "no cache". Type 2 with
     * language "en" for surah 4 gives <storage>/Salaam/.quran/data/translation/en/4.
     */
    private static String buildCacheDir(Context context, int surahId, int dataType) {
        String result = "";
        String lang = AppFactory.getInstance().getLanguage(context);
        String pattern = QuranUtils.getStorageDir(context, false) + "/Salaam/.quran/data/%s/%d";

        switch (dataType) {
            case 0:
                result = String.format(pattern, "arabic", surahId);
                break;
            case 1:
                result = String.format(pattern, String.format("%s/%s", "transcription", lang), surahId);
                break;
            case 2:
                result = String.format(pattern, String.format("%s/%s", "translation", lang), surahId);
                break;
        }

        return result;
    }

    /**
     * A missing file returns null without opening anything. An out-of-memory error also yields
     * null. On a cast failure the older reader reopens the file while this stream is still open;
     * this stream is closed in finally. A current-format object keeps the surah and verse ids
     * stored in the file, not the arguments.
     */
    public static QuranVerseCacheModel loadFromCache(Context context, int surahId, int verseId, int dataType) {
        QuranVerseCacheModel result = null;
        FileInputStream fileInputStream = null;
        ObjectInputStream objectInputStream = null;

        String dir = buildCacheDir(context, surahId, dataType);
        if ("".equals(dir)) {
            return result;
        }

        File destination = new File(dir, String.valueOf(verseId));

        if (!destination.exists())
            return result;

        try {
            fileInputStream = new FileInputStream(destination);
            objectInputStream = openCacheStream(fileInputStream);

            result = (QuranVerseCacheModel) objectInputStream.readObject();
        } catch(OutOfMemoryError e) {
            // treated as a cache miss
        } catch (ClassCastException e) {
            // the file holds the older cache format
            result = readCacheFile(destination, surahId, verseId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (objectInputStream != null) {
                    objectInputStream.close();
                }
            } catch (Exception ex) {
            }
        }

        return result;
    }

    /**
     * Returns false for an unknown data type and true after the object is written. I/O failures
     * are rethrown as new exceptions with no message, so the original cause is lost.
     */
    public static boolean saveToCache(Context context, QuranVerseCacheModel data, int surahId, int verseId, int dataType) throws IOException {
        String dir = buildCacheDir(context, surahId, dataType);
        Log.d("QURAN_ZIP", "cache: " + dir);

        if ("".equals(dir)) {
            return false;
        }

        OutputStream outputStream = null;
        ObjectOutputStream objectOutputStream = null;

        try {
            File customDir = new File(dir);
            File suspendFile = new File(customDir.getAbsolutePath(), String.valueOf(verseId));

            Log.d("QURAN_ZIP", "suspendFile: " + suspendFile.getPath());
            outputStream = QuranUtils.openOutputStream(suspendFile);
            objectOutputStream = new ObjectOutputStream(outputStream);
            objectOutputStream.writeObject(data);
            objectOutputStream.flush();
        } catch (FileNotFoundException e) {
            Log.d("QURAN_ZIP", "replace failed 1");
            throw new FileNotFoundException();
        } catch (IOException e) {
            Log.d("QURAN_ZIP", "replace failed 1");
            throw new IOException();
        } finally {
            // Cleanup order: flush the object stream, then flush and close the underlying stream
            // through QuranUtils, then close the object stream.
            if (objectOutputStream != null) {
                Log.d("QURAN_ZIP", "replace success 1");
                try {
                    objectOutputStream.flush();
                } catch (IOException e) {
                    Log.e("CommonUtility", e.getMessage());
                }
            }
            QuranUtils.flushAndClose(outputStream);
            if (objectOutputStream != null) {
                objectOutputStream.close();
            }
        }

        return true;
    }

    public byte[] getDataByte() {
        return dataByte;
    }

    public String getDataText() {
        return dataText;
    }

    public int getSurahId() {
        return surahId;
    }

    public int getVerseId() {
        return verseId;
    }

    public void setDataByte(byte[] dataByte) {
        this.dataByte = dataByte;
    }

    public void setDataText(String dataText) {
        this.dataText = dataText;
    }
}
