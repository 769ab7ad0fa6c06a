/*
 * Chooses and caches one speech-to-text service for the whole app. getInstance works out the
 * wanted type: a downloaded Sherpa model wins over the type stored in shared preferences, and
 * ANDROID_NATIVE is the fallback. It reuses the cached service only while that type still matches;
 * otherwise it shuts the old service down and builds a new one through create. The cached service
 * and its type live in two static fields that getInstance, resetInstance and switchToLocal
 * rewrite. saveType only changes preferences, so a saved choice takes effect on the next
 * getInstance call.
 */
package com.fensavio.api.speech;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;
import kotlin.NoWhenBranchMatchedException;

@StabilityInferred(parameters = 0)
public final class SpeechServiceFactory {
   public static final int $stable = 8;
   private static final String KEY_STT_TYPE = "stt_service_type";
   private static final String PREFS_NAME = "fensavio_speech_prefs";
   private static SpeechServiceFactory.SpeechServiceType currentType = null;
   public static final SpeechServiceFactory INSTANCE = new SpeechServiceFactory();
   /**
    * Shared service handed out by getInstance, paired with currentType; any service replaced here
    * is shut down before it is dropped.
    */
   private static SpeechService instance;

   private SpeechServiceFactory() {
   }

   /**
    * Builds a fresh provider on the application context without touching the cached instance, so a
    * caller outside getInstance owns the returned service and its shutdown.
    */
   public final SpeechService create(Context context, SpeechServiceFactory.SpeechServiceType type) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(type, "type");
      Context applicationContext = context.getApplicationContext();
      SpeechService service;
      switch(type) {
      case SHERPA_NCNN:
         SherpaSpeechProvider.Companion companion = SherpaSpeechProvider.Companion;
         Intrinsics.checkNotNull(applicationContext);
         service = new SherpaSpeechProvider(applicationContext);
         break;
      case ANDROID_NATIVE:
         Intrinsics.checkNotNull(applicationContext);
         service = new AndroidSpeechProvider(applicationContext);
         break;
      default:
         throw new NoWhenBranchMatchedException();
      }

      return service;
   }

   /**
    * Returns the shared cached service from getInstance rather than a new one.
    */
   public final SpeechService create(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      return this.getInstance(context);
   }

   // A downloaded local model takes precedence over the saved choice.
   private final SpeechServiceFactory.SpeechServiceType resolveType(Context context) {
      SpeechServiceFactory.SpeechServiceType type;
      if (SherpaSpeechProvider.Companion.isModelDownloaded(context)) {
         type = SpeechServiceFactory.SpeechServiceType.SHERPA_NCNN;
      } else {
         SharedPreferences prefs = context.getSharedPreferences("fensavio_speech_prefs", 0);
         String stored = prefs.getString("stt_service_type", null);

         // Both failure cases end in ANDROID_NATIVE: nothing stored makes the null check throw,
         // and a stored name that matches no constant makes valueOf throw.
         parse: {
            SpeechServiceFactory.SpeechServiceType parsed;
            try {
               Intrinsics.checkNotNull(stored);
               parsed = SpeechServiceFactory.SpeechServiceType.valueOf(stored);
            } catch (Exception e) {
               type = SpeechServiceFactory.SpeechServiceType.ANDROID_NATIVE;
               break parse;
            }

            type = parsed;
         }
      }

      return type;
   }

   public final SpeechServiceFactory.SpeechServiceType getCurrentType() {
      return currentType;
   }

   public final SpeechService getInstance(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      Context applicationContext = context.getApplicationContext();
      Intrinsics.checkNotNull(applicationContext);
      SpeechServiceFactory.SpeechServiceType type = this.resolveType(applicationContext);
      SpeechService result;
      // Reuse happens only while the resolved type equals the cached one; for example, once the
      // Sherpa model is downloaded, a cached ANDROID_NATIVE service is shut down and replaced on
      // the next call.
      if (instance != null && currentType == type) {
         SpeechService current = instance;
         Intrinsics.checkNotNull(current);
         result = current;
      } else {
         SpeechService previous = instance;
         if (previous != null) {
            previous.shutdown();
         }

         // Cleared before create, so if construction throws, the already shut-down service does
         // not stay cached.
         instance = null;
         SpeechService created = this.create(applicationContext, type);
         instance = created;
         currentType = type;
         Intrinsics.checkNotNull(created);
         result = created;
      }

      return result;
   }

   public final void resetInstance() {
      SpeechService current = instance;
      if (current != null) {
         current.shutdown();
      }

      instance = null;
      currentType = null;
   }

   public final void saveType(Context ctx, SpeechServiceFactory.SpeechServiceType type) {
      Intrinsics.checkNotNullParameter(ctx, "ctx");
      Intrinsics.checkNotNullParameter(type, "type");
      // Only persists the choice; the running service keeps its type until getInstance runs again,
      // and a downloaded Sherpa model still overrides what is saved here.
      ctx.getSharedPreferences("fensavio_speech_prefs", 0).edit().putString("stt_service_type", type.name()).apply();
   }

   /**
    * Puts a Sherpa provider into the cache without checking for the model or writing preferences.
    * If the model is not downloaded and the stored type is not SHERPA_NCNN, the next getInstance
    * sees a type mismatch and replaces it.
    */
   public final void switchToLocal(Context ctx) {
      Intrinsics.checkNotNullParameter(ctx, "ctx");
      SpeechService current = instance;
      if (current != null) {
         current.shutdown();
      }

      SherpaSpeechProvider.Companion companion = SherpaSpeechProvider.Companion;
      Context applicationContext = ctx.getApplicationContext();
      Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
      instance = new SherpaSpeechProvider(applicationContext);
      currentType = SpeechServiceFactory.SpeechServiceType.SHERPA_NCNN;
   }

   public static enum SpeechServiceType {
      SHERPA_NCNN,
      ANDROID_NATIVE;

      private static final EnumEntries $entries = EnumEntriesKt.enumEntries(values());

      public static EnumEntries getEntries() {
         return $entries;
      }
   }
}
