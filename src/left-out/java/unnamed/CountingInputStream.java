/*
 * Wraps an input stream and counts the bytes each read call actually returns; the end-of-stream
 * result -1 adds nothing.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * 带字节计数的输入流装饰器。
 */
public class CountingInputStream extends InputStreamWrapper {

    public long bytesRead = 0;

    public CountingInputStream(InputStream in) {
        super(in);
    }

    @Override
    public int read() throws IOException {
        int b = in.read();
        // A negative bytesRead, possible since the field is public, stops further counting in both
        // read methods.
        if (b != -1 && bytesRead >= 0) bytesRead++;
        return b;
    }

    @Override
    public int read(byte[] buf, int off, int len) throws IOException {
        int n = in.read(buf, off, len);
        if (n > 0 && bytesRead >= 0) bytesRead += n;
        return n;
    }

    public long getBytesRead() {
        return bytesRead;
    }
}
