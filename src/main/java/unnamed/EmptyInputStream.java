package unnamed;

import java.io.InputStream;

/**
 * Endless stream of zero bytes; skipping always succeeds in full.
 */
public final class EmptyInputStream
		extends InputStream {
	public int read() {
		// Never returns -1, so reading until end of stream never stops.
		return 0;
	}

	public long skip(long n) {
		return n;
	}
}
