package unnamed;

import java.io.IOException;

/**
 * A non-null transform wins over every type check, even for a null value.
 */
public abstract class ValueAppender {
    public static void appendValue(Appendable appendable, Object obj, q20 transform) throws IOException {
        pe0.h(appendable, "<this>");
        if (transform != null) {
            appendable.append((CharSequence) transform.invoke(obj));
        } else if (obj == null ? true : obj instanceof CharSequence) {
            appendable.append((CharSequence) obj);
        } else if (obj instanceof Character) {
            appendable.append(((Character) obj).charValue());
        } else {
            appendable.append(String.valueOf(obj));
        }
    }
}
