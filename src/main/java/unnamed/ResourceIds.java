package unnamed;

public abstract class ResourceIds {
    /**
     * Not final, so any code can reassign this shared value at runtime.
     */
    public static int resourceId = 2130968576;
}
