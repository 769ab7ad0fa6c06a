/*
 * Singleton not-completed state that carries no data and prints as "Active".
 */
package unnamed;

public final class ActiveState implements NotCompleted {
    public static final ActiveState INSTANCE = new ActiveState();

    private ActiveState() {
    }

    public String toString() {
        return "Active";
    }
}
