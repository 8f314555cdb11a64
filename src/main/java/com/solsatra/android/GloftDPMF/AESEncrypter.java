package com.solsatra.android.GloftDPMF;

import com.solsatra.android.GloftDPMF.GLUtils.Base64Coder;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESEncrypter
{
	private static final String ALGORITHM = "AES/ECB/PKCS5Padding";
	public static String KEY = getValue();

	public static String PadString(String paramString)
	{
		int i = 16 - paramString.length() % 16;
		if ((i > 0) && (i < 16))
		{
			StringBuffer localStringBuffer = new StringBuffer(i + paramString.length());
			localStringBuffer.insert(0, paramString);
			while (i > 0)
			{
				localStringBuffer.append(" ");
				i--;
			}
			paramString = localStringBuffer.toString();
		}
		return paramString;
	}

	public static String crypt(String paramString)
	{
	    byte[] encrypted = null;
		try
		{
			String str = PadString(paramString);
			SecretKeySpec localSecretKeySpec = new SecretKeySpec(Base64Coder.decodeLines(KEY), "ECB");
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, localSecretKeySpec);
			encrypted = cipher.doFinal(str.getBytes());
			return new String(Base64Coder.encode(encrypted));
		}
		catch (Exception localException)
		{
		}
		return null;
	}

	public static String decrypt(String paramString)
	{
	    byte[] decrypted = null;
		try
		{
		    SecretKeySpec localSecretKeySpec = new SecretKeySpec(Base64Coder.decodeLines(KEY), "ECB");
			Cipher localCipher = Cipher.getInstance(ALGORITHM);
			localCipher.init(Cipher.DECRYPT_MODE, localSecretKeySpec);
			decrypted = localCipher.doFinal(Base64Coder.decodeLines(paramString));
			return new String(decrypted);
		}
		catch (Exception localException)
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
			keyDecrypt[i] = ((byte) (keyDecrypt[(i - 1)] + diff[i]));
			i++;
		}
		return new String(keyDecrypt, 0, 24);
	}
};
