package unnamed;

import java.util.List;

public abstract class ListUtils {
    /**
     * Returns a list holding the single given item.
     *
     * @param item  the single item
     * @return a list holding only the item
     */
    public static List singletonList(Object item) {
        return ArrayListFactory.asList(new Object[]{item});
    }
}
