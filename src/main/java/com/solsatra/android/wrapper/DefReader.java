/*
 * Keeps one lazily created shared instance and derives a 16-byte key from a string by hex-encoding
 * its SHA-256 digest.
 */
package com.solsatra.android.wrapper;

import android.util.Log;

import java.security.MessageDigest;

public class DefReader {
	public static DefReader instance = null;

	// Returns the first 16 hex characters of the SHA-256 digest as bytes
	public final byte[] sha256Key(String password) {
		byte[] result = null;
		StringBuffer hexDigest = new StringBuffer();
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.reset();
			md.update(password.getBytes("UTF-8"));
			result = md.digest();
			for (int i = 0; i < result.length; i++) {
				// Adding 0x100 forces three hex digits, and dropping the first leaves two: byte
				// 0x0a gives 266, "10a", "0a"; byte -1 gives 255+256=511, "1ff", "ff".
				hexDigest.append(Integer.toString((result[i] & 0xff) + 0x100, 16).substring(1));
			}
		} catch (Exception ex) {
			Log.w("APP STATE", "hf16 err:" + ex.toString());
			// Any failure, such as a null password, becomes an IllegalArgumentException.
			throw new IllegalArgumentException("hf16 err", ex);
		}
		
		// Hex characters are ASCII, so the 16 characters become 16 bytes.
		return hexDigest.toString().substring(0, 16).getBytes();
	}

	public static DefReader getInstance() {
		if (instance == null) {
			instance = new DefReader();
		}
		return instance;
	}
}
