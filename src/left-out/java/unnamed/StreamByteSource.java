/*
 * Adapts a StreamWrapper as a StreamSource: openStream hands back the wrapper itself, and both
 * conversions wrap its getInputStream in a StreamAsn1Object.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class StreamByteSource implements StreamSource {
    public StreamWrapper stream;

    public StreamByteSource(StreamWrapper stream) {
        this.stream = stream;
    }

    @Override
    public InputStream openStream() {
        return this.stream;
    }

    @Override
    public Asn1Object toByteArray() {
        // Any IOException is rethrown unchecked as Asn1ConversionException, with its message and
        // cause kept.
        try {
            return toByteArrayChecked();
        } catch (IOException e) {
            throw new Asn1ConversionException("IOException converting stream to byte array: " + e.getMessage(), e);
        }
    }

    @Override
    public Asn1Object toByteArrayChecked() throws IOException {
        return new StreamAsn1Object(this.stream.getInputStream());
    }
}
