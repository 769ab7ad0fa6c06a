/*
 * Appends any value to an Appendable. A given transform takes priority. Otherwise CharSequences
 * and null are appended directly, a Character as a single char, and anything else through
 * String.valueOf.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;

import java.io.IOException;

public abstract class ValueAppender {
    public static void appendValue(Appendable appendable, Object obj, kotlin.jvm.functions.Function1 transform) throws IOException {
        Intrinsics.checkNotNullParameter(appendable, "<this>");
        if (transform != null) {
            appendable.append((CharSequence) transform.invoke(obj));
        } else if (obj == null ? true : obj instanceof CharSequence) {
            // For null, the Appendable contract appends the four characters "null".
            appendable.append((CharSequence) obj);
        } else if (obj instanceof Character) {
            appendable.append(((Character) obj).charValue());
        } else {
            appendable.append(String.valueOf(obj));
        }
    }
}
