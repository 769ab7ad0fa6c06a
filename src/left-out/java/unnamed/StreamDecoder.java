/*
 * Contract for wrapping an input stream in a decoding stream, with an integer priority.
 */
package unnamed;

import java.io.InputStream;

public interface StreamDecoder extends StatusProvider {
    InputStream decode(InputStream inputStream, DecodeOptions options);

    int getPriority();
}
