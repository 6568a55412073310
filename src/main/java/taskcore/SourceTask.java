/*
 * A Task whose completion is driven by a private TaskCompletionSource: setResult completes it with
 * null. Listeners are attached to that source on the default executor through a
 * CompleteListenerAdapter.
 */
package taskcore;

final class SourceTask extends AbstractTask {
    private final TaskCompletionSource source = new TaskCompletionSource();

    public final void setResult() {
        this.source.trySetResult(null);
    }

    @Override
    public final boolean isComplete() {
        return this.source.isComplete();
    }

    @Override
    public final AbstractTask addOnCompleteListener(OnCompleteListener onCompleteListener) {
        this.source.addOnCompleteListener(TaskExecutors.DEFAULT, new CompleteListenerAdapter(this, onCompleteListener));
        return this;
    }
}
