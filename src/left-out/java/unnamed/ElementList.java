/*
 * A Collection whose elements can also be fetched by index as ListElement.
 */
package unnamed;

import java.util.Collection;

public interface ElementList extends Collection, kg0 {
    public ListElement get(int index);
}
