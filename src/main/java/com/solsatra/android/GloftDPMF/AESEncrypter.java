/*
 * Encrypts and decrypts strings with AES using ECB mode and PKCS5 padding, under a Base64 key held
 * in KEY. crypt pads the text with spaces to a multiple of 16 characters, encrypts its
 * default-charset bytes and returns Base64. decrypt reverses both steps but leaves those spaces in
 * place. Both return null on any exception. KEY is filled once, at class load, by getValue.
 */
package com.solsatra.android.GloftDPMF;

import com.solsatra.android.GloftDPMF.GLUtils.Base64Coder;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESEncrypter
{
	private static final String ALGORITHM = "AES/ECB/PKCS5Padding";
	public static String KEY = getValue();

	public static String PadString(String text)
	{
		// For a length of 20, i is 12, so 12 spaces give 32 characters. A length of 32, or empty
		// text, gives i of 16 and stays unchanged. The count is in characters, so non-ASCII text
		// can still give an unaligned byte count, which the cipher's own padding absorbs.
		int i = 16 - text.length() % 16;
		if ((i > 0) && (i < 16))
		{
			StringBuffer padded = new StringBuffer(i + text.length());
			padded.insert(0, text);
			while (i > 0)
			{
				padded.append(" ");
				i--;
			}
			text = padded.toString();
		}
		return text;
	}

	public static String crypt(String text)
	{
	    byte[] encrypted = null;
		try
		{
			String padded = PadString(text);
			// The decoded key must be 16, 24 or 32 bytes long, or init throws and crypt returns
			// null.
			SecretKeySpec keySpec = new SecretKeySpec(Base64Coder.decodeLines(KEY), "ECB");
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, keySpec);
			// getBytes here and new String in decrypt both use the platform default charset, so a
			// round trip relies on both ends sharing it.
			encrypted = cipher.doFinal(padded.getBytes());
			return new String(Base64Coder.encode(encrypted));
		}
		catch (Exception e)
		{
		}
		return null;
	}

	public static String decrypt(String encoded)
	{
	    byte[] decrypted = null;
		try
		{
		    SecretKeySpec keySpec = new SecretKeySpec(Base64Coder.decodeLines(KEY), "ECB");
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			decrypted = cipher.doFinal(Base64Coder.decodeLines(encoded));
			// The result still ends with any spaces that PadString appended.
			return new String(decrypted);
		}
		catch (Exception e)
		{
		
		}
		return null;
	}

	public static String getValue()
	{
		byte diff[] = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -4, 0, 0 };
		// text difference array
		byte keyDecrypt[] = new byte[25];
		keyDecrypt[0] = (byte) 65;

		int i = 1;
		int imax = 24;
		while (i < imax) {
			// Each byte is the previous one plus diff[i], starting from keyDecrypt[0]. The loop
			// fills indexes 1 to 23, and only the first 24 bytes form the string.
			keyDecrypt[i] = ((byte) (keyDecrypt[(i - 1)] + diff[i]));
			i++;
		}
		return new String(keyDecrypt, 0, 24);
	}
};
