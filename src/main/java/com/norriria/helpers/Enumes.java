/*
 * Enum constants that name the outcomes of an API response.
 */
package com.norriria.helpers;

public class Enumes {

	public enum APIResponse {
		HTTP_OK,
		HTTP_NOT_FOUND,
		HTTP_NOT_ACCEPTABLE,
	}
}
