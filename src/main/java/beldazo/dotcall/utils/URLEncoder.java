/*
 * Wraps the JDK encoder with UTF-8 fixed, so spaces become plus signs and reserved characters
 * become percent escapes.
 */
package beldazo.dotcall.utils;

import java.io.UnsupportedEncodingException;

/**
 * URL-encodes a value in UTF-8 for the masks and the activation request.
 */
public class URLEncoder {
	public static String encode(String aValue) throws UnsupportedEncodingException {
		return java.net.URLEncoder.encode(aValue, "UTF-8");
	}
}
