/*
 * Puts the primary key's id, encrypted by an inner cipher, in front of each ciphertext so that
 * decryption can find which keyset entry to use. encrypt encrypts the payload with that key's
 * primitive and packs the encrypted id ahead of it with a 4-byte length. decrypt reverses that
 * layout, decrypts the id with the same inner cipher and empty associated data, and then decrypts
 * the rest with the matching primitive.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

/**
 * A [ByteCipher] that encrypts every message with freshly generated key material and puts that key material,
 * encrypted by an inner [ByteCipher] and prefixed with its length, in front of the ciphertext.
 */
public final class LengthPrefixedCipher implements ByteCipher {
   public final jh0 keysetHandle;
   public final ByteCipher innerCipher;
   public static final byte[] EMPTY = new byte[0];

   public LengthPrefixedCipher(jh0 keysetHandle, ByteCipher innerCipher) {
      this.keysetHandle = keysetHandle;
      this.innerCipher = innerCipher;
   }

   @Override
   public @NonNull byte[] encrypt(@NonNull byte[] plaintext, @NonNull byte[] associatedData) throws GeneralSecurityException {
      byte[] keyId = CryptoUtil.primaryKey(keysetHandle).getKeyId();
      return packWithLength(
              innerCipher.encrypt(keyId, EMPTY),
              CryptoUtil.getPrimitive(keysetHandle.getKeyset(), keyId, ByteCipher.class).encrypt(plaintext, associatedData)
      );
   }

   @Override
   public @NonNull byte[] decrypt(@NonNull byte[] ciphertext, @NonNull byte[] associatedData) throws GeneralSecurityException {
      try {
         ByteBuffer buffer = ByteBuffer.wrap(ciphertext);

         int keyIdLength = buffer.getInt();
         // With 17 input bytes the stored length may be at most 13; zero, negative or larger
         // values are rejected before any array is allocated.
         if (keyIdLength <= 0 || keyIdLength > ciphertext.length - 4) {
            throw new GeneralSecurityException("invalid ciphertext");
         }

         byte[] keyId = new byte[keyIdLength];
         buffer.get(keyId, 0, keyIdLength);

         byte[] rest = new byte[buffer.remaining()];
         buffer.get(rest, 0, buffer.remaining());

         byte[] decryptedKeyId = innerCipher.decrypt(keyId, EMPTY);

         return CryptoUtil.getPrimitive(keysetHandle.getKeyset(), decryptedKeyId, ByteCipher.class)
                 .decrypt(rest, associatedData);
      } catch (IndexOutOfBoundsException | BufferUnderflowException | NegativeArraySizeException ex) {
         // Short or malformed input, such as fewer than 4 bytes, surfaces only as
         // GeneralSecurityException.
         throw new GeneralSecurityException("invalid ciphertext", ex);
      }
   }

   /** Returns the 4-byte length of `keyId`, followed by `keyId` and `rest`. */
   public final byte[] packWithLength(byte[] keyId, byte[] rest) {
      // ByteBuffer writes the length big-endian: a 3-byte keyId and a 10-byte rest give 17 bytes
      // starting 00 00 00 03.
      return ByteBuffer.allocate(4 + keyId.length + rest.length)
              .putInt(keyId.length)
              .put(keyId)
              .put(rest)
              .array();
   }
}
