/*
 * Immutable, value-compared holder of six TtsHttpConfig slots, each required to be non-null. New
 * instances come from the constructor, from copy$default, which mixes a given instance's slots
 * with replacements under a bit mask, or from Companion.defaultSettings. equals, hashCode and
 * toString cover the same six slots in declaration order.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Per-provider HTTP settings of the voice config, one TtsHttpConfig slot per engine that talks to
 * an HTTP API. Slot order (openai, http, minimax, qwen, doubao, siliconflow) is the bit order of
 * the copy$default mask that VoiceConfig.Companion.withEngine passes.
 */
public final class ProviderSettings {
   public static final Companion Companion = new Companion(null);
   public final TtsHttpConfig openai;
   public final TtsHttpConfig http;
   public final TtsHttpConfig minimax;
   public final TtsHttpConfig qwen;
   public final TtsHttpConfig doubao;
   public final TtsHttpConfig siliconflow;

   public ProviderSettings(TtsHttpConfig openai, TtsHttpConfig http, TtsHttpConfig minimax, TtsHttpConfig qwen, TtsHttpConfig doubao, TtsHttpConfig siliconflow) {
      // Each check throws, naming the parameter, when a slot is null, so every field below can be
      // used without a null test.
      Intrinsics.checkNotNullParameter(openai, "openai");
      Intrinsics.checkNotNullParameter(http, "http");
      Intrinsics.checkNotNullParameter(minimax, "minimax");
      Intrinsics.checkNotNullParameter(qwen, "qwen");
      Intrinsics.checkNotNullParameter(doubao, "doubao");
      Intrinsics.checkNotNullParameter(siliconflow, "siliconflow");
      this.openai = openai;
      this.http = http;
      this.minimax = minimax;
      this.qwen = qwen;
      this.doubao = doubao;
      this.siliconflow = siliconflow;
   }

   /**
    * A set mask bit keeps the given instance's slot and a clear bit takes the matching argument;
    * mask 62 has only bit 1 clear, so only openai is replaced and the other five slots are carried
    * over. The marker argument is not read.
    */
   public static ProviderSettings copy$default(ProviderSettings copy, TtsHttpConfig openai, TtsHttpConfig http, TtsHttpConfig minimax, TtsHttpConfig qwen, TtsHttpConfig doubao, TtsHttpConfig siliconflow, int mask, Object marker) {
      return new ProviderSettings((mask & 1) != 0 ? copy.openai : openai,
            (mask & 2) != 0 ? copy.http : http,
            (mask & 4) != 0 ? copy.minimax : minimax,
            (mask & 8) != 0 ? copy.qwen : qwen,
            (mask & 16) != 0 ? copy.doubao : doubao,
            (mask & 32) != 0 ? copy.siliconflow : siliconflow);
   }

   public final TtsHttpConfig getOpenai() {
      return this.openai;
   }

   public final TtsHttpConfig getHttp() {
      return this.http;
   }

   public final TtsHttpConfig getMinimax() {
      return this.minimax;
   }

   public final TtsHttpConfig getQwen() {
      return this.qwen;
   }

   public final TtsHttpConfig getDoubao() {
      return this.doubao;
   }

   public final TtsHttpConfig getSiliconflow() {
      return this.siliconflow;
   }

   @Override
   public int hashCode() {
      // Folds the six slot hashes with the multiplier 31 in declaration order; since equals
      // compares the same six slots, equal instances always produce the same hash.
      return ((((openai.hashCode() * 31 + http.hashCode()) * 31 + minimax.hashCode()) * 31 + qwen.hashCode()) * 31 + doubao.hashCode()) * 31 + siliconflow.hashCode();
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof ProviderSettings)) {
         return false;
      }
      ProviderSettings that = (ProviderSettings) other;
      // Delegates to TtsHttpConfig.equals for each slot and stops at the first mismatch.
      return openai.equals(that.openai) && http.equals(that.http) && minimax.equals(that.minimax)
            && qwen.equals(that.qwen) && doubao.equals(that.doubao) && siliconflow.equals(that.siliconflow);
   }

   @Override
   public String toString() {
      // Lists every slot through TtsHttpConfig's own toString, in declaration order.
      return "ProviderSettings(openai=" + openai + ", http=" + http + ", minimax=" + minimax + ", qwen=" + qwen + ", doubao=" + doubao + ", siliconflow=" + siliconflow + ")";
   }

   public static final class Companion {
      public Companion(DefaultConstructorMarker marker) {
      }

      /**
       * Empty slots (mask 15 blanks all four fields) except OpenAI, which has the public endpoint,
       * its basic model and voice; the user fills in keys and the other providers' endpoints.
       */
      public final ProviderSettings defaultSettings() {
         return new ProviderSettings(new TtsHttpConfig("https://api.openai.com/v1", "", "tts-1", "alloy"),
               new TtsHttpConfig(null, null, null, null, 15, null), new TtsHttpConfig(null, null, null, null, 15, null),
               new TtsHttpConfig(null, null, null, null, 15, null), new TtsHttpConfig(null, null, null, null, 15, null),
               new TtsHttpConfig(null, null, null, null, 15, null));
      }
   }
}
