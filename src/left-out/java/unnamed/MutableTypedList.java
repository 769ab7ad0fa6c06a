/*
 * Combines List with KMappedMarker and adds no members of its own.
 */
package unnamed;

import java.util.List;

public interface MutableTypedList extends List, KMappedMarker {
}
