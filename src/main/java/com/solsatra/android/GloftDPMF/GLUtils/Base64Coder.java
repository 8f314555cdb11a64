package com.solsatra.android.GloftDPMF.GLUtils;

import android.util.Base64;

/**
 * Base64 text for byte arrays (RFC 2045 alphabet, '=' padding).
 */
public class Base64Coder {
	/** Encodes the bytes as one line of Base64 characters. */
	public static char[] encode(byte[] in) {
		return Base64.encodeToString(in, Base64.NO_WRAP).toCharArray();
	}

	/** Decodes Base64 text that may be split over lines; line breaks and spaces are skipped. */
	public static byte[] decodeLines(String s) {
		return Base64.decode(s, Base64.DEFAULT);
	}
}
