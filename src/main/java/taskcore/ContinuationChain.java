/*
 * Runs a continuation that returns a Task and wires that task's outcome back into the owning
 * TaskForwarder. An exception from the continuation fails the forwarder's source directly, and a
 * null task fails it with a NullPointerException. Otherwise the forwarder is attached as the
 * success, failure and cancel listener on the returned task.
 */
package taskcore;

import com.google.android.gms.tasks.RuntimeExecutionException;

import java.util.concurrent.Executor;

final class ContinuationChain implements Runnable {
    final TaskForwarder owner;
    final Task task;

    ContinuationChain(TaskForwarder taskForwarder, Task task) {
        this.owner = taskForwarder;
        this.task = task;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Task then;
        try {
            then = (Task) TaskForwarder.getContinuation(this.owner).then(this.task);
        } catch (RuntimeExecutionException e) {
            // A RuntimeExecutionException wraps the real failure, so its cause is reported when
            // that cause is an Exception; otherwise the wrapper itself is reported.
            if (e.getCause() instanceof Exception) {
                TaskForwarder.getSource(this.owner).setException((Exception) e.getCause());
            } else {
                TaskForwarder.getSource(this.owner).setException(e);
            }
            return;
        } catch (Exception e2) {
            TaskForwarder.getSource(this.owner).setException(e2);
            return;
        }
        if (then == null) {
            TaskForwarder taskForwarder = this.owner;
            // Goes through onFailure, which sets the exception on the same source.
            taskForwarder.onFailure(new NullPointerException("Continuation returned null"));
            return;
        }
        TaskForwarder taskForwarder2 = this.owner;
        // The forwarder's callbacks only complete the source, so they are attached with
        // TaskExecutors.IMMEDIATE.
        Executor executor = TaskExecutors.IMMEDIATE;
        then.addOnSuccessListener(executor, taskForwarder2);
        then.addOnFailureListener(executor, this.owner);
        then.addOnCanceledListener(executor, this.owner);
    }
}
