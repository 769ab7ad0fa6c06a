/*
 * Abstract contract for queuing Runnable tasks; subclasses decide ordering, execution and what
 * counts as busy.
 */
package unnamed;

public abstract class TaskDispatcher
{
    public abstract void enqueue(Runnable task);
    public abstract void enqueueFirst(Runnable task);
    public abstract boolean isBusy();
}
