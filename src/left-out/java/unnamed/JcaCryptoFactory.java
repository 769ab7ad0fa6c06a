package unnamed;

import java.security.AlgorithmParameters;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;

/**
 * Implementation of a {@link CryptoFactory} that creates instances using the
 * standard Java Cryptography Architecture cryptographic components.
 */
public class JcaCryptoFactory
		implements CryptoFactory {

	/**
	 * Returns a {@link MessageDigest} for the specified algorithm.
	 *
	 * @param algorithm The algorithm to create the digest.
	 * @see MessageDigest#getInstance(String)
	 */
	@Override
	public MessageDigest createMessageDigest(String algorithm)
			throws NoSuchAlgorithmException {
		// Each call does a provider lookup and returns a new digest object, which is not
		// thread-safe and should not be shared across threads.
		return MessageDigest.getInstance(algorithm);
	}

	/**
	 * Returns a {@link AlgorithmParameters} for the specified algorithm.
	 *
	 * @param algorithm The algorithm to create the parameters.
	 * @see AlgorithmParameters#getInstance(String)
	 */
	@Override
	public AlgorithmParameters createAlgorithmParameters(String algorithm)
			throws NoSuchAlgorithmException {
		// Throws NoSuchAlgorithmException when no installed provider supports the name.
		return AlgorithmParameters.getInstance(algorithm);
	}

	/**
	 * Returns a {@link Signature} for the specified algorithm.
	 *
	 * @param algorithm The algorithm to create the signature.
	 * @see Signature#getInstance(String)
	 */
	@Override
	public Signature createSignature(String algorithm)
			throws NoSuchAlgorithmException {
		// Signature objects are stateful; a new one per call lets each caller initialize it
		// independently.
		return Signature.getInstance(algorithm);
	}
}
