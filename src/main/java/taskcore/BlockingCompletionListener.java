/*
 * Lets a thread block until a task finishes in any way: every outcome counts down the single-count
 * latch, which releases await and awaitTimed.
 */
package taskcore;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class BlockingCompletionListener implements CompletionListener {
    private final CountDownLatch latch = new CountDownLatch(1);

    BlockingCompletionListener(AccessMarker marker) {}

    @Override
    public final void onCanceled() {
        this.latch.countDown();
    }

    @Override
    public final void onFailure(Exception e) {
        this.latch.countDown();
    }

    @Override
    public final void onSuccess(Object obj) {
        this.latch.countDown();
    }

    /**
     * Returns false if the timeout passes with no outcome, and true at once if an outcome already
     * arrived earlier.
     */
    public final boolean awaitTimed(long timeout, TimeUnit timeUnit) throws InterruptedException {
        return this.latch.await(timeout, timeUnit);
    }

    public final void await() throws InterruptedException {
        this.latch.await();
    }
}
