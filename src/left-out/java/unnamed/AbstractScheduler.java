/*
 * Abstract class that extends SchedulerBase and adds no members.
 */
package unnamed;

public abstract class AbstractScheduler extends SchedulerBase {
}
