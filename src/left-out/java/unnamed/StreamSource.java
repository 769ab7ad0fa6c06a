/*
 * Element that can open an InputStream when asked.
 */
package unnamed;

import java.io.InputStream;

public interface StreamSource extends Element, StreamProvider {
    InputStream openStream();
}
