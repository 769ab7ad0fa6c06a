/*
 * Empties a StringBuilder in place via setLength(0) and returns that builder for chaining.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;

public abstract class StringBuilderKt extends BaseStringBuilderKt {
   public static StringBuilder clear(StringBuilder builder) {
      Intrinsics.checkNotNullParameter(builder, "<this>");
      builder.setLength(0);
      return builder;
   }
}
