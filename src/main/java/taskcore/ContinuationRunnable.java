/*
 * Runs one continuation for a completed task and records its outcome on the dispatcher's
 * TaskCompletionSource.
 */
package taskcore;

import com.google.android.gms.tasks.RuntimeExecutionException;

final class ContinuationRunnable implements Runnable {
    final ContinuationDispatcher owner;
    final Task task;

    ContinuationRunnable(ContinuationDispatcher continuationDispatcher, Task task) {
        this.owner = continuationDispatcher;
        this.task = task;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // A canceled input cancels the result without calling the continuation; a failed input
        // still reaches the continuation, which sees the failure through the task.
        if (this.task.isCanceled()) {
            ContinuationDispatcher.getSource(this.owner).setCanceled();
            return;
        }
        Object then;
        try {
            then = ContinuationDispatcher.getContinuation(this.owner).then(this.task);
        } catch (RuntimeExecutionException e) {
            // The real failure is inside the wrapper, so its cause is reported when it is an
            // Exception; otherwise the wrapper itself is reported.
            if (e.getCause() instanceof Exception) {
                ContinuationDispatcher.getSource(this.owner).setException((Exception) e.getCause());
            } else {
                ContinuationDispatcher.getSource(this.owner).setException(e);
            }
            return;
        } catch (Exception e2) {
            ContinuationDispatcher.getSource(this.owner).setException(e2);
            return;
        }
        // The continuation's return value becomes the result, and that includes null.
        ContinuationDispatcher.getSource(this.owner).setResult(then);
    }
}
