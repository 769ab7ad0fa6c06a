/*
 * Contract for a body that exposes its bytes, a media type and an output stream.
 */
package unnamed;

import java.io.OutputStream;

public interface Payload {
    byte[] getBytes();

    MediaType getMediaType();

    OutputStream getOutputStream();
}
