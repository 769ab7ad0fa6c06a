/*
 * Abstract dispatcher base that implements Delayable. It hands delay and invokeOnTimeout to
 * Delayable's default implementations, while subclasses supply getImmediate and
 * scheduleResumeAfterDelay.
 */
package unnamed;

public abstract class ImmediateDispatcher extends tq0 implements Delayable {

    private ImmediateDispatcher() {
    }

    public abstract ImmediateDispatcher getImmediate();

    @Override
    public Object delay(long timeMillis, Continuation continuation) {
        return Delayable.DefaultImpls.delay(this, timeMillis, continuation);
    }

    @Override
    public DisposableHandle invokeOnTimeout(long timeMillis, Runnable runnable, CoroutineContext coroutineContext) {
        return Delayable.DefaultImpls.invokeOnTimeout(this, timeMillis, runnable, coroutineContext);
    }

    @Override
    public abstract void scheduleResumeAfterDelay(long timeMillis, CancellableContinuation cancellableContinuation);

    /**
     * Takes a DefaultConstructorMarker only to reach the private no-argument constructor.
     */
    public ImmediateDispatcher(DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }
}
