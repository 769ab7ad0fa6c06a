/*
 * An immutable value of four non-null strings, with value-based equals and hashCode, a copy method
 * and a toString listing every field. The masked constructor and copy$default both take an int
 * whose bits 1, 2, 4 and 8 stand for baseUrl, apiKey, model and voiceId, in that order.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class TtsHttpConfig {

   public final String baseUrl;
   public final String apiKey;
   public final String model;
   public final String voiceId;

   public TtsHttpConfig(String baseUrl, String apiKey, String model, String voiceId) {
      // Each check throws at once if its argument is null, so a null field can never be stored.
      Intrinsics.checkNotNullParameter(baseUrl, "baseUrl");
      Intrinsics.checkNotNullParameter(apiKey, "apiKey");
      Intrinsics.checkNotNullParameter(model, "model");
      Intrinsics.checkNotNullParameter(voiceId, "voiceId");
      
      
      
      
      this.baseUrl = baseUrl;
      this.apiKey = apiKey;
      this.model = model;
      this.voiceId = voiceId;
   }

   // Fills every field whose bit is set in the mask with an empty string
   public TtsHttpConfig(String baseUrl, String apiKey, String model, String voiceId, int mask, DefaultConstructorMarker marker) {
      // For example, mask 5 (1 | 4) replaces baseUrl and model with an empty string and keeps
      // apiKey and voiceId as passed.
      this((mask & 1) != 0 ? "" : baseUrl,
            (mask & 2) != 0 ? "" : apiKey,
            (mask & 4) != 0 ? "" : model,
            (mask & 8) != 0 ? "" : voiceId);
   }

   /**
    * Here a set bit works the other way: it keeps the existing field value in place of the
    * argument. For example, mask 14 (2 | 4 | 8) takes only the new baseUrl. The marker is ignored.
    */
   public static TtsHttpConfig copy$default(TtsHttpConfig copy, String baseUrl, String apiKey, String model, String voiceId, int mask, Object marker) {
      if ((mask & 1) != 0) {
         baseUrl = copy.baseUrl;
      }

      if ((mask & 2) != 0) {
         apiKey = copy.apiKey;
      }

      if ((mask & 4) != 0) {
         model = copy.model;
      }

      if ((mask & 8) != 0) {
         voiceId = copy.voiceId;
      }

      return copy.copy(baseUrl, apiKey, model, voiceId);
   }

   public final TtsHttpConfig copy(String baseUrl, String apiKey, String model, String voiceId) {
      Intrinsics.checkNotNullParameter(baseUrl, "baseUrl");
      Intrinsics.checkNotNullParameter(apiKey, "apiKey");
      Intrinsics.checkNotNullParameter(model, "model");
      Intrinsics.checkNotNullParameter(voiceId, "voiceId");
      return new TtsHttpConfig(baseUrl, apiKey, model, voiceId);
   }

   public final String getApiKey() {
      return this.apiKey;
   }

   public final String getBaseUrl() {
      return this.baseUrl;
   }

   public final String getModel() {
      return this.model;
   }

   public final String getVoiceId() {
      return this.voiceId;
   }

   @Override
   public int hashCode() {
      // Combines the four hashes in field order with a multiplier of 31, so two configs that are
      // equal always hash the same.
      int result = this.baseUrl.hashCode();
      result = result * 31 + this.apiKey.hashCode();
      result = result * 31 + this.model.hashCode();
      result = result * 31 + this.voiceId.hashCode();
      return result;
   }

   @Override
   public boolean equals(Object other) {
      // Compares the fields in declaration order and stops at the first one that differs.
      if (this == other) {
         return true;
      } else if (!(other instanceof TtsHttpConfig)) {
         return false;
      } else {
         TtsHttpConfig that = (TtsHttpConfig)other;
         if (!Intrinsics.areEqual(this.baseUrl, that.baseUrl)) {
            return false;
         } else if (!Intrinsics.areEqual(this.apiKey, that.apiKey)) {
            return false;
         } else if (!Intrinsics.areEqual(this.model, that.model)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.voiceId, that.voiceId);
         }
      }
   }

   @Override
   public String toString() {
      return "TtsHttpConfig(baseUrl=" + this.baseUrl + ", apiKey=" + this.apiKey + ", model=" + this.model + ", voiceId=" + this.voiceId + ")";
   }
}
