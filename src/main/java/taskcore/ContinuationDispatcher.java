/*
 * Schedules a value-returning continuation on a given executor whenever the watched task
 * completes. onComplete posts a ContinuationRunnable, which reads the continuation and the result
 * source back through the static accessors and settles the source.
 */
package taskcore;

import java.util.concurrent.Executor;

final class ContinuationDispatcher implements CompletionRegistrar {
    private final Executor executor;
    private final Continuation continuation;
    private final TaskCompletionSource source;

    public ContinuationDispatcher(Executor executor2, Continuation continuation2, TaskCompletionSource taskCompletionSource) {
        this.executor = executor2;
        this.continuation = continuation2;
        this.source = taskCompletionSource;
    }

    static Continuation getContinuation(ContinuationDispatcher dispatcher) {
        return dispatcher.continuation;
    }

    static TaskCompletionSource getSource(ContinuationDispatcher dispatcher) {
        return dispatcher.source;
    }

    @Override
    public final void onComplete(Task task) {
        // Runs for every outcome, failure and cancellation included; the runnable decides how each
        // one is handled.
        this.executor.execute(new ContinuationRunnable(this, task));
    }
}
