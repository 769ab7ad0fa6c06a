/*
 * Holds one public, mutable static int resource identifier.
 */
package unnamed;

public abstract class ResourceIdHolder {
    public static int resourceId = 2131034202;
}
