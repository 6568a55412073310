/*
 * Forwards only the canceled outcome of a task to an OnCanceledListener on a chosen executor.
 * onComplete checks the task and skips the work if no listener is set. Otherwise it posts a
 * CancelRunnable, which reads the listener back through the static accessors under the same lock.
 */
package taskcore;

import java.util.concurrent.Executor;

final class CancellationDispatcher implements CompletionRegistrar {
    private final Object lock = new Object();
    private final Executor executor;
    private OnCanceledListener listener;

    public CancellationDispatcher(Executor executor2, OnCanceledListener canceledListener) {
        this.executor = executor2;
        this.listener = canceledListener;
    }

    /**
     * These static accessors let CancelRunnable reach the private listener and lock.
     */
    static OnCanceledListener getListener(CancellationDispatcher dispatcher) {
        return dispatcher.listener;
    }

    static Object getLock(CancellationDispatcher dispatcher) {
        return dispatcher.lock;
    }

    @Override
    public final void onComplete(Task task) {
        if (task.isCanceled()) {
            // only execute cancellation listeners when the task has been cancelled
            synchronized (this.lock) {
                if (this.listener == null) {
                    return;
                }
            }
            // Posted after the lock is released; the runnable takes the lock again itself.
            this.executor.execute(new CancelRunnable(this));
        }
    }
}
