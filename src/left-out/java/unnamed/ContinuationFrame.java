/*
 * Wraps a Resumable under an ExecutionContext of its own. Resumption goes straight to the wrapped
 * object, and stack-frame queries report that object as the caller when it is itself a StackFrame.
 */
package unnamed;

/**
 * Forwards resumption to the wrapped continuation while exposing its stack frame.
 */
public final class ContinuationFrame implements Resumable, StackFrame {

    private final Resumable uCont;

    private final ExecutionContext context;

    public ContinuationFrame(Resumable uCont, ExecutionContext context) {
        this.uCont = uCont;
        this.context = context;
    }

    /**
     * Returns the context given at construction, not the wrapped continuation's.
     */
    @Override
    public ExecutionContext getContext() {
        return this.context;
    }

    @Override
    public StackFrame getCallerFrame() {
        Resumable uCont = this.uCont;
        if (uCont instanceof StackFrame) {
            return (StackFrame) uCont;
        }
        // A wrapped object that is not a StackFrame ends the frame chain here.
        return null;
    }

    @Override
    public StackTraceElement getStackTraceElement() {
        // No source location is reported for this frame.
        return null;
    }

    @Override
    public void resumeWith(Object result) {
        this.uCont.resumeWith(result);
    }
}
