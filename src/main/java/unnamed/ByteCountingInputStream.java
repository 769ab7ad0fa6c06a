package unnamed;

import java.io.InputStream;

/**
 * Subclasses pass each read result here to keep bytesRead current.
 */
public abstract class ByteCountingInputStream extends InputStream {
    public long bytesRead;

    public void onByteRead(int read) {
        addBytesRead(read == -1 ? -1 : 1);
    }

    // -1 signals end of stream and is not counted
    public void addBytesRead(long read) {
        if (read != -1) {
            this.bytesRead += read;
        }
    }
}
