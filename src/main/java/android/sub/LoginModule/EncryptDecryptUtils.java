package android.sub.LoginModule;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digest helper for the encrypted login: EncryptData is MD5(MD5(LoginTimestamp) + password).
 */
public class EncryptDecryptUtils {

	/**
	 * Returns the MD5 digest of the UTF-8 bytes of data as 32 lower-case hex digits.
	 */
	public static String MD5(String data) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(data.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
				sb.append(String.format("%02x", b & 0xFF));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// every Java platform ships MD5
			throw new IllegalStateException(e);
		}
	}
}
