/*
 * Two crypto helpers: random alphanumeric strings drawn from one shared SecureRandom, and
 * lowercase-hex HMAC-SHA256 signatures.
 */
package unnamed;

import com.google.common.io.BaseEncoding;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SecureUtils {

	public static String randomString(final int length) {
		final StringBuilder string = new StringBuilder(length);
		// Each character is drawn uniformly from the 62 in CHARACTERS. A length of 0 gives an
		// empty string.
		for (int i = 0; i < length; ++i) string.append(CHARACTERS.charAt(random.nextInt(CHARACTERS.length())));
		return string.toString();
	}

	/**
	 * The hex HMAC-SHA256 of the text, with the key that the icon server shares.
	 */
	public static String mac(final String text) throws GeneralSecurityException {
		// Each call makes its own Mac, so concurrent calls share no MAC state.
		final Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(MAC_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		// The 32 MAC bytes become 64 lowercase hex characters.
		return BaseEncoding.base16().lowerCase().encode(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	private static final SecureRandom random = new SecureRandom();
	private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final String MAC_KEY = "nevo-icon-server";
}
