/*
 * Bridges a task to a continuation that returns another Task, then copies that second task's
 * outcome onto its own TaskCompletionSource. onComplete posts a ContinuationChain to the executor.
 * The chain runs the continuation and registers this object as the success, failure and cancel
 * listener on the task it returns. The three callbacks then copy the result, the exception or the
 * cancellation to the source.
 */
package taskcore;

import java.util.concurrent.Executor;

final class TaskForwarder implements OnSuccessListener, OnFailureListener, OnCanceledListener, CompletionRegistrar {
    private final Executor executor;
    private final Continuation continuation;
    private final TaskCompletionSource source;

    public TaskForwarder(Executor executor2, Continuation continuation2, TaskCompletionSource taskCompletionSource) {
        this.executor = executor2;
        this.continuation = continuation2;
        this.source = taskCompletionSource;
    }

    /**
     * These static accessors give ContinuationChain access to the private fields.
     */
    static Continuation getContinuation(TaskForwarder taskForwarder) {
        return taskForwarder.continuation;
    }

    static TaskCompletionSource getSource(TaskForwarder taskForwarder) {
        return taskForwarder.source;
    }

    @Override
    public final void onSuccess(Object obj) {
        this.source.setResult(obj);
    }

    @Override
    public final void onComplete(Task task) {
        // There is no cancel check here, unlike ContinuationRunnable, so a canceled input task is
        // still passed to the continuation.
        this.executor.execute(new ContinuationChain(this, task));
    }

    @Override
    public final void onFailure(Exception exc) {
        this.source.setException(exc);
    }

    @Override
    public final void onCanceled() {
        this.source.setCanceled();
    }
}
