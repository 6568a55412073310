/*
 * Callback methods a storage migration run reports to: step count, start, progress, completion and
 * error.
 */
package com.samsung.msci.aceh.view.task;

public interface MigrateStorageCallback {
    void onMigrateTaskGenerated(int totalTasks);
    void onMigrateStarted();
    void onMigrateCompleted();
    void onMigratingProgress(int currProgress);
    void onMigrateError(boolean isStorageFull);
}
