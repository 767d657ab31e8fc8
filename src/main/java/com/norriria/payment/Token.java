/*
 * Parses an otpauth URI once into final fields. generateCodes then takes the time step, computes
 * the HMAC of it, truncates, reduces modulo and zero-pads to get the current code.
 * TokenPersistence stores the URI, and TokenCode carries the result.
 */
package com.norriria.payment;

import android.net.Uri;

import java.nio.ByteBuffer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base32;

/**
 * A time-based one-time-password token read from an otpauth URI, for example
 * "otpauth://totp/issuer:label?secret=BASE32&algorithm=SHA1&digits=6&period=30" (RFC 6238 over the
 * RFC 4226 HMAC code). Missing parameters default to SHA1, 6 digits and 30 seconds.
 */
public class Token {
	private final String id;
	private final byte[] secret;
	private final String algorithm;
	private final int digits;
	private final int period;

	/**
	 * Throws IllegalArgumentException when the URI is not an otpauth totp URI with a secret.
	 */
	Token(String uri) {
		Uri u = Uri.parse(uri);
		String secretText = u.getQueryParameter("secret");
		if (!"otpauth".equals(u.getScheme()) || !"totp".equals(u.getAuthority())
				|| secretText == null || secretText.length() == 0) {
			throw new IllegalArgumentException("Not a TOTP otpauth URI");
		}
		// The path is "/issuer:label".
		id = u.getPath().substring(1);
		secret = new Base32().decode(secretText);
		algorithm = param(u, "algorithm", "SHA1");
		// A non-numeric digits or period throws NumberFormatException, which is itself an
		// IllegalArgumentException.
		digits = Integer.parseInt(param(u, "digits", "6"));
		period = Integer.parseInt(param(u, "period", "30"));
	}

	private static String param(Uri u, String name, String fallback) {
		String value = u.getQueryParameter(name);
		return value == null ? fallback : value;
	}

	/**
	 * The token's "issuer:label", under which it is stored.
	 */
	String getID() {
		return id;
	}

	/**
	 * The code of the current time step: the number of whole periods since the epoch is the HOTP
	 * counter.
	 */
	public TokenCode generateCodes() {
		// For example, 1,000,000,000,000 ms is 1,000,000,000 s, and with a 30 s period the counter
		// is 33,333,333; the code changes only when the counter does.
		long counter = System.currentTimeMillis() / 1000 / period;
		try {
			// "SHA1" becomes "HmacSHA1". A name the platform lacks fails here and comes out as
			// IllegalStateException.
			Mac mac = Mac.getInstance("Hmac" + algorithm);
			mac.init(new SecretKeySpec(secret, "Hmac" + algorithm));
			// ByteBuffer writes the counter as 8 big-endian bytes, the HMAC input the code
			// requires.
			byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
			// Dynamic truncation: the low nibble of the last byte picks four bytes, read as a
			// 31-bit number.
			int offset = hash[hash.length - 1] & 0x0f;
			int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
					| ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
			// With 6 digits the divisor is 1,000,000, so 1,234,567,890 gives 567890, and a
			// remainder of 42 is padded to "000042".
			String code = Integer.toString(binary % (int) Math.pow(10, digits));
			while (code.length() < digits) {
				code = "0" + code;
			}
			return new TokenCode(code);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
