/*
 * Holds a settings snapshot in final fields: the selected provider id and per-provider configs,
 * theme, onboarding and consent flags, heartbeat scheduling values, overlay and browser toggles,
 * and background and transparency values. The derived getters resolve the current provider in two
 * steps. They look up currentProviderId first among the built-in ProviderInfo entries and then in
 * customProviders, and read its ProviderConfig from providerConfigs. When either lookup finds
 * nothing, they fall back to defaults. Changes produce a new instance through copy or
 * copy$default, and the bitmask constructor fills any omitted parameter with a fixed default.
 * equals, hashCode and toString each cover every field in declaration order.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AppSettings {
   /**
    * Id of the selected provider. It serves as the key into providerConfigs and is also matched
    * against built-in and custom provider ids, so both lookups depend on the same string.
    */
   private final String currentProviderId;
   @NotNull
   private final Map<String, ProviderConfig> providerConfigs;
   @NotNull
   private final ThemeMode themeMode;
   private final boolean hasSeenOnboarding;
   private final boolean hasAcceptedDisclaimer;
   private final boolean cloudCrashReportEnabled;
   private final boolean suCommandEnabled;
   private final boolean heartbeatEnabled;
   @NotNull
   private final String heartbeatInterval;
   private final boolean heartbeatIsolatedSession;
   private final int heartbeatIntervalMinutes;
   private final int heartbeatJitterPercent;
   private final int heartbeatAckMaxChars;
   private final int heartbeatTimeoutSeconds;
   private final boolean heartbeatSuppressToolErrors;
   private final int heartbeatActiveHoursStart;
   private final int heartbeatActiveHoursEnd;
   /**
    * The two long fields are in milliseconds, per their names and their defaults of 30000 and
    * 60000 in the bitmask constructor.
    */
   private final long heartbeatMinSpacingMs;
   private final long heartbeatFloodWindowMs;
   private final int heartbeatFloodThreshold;
   private final boolean heartbeatSkipWhenBusy;
   private final boolean vdisplayOverlayEnabled;
   @NotNull
   private final List<ProviderInfo> customProviders;
   @NotNull
   private final String backgroundMode;
   private final int backgroundColor;
   @Nullable
   private final String backgroundImagePath;
   /**
    * The float fields are compared in equals with Float.compare rather than ==. As a result, two
    * NaN values count as equal and 0.0F and -0.0F count as different, which matches how
    * Float.hashCode treats them.
    */
   private final float backgroundImageAlpha;
   private final float backgroundImageBlur;
   private final float surfaceAlpha;
   private final float userBubbleAlpha;
   private final float assistantBubbleAlpha;
   private final float logAlpha;
   private final boolean builtinBrowserEnabled;
   private final boolean desktopModeEnabled;
   public static final int $stable = 8;

   // Default-argument constructor: each set bit in mask/mask2 selects the default for that parameter.
   public AppSettings(String currentProviderId, Map providerConfigs, ThemeMode themeMode, boolean hasSeenOnboarding,
           boolean hasAcceptedDisclaimer, boolean cloudCrashReportEnabled, boolean suCommandEnabled,
           boolean heartbeatEnabled, String heartbeatInterval, boolean heartbeatIsolatedSession,
           int heartbeatIntervalMinutes, int heartbeatJitterPercent, int heartbeatAckMaxChars,
           int heartbeatTimeoutSeconds, boolean heartbeatSuppressToolErrors, int heartbeatActiveHoursStart,
           int heartbeatActiveHoursEnd, long heartbeatMinSpacingMs, long heartbeatFloodWindowMs,
           int heartbeatFloodThreshold, boolean heartbeatSkipWhenBusy, boolean vdisplayOverlayEnabled,
           List customProviders, String backgroundMode, int backgroundColor, String backgroundImagePath,
           float backgroundImageAlpha, float backgroundImageBlur, float surfaceAlpha, float userBubbleAlpha,
           float assistantBubbleAlpha, float logAlpha, boolean builtinBrowserEnabled, boolean desktopModeEnabled,
           int mask, int mask2, DefaultConstructorMarker marker) {
      // The constructor delegates to the primary constructor, taking a default wherever a bit is
      // set in the mask. For example, mask = 1 | 4 replaces currentProviderId with the default
      // provider's id and themeMode with SYSTEM, and keeps every other argument. There are 34
      // parameters but only 32 bits in one int, so bits 1 through -2147483648 (the sign bit) of
      // mask cover the first 32, and bits 1 and 2 of mask2 cover the last two.
      this(
              (mask & 1) != 0 ? ProviderInfo.Companion.getDefault().getId() : currentProviderId,
              (mask & 2) != 0 ? kotlin.collections.MapsKt.emptyMap() : providerConfigs,
              (mask & 4) != 0 ? ThemeMode.SYSTEM : themeMode,
              (mask & 8) != 0 ? false : hasSeenOnboarding,
              (mask & 16) != 0 ? false : hasAcceptedDisclaimer,
              (mask & 32) != 0 ? true : cloudCrashReportEnabled,
              (mask & 64) != 0 ? false : suCommandEnabled,
              (mask & 128) != 0 ? true : heartbeatEnabled,
              (mask & 256) != 0 ? "30m" : heartbeatInterval,
              (mask & 512) != 0 ? true : heartbeatIsolatedSession,
              (mask & 1024) != 0 ? 30 : heartbeatIntervalMinutes,
              (mask & 2048) != 0 ? 0 : heartbeatJitterPercent,
              (mask & 4096) != 0 ? 300 : heartbeatAckMaxChars,
              (mask & 8192) != 0 ? 45 : heartbeatTimeoutSeconds,
              (mask & 16384) != 0 ? true : heartbeatSuppressToolErrors,
              (mask & '耀') != 0 ? 8 : heartbeatActiveHoursStart,
              (mask & 65536) != 0 ? 22 : heartbeatActiveHoursEnd,
              (mask & 131072) != 0 ? 30000L : heartbeatMinSpacingMs,
              (mask & 262144) != 0 ? 60000L : heartbeatFloodWindowMs,
              (mask & 524288) != 0 ? 5 : heartbeatFloodThreshold,
              (mask & 1048576) != 0 ? true : heartbeatSkipWhenBusy,
              (mask & 2097152) != 0 ? true : vdisplayOverlayEnabled,
              (mask & 4194304) != 0 ? kotlin.collections.CollectionsKt.emptyList() : customProviders,
              (mask & 8388608) != 0 ? "default" : backgroundMode,
              (mask & 16777216) != 0 ? -657414 : backgroundColor,
              (mask & 33554432) != 0 ? null : backgroundImagePath,
              (mask & 67108864) != 0 ? 0.7F : backgroundImageAlpha,
              (mask & 134217728) != 0 ? 0.0F : backgroundImageBlur,
              (mask & 268435456) != 0 ? 1.0F : surfaceAlpha,
              (mask & 536870912) != 0 ? 1.0F : userBubbleAlpha,
              (mask & 1073741824) != 0 ? 1.0F : assistantBubbleAlpha,
              (mask & -2147483648) != 0 ? 1.0F : logAlpha,
              (mask2 & 1) != 0 ? false : builtinBrowserEnabled,
              (mask2 & 2) != 0 ? true : desktopModeEnabled
      );
   }

   /**
    * The primary constructor runs null checks on every non-null reference parameter, then stores
    * each argument unchanged. The map and list references are kept as given; no copy is made here.
    */
   public AppSettings(@NotNull String currentProviderId, @NotNull Map<String, ProviderConfig> providerConfigs,
                      @NotNull ThemeMode themeMode, boolean hasSeenOnboarding, boolean hasAcceptedDisclaimer,
                      boolean cloudCrashReportEnabled, boolean suCommandEnabled, boolean heartbeatEnabled,
                      @NotNull String heartbeatInterval, boolean heartbeatIsolatedSession,
                      int heartbeatIntervalMinutes, int heartbeatJitterPercent, int heartbeatAckMaxChars,
                      int heartbeatTimeoutSeconds, boolean heartbeatSuppressToolErrors,
                      int heartbeatActiveHoursStart, int heartbeatActiveHoursEnd, long heartbeatMinSpacingMs,
                      long heartbeatFloodWindowMs, int heartbeatFloodThreshold, boolean heartbeatSkipWhenBusy,
                      boolean vdisplayOverlayEnabled, @NotNull List<ProviderInfo> customProviders,
                      @NotNull String backgroundMode, int backgroundColor, @Nullable String backgroundImagePath,
                      float backgroundImageAlpha, float backgroundImageBlur, float surfaceAlpha,
                      float userBubbleAlpha, float assistantBubbleAlpha, float logAlpha,
                      boolean builtinBrowserEnabled, boolean desktopModeEnabled) {
      super();
      // A null in any of these six parameters throws before any field is assigned, so no
      // half-built instance can exist. backgroundImagePath is deliberately absent from the checks
      // because it is nullable.
      Intrinsics.checkNotNullParameter(currentProviderId, "currentProviderId");
      Intrinsics.checkNotNullParameter(providerConfigs, "providerConfigs");
      Intrinsics.checkNotNullParameter(themeMode, "themeMode");
      Intrinsics.checkNotNullParameter(heartbeatInterval, "heartbeatInterval");
      Intrinsics.checkNotNullParameter(customProviders, "customProviders");
      Intrinsics.checkNotNullParameter(backgroundMode, "backgroundMode");
      this.currentProviderId = currentProviderId;
      this.providerConfigs = (Map)providerConfigs;
      this.themeMode = themeMode;
      this.hasSeenOnboarding = hasSeenOnboarding;
      this.hasAcceptedDisclaimer = hasAcceptedDisclaimer;
      this.cloudCrashReportEnabled = cloudCrashReportEnabled;
      this.suCommandEnabled = suCommandEnabled;
      this.heartbeatEnabled = heartbeatEnabled;
      this.heartbeatInterval = heartbeatInterval;
      this.heartbeatIsolatedSession = heartbeatIsolatedSession;
      this.heartbeatIntervalMinutes = heartbeatIntervalMinutes;
      this.heartbeatJitterPercent = heartbeatJitterPercent;
      this.heartbeatAckMaxChars = heartbeatAckMaxChars;
      this.heartbeatTimeoutSeconds = heartbeatTimeoutSeconds;
      this.heartbeatSuppressToolErrors = heartbeatSuppressToolErrors;
      this.heartbeatActiveHoursStart = heartbeatActiveHoursStart;
      this.heartbeatActiveHoursEnd = heartbeatActiveHoursEnd;
      this.heartbeatMinSpacingMs = heartbeatMinSpacingMs;
      this.heartbeatFloodWindowMs = heartbeatFloodWindowMs;
      this.heartbeatFloodThreshold = heartbeatFloodThreshold;
      this.heartbeatSkipWhenBusy = heartbeatSkipWhenBusy;
      this.vdisplayOverlayEnabled = vdisplayOverlayEnabled;
      this.customProviders = (List)customProviders;
      this.backgroundMode = backgroundMode;
      this.backgroundColor = backgroundColor;
      this.backgroundImagePath = backgroundImagePath;
      this.backgroundImageAlpha = backgroundImageAlpha;
      this.backgroundImageBlur = backgroundImageBlur;
      this.surfaceAlpha = surfaceAlpha;
      this.userBubbleAlpha = userBubbleAlpha;
      this.assistantBubbleAlpha = assistantBubbleAlpha;
      this.logAlpha = logAlpha;
      this.builtinBrowserEnabled = builtinBrowserEnabled;
      this.desktopModeEnabled = desktopModeEnabled;
   }

   /**
    * Returns the model from the current provider's config. When that model string has length 0, it
    * returns the default model of the provider chosen by getSelectedProvider. For example, a
    * config whose model is empty while currentProviderId names a built-in provider yields that
    * provider's default model.
    */
   @NotNull
   public final String getEffectiveModel() {
      String model = this.getCurrentProviderConfig().getModel();
      // The model is tested only for length 0, so a string made of spaces is returned as is and
      // does not trigger the fallback.
      return model.length() == 0 ? this.getSelectedProvider().getDefaultModel() : model;
   }

   /**
    * Resolves the base URL in two cases. For the id "custom" or any id starting with "custom:", it
    * always returns the config's customBaseUrl, even when that is empty, because those ids have no
    * fallback. For every other id, including mai_ui, a non-empty customBaseUrl wins, and otherwise
    * the selected provider's default URL is used.
    */
   @NotNull
   public final String getEffectiveProviderUrl() {
      // The startsWith call passes false for ignoreCase, so the prefix test is case-sensitive. An
      // id such as "Custom:x" therefore takes the non-custom path and may fall back to the default
      // provider's URL.
      return !Intrinsics.areEqual(this.currentProviderId, "custom") && !kotlin.text.StringsKt.startsWith(this.currentProviderId, "custom:", false) ?
              (Intrinsics.areEqual(this.currentProviderId, "mai_ui") && this.getCurrentProviderConfig().getCustomBaseUrl().length() > 0 ? this.getCurrentProviderConfig().getCustomBaseUrl() :
                      (this.getCurrentProviderConfig().getCustomBaseUrl().length() > 0 ? this.getCurrentProviderConfig().getCustomBaseUrl() : this.getSelectedProvider().getDefaultUrl()))
              : this.getCurrentProviderConfig().getCustomBaseUrl();
   }

   /**
    * Looks up the config stored under currentProviderId. A missing key or a null value yields a
    * newly built ProviderConfig that is not put into the map, so repeated calls in that state
    * return distinct objects.
    */
   @NotNull
   public final ProviderConfig getCurrentProviderConfig() {
      ProviderConfig config = this.providerConfigs.get(this.currentProviderId);
      return config == null ? new ProviderConfig(null, null, null, null, null, 0, 0, false, null, null, false, 0.0F, 4095, null) : config;
   }

   // Built-in providers are searched first, then custom ones; falls back to the default provider.
   @NotNull
   public final ProviderInfo getSelectedProvider() {
      // Walks the built-in list in order and stops at the first provider whose id equals
      // currentProviderId. Later duplicates in the list are never reached.
      Iterable builtInProviders = (Iterable)ProviderInfo.Companion.getAll();
      Iterator builtInIterator = builtInProviders.iterator();

      Object builtInMatch;
      while (true) {
         if (!builtInIterator.hasNext()) {
            builtInMatch = null;
            break;
         }

         Object element = builtInIterator.next();
         // Intrinsics.areEqual is null-aware, so a provider with a null id simply does not match
         // instead of throwing.
         if (Intrinsics.areEqual(((ProviderInfo)element).getId(), this.currentProviderId)) {
            builtInMatch = element;
            break;
         }
      }

      // A built-in match returns right away. The custom list is consulted only when no built-in
      // provider has this id.
      ProviderInfo provider = (ProviderInfo)builtInMatch;
      if (provider == null) {
         // The custom list is scanned the same way, taking the first entry with a matching id.
         Iterator customIterator = this.customProviders.iterator();

         Object customMatch;
         while (true) {
            if (customIterator.hasNext()) {
               Object element = customIterator.next();
               if (!Intrinsics.areEqual(((ProviderInfo)element).getId(), this.currentProviderId)) {
                  continue;
               }

               customMatch = element;
               break;
            }

            customMatch = null;
            break;
         }

         ProviderInfo customProvider = (ProviderInfo)customMatch;
         // An id found in neither list falls back to the default provider, so this method never
         // returns null. For example, a stale id left over after its custom provider was removed
         // resolves to the default provider.
         if (customProvider == null) {
            customProvider = ProviderInfo.Companion.getDefault();
         }

         return customProvider;
      }

      return provider;
   }

   /**
    * Reads through getCurrentProviderConfig, so with no stored config the key comes from the
    * freshly built fallback object rather than from any saved entry.
    */
   @NotNull
   public final String getCurrentProviderApiKey() {
      return this.getCurrentProviderConfig().getApiKey();
   }

   /**
    * The context window comes from the same config lookup, with the same fallback when no entry
    * exists for the current id.
    */
   public final int getCurrentProviderContextWindow() {
      return this.getCurrentProviderConfig().getContextWindow();
   }

   /**
    * Max tokens also come from the current config lookup, so they change with currentProviderId
    * and not with any other provider's entry.
    */
   public final int getCurrentProviderMaxTokens() {
      return this.getCurrentProviderConfig().getMaxTokens();
   }

   @NotNull
   public final String getCurrentProviderId() {
      return this.currentProviderId;
   }

   @NotNull
   public final Map<String, ProviderConfig> getProviderConfigs() {
      return this.providerConfigs;
   }

   @NotNull
   public final ThemeMode getThemeMode() {
      return this.themeMode;
   }

   public final boolean getHasSeenOnboarding() {
      return this.hasSeenOnboarding;
   }

   public final boolean getHasAcceptedDisclaimer() {
      return this.hasAcceptedDisclaimer;
   }

   public final boolean isCloudCrashReportEnabled() {
      return this.cloudCrashReportEnabled;
   }

   public final boolean isSuCommandEnabled() {
      return this.suCommandEnabled;
   }

   public final boolean isHeartbeatEnabled() {
      return this.heartbeatEnabled;
   }

   public final boolean isHeartbeatIsolatedSession() {
      return this.heartbeatIsolatedSession;
   }

   public final int getHeartbeatIntervalMinutes() {
      return this.heartbeatIntervalMinutes;
   }

   public final int getHeartbeatJitterPercent() {
      return this.heartbeatJitterPercent;
   }

   public final int getHeartbeatAckMaxChars() {
      return this.heartbeatAckMaxChars;
   }

   public final int getHeartbeatTimeoutSeconds() {
      return this.heartbeatTimeoutSeconds;
   }

   public final boolean isHeartbeatSuppressToolErrors() {
      return this.heartbeatSuppressToolErrors;
   }

   public final int getHeartbeatActiveHoursStart() {
      return this.heartbeatActiveHoursStart;
   }

   public final int getHeartbeatActiveHoursEnd() {
      return this.heartbeatActiveHoursEnd;
   }

   public final long getHeartbeatMinSpacingMs() {
      return this.heartbeatMinSpacingMs;
   }

   public final long getHeartbeatFloodWindowMs() {
      return this.heartbeatFloodWindowMs;
   }

   public final int getHeartbeatFloodThreshold() {
      return this.heartbeatFloodThreshold;
   }

   public final boolean isHeartbeatSkipWhenBusy() {
      return this.heartbeatSkipWhenBusy;
   }

   public final boolean isVdisplayOverlayEnabled() {
      return this.vdisplayOverlayEnabled;
   }

   @NotNull
   public final List<ProviderInfo> getCustomProviders() {
      return this.customProviders;
   }

   @NotNull
   public final String getBackgroundMode() {
      return this.backgroundMode;
   }

   public final int getBackgroundColor() {
      return this.backgroundColor;
   }

   @Nullable
   public final String getBackgroundImagePath() {
      return this.backgroundImagePath;
   }

   public final float getBackgroundImageAlpha() {
      return this.backgroundImageAlpha;
   }

   public final float getBackgroundImageBlur() {
      return this.backgroundImageBlur;
   }

   public final float getSurfaceAlpha() {
      return this.surfaceAlpha;
   }

   public final float getUserBubbleAlpha() {
      return this.userBubbleAlpha;
   }

   public final float getAssistantBubbleAlpha() {
      return this.assistantBubbleAlpha;
   }

   public final float getLogAlpha() {
      return this.logAlpha;
   }

   public final boolean isBuiltinBrowserEnabled() {
      return this.builtinBrowserEnabled;
   }

   public final boolean isDesktopModeEnabled() {
      return this.desktopModeEnabled;
   }

   /**
    * Builds a copy of settings. Here a set bit in mask or mask2 means keep the existing value from
    * settings for that parameter, which is the opposite of the constructor, where a set bit picks
    * a fixed default. For example, to change only themeMode, a caller sets every bit of mask
    * except 4 and both bits of mask2, so only the passed themeMode is used. The marker argument is
    * never read.
    */
   public static AppSettings copy$default(AppSettings settings, String currentProviderId, Map providerConfigs, ThemeMode themeMode, boolean hasSeenOnboarding, boolean hasAcceptedDisclaimer, boolean cloudCrashReportEnabled, boolean suCommandEnabled, boolean heartbeatEnabled, String heartbeatInterval, boolean heartbeatIsolatedSession, int heartbeatIntervalMinutes, int heartbeatJitterPercent, int heartbeatAckMaxChars, int heartbeatTimeoutSeconds, boolean heartbeatSuppressToolErrors, int heartbeatActiveHoursStart, int heartbeatActiveHoursEnd, long heartbeatMinSpacingMs, long heartbeatFloodWindowMs, int heartbeatFloodThreshold, boolean heartbeatSkipWhenBusy, boolean vdisplayOverlayEnabled, List customProviders, String backgroundMode, int backgroundColor, String backgroundImagePath, float backgroundImageAlpha, float backgroundImageBlur, float surfaceAlpha, float userBubbleAlpha, float assistantBubbleAlpha, float logAlpha, boolean builtinBrowserEnabled, boolean desktopModeEnabled, int mask, int mask2, Object marker) {
      // Each test replaces one argument with the matching field of settings. The bit order must
      // match the parameter order of copy, otherwise values would land in the wrong field.
      if ((mask & 1) != 0) {
         currentProviderId = settings.currentProviderId;
      }

      if ((mask & 2) != 0) {
         providerConfigs = settings.providerConfigs;
      }

      if ((mask & 4) != 0) {
         themeMode = settings.themeMode;
      }

      if ((mask & 8) != 0) {
         hasSeenOnboarding = settings.hasSeenOnboarding;
      }

      if ((mask & 16) != 0) {
         hasAcceptedDisclaimer = settings.hasAcceptedDisclaimer;
      }

      if ((mask & 32) != 0) {
         cloudCrashReportEnabled = settings.cloudCrashReportEnabled;
      }

      if ((mask & 64) != 0) {
         suCommandEnabled = settings.suCommandEnabled;
      }

      if ((mask & 128) != 0) {
         heartbeatEnabled = settings.heartbeatEnabled;
      }

      if ((mask & 256) != 0) {
         heartbeatInterval = settings.heartbeatInterval;
      }

      if ((mask & 512) != 0) {
         heartbeatIsolatedSession = settings.heartbeatIsolatedSession;
      }

      if ((mask & 1024) != 0) {
         heartbeatIntervalMinutes = settings.heartbeatIntervalMinutes;
      }

      if ((mask & 2048) != 0) {
         heartbeatJitterPercent = settings.heartbeatJitterPercent;
      }

      if ((mask & 4096) != 0) {
         heartbeatAckMaxChars = settings.heartbeatAckMaxChars;
      }

      if ((mask & 8192) != 0) {
         heartbeatTimeoutSeconds = settings.heartbeatTimeoutSeconds;
      }

      if ((mask & 16384) != 0) {
         heartbeatSuppressToolErrors = settings.heartbeatSuppressToolErrors;
      }

      // This test uses a char literal as its mask bit, and the char widens to an int for the
      // bitwise AND.
      if ((mask & '耀') != 0) {
         heartbeatActiveHoursStart = settings.heartbeatActiveHoursStart;
      }

      if ((mask & 65536) != 0) {
         heartbeatActiveHoursEnd = settings.heartbeatActiveHoursEnd;
      }

      if ((mask & 131072) != 0) {
         heartbeatMinSpacingMs = settings.heartbeatMinSpacingMs;
      }

      if ((mask & 262144) != 0) {
         heartbeatFloodWindowMs = settings.heartbeatFloodWindowMs;
      }

      if ((mask & 524288) != 0) {
         heartbeatFloodThreshold = settings.heartbeatFloodThreshold;
      }

      if ((mask & 1048576) != 0) {
         heartbeatSkipWhenBusy = settings.heartbeatSkipWhenBusy;
      }

      if ((mask & 2097152) != 0) {
         vdisplayOverlayEnabled = settings.vdisplayOverlayEnabled;
      }

      if ((mask & 4194304) != 0) {
         customProviders = settings.customProviders;
      }

      if ((mask & 8388608) != 0) {
         backgroundMode = settings.backgroundMode;
      }

      if ((mask & 16777216) != 0) {
         backgroundColor = settings.backgroundColor;
      }

      if ((mask & 33554432) != 0) {
         backgroundImagePath = settings.backgroundImagePath;
      }

      if ((mask & 67108864) != 0) {
         backgroundImageAlpha = settings.backgroundImageAlpha;
      }

      if ((mask & 134217728) != 0) {
         backgroundImageBlur = settings.backgroundImageBlur;
      }

      if ((mask & 268435456) != 0) {
         surfaceAlpha = settings.surfaceAlpha;
      }

      if ((mask & 536870912) != 0) {
         userBubbleAlpha = settings.userBubbleAlpha;
      }

      if ((mask & 1073741824) != 0) {
         assistantBubbleAlpha = settings.assistantBubbleAlpha;
      }

      // -2147483648 is the int sign bit, the 32nd and last bit of mask, which governs logAlpha.
      if ((mask & -2147483648) != 0) {
         logAlpha = settings.logAlpha;
      }

      // The two parameters after logAlpha overflow into mask2, using its bits 1 and 2.
      if ((mask2 & 1) != 0) {
         builtinBrowserEnabled = settings.builtinBrowserEnabled;
      }

      if ((mask2 & 2) != 0) {
         desktopModeEnabled = settings.desktopModeEnabled;
      }

      // Passes the merged arguments to copy, so the null checks run again on the final values
      // before the new instance is built.
      return settings.copy(currentProviderId, providerConfigs, themeMode, hasSeenOnboarding, hasAcceptedDisclaimer, cloudCrashReportEnabled, suCommandEnabled, heartbeatEnabled, heartbeatInterval, heartbeatIsolatedSession, heartbeatIntervalMinutes, heartbeatJitterPercent, heartbeatAckMaxChars, heartbeatTimeoutSeconds, heartbeatSuppressToolErrors, heartbeatActiveHoursStart, heartbeatActiveHoursEnd, heartbeatMinSpacingMs, heartbeatFloodWindowMs, heartbeatFloodThreshold, heartbeatSkipWhenBusy, vdisplayOverlayEnabled, customProviders, backgroundMode, backgroundColor, backgroundImagePath, backgroundImageAlpha, backgroundImageBlur, surfaceAlpha, userBubbleAlpha, assistantBubbleAlpha, logAlpha, builtinBrowserEnabled, desktopModeEnabled);
   }

   /**
    * Builds a new AppSettings purely from its arguments, reading nothing from this instance. The
    * result equals this only when every argument matches the corresponding field.
    */
   @NotNull
   public final AppSettings copy(@NotNull String currentProviderId, @NotNull Map<String, ProviderConfig> providerConfigs,
                                 @NotNull ThemeMode themeMode, boolean hasSeenOnboarding, boolean hasAcceptedDisclaimer,
                                 boolean cloudCrashReportEnabled, boolean suCommandEnabled, boolean heartbeatEnabled,
                                 @NotNull String heartbeatInterval, boolean heartbeatIsolatedSession,
                                 int heartbeatIntervalMinutes, int heartbeatJitterPercent, int heartbeatAckMaxChars,
                                 int heartbeatTimeoutSeconds, boolean heartbeatSuppressToolErrors,
                                 int heartbeatActiveHoursStart, int heartbeatActiveHoursEnd,
                                 long heartbeatMinSpacingMs, long heartbeatFloodWindowMs, int heartbeatFloodThreshold,
                                 boolean heartbeatSkipWhenBusy, boolean vdisplayOverlayEnabled,
                                 @NotNull List<ProviderInfo> customProviders, @NotNull String backgroundMode,
                                 int backgroundColor, @Nullable String backgroundImagePath, float backgroundImageAlpha,
                                 float backgroundImageBlur, float surfaceAlpha, float userBubbleAlpha,
                                 float assistantBubbleAlpha, float logAlpha, boolean builtinBrowserEnabled,
                                 boolean desktopModeEnabled) {
      // The null checks repeat the constructor's own checks so that a null argument fails here, at
      // the copy call.
      Intrinsics.checkNotNullParameter(currentProviderId, "currentProviderId");
      Intrinsics.checkNotNullParameter(providerConfigs, "providerConfigs");
      Intrinsics.checkNotNullParameter(themeMode, "themeMode");
      Intrinsics.checkNotNullParameter(heartbeatInterval, "heartbeatInterval");
      Intrinsics.checkNotNullParameter(customProviders, "customProviders");
      Intrinsics.checkNotNullParameter(backgroundMode, "backgroundMode");
      return new AppSettings(currentProviderId, providerConfigs, themeMode, hasSeenOnboarding, hasAcceptedDisclaimer, cloudCrashReportEnabled, suCommandEnabled, heartbeatEnabled, heartbeatInterval, heartbeatIsolatedSession, heartbeatIntervalMinutes, heartbeatJitterPercent, heartbeatAckMaxChars, heartbeatTimeoutSeconds, heartbeatSuppressToolErrors, heartbeatActiveHoursStart, heartbeatActiveHoursEnd, heartbeatMinSpacingMs, heartbeatFloodWindowMs, heartbeatFloodThreshold, heartbeatSkipWhenBusy, vdisplayOverlayEnabled, customProviders, backgroundMode, backgroundColor, backgroundImagePath, backgroundImageAlpha, backgroundImageBlur, surfaceAlpha, userBubbleAlpha, assistantBubbleAlpha, logAlpha, builtinBrowserEnabled, desktopModeEnabled);
   }

   /**
    * Prints every field in declaration order. The map and list are rendered with their own
    * toString, so the output includes whatever each ProviderConfig and ProviderInfo prints about
    * itself.
    */
   @NotNull
   public String toString() {
      String currentProviderId = this.currentProviderId;
      Map providerConfigs = this.providerConfigs;
      ThemeMode themeMode = this.themeMode;
      boolean hasSeenOnboarding = this.hasSeenOnboarding;
      boolean hasAcceptedDisclaimer = this.hasAcceptedDisclaimer;
      boolean cloudCrashReportEnabled = this.cloudCrashReportEnabled;
      boolean suCommandEnabled = this.suCommandEnabled;
      boolean heartbeatEnabled = this.heartbeatEnabled;
      String heartbeatInterval = this.heartbeatInterval;
      boolean heartbeatIsolatedSession = this.heartbeatIsolatedSession;
      int heartbeatIntervalMinutes = this.heartbeatIntervalMinutes;
      int heartbeatJitterPercent = this.heartbeatJitterPercent;
      int heartbeatAckMaxChars = this.heartbeatAckMaxChars;
      int heartbeatTimeoutSeconds = this.heartbeatTimeoutSeconds;
      boolean heartbeatSuppressToolErrors = this.heartbeatSuppressToolErrors;
      int heartbeatActiveHoursStart = this.heartbeatActiveHoursStart;
      int heartbeatActiveHoursEnd = this.heartbeatActiveHoursEnd;
      long heartbeatMinSpacingMs = this.heartbeatMinSpacingMs;
      long heartbeatFloodWindowMs = this.heartbeatFloodWindowMs;
      int heartbeatFloodThreshold = this.heartbeatFloodThreshold;
      boolean heartbeatSkipWhenBusy = this.heartbeatSkipWhenBusy;
      boolean vdisplayOverlayEnabled = this.vdisplayOverlayEnabled;
      List customProviders = this.customProviders;
      String backgroundMode = this.backgroundMode;
      int backgroundColor = this.backgroundColor;
      String backgroundImagePath = this.backgroundImagePath;
      float backgroundImageAlpha = this.backgroundImageAlpha;
      float backgroundImageBlur = this.backgroundImageBlur;
      float surfaceAlpha = this.surfaceAlpha;
      float userBubbleAlpha = this.userBubbleAlpha;
      float assistantBubbleAlpha = this.assistantBubbleAlpha;
      float logAlpha = this.logAlpha;
      boolean builtinBrowserEnabled = this.builtinBrowserEnabled;
      boolean desktopModeEnabled = this.desktopModeEnabled;
      return "AppSettings(currentProviderId=" + currentProviderId + ", providerConfigs=" + providerConfigs + ", themeMode=" + themeMode + ", hasSeenOnboarding=" + hasSeenOnboarding + ", hasAcceptedDisclaimer=" + hasAcceptedDisclaimer + ", cloudCrashReportEnabled=" + cloudCrashReportEnabled + ", suCommandEnabled=" + suCommandEnabled + ", heartbeatEnabled=" + heartbeatEnabled + ", heartbeatInterval=" + heartbeatInterval + ", heartbeatIsolatedSession=" + heartbeatIsolatedSession + ", heartbeatIntervalMinutes=" + heartbeatIntervalMinutes + ", heartbeatJitterPercent=" + heartbeatJitterPercent + ", heartbeatAckMaxChars=" + heartbeatAckMaxChars + ", heartbeatTimeoutSeconds=" + heartbeatTimeoutSeconds + ", heartbeatSuppressToolErrors=" + heartbeatSuppressToolErrors + ", heartbeatActiveHoursStart=" + heartbeatActiveHoursStart + ", heartbeatActiveHoursEnd=" + heartbeatActiveHoursEnd + ", heartbeatMinSpacingMs=" + heartbeatMinSpacingMs + ", heartbeatFloodWindowMs=" + heartbeatFloodWindowMs + ", heartbeatFloodThreshold=" + heartbeatFloodThreshold + ", heartbeatSkipWhenBusy=" + heartbeatSkipWhenBusy + ", vdisplayOverlayEnabled=" + vdisplayOverlayEnabled + ", customProviders=" + customProviders + ", backgroundMode=" + backgroundMode + ", backgroundColor=" + backgroundColor + ", backgroundImagePath=" + backgroundImagePath + ", backgroundImageAlpha=" + backgroundImageAlpha + ", backgroundImageBlur=" + backgroundImageBlur + ", surfaceAlpha=" + surfaceAlpha + ", userBubbleAlpha=" + userBubbleAlpha + ", assistantBubbleAlpha=" + assistantBubbleAlpha + ", logAlpha=" + logAlpha + ", builtinBrowserEnabled=" + builtinBrowserEnabled + ", desktopModeEnabled=" + desktopModeEnabled + ")";
   }

   /**
    * Starts from the currentProviderId hash and, for each later field in declaration order,
    * multiplies the running result by 31 and adds that field's hash. Int overflow wraps silently.
    * The set of fields matches equals, so equal instances always hash alike.
    */
   public int hashCode() {
      int result = this.currentProviderId.hashCode();
      result = result * 31 + this.providerConfigs.hashCode();
      result = result * 31 + this.themeMode.hashCode();
      // Boolean.hashCode returns 1231 for true and 1237 for false, so each flag still shifts the
      // result.
      result = result * 31 + Boolean.hashCode(this.hasSeenOnboarding);
      result = result * 31 + Boolean.hashCode(this.hasAcceptedDisclaimer);
      result = result * 31 + Boolean.hashCode(this.cloudCrashReportEnabled);
      result = result * 31 + Boolean.hashCode(this.suCommandEnabled);
      result = result * 31 + Boolean.hashCode(this.heartbeatEnabled);
      result = result * 31 + this.heartbeatInterval.hashCode();
      result = result * 31 + Boolean.hashCode(this.heartbeatIsolatedSession);
      result = result * 31 + Integer.hashCode(this.heartbeatIntervalMinutes);
      result = result * 31 + Integer.hashCode(this.heartbeatJitterPercent);
      result = result * 31 + Integer.hashCode(this.heartbeatAckMaxChars);
      result = result * 31 + Integer.hashCode(this.heartbeatTimeoutSeconds);
      result = result * 31 + Boolean.hashCode(this.heartbeatSuppressToolErrors);
      result = result * 31 + Integer.hashCode(this.heartbeatActiveHoursStart);
      result = result * 31 + Integer.hashCode(this.heartbeatActiveHoursEnd);
      result = result * 31 + Long.hashCode(this.heartbeatMinSpacingMs);
      result = result * 31 + Long.hashCode(this.heartbeatFloodWindowMs);
      result = result * 31 + Integer.hashCode(this.heartbeatFloodThreshold);
      result = result * 31 + Boolean.hashCode(this.heartbeatSkipWhenBusy);
      result = result * 31 + Boolean.hashCode(this.vdisplayOverlayEnabled);
      result = result * 31 + this.customProviders.hashCode();
      result = result * 31 + this.backgroundMode.hashCode();
      result = result * 31 + Integer.hashCode(this.backgroundColor);
      // The nullable image path adds 0 when null, keeping hashCode consistent with the null-aware
      // comparison in equals.
      result = result * 31 + (this.backgroundImagePath == null ? 0 : this.backgroundImagePath.hashCode());
      // Float.hashCode hashes the float's bit pattern, which agrees with the Float.compare check
      // in equals for NaN and signed zero.
      result = result * 31 + Float.hashCode(this.backgroundImageAlpha);
      result = result * 31 + Float.hashCode(this.backgroundImageBlur);
      result = result * 31 + Float.hashCode(this.surfaceAlpha);
      result = result * 31 + Float.hashCode(this.userBubbleAlpha);
      result = result * 31 + Float.hashCode(this.assistantBubbleAlpha);
      result = result * 31 + Float.hashCode(this.logAlpha);
      result = result * 31 + Boolean.hashCode(this.builtinBrowserEnabled);
      return result * 31 + Boolean.hashCode(this.desktopModeEnabled);
   }

   /**
    * Returns true on identity, false for null or any non-AppSettings object, and otherwise
    * compares field by field in declaration order, returning false at the first mismatch.
    */
   public boolean equals(@Nullable Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof AppSettings)) {
         return false;
      } else {
         AppSettings otherSettings = (AppSettings)other;
         if (!Intrinsics.areEqual(this.currentProviderId, otherSettings.currentProviderId)) {
            return false;
         } else if (!Intrinsics.areEqual(this.providerConfigs, otherSettings.providerConfigs)) {
            return false;
         } else if (this.themeMode != otherSettings.themeMode) {
            return false;
         } else if (this.hasSeenOnboarding != otherSettings.hasSeenOnboarding) {
            return false;
         } else if (this.hasAcceptedDisclaimer != otherSettings.hasAcceptedDisclaimer) {
            return false;
         } else if (this.cloudCrashReportEnabled != otherSettings.cloudCrashReportEnabled) {
            return false;
         } else if (this.suCommandEnabled != otherSettings.suCommandEnabled) {
            return false;
         } else if (this.heartbeatEnabled != otherSettings.heartbeatEnabled) {
            return false;
         } else if (!Intrinsics.areEqual(this.heartbeatInterval, otherSettings.heartbeatInterval)) {
            return false;
         } else if (this.heartbeatIsolatedSession != otherSettings.heartbeatIsolatedSession) {
            return false;
         } else if (this.heartbeatIntervalMinutes != otherSettings.heartbeatIntervalMinutes) {
            return false;
         } else if (this.heartbeatJitterPercent != otherSettings.heartbeatJitterPercent) {
            return false;
         } else if (this.heartbeatAckMaxChars != otherSettings.heartbeatAckMaxChars) {
            return false;
         } else if (this.heartbeatTimeoutSeconds != otherSettings.heartbeatTimeoutSeconds) {
            return false;
         } else if (this.heartbeatSuppressToolErrors != otherSettings.heartbeatSuppressToolErrors) {
            return false;
         } else if (this.heartbeatActiveHoursStart != otherSettings.heartbeatActiveHoursStart) {
            return false;
         } else if (this.heartbeatActiveHoursEnd != otherSettings.heartbeatActiveHoursEnd) {
            return false;
         } else if (this.heartbeatMinSpacingMs != otherSettings.heartbeatMinSpacingMs) {
            return false;
         } else if (this.heartbeatFloodWindowMs != otherSettings.heartbeatFloodWindowMs) {
            return false;
         } else if (this.heartbeatFloodThreshold != otherSettings.heartbeatFloodThreshold) {
            return false;
         } else if (this.heartbeatSkipWhenBusy != otherSettings.heartbeatSkipWhenBusy) {
            return false;
         } else if (this.vdisplayOverlayEnabled != otherSettings.vdisplayOverlayEnabled) {
            return false;
         } else if (!Intrinsics.areEqual(this.customProviders, otherSettings.customProviders)) {
            return false;
         } else if (!Intrinsics.areEqual(this.backgroundMode, otherSettings.backgroundMode)) {
            return false;
         } else if (this.backgroundColor != otherSettings.backgroundColor) {
            return false;
         } else if (!Intrinsics.areEqual(this.backgroundImagePath, otherSettings.backgroundImagePath)) {
            return false;
         } else if (Float.compare(this.backgroundImageAlpha, otherSettings.backgroundImageAlpha) != 0) {
            return false;
         } else if (Float.compare(this.backgroundImageBlur, otherSettings.backgroundImageBlur) != 0) {
            return false;
         } else if (Float.compare(this.surfaceAlpha, otherSettings.surfaceAlpha) != 0) {
            return false;
         } else if (Float.compare(this.userBubbleAlpha, otherSettings.userBubbleAlpha) != 0) {
            return false;
         } else if (Float.compare(this.assistantBubbleAlpha, otherSettings.assistantBubbleAlpha) != 0) {
            return false;
         } else if (Float.compare(this.logAlpha, otherSettings.logAlpha) != 0) {
            return false;
         } else if (this.builtinBrowserEnabled != otherSettings.builtinBrowserEnabled) {
            return false;
         } else {
            // The last field's comparison is the result, so reaching this line means all earlier
            // fields already matched.
            return this.desktopModeEnabled == otherSettings.desktopModeEnabled;
         }
      }
   }
}
