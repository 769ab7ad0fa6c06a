/*
 * Base type for checksums over byte data. create picks a subclass from a numeric check ID, callers
 * feed bytes through update or updateRange, and getChecksum returns the result.
 */
package unnamed;

import java.security.NoSuchAlgorithmException;

public abstract class Checksum {
    public int value;
    public String name;

    /**
     * IDs 0, 1, 4 and 10 give NoneChecksum, Crc32Checksum, Crc64Checksum and Sha256Checksum. Any
     * other ID throws UnsupportedCheckException, and so does ID 10 when building Sha256Checksum
     * raises NoSuchAlgorithmException.
     */
    public static Checksum create(int i) throws UnsupportedCheckException {
        if (i != 0) {
            if (i != 1) {
                if (i != 4) {
                    if (i == 10) {
                        try {
                            return new Sha256Checksum();
                        } catch (NoSuchAlgorithmException unused) {
                        }
                    }
                    throw new UnsupportedCheckException("Unsupported Check ID " + i);
                }
                return new Crc64Checksum();
            }
            return new Crc32Checksum();
        }
        return new NoneChecksum();
    }

    public abstract byte[] getChecksum();

    public String getName() {
        return this.name;
    }

    public int getValue() {
        return this.value;
    }

    public void update(byte[] bArr) {
        updateRange(bArr, 0, bArr.length);
    }

    public abstract void updateRange(byte[] bArr, int i, int i2);
}
