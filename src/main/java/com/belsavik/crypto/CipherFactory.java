package com.belsavik.crypto;

/**
 * Creates AesCipher instances set up with the AES S-box and round constants.
 */
public class CipherFactory
{

	private static final byte[] sbox = new byte[256];
	private static final int[] roundConstants = new int[30];

	static
	{
		// The S-box maps each byte to the affine transform of its inverse in GF(2^8)
		for (int i = 0; i < 256; i++)
		{
			int inverse = 0;
			for (int j = 1; j < 256 && i != 0; j++)
			{
				if (multiply(i, j) == 1)
				{
					inverse = j;
					break;
				}
			}
			int s = inverse;
			for (int k = 1; k <= 4; k++)
			{
				s ^= ((inverse << k) | (inverse >>> (8 - k))) & 0xff;
			}
			sbox[i] = (byte) (s ^ 0x63);
		}

		// Each round constant doubles the one before it in GF(2^8)
		int rc = 1;
		for (int i = 0; i < roundConstants.length; i++)
		{
			roundConstants[i] = rc;
			rc = multiply(rc, 2);
		}
	}

	/**
	 * @param deterministic if true, the cipher's generator mixes in no time or memory values
	 * @return a new cipher
	 */
	public static AesCipher create(boolean deterministic)
	{
		return new AesCipher(sbox, roundConstants, deterministic);
	}

	/**
	 * Multiplies two bytes in GF(2^8) modulo x^8 + x^4 + x^3 + x + 1
	 */
	private static int multiply(int a, int b)
	{
		int product = 0;
		while (b != 0)
		{
			if ((b & 1) != 0)
			{
				product ^= a;
			}
			a <<= 1;
			if ((a & 0x100) != 0)
			{
				a ^= 0x11b;
			}
			b >>= 1;
		}
		return product;
	}
}
