/*
 * Holds one code as digit text; the package-private constructor leaves its creation to this
 * package's Token.
 */
package com.norriria.payment;

/**
 * The one-time code a token gives for the current time step.
 */
public class TokenCode {
	private final String mCode;

	TokenCode(String code) {
		mCode = code;
	}

	public String getCurrentCode() {
		return mCode;
	}
}
