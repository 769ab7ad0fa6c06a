/*
 * Defines the fixed set of navigation destinations. Each destination is a nested subclass of an
 * abstract base that holds a route key, a literal label, a title string resource id, and an
 * outlined and a filled Material icon. Every subclass calls the base constructor with literal
 * values and exposes one eagerly built INSTANCE, so all fields are final and set once at class
 * initialization. The base constructors only assign fields. Choosing between the two icons, or
 * between label and titleResId, is left to the code that reads them.
 */
package com.fensavio;

import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.outlined.BuildKt;
import androidx.compose.material.icons.outlined.CloudKt;
import androidx.compose.material.icons.outlined.DateRangeKt;
import androidx.compose.material.icons.outlined.FavoriteKt;
import androidx.compose.material.icons.outlined.HomeKt;
import androidx.compose.material.icons.outlined.InfoKt;
import androidx.compose.material.icons.outlined.ListKt;
import androidx.compose.material.icons.outlined.PhoneKt;
import androidx.compose.material.icons.outlined.PsychologyKt;
import androidx.compose.material.icons.outlined.RecordVoiceOverKt;
import androidx.compose.material.icons.outlined.SettingsKt;
import androidx.compose.material.icons.outlined.StarKt;
import androidx.compose.material.icons.outlined.TerminalKt;
import androidx.compose.ui.graphics.vector.ImageVector;

import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.ResourceIds2;

public abstract class NavTab {
    public final String label;
    /**
     * Title resource id from ResourceIds2; Home, Proot and Sponsor pass 0 here, so for those three
     * only label carries a title.
     */
    public final int titleResId;
    /**
     * Each tab stores the filled and outlined variants of one glyph, for example Filled.Home and
     * Outlined.Home for the home tab.
     */
    public final ImageVector filledIcon;
    public final ImageVector outlinedIcon;
    /**
     * Key that identifies the tab; the thirteen values below are distinct and lowercase, so a new
     * tab needs a route none of them uses or two tabs would share one key.
     */
    public final String route;

    // Overload taking a constructor marker, used by the tab objects below.
    public NavTab(String route, String label, int titleResId, ImageVector outlinedIcon, ImageVector filledIcon, DefaultConstructorMarker marker) {
        // The marker argument is ignored; every tab passes null, and the call only forwards the
        // five real values.
        this(route, label, titleResId, outlinedIcon, filledIcon);
    }

    /**
     * Takes the outlined icon before the filled one, the reverse of the field declaration order,
     * so callers must pass Outlined first as every tab below does.
     */
    public NavTab(String route, String label, int titleResId, ImageVector outlinedIcon, ImageVector filledIcon) {
        this.route = route;
        this.label = label;
        this.titleResId = titleResId;
        this.outlinedIcon = outlinedIcon;
        this.filledIcon = filledIcon;
    }

    public static final class Home extends NavTab {
        /**
         * Created once when the class initializes; because the constructor is public, new Home()
         * would give a separate object with equal field values.
         */
        public static final Home INSTANCE = new Home();

        public Home() {
            // Home passes 0 as titleResId, so its title comes only from the literal label.
            super(
                    "home",
                    "FensaVio",
                    0,
                    HomeKt.getHome(Icons.Outlined.INSTANCE),
                    androidx.compose.material.icons.filled.HomeKt.getHome(Icons.Filled.INSTANCE),
                    null
            );
        }
    }

    public static final class Settings2 extends NavTab {
        public static final Settings2 INSTANCE = new Settings2();

        public Settings2() {
            // The route is plain settings; the 2 in the class name does not appear in it.
            super("settings",
                    "设置",
                    ResourceIds2.settingsTitle,
                    SettingsKt.getSettings(Icons.Outlined.INSTANCE),
                    androidx.compose.material.icons.filled.SettingsKt.getSettings(Icons.Filled.INSTANCE),
                    null);
        }
    }

    public static final class Proot extends NavTab {
        public static final Proot INSTANCE = new Proot();

        public Proot() {
            // Proot also passes 0 for titleResId, and its route and label differ only in case.
            super(
                    "proot",
                    "Proot",
                    0,
                    TerminalKt.getTerminal(Icons.Outlined.INSTANCE),
                    androidx.compose.material.icons.filled.TerminalKt.getTerminal(Icons.Filled.INSTANCE),
                    null
            );
        }
    }

    public static final class History extends NavTab {
        public static final History INSTANCE = new History();

        public History() {
            // History sets both a label and a resource id, so either can supply its title.
            super(
                    "history",
                    "记录",
                    ResourceIds2.historyTitle,
                    ListKt.getList(Icons.Outlined.INSTANCE),
                    androidx.compose.material.icons.filled.ListKt.getList(Icons.Filled.INSTANCE),
                    null
            );
        }
    }

    public static final class Mcp extends NavTab {
        public static final Mcp INSTANCE = new Mcp();

        public Mcp() {
            // The label combines an uppercase acronym with other text while the route stays
            // lowercase mcp.
            super(
                    "mcp",
                    "MCP 服务",
                    ResourceIds2.mcpTitle,
                    CloudKt.getCloud(Icons.Outlined.INSTANCE),
                    androidx.compose.material.icons.filled.CloudKt.getCloud(Icons.Filled.INSTANCE),
                    null
            );
        }
    }

    public static final class Skills extends NavTab {
        public static final Skills INSTANCE = new Skills();

        public Skills() {
            super(
                    "skills",
                    "技能",
                    ResourceIds2.skillsTitle,
                    BuildKt.getBuild(Icons.Outlined.INSTANCE),
                    androidx.compose.material.icons.filled.BuildKt.getBuild(Icons.Filled.INSTANCE),
                    null
            );
        }
    }

    public static final class Model extends NavTab {
        public static final Model INSTANCE = new Model();

        public Model() {
            super(
                    "model",
                    "模型",
                    ResourceIds2.modelTitle,
                    PsychologyKt.getPsychology(Icons.Outlined.INSTANCE),
                    androidx.compose.material.icons.filled.PsychologyKt.getPsychology(Icons.Filled.INSTANCE),
                    null
            );
        }
    }

    public static final class Sponsor extends NavTab {
        public static final Sponsor INSTANCE = new Sponsor();

        public Sponsor() {
            // Sponsor is the third tab with titleResId 0.
            super(
                    "sponsor",
                    "赞助",
                    0,
                    FavoriteKt.getFavorite(Icons.Outlined.INSTANCE),
                    androidx.compose.material.icons.filled.FavoriteKt.getFavorite(Icons.Filled.INSTANCE),
                    null
            );
        }
    }

    public static final class TokenUsage extends NavTab {
        public static final TokenUsage INSTANCE = new TokenUsage();

        public TokenUsage() {
            // The route token-usage differs from the class name in case and adds a hyphen, so
            // lookups must use the route string, not the class name.
            super(
                    "token-usage",
                    "Token 用量",
                    ResourceIds2.tokenUsageTitle,
                    InfoKt.getInfo(Icons.Outlined.INSTANCE),
                    androidx.compose.material.icons.filled.InfoKt.getInfo(Icons.Filled.INSTANCE),
                    null
            );
        }
    }

    public static final class Capabilities extends NavTab {
        public static final Capabilities INSTANCE = new Capabilities();

        public Capabilities() {
            super(
                    "capabilities",
                    "能力",
                    ResourceIds2.capabilitiesTitle,
                    StarKt.getStar(Icons.Outlined.INSTANCE),
                    androidx.compose.material.icons.filled.StarKt.getStar(Icons.Filled.INSTANCE),
                    null
            );
        }
    }

    public static final class Voice extends NavTab {
        public static final Voice INSTANCE = new Voice();

        public Voice() {
            super(
                    "voice",
                    "语音",
                    ResourceIds2.voiceTitle,
                    RecordVoiceOverKt.getRecordVoiceOver(Icons.Outlined.INSTANCE),
                    androidx.compose.material.icons.filled.RecordVoiceOverKt.getRecordVoiceOver(Icons.Filled.INSTANCE),
                    null
            );
        }
    }

    public static final class Cron extends NavTab {
        public static final Cron INSTANCE = new Cron();

        public Cron() {
            // Pairs the cron route with the DateRange icon pair.
            super(
                    "cron",
                    "定时任务",
                    ResourceIds2.cronTitle,
                    DateRangeKt.getDateRange(Icons.Outlined.INSTANCE),
                    androidx.compose.material.icons.filled.DateRangeKt.getDateRange(Icons.Filled.INSTANCE),
                    null
            );
        }
    }

    public static final class MiniApps extends NavTab {
        public static final MiniApps INSTANCE = new MiniApps();

        public MiniApps() {
            // The route miniapps has no separator, unlike token-usage.
            super(
                    "miniapps",
                    "小程序",
                    ResourceIds2.miniAppsTitle,
                    PhoneKt.getPhone(Icons.Outlined.INSTANCE),
                    androidx.compose.material.icons.filled.PhoneKt.getPhone(Icons.Filled.INSTANCE),
                    null
            );
        }
    }
}
