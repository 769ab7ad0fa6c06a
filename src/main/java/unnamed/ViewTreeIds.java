package unnamed;

/** View tag ids. */
public abstract class ViewTreeIds {
    public static int view_tree_owner = R.id.view_tree_owner;
}
