/*
 * Keeps six Compose content lambdas as static fields, each built once at class load by wrapping
 * the shared INSTANCE of a content class with ComposableLambdaKt.composableLambdaInstance and a
 * fixed integer key. Callers reach them through the INSTANCE singleton's getters, which return the
 * same stored objects every time rather than building new ones.
 */
package unnamed;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function2;

import androidx.annotation.NonNull;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public final class ComposableSingletons2 {
   public static final @NonNull ComposableSingletons2 INSTANCE = new ComposableSingletons2();
   /**
    * The four Function3 entries take a row scope, a composer and change flags; the two Function2
    * entries below take only a composer and change flags.
    */
   public static Function3 flashOnButtonContent = ComposableLambdaKt.composableLambdaInstance(1091659710, false, FlashOnButtonContent.INSTANCE);
   public static Function3 restoreButtonContent = ComposableLambdaKt.composableLambdaInstance(-661267567, false, RestoreButtonContent.INSTANCE);
   public static Function3 textButtonContent = ComposableLambdaKt.composableLambdaInstance(1512011148, false, TextButtonContent.INSTANCE);
   public static Function3 textButtonContentAlt = ComposableLambdaKt.composableLambdaInstance(-588320370, false, TextButtonContentAlt.INSTANCE);
   public static Function2 redTextContent = ComposableLambdaKt.composableLambdaInstance(-615246829, false, RedTextContent.INSTANCE);
   public static Function2 textContent = ComposableLambdaKt.composableLambdaInstance(482071060, false, TextContent.INSTANCE);

   public final Function3 getFlashOnButtonContent() {
      return flashOnButtonContent;
   }

   public final Function3 getRestoreButtonContent() {
      return restoreButtonContent;
   }

   public final Function3 getTextButtonContent() {
      return textButtonContent;
   }

   public final Function3 getTextButtonContentAlt() {
      return textButtonContentAlt;
   }

   public final Function2 getRedTextContent() {
      return redTextContent;
   }

   public final Function2 getTextContent() {
      return textContent;
   }
}
