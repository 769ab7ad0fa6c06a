/*
 * Scoped coroutine that is also a Runnable. Running it cancels the coroutine with the exception
 * from Timeouts.TimeoutCancellationException, built from time, the context's delay and this. Its
 * name string gains "(timeMillis=N)".
 */
package unnamed;

public final class TimeoutCoroutine extends ScopedCoroutine implements Runnable {
    public final long time;

    public TimeoutCoroutine(long time, Continuation uCont) {
        super(uCont.getContext(), uCont);
        this.time = time;
    }

    @Override
    public String nameString$kotlinx_coroutines_core() {
        return super.nameString$kotlinx_coroutines_core() + "(timeMillis=" + this.time + ')';
    }

    @Override // java.lang.Runnable
    public void run() {
        cancelCoroutine(Timeouts.TimeoutCancellationException(this.time, DelayKt.getDelay(getContext()), this));
    }
}
