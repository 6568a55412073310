/*
 * Merges the completion of a fixed number of tasks into one TaskCompletionSource. Each callback
 * bumps its counter under a shared lock and then checks whether all tasks have reported, and the
 * last report completes the source. Failure takes priority over cancellation, which takes priority
 * over success, and a success result is null.
 */
package taskcore;

import java.util.concurrent.ExecutionException;

final class AllTasksListener implements CompletionListener {
    private final Object lock = new Object();
    /**
     * Must equal the number of callbacks that will arrive, or the sum in checkCompletion never
     * matches and the source never completes.
     */
    private final int total;
    private int successCount;
    private int failureCount;
    private int cancelCount;
    /**
     * Keeps only the latest failure; earlier ones are still counted in failureCount.
     */
    private Exception exception;
    private boolean canceled;
    private final TaskCompletionSource source;

    public AllTasksListener(int i, TaskCompletionSource taskCompletionSource) {
        this.total = i;
        this.source = taskCompletionSource;
    }

    // Completes the source once every underlying task has reported back.
    private final void checkCompletion() {
        // This is called under the lock from every callback and matches once, on the report that
        // brings the sum to total; for example, total 3 with 2 successes and 1 cancel completes as
        // canceled.
        if (this.successCount + this.failureCount + this.cancelCount == this.total) {
            if (this.exception != null) {
                TaskCompletionSource taskCompletionSource = this.source;
                int i = this.failureCount;
                int i2 = this.total;
                StringBuilder sb2 = new StringBuilder();
                sb2.append(i);
                sb2.append(" out of ");
                sb2.append(i2);
                sb2.append(" underlying tasks failed");
                // The message reads, for example, "1 out of 3 underlying tasks failed", with the
                // last exception as its cause.
                taskCompletionSource.setException(new ExecutionException(sb2.toString(), this.exception));
                return;
            }
            if (this.canceled) {
                this.source.setCanceled();
                return;
            }
            this.source.setResult(null);
        }
    }

    @Override
    public final void onSuccess(Object obj) {
        synchronized (this.lock) {
            this.successCount++;
            checkCompletion();
        }
    }

    @Override
    public final void onFailure(Exception exc) {
        synchronized (this.lock) {
            this.failureCount += 1;
            this.exception = exc;
            checkCompletion();
        }
    }

    @Override
    public final void onCanceled() {
        synchronized (this.lock) {
            this.cancelCount += 1;
            this.canceled = true;
            checkCompletion();
        }
    }
}
