package unnamed;

/** Drawable ids. */
public abstract class DrawableIds {
    public static int ic_notification = R.drawable.ic_notification;
}
