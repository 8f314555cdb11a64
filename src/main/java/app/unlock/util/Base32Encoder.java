/*
 * Turns a byte array into base32 text using a 32-symbol alphabet. Each full group of 5 bytes
 * becomes 8 characters. A final group of 1 to 4 bytes is encoded as far as its bits reach and then
 * filled out to 8 characters with '='.
 */
package app.unlock.util;

public class Base32Encoder{
	public final char[] alphabet;

	public Base32Encoder()
	{
		// 32 symbols, so every 5-bit index from 0 to 31 maps to exactly one character.
		alphabet = "0123456789ABCDEFGHJKMNPQRSTVWXYZ".toCharArray();
	}

	/**
	 * Encodes bytes as base32 text, 8 characters per 5 bytes, padded with '='.
	 */
	public char[] encode(byte[] in)
	{
		// Rounds up to whole 8-character groups: 6 bytes give (6+4)/5*8 = 16 characters, and an
		// empty array gives a zero-length result with no branch below taken.
		char[] out = new char[(in.length + 4) / 5 * 8];
		
		int i = 0;
		int o = 0;
		//Work through in 5 byte chunks
		while (i + 4 < in.length)
		{
			// Packs the 5 bytes into the low 40 bits; masking with 0xFFL stops negative bytes from
			// sign-extending into the higher bits.
			long bits = 
				((in[i+0] & 0xFFL) << 32) |
				((in[i+1] & 0xFFL) << 24) |
				((in[i+2] & 0xFFL) << 16) |
				((in[i+3] & 0xFFL) << 8) |
				((in[i+4] & 0xFFL) << 0);
			
			// Reads 5 bits at a time, from bit 39 down to bit 0.
			out[o+0] = alphabet[(int)(bits >> 35) & 0x1F];
			out[o+1] = alphabet[(int)(bits >> 30) & 0x1F];
			out[o+2] = alphabet[(int)(bits >> 25) & 0x1F];
			out[o+3] = alphabet[(int)(bits >> 20) & 0x1F];
			out[o+4] = alphabet[(int)(bits >> 15) & 0x1F];
			out[o+5] = alphabet[(int)(bits >> 10) & 0x1F];
			out[o+6] = alphabet[(int)(bits >> 5) & 0x1F];
			out[o+7] = alphabet[(int)(bits >> 0) & 0x1F];
			
			i += 5;
			o += 8;
		}
		
		//Encode the remaining bytes
		if (i + 4 == in.length)
		{
			long bits = 
				((in[i+0] & 0xFFL) << 32) |
				((in[i+1] & 0xFFL) << 24) |
				((in[i+2] & 0xFFL) << 16) |
				((in[i+3] & 0xFFL) << 8);
			
			out[o+0] = alphabet[(int)(bits >> 35) & 0x1F];
			out[o+1] = alphabet[(int)(bits >> 30) & 0x1F];
			out[o+2] = alphabet[(int)(bits >> 25) & 0x1F];
			out[o+3] = alphabet[(int)(bits >> 20) & 0x1F];
			out[o+4] = alphabet[(int)(bits >> 15) & 0x1F];
			out[o+5] = alphabet[(int)(bits >> 10) & 0x1F];
			out[o+6] = alphabet[(int)(bits >> 5) & 0x1F];
			out[o+7] = '=';
		}
		else if (i + 3 == in.length)
		{
			long bits = 
				((in[i+0] & 0xFFL) << 32) |
				((in[i+1] & 0xFFL) << 24) |
				((in[i+2] & 0xFFL) << 16);
			
			out[o+0] = alphabet[(int)(bits >> 35) & 0x1F];
			out[o+1] = alphabet[(int)(bits >> 30) & 0x1F];
			out[o+2] = alphabet[(int)(bits >> 25) & 0x1F];
			out[o+3] = alphabet[(int)(bits >> 20) & 0x1F];
			out[o+4] = alphabet[(int)(bits >> 15) & 0x1F];
			out[o+5] = '=';
			out[o+6] = '=';
			out[o+7] = '=';
		}
		else if (i + 2 == in.length)
		{
			long bits = 
				((in[i+0] & 0xFFL) << 32) |
				((in[i+1] & 0xFFL) << 24);
			
			out[o+0] = alphabet[(int)(bits >> 35) & 0x1F];
			out[o+1] = alphabet[(int)(bits >> 30) & 0x1F];
			out[o+2] = alphabet[(int)(bits >> 25) & 0x1F];
			out[o+3] = alphabet[(int)(bits >> 20) & 0x1F];
			out[o+4] = '=';
			out[o+5] = '=';
			out[o+6] = '=';
			out[o+7] = '=';
		}
		else if (i + 1 == in.length)
		{
			// Example: byte 0xFF gives bits>>35 = 31 ('Z') and (bits>>30)&0x1F = 28 ('W'), so the
			// output is ZW======.
			long bits = 
				((in[i+0] & 0xFFL) << 32);
			
			out[o+0] = alphabet[(int)(bits >> 35) & 0x1F];
			out[o+1] = alphabet[(int)(bits >> 30) & 0x1F];
			// The chained assignment fills positions 2 through 7 with '='.
			out[o+2] = 
			out[o+3] = 
			out[o+4] =
			out[o+5] =
			out[o+6] =
			out[o+7] = '=';
		}

		return out;
	}
}
