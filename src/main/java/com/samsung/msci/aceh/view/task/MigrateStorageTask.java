/*
 * Runs a list of storage migration steps on a background thread and reports to a
 * MigrateStorageCallback on the main thread. Each step is a string of the form
 * method#source#target: MKDIR creates the target directory, CPFILE copies source to target, and
 * RMDIR or RMFILE deletes the source. onPreExecute sends the step count, and doInBackground walks
 * the steps in list order and publishes a running count after each success. onPostExecute or
 * onCancelled then reports completion or error. The run stops at the first failed create or copy,
 * or when external storage is reported full before a step.
 */
package com.samsung.msci.aceh.view.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.samsung.msci.aceh.module.quran.utility.CommonUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Async task that runs a list of storage migration items
 * (create directory, copy file, remove directory or file)
 */
public class MigrateStorageTask extends AsyncTask<Void, Integer, Void> {

    private MigrateStorageCallback callback;
    /**
     * Held weakly so the background run does not keep the Context alive; its current value is
     * passed to the space check before every step.
     */
    private final WeakReference<Context> mContext;
    private List<String> migrateItems;
    /**
     * Count of steps that succeeded so far; it is incremented before each publish, so three
     * successful steps reach the callback as 1, 2, 3.
     */
    private Integer currProgress;
    /**
     * Result of the latest space check; passed to onMigrateError so the listener can tell a
     * full-storage stop from other failures.
     */
    private boolean storageFull;
    /**
     * Set when a space check or a create or copy step stops the run; onPostExecute reads it to
     * choose between error and completion.
     */
    private boolean migreateError;

    /**
     * Sole constructor to create async task
     *
     * @param context      the source context
     * @param migrateItems the list of the task items for migrating (in String format)
     * @param callback the instance of task callback
     */
    public MigrateStorageTask(final Context context, List<String> migrateItems, final MigrateStorageCallback callback) {
        this.mContext = new WeakReference<>(context);
        this.migrateItems = migrateItems;
        this.callback = callback;
        currProgress = 0;
        storageFull = false;
        migreateError = false;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (callback != null) {
            // The total counts every string, including delete steps that may not advance progress.
            callback.onMigrateTaskGenerated(migrateItems.size());
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        for (String task : migrateItems) {
            // Space is checked before every step, so a copy that fills the storage is only caught
            // at the next step; the assignment keeps the result for the error report.
            if ((storageFull = CommonUtility.isExternalSpaceFull(mContext.get()))) {
                migreateError = true;
                break;
            }
            // each item has the form "method#source#target"
            String[] taskParts = task.split("#");
            // Every item needs at least three '#'-separated parts even when only one location is
            // used; an item with fewer parts throws ArrayIndexOutOfBoundsException here.
            String taskMethod = taskParts[0];
            String sourceLocation = taskParts[1];
            String targetLocation = taskParts[2];
            // Methods are matched ignoring case; a step with any other method is skipped without
            // progress or error.
            if ("MKDIR".equalsIgnoreCase(taskMethod)) {
                if (createDir(targetLocation)) {
                    publishProgress(++currProgress);
                } else {
                    migreateError = true;
                    break;
                }
            } else if ("CPFILE".equalsIgnoreCase(taskMethod)) {
                // Stays false when createFile throws, so an exception counts as a failed copy and
                // ends the run.
                Boolean willCopy = false;
                try {
                    willCopy = createFile(sourceLocation, targetLocation);
                } catch (Exception e) {
                    Log.d("MIGRATE", "Failed to copy file: " + e.getMessage());
                }
                if (willCopy) {
                    publishProgress(++currProgress);
                } else {
                    migreateError = true;
                    break;
                }
            } else if ("RMDIR".equalsIgnoreCase(taskMethod) ||
                    "RMFILE".equalsIgnoreCase(taskMethod)) {
                // A failed delete does not set the error flag, so the run continues and that step
                // is simply not counted in progress.
                if (delete(sourceLocation)) {
                    publishProgress(++currProgress);
                }
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (callback != null) {
            // values[0] is the success count published by doInBackground.
            callback.onMigratingProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (migreateError) {
            onFailedMigration();
        } else if (callback != null) {
            callback.onMigrateCompleted();
        }
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute after a cancel, so a cancelled run is
        // reported as an error with the last known space state.
        super.onCancelled();
        onFailedMigration();
    }

    private void onFailedMigration() {
        if (callback != null) {
            callback.onMigrateError(storageFull);
        }
    }

    private boolean createDir(String dirName) {
        File newDir = new File(dirName);
        // An existing directory counts as success; mkdirs also creates missing parents.
        return newDir.exists() || newDir.mkdirs();
    }

    private boolean createFile(String sourceName, String targetName) throws IOException {
        File source = new File(sourceName);
        File destination = new File(targetName);
        Boolean isSuccess = false;

        // The target's parent directories are created first; if that fails, no copy is tried.
        File parent = destination.getParentFile();
        if (parent != null) {
            if (!parent.exists() && !parent.mkdirs()) {
                return false;
            }
        }

        // Data is copied in 1024-byte chunks until read returns -1 at end of file. Both streams
        // are closed by try-with-resources, and a failure to open, read or write is logged and
        // leaves the result false.
        try (InputStream input = new FileInputStream(source)) {
            byte[] data = new byte[1024];
            try (OutputStream output = new FileOutputStream(destination)) {
                int length = input.read(data);
                while (length > 0) {
                    output.write(data, 0, length);
                    length = input.read(data);
                }
                // Set only after the whole loop finishes, so a copy that fails partway returns
                // false.
                isSuccess = true;
            } catch (IOException e) {
                Log.d(
                    "MIGRATE", "Failed to copy file output: "
                        + source.getName() + ", from: "
                        + source.getAbsolutePath()
                );
            }
        } catch (IOException e) {
            Log.d(
                "MIGRATE", "Failed to copy file input: "
                    + source.getName() + ", from: "
                    + source.getAbsolutePath()
            );
        }
        return isSuccess;
    }

    private boolean delete(String fName) {
        File file = new File(fName);
        // File.delete removes a file or an empty directory and returns false otherwise.
        return file.delete();
    }
}
