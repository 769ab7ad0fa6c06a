/*
 * Contract for encrypting and decrypting byte arrays, each call taking an extra header array.
 */
package unnamed;

import java.security.GeneralSecurityException;

public interface ByteCipher {
   byte[] encrypt(byte[] data, byte[] header) throws GeneralSecurityException;

   byte[] decrypt(byte[] cipherText, byte[] header) throws GeneralSecurityException;
}
