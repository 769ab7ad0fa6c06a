package unnamed;

/** String ids of the chat bubble's menu. */
public abstract class StringIds {
    public static int autoReadDisabledMenu = R.string.autoReadDisabledMenu;
    public static int autoReadEnabledMenu = R.string.autoReadEnabledMenu;
    public static int menuCopy = R.string.menuCopy;
    public static int menuSelectText = R.string.menuSelectText;
}
