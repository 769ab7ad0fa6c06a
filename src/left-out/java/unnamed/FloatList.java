/*
 * Abstract list base, marked RandomAccess, that leaves addFloat with a primitive float to
 * subclasses.
 */
package unnamed;

import java.util.RandomAccess;

public abstract class FloatList extends AbstractListBase implements ListTypes.TypedList, RandomAccess, PrimitiveCollection {
    public abstract void addFloat(float f);
}
