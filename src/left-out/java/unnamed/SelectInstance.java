/*
 * Declares what a select instance offers: its coroutine context, completion-handle disposal, a
 * registration result and clause selection.
 */
package unnamed;

public interface SelectInstance {
    CoroutineContext getContext();
    void disposeOnCompletion(CompletionHandle handle);
    void selectInRegistrationPhase(Object internalResult);
    boolean trySelect(Object clauseObject, Object result);
}
