/*
 * A Runnable that a CancellationDispatcher posts to its executor to call its OnCanceledListener.
 */
package taskcore;

final class CancelRunnable implements Runnable {
    final CancellationDispatcher owner;

    CancelRunnable(CancellationDispatcher cancellationDispatcher) {
        this.owner = cancellationDispatcher;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The listener is read again under the dispatcher's lock, so the null check made at post
        // time is repeated here on the executor thread.
        synchronized (CancellationDispatcher.getLock(this.owner)) {
            if (CancellationDispatcher.getListener(this.owner) != null) {
                CancellationDispatcher.getListener(this.owner).onCanceled();
            }
        }
    }
}
