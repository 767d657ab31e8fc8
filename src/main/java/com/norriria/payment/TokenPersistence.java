/*
 * Checks a token URI by parsing it as a Token, then saves the raw URI keyed by that token's ID.
 */
package com.norriria.payment;

import android.content.Context;
import android.widget.Toast;

import com.talreria.mybank.bankpassbook.R;

/**
 * Keeps tokens in the "tokens" shared preferences: each token's otpauth URI under its
 * "issuer:label", so adding the same token again replaces it.
 */
public class TokenPersistence {
	private static final String NAME = "tokens";

	/**
	 * Parses and stores the token; an invalid URI shows a toast and gives null.
	 */
	public static Token addWithToast(Context ctx, String uri) {
		try {
			Token token = new Token(uri);
			// apply() writes in the background. The URI text is stored as given, not the parsed
			// fields.
			ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(token.getID(), uri).apply();
			return token;
		} catch (IllegalArgumentException e) {
			// Also reached on NumberFormatException from a bad digits or period value.
			Toast.makeText(ctx, R.string.invalid_token, Toast.LENGTH_SHORT).show();
			return null;
		}
	}
}
