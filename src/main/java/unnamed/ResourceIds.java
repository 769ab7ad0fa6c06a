/*
 * Keeps Android string resource ids in public static int fields, so code can refer to a label
 * through a field of this class and read its id at run time. Every field is non-final, so any
 * caller can reassign an id after the class is initialized. The values are computed once, when the
 * class first loads.
 */
package unnamed;

public abstract class ResourceIds {
    /**
     * This is a plain literal number rather than a value taken from an R field, and nothing in
     * this class reads it.
     */
    public static int resourceId = 2130968576;

    // Named ids; a string another part of the app brings is looked up by name (0 until it is there).
    public static int navCapabilities = R.string.navCapabilities;
    public static int navCron = R.string.navCron;
    public static int navHistory = R.string.navHistory;
    public static int navMcp = R.string.navMcp;
    public static int navMiniApps = R.string.navMiniApps;
    public static int navModel = R.string.navModel;
    public static int navProot = R.string.navProot;
    public static int navSettings = R.string.navSettings;
    public static int navSkills = R.string.navSkills;
    public static int navToken = R.string.navToken;
    public static int sponsorSubtitle = R.string.sponsorSubtitle;
    public static int sponsorTitle = R.string.sponsorTitle;
    public static int baseUrlHint = R.string.baseUrlHint;
    public static int maiUiBaseUrlHint = R.string.maiUiBaseUrlHint;
    public static int _GitHub = R.string.about_github;
    public static int 关闭 = R.string.about_close;
    public static int 开发者 = R.string.about_developer;
    public static int 开源仓库 = R.string.about_repository;
    public static int 当前版本 = R.string.about_current_version;
    public static int 描述关系理解 = R.string.about_desc_relations;
    public static int 描述刷新机制 = R.string.about_desc_refresh;
    public static int 描述实时记忆检索 = R.string.about_desc_memory_search;
    public static int 描述智能交互 = R.string.about_desc_interaction;
    public static int 描述最近更新 = R.string.about_desc_recent_updates;
    public static int 描述浏览器使用 = R.string.about_desc_browser;
    public static int 描述翻阅古籍 = R.string.about_desc_old_books;
    public static int 描述首页消息 = R.string.about_desc_home_messages;
    /**
     * These three read R fields with different names (cancel, confirm, apply), so here the field
     * name is not the resource name.
     */
    public static int cancelText = R.string.cancel;
    public static int confirmText = R.string.confirm;
    public static int applyLabel = R.string.apply;
    /**
     * The last four go through ResourceIds2.lookup with the type "string" and the field's own name
     * as the key, instead of reading an R field.
     */
    public static int customUrlPlaceholder = ResourceIds2.lookup("string", "customUrlPlaceholder");
    public static int savedToast = ResourceIds2.lookup("string", "savedToast");
    public static int selectProviderLabel = ResourceIds2.lookup("string", "selectProviderLabel");
    public static int textButtonLabel = ResourceIds2.lookup("string", "textButtonLabel");
}
