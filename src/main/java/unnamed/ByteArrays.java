/*
 * Static byte and array helpers, plus two nested holders that forward directly to
 * android.system.Os descriptor calls and to MediaMetadataRetriever.setDataSource. ErrnoException
 * from Os reaches the caller unchanged.
 */
package unnamed;

import android.media.MediaDataSource;
import android.media.MediaMetadataRetriever;
import android.system.ErrnoException;
import android.system.Os;

import java.io.FileDescriptor;

public abstract class ByteArrays {
    /**
     * Returns the bytes as a lowercase hex string, two digits per byte.
     */
    public static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(2 * bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            // The byte is boxed as a Byte, which %02x prints as its unsigned value, so -1 becomes
            // ff rather than ffffffff.
            builder.append(String.format("%02x", bytes[i]));
        }
        return builder.toString();
    }

    /**
     * Widens an int[] to a long[], returns a long[] as it is and null for anything else.
     */
    public static long[] toLongArray(Object array) {
        if (array instanceof int[]) {
            int[] intArray = (int[]) array;
            long[] longArray = new long[intArray.length];
            for (int i = 0; i < intArray.length; i++) {
                // Each int is sign-extended, so -1 stays -1 instead of becoming 4294967295.
                longArray[i] = intArray[i];
            }
            return longArray;
        } else if (array instanceof long[]) {
            // The argument itself comes back, not a copy, so writes to the result change it.
            return (long[]) array;
        } else {
            return null;
        }
    }

    public static boolean startsWith(byte[] data, byte[] prefix) {
        // Null on either side gives false; an empty prefix matches any non-null data.
        if (data == null || prefix == null) {
            return false;
        }
        if (data.length < prefix.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (data[i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    public static abstract class OsFileDescriptors {
        public static FileDescriptor dup(FileDescriptor fd) throws ErrnoException {
            // Each call maps one-to-one onto the Os method, so the descriptor that dup returns
            // stays the caller's to pass to close.
            return Os.dup(fd);
        }

        public static void close(FileDescriptor fd) throws ErrnoException {
            Os.close(fd);
        }

        public static long lseek(FileDescriptor fd, long offset, int whence) throws ErrnoException {
            return Os.lseek(fd, offset, whence);
        }
    }

    public static abstract class MediaRetrieverHelper {
        public static void setDataSource(MediaMetadataRetriever retriever, MediaDataSource source) {
            retriever.setDataSource(source);
        }
    }
}
