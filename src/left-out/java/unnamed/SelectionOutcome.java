/*
 * Four outcomes of a selection attempt, plus a cached entries list.
 */
package unnamed;

public enum SelectionOutcome {
   SUCCESSFUL,
   REREGISTER,
   CANCELLED,
   ALREADY_SELECTED;

   private static final xw $ENTRIES = yw.a(values());

   public static xw getEntries() {
      return $ENTRIES;
   }
}
