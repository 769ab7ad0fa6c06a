/*
 * Source that opens a StreamReader or a StreamWriter on demand; either call may throw IOException.
 */
package unnamed;

import java.io.IOException;

public interface StreamOpener {
    StreamReader openReader() throws IOException;

    StreamWriter openWriter() throws IOException;
}
