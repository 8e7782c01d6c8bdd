package com.belsavik.crypto;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class AesCipher
{

	/**
	 * XOR with this encrypts a block in place without changing it first.
	 */
	private static final byte[] emptyBytes = new byte[0];
	private final static byte[] sbox = new byte[256];
	public static final int[] roundConstants = new int[30];

	/**
	 * Montgomery constants used with modPow, one per loaded key.
	 */
	public static long[] montgomeryInverses;
	public static int[][] moduli;
	public static int[][] exponents;

	/**
	 * 256 bit key
	 */
	public byte[] key;
	/**
	 * 128 bit initialization vector
	 */
	public byte[] iv;
	/**
	 * Only the first 60 words are written and read: 15 round keys of 4 words.
	 */
	private final int[] roundKeys = new int[896];
	private final byte[] nonceBlock = new byte[16];
	private byte[] subkey = new byte[16];
	private byte[] tag = new byte[16];
	/**
	 * Free bytes in the pending MAC block; 16 means empty.
	 */
	private int bufferRemaining = 16;
	/**
	 * If true, the generator mixes in no time or memory values
	 */
	private final boolean deterministic;

	public AesCipher(boolean deterministic)
	{
		this.deterministic = deterministic;
	}

	public AesCipher(byte[] table, int[] constants, boolean deterministic)
	{
		// sbox and roundConstants are static, so this changes them for every instance; table needs
		// 256 bytes and constants 30 ints.
		System.arraycopy(table, 0, sbox, 0, sbox.length);
		System.arraycopy(constants, 0, roundConstants, 0, roundConstants.length);
		this.deterministic = deterministic;
	}

	public AesCipher()
	{
		this(false);
	}

	/**
	 * Appends one set of key parameters read from the stream.
	 */
	public static final void readKeyParams(DataInputStream s) throws IOException
	{
		int i = montgomeryInverses == null ? 0 : montgomeryInverses.length + 1;
		if (i == 0)
		{
			montgomeryInverses = new long[1];
			moduli = new int[1][];
			exponents = new int[1][];
		} else
		{
			long[] oldInverses = montgomeryInverses;
			montgomeryInverses = new long[i];
			System.arraycopy(oldInverses, 0, montgomeryInverses, 0, exponents.length);
			int[][] oldModuli = moduli;
			moduli = new int[i][];
			System.arraycopy(oldModuli, 0, moduli, 0, exponents.length);
			int[][] oldExponents = exponents;
			// i now indexes the new last slot; earlier sets keep their indices.
			i--;
			exponents = new int[i + 1][];
			System.arraycopy(oldExponents, 0, exponents, 0, i);
		}
		montgomeryInverses[i] = s.readLong();
		// Lengths are single unsigned bytes; end of stream gives -1 and a
		// NegativeArraySizeException.
		moduli[i] = new int[s.read()];
		for (int k = 0; k < moduli[i].length; k++)
		{
			moduli[i][k] = s.readInt();
		}
		exponents[i] = new int[s.read()];
		for (int k = 0; k < exponents[i].length; k++)
		{
			exponents[i][k] = s.readInt();
		}

	}

	/**
	 * Loads one set of key parameters from the given bytes.
	 */
	public static final void loadKey(final byte[] b)
	{
		DataInputStream s = new DataInputStream(new ByteArrayInputStream(b));
		try
		{
			readKeyParams(s);
			s.close();
		} catch (Exception x)
		{
			// Any failure, including short input, surfaces as this exception without its cause.
			throw new RuntimeException("Failed to load key");
		}
	}

	/**
	 * Decrypts a 128 bytes modulo of b from i0, using key index ik, and puts it back
	 */
	public static final void modPow(byte[] b, int i0, int ik)
	{
		if (ik == 0)
		{
			b[i0] = 0;
		}
		/**
		 * Decode V from bytes into words
		 */
		final int[] V = new int[32];
		int i1 = i0 + 128, i2;
		for (i2 = i0; i2 < i1; i2++)
		{ // Look for first non-zero byte
			if (b[i2] != 0)
			{
				break;
			}
		}
		// Binary minus binds before &, so this is the byte count mod 4. For 127 significant bytes
		// the first word takes 3 bytes, then 4 each.
		int rem = (i1 - i2 & 3); // remaining bytes to make whole block
		if (rem == 0)
		{
			rem = 4;
		}
		for (int i = i2, j = 0, x = 0; i < i1; i++)
		{
			x = (x << 8) | (b[i] & 0xff);
			if (--rem <= 0)
			{
				V[j++] = x;
				x = 0;
				rem = 4;
			}
		}

		// Reduce V * 2^1024 modulo the key's modulus
		int l = 0, i; // compare and subtract loop
		// 32 words shifted by 1024 bits gives 64 words, V in the upper half.
		final int[] U = shiftLeft(V, 1024); // working value
		if ((i = (compareMagnitude(0, U, 0, moduli[ik]))) > 0)
		{
			final int f = bitLength(0, U) - bitLength(0, moduli[ik]);
			final int[] W;
			if (f > 1)
			{
				W = shiftLeft(moduli[ik], f - 1);
			} else
			{
				W = new int[U.length];
				// montgomeryMultiply and this copy read 32 words, so each modulus must have 32
				// words.
				System.arraycopy(moduli[ik], 0, W, W.length - 32, 32);
			}
			subtractInPlace(0, U, 0, W);
			int w = 0;
			for (;;)
			{
				if ((compareMagnitude(l, U, w, W)) >= 0)
				{
					subtractInPlace(l, U, w, W);
				} else if ((i = compareMagnitude(l, U, 0, moduli[ik])) > 0)
				{
					// l and w index the first nonzero word, so comparisons and bit lengths skip
					// leading zeros.
					if (U[l] == 0)
					{
						l++;
					}
					if ((i2 = (bitLength(w, W) - bitLength(l, U))) == 0)
					{
						for (int k = W.length - 1; k >= w + 1; k--)
						{
							W[k] = (W[k] >>> 1) | (W[k - 1] << 31);
						}
						W[w] >>>= 1;
					} else
					{ // shift W right in place by i2 bits
						int k;
						final int top = (i2 >>> 5) + w;
						final int last = W.length - 1;
						if (top != w)
						{
							k = top - w;
							for (int m = last; m >= top; m--)
							{
								W[m] = W[m - k];
							}
							for (int m = top - 1; m >= w; m--)
							{
								W[m] = 0;
							}
						}
						i2 &= 31;
						if (i2 != 0)
						{
							k = 32 - i2;
							for (int m = last; m > top; m--)
							{
								W[m] = (W[m] >>> i2) | (W[m - 1] << k);
							}
							W[top] >>>= i2;
						}
					}
					if (W[w] == 0)
					{
						w++;
					}
				} else
				{
					break;
				}
			}
			// U equal to the modulus reduces to zero.
			if (i == 0)
			{
				while (l != U.length)
				{
					U[l++] = 0;
				}
			}
		} else if (i == 0)
		{
			while (l != U.length)
			{
				U[l++] = 0;
			}
		}

		// Skip leading zero words and right-align the rest in 32 words
		for (l = 0; l < U.length && U[l] == 0; l++)
		{
		}
		final int[] reduced = new int[32];
		System.arraycopy(U, l, reduced, reduced.length - (U.length - l), U.length - l);

		// Square-and-multiply over the exponent bits, in Montgomery form
		final int nWords = 1;
		final int[] R = new int[reduced.length];
		System.arraycopy(reduced, 0, R, 0, reduced.length);
		final int[] x = new int[33];
		for (i = 0; i < nWords; ++i)
		{
			int e = exponents[ik][i];
			int j = 0;
			if (i == 0)
			{
				// Skip leading zero bits and then the top set bit, whose work is already in R. For
				// 0x10001 this leaves 16 bits: 16 squarings and one multiply.
				while (e > 0)
				{
					e <<= 1;
					j++;
				}
				j++;
				e <<= 1;
			}
			while (j < 32)
			{
				montgomeryMultiply(x, R, R, moduli[ik], montgomeryInverses[ik]);
				if (e < 0)
				{
					montgomeryMultiply(x, R, reduced, moduli[ik], montgomeryInverses[ik]);
				}
				e <<= 1;
				j++;
			}
		}

		// Multiply by one to leave Montgomery form
		for (l = 0; l < reduced.length; l++)
		{
			reduced[l] = 0;
		}
		reduced[reduced.length - 1] = 1;
		montgomeryMultiply(x, R, reduced, moduli[ik], montgomeryInverses[ik]);
		byte[] Y = new byte[(bitLength(0, R) >> 3) + 1];
		i2 = 0;
		for (i = R.length, l = Y.length - 1; l >= 0; l--)
		{
			if (i2 == 0 && i > 0)
			{
				i2 = 3;
				i--;
			} else
			{
				R[i] >>>= 8;
				i2--;
			}
			Y[l] = (byte) R[i];
		}
		// Left-pad to 128 bytes or keep the low 128; a 1024 bit result gives 129 bytes with a zero
		// top byte.
		if (Y.length < 128)
		{
			byte[] x1 = new byte[128];
			System.arraycopy(Y, 0, x1, 128 - Y.length, Y.length);
			Y = x1;
			l = 0;
		} else if (Y.length > 128)
		{
			l = Y.length - 128;
		} else
		{
			l = 0;
		}
		System.arraycopy(Y, l, b, i0, 128);
	}

	/**
	 * y = y * z / 2^1024 mod m (Montgomery multiplication)
	 *
	 * @param x accumulator (33 words)
	 * @param y first operand, receives the result
	 * @param z second operand
	 * @param m modulus
	 * @param i2 Montgomery constant of the modulus
	 */
	private static final void montgomeryMultiply(
			final int[] x,
			final int[] y,
			final int[] z,
			final int[] m,
			final long i2)
	{
		int i = 32;
		while (i >= 0)
		{
			x[i--] = 0;
		}
		// process every word in y
		for (i = 31; i >= 0; i--)
		{
			// Digit chosen so the low word, dropped at j == 32, is zero; that holds only if i2 is
			// minus the inverse of m's low word mod 2^32.
			final long U
					= ((((x[32] & 0xffffffffL)
							+ ((y[i] & 0xffffffffL)
							* (z[31] & 0xffffffffL) & 0xffffffffL))
					& 0xffffffffL) * i2)
					& 0xffffffffL;
			int j = 32;
			long k, l = 0;
			while (j > 0)
			{
				final long p = (y[i] & 0xffffffffL) * (z[j - 1] & 0xffffffffL);
				final long q = (m[j - 1] & 0xffffffffL) * U;
				k = (x[j] & 0xffffffffL)
						+ (p & 0xffffffffL)
						+ (q & 0xffffffffL)
						+ (l & 0xffffffffL);
				// Each term is below 2^32, so four of them fit in a long without overflow.
				l = ((l >>> 32) + (p >>> 32) + (q >>> 32) + (k >>> 32));
				if (j != 32)
				{
					x[j + 1] = (int) k;
				}
				j--;
			}
			l += (x[0] & 0xffffffffL);
			x[1] = (int) l;
			x[0] = (int) (l >>> 32);
		}

		/**
		 * Subtract the modulus once if the result is not below it
		 */
		if ((compareMagnitude(0, x, 0, m)) >= 0)
		{
			subtractInPlace(0, x, 0, m);
		}
		// Shift word data down, skip lead word
		System.arraycopy(x, 1, y, 0, 32);
	}

	private static int bitLength
			(
					int offset,
					int[] magnitude
			)
	{
		// Exact only if magnitude[offset] is nonzero; words {1, x} give 33.
		int numMagBits = ((magnitude.length - offset - 1) << 5);
		int highBit = magnitude[offset];
		if (highBit != 0)
		{
			do
			{
				numMagBits++;
			} while ((highBit >>>= 1) != 0);
		}
		return numMagBits;
	}

	private static int compareMagnitude
			(
					int offX,
					int[] X,
					int offY,
					int[] Y
			)
	{
		// Only X's leading zero words are skipped, so Y must start nonzero at offY.
		while (offX != X.length && X[offX] == 0)
		{
			offX++;
		}
		// Returns the word count difference, not just its sign.
		if ((X.length - offX) - (Y.length - offY) != 0)
		{
			return (X.length - offX) - (Y.length - offY);
		}
		for (; offX < X.length; offX++, offY++)
		{
			long diff = (X[offX] & 0xffffffffL) - (Y[offY] & 0xffffffffL);
			if (diff != 0)
			{
				return diff < 0 ? -1 : 1;
			}
		}
		return 0;
	}

	private static int[] shiftLeft
			(
					int[] magnitude,
					int distance
			)
	{
		int nBits = distance & 0x1f;
		int nMaskRight = 32 - nBits;
		int nWords = (distance >>> 5) + 32;
		int[] result;
		if (nBits != 0 && magnitude[0] >>> nMaskRight != 0)
		{
			result = new int[nWords + 1];
			result[32] = magnitude[31] << nBits;
		} else
		{
			result = new int[nWords];
			if (nBits == 0)
			{
				// Return here: with nBits 0, nMaskRight is 32 and >>> 32 would not clear the word.
				System.arraycopy(magnitude, 0, result, 0, 32);
				return result;
			}
		}
		for (int i = 31; i >= 0; i--)
		{
			result[i] |= magnitude[i] >>> nMaskRight;
			result[i + 1] |= magnitude[i] << nBits;
		}
		return result;
	}

	/**
	 * X = X - Y, the borrow reaching only one word past Y
	 */

	private static void subtractInPlace
			(
					int offX,
					int[] X,
					int offY,
					int[] Y
			)
	{
		// Both arrays are aligned at their ends; X needs at least Y.length - offY words.
		int iX = X.length - 1;
		int iY = Y.length - 1;
		long c = 0;

		while (true)
		{
			long n = ((X[iX] & 0xffffffffL) - (Y[iY--] & 0xffffffffL)) + c;
			X[iX--] = (int) n;
			c = (n < 0) ? -1 : 0;
			if (iY < offY)
			{
				if (iX >= offX)
				{
					X[iX] = (int) ((X[iX] & 0xffffffffL) + c);
				}
				return;
			}
		}
	}

	/**
	 * XORs the given bytes into the IV, then refills the key with generator output
	 */
	public final void absorb(byte[] plainTextBlock)
	{
		if (key != null)
		{
			// plainTextBlock may be no longer than iv. Only key bytes are refilled; roundKeys keep
			// the expansion from setKey.
			for (int i = 0; i < plainTextBlock.length; i++)
			{
				iv[i] ^= plainTextBlock[i];
			}
			nextBytes(key, 0, key.length);
		}
	}

	/**
	 * Fills il bytes of b from i0 with pseudo-random output
	 */
	public final void nextBytes(byte[] b, int i0, int il)
	{
		final int end = il + i0;
		while (i0 < end)
		{
			if (!deterministic)
			{
				long n0 = System.currentTimeMillis();
				long n1 = Runtime.getRuntime().freeMemory();
				for (int n = 0; n < 8; n++)
				{
					nonceBlock[n] = (byte) ((int) ((n0 >> (n << 3)) & 255));
					nonceBlock[n + 8] = (byte) ((int) ((n1 >> (n << 3)) & 255));
				}
			} else
			{
				// With a zero nonce the output depends only on key and iv.
				clear(nonceBlock);
			}
			xorAndMultiply(nonceBlock, emptyBytes);
			xorAndMultiply(iv, nonceBlock);
			System.arraycopy(iv, 0, b, i0, Math.min(16, end - i0));
			// Advance the state again so the emitted block is not the next state. A 20 byte
			// request takes two steps, writing 16 then 4 bytes.
			xorAndMultiply(iv, nonceBlock);
			i0 += 16;
		}
	}

	public final int nextInt()
	{
		final byte[] b = new byte[4];
		nextBytes(b, 0, 4);
		return (b[0] & 0xff)
				| (b[1] & 0xff) << 8
				| (b[2] & 0xff) << 16
				| (b[3] & 0xff) << 24;
	}

	/**
	 * Sets the key and IV and expands the key into the round keys.
	 *
	 * @param keyBytes 256 bit key, defaults to zero
	 * @param IV defaults to zero
	 */
	public final void setKey
			(
					final byte[] keyBytes,
					final byte[] IV
			)
	{
		this.key = (keyBytes == null ? new byte[32] : keyBytes);
		this.iv = (IV == null ? new byte[16] : IV);
		for (int i = 0, j = 0; i < 32; i += 4)
		{
			// key[i + 3] needs no mask: << 24 drops the sign-extended bits.
			this.roundKeys[j++] = (this.key[i] & 0xff)
					| ((this.key[i + 1] & 0xff) << 8)
					| ((this.key[i + 2] & 0xff) << 16)
					| (this.key[i + 3] << 24);
		}
		for (int u, k0 = 8; k0 < 60; k0++)
		{
			u = this.roundKeys[k0 - 1];
			int u0 = (k0 & 7);
			if (u0 == 0)
			{
				// (k0 >> 3) - 1 runs 0 to 6 here.
				u = subWord(rotateRight(u, 8)) ^ roundConstants[(k0 >> 3) - 1];
			} else if (u0 == 4)
			{
				u = subWord(u);
			}
			this.roundKeys[k0] = u ^ this.roundKeys[k0 - 8];
		}
	}

	/**
	 * Encrypts or decrypts whole 16 byte blocks in place in CFB mode.
	 *
	 * @param encrypt true to encrypt, false to decrypt
	 * @param plainText block to work on - will be encrypted/decrypted in place
	 * @param i0 input window offset
	 * @param il input window length
	 */
	public void processBlocks
			(
					final boolean encrypt,
					final byte[] plainText,
					int i0,
					final int il
			)
	{
		final int end = il + i0;
		// il should be a multiple of 16: each pass handles a whole block, so il 20 touches 32
		// bytes.
		while (i0 < end)
		{
			xorAndMultiply(this.iv, emptyBytes);
			for (int i = 0; i < 16; i++)
			{
				plainText[i0++] ^= iv[i];
			}
			/*
			 * The ciphertext becomes the next IV: on encryption it is the
			 * output, on decryption the IV XOR the output gives it back.
			 */

			if (encrypt)
			{
				System.arraycopy(plainText, i0 - 16, this.iv, 0, 16);
			} else
			{
				// iv holds the keystream, so XOR with the plaintext yields the ciphertext.
				for (int i = 0, i00 = i0 - 16; i < 16; i++)
				{
					this.iv[i] ^= plainText[i00++];
				}
			}
		}
	}

	/**
	 * Encrypts or decrypts blockCount blocks in place, the last 8 bytes holding
	 * the MAC of the rest. On decryption returns whether the MAC matches.
	 */
	public boolean doFinal(boolean encrypt, final byte[] msg, int i0, int blockCount)
	{
		reset();
		if (encrypt)
		{
			// For blockCount 2 the MAC covers 24 bytes and fills bytes 24 to 31 before encryption.
			int l = blockCount << 4;
			accumulate(msg, i0, l - 8);
			final byte[] tb = computeTag();
			System.arraycopy(tb, 0, msg, l + i0 - 8, 8);
		}
		while (--blockCount >= 0)
		{
			xorAndMultiply(this.iv, emptyBytes);
			for (int i = 0; i < 16; i++)
			{
				msg[i0++] ^= iv[i];
			}
			if (encrypt)
			{
				System.arraycopy(msg, i0 - 16, this.iv, 0, 16);
			} else
			{
				for (int i = 0, i00 = i0 - 16; i < 16; i++)
				{
					this.iv[i] ^= msg[i00++];
				}
				// Decryption feeds the MAC the same bytes encryption did, skipping the last 8.
				accumulate(msg, i0 - 16, 8);
			}
			if (!encrypt && (blockCount != 0))
			{
				accumulate(msg, i0 - 16 + 8, 8);
			}
		}
		if (!encrypt)
		{
			encrypt = true;
			final byte[] tb = computeTag();
			// Tag bytes 0 to 7 are compared from the end back.
			for (int j = 7; encrypt && (j >= 0); j--)
			{
				encrypt = tb[j] == msg[--i0];
			}
		}
		return encrypt;
	}

	/**
	 * IV xor plaintext, then encrypt back into IV.
	 */
	final void xorAndMultiply
			(
					final byte[] iv, final byte[] plainText
			)
	{
		for (int i = 0; i < plainText.length; i++)
		{
			iv[i] ^= plainText[i];
		}
		encryptBlock(iv, 0, iv, 0);
	}

	/**
	 * Encrypts input block to output block at offset, offset
	 */
	public void encryptBlock
			(
					final byte[] input,
					final int inOffset,
					final byte[] output,
					final int outOffset
			)
	{
		final int[] d0 = new int[4];
		final int[] d1 = new int[4];
		int j;
		// All input is read before any output, so both may be the same array, as in
		// xorAndMultiply.
		for (int i = 0; i < 16; i++)
		{
			j = i >> 2;
			d0[j] |= (input[inOffset + i] & 0xff) << ((i & 3) * 8);
		}
		for (int i = 0; i < 4; i++)
		{
			d0[i] ^= this.roundKeys[i];
		}
		// Seven pairs give 14 rounds; the result ends back in d0.
		for (int k0 = 4; k0 < 56; k0 += 8)
		{
			encryptRound(d0, d1, k0);
			encryptRound(d1, d0, k0 + 4);
		}
		int i = 0, i0;
		while (i < 16)
		{
			i0 = (i & 3) << 3; // shift word to byte array, offset
			output[outOffset + i] = (byte) (d0[i >> 2] >> i0);
			i++;
		}
	}

	/**
	 * One encryption round; the last round skips the column mixing
	 */
	private final void encryptRound(int[] input, int[] output, int offset)
	{
		// Only the round at offset 56, the last, skips mixing.
		boolean mix = offset + 4 <= 56;
		for (int i = 0; i < 4; i++)
		{
			int u = sbox[input[i] & 0xff] & 0xff;
			u |= (sbox[input[(i + 1) & 3] >> 8 & 0xff] & 0xff) << 8;
			u |= (sbox[input[(i + 2) & 3] >> 16 & 0xff] & 0xff) << 16;
			u |= sbox[input[(i + 3) & 3] >> 24 & 0xff] << 24;
			if (mix)
			{
				u = mixColumn(u);
			}
			output[i] = u ^ roundKeys[offset + i];
		}
	}

	/**
	 * Mixes the four bytes of one column word
	 *
	 * @param u column word
	 * @return mixed column word
	 */
	private static int mixColumn(
			final int u)
	{
		// Doubles each byte in GF(2^8), reducing by 0x1b.
		final int r1 = ((u & (int) 0x7F7F7F7F) << 1) ^ (((u & (int) 0x80808080) >>> 7) * 0x1b);
		return r1
				^ rotateRight(r1 ^ u, 8)
				^ rotateRight(u, 16)
				^ rotateRight(u, 24);
	}

	private static int rotateRight
			(
					int x,
					int y
			)
	{
		// Java masks shift counts to 5 bits, so x << -y shifts by 32 - y.
		return (x >>> y) | (x << -y);
	}

	private static int subWord
			(
					int x
			)
	{

		return (sbox[x & 255] & 255)
				| (sbox[(x >> 8) & 255] & 255) << 8
				| (sbox[(x >> 16) & 255] & 255) << 16
				| sbox[(x >> 24) & 255] << 24;
	}

	/**
	 * Reinitialises the AesCipher Mac for doing another round.
	 */
	public void reset()
	{
		clear(tag);
		bufferRemaining = 16;
	}

	/**
	 * Updates the AesCipher MAC from input bytes.
	 *
	 * @param input0 bytes
	 */
	public void accumulate(byte[] input0, int offset, int length)
	{
		int i = 16 - bufferRemaining;
		int i1;
		// Strict > keeps a block that exactly fills the buffer unencrypted, so computeTag can
		// still mix the subkey into the final block.
		while (length > bufferRemaining)
		{
			for (int j = bufferRemaining; j > 0; j--)
			{
				tag[i] ^= input0[offset];
				i++;
				offset++;
			}

			xorAndMultiply(tag, emptyBytes);
			length -= bufferRemaining;
			bufferRemaining = 16;
			i = 0;
		}

		// XOR the rest into the partly filled block
		for (i1 = length; i1 > 0; i1--)
		{
			tag[i] ^= input0[offset];
			i++;
			offset++;
		}
		bufferRemaining -= length;
	}

	/**
	 * Returns a byte MAC for the input over the block so far. The cipher should
	 * be reset after this method is invoked!
	 *
	 * @return the resulting MAC (16 bytes).
	 */
	public byte[] computeTag()
	{
		// XORing subkey with itself zeroes it, so every call sets subkey to the encryption of the
		// zero block whatever it held before. One doubling gives the subkey for a full final
		// block; a second doubling plus the 0x80 pad marks a partial one.
		xorAndMultiply(subkey, subkey);
		doubleBlock(subkey);
		if (bufferRemaining > 0)
		{
			doubleBlock(subkey);
			tag[16 - bufferRemaining] ^= 0x80;
			bufferRemaining = 0;
		}
		xorAndMultiply(tag, subkey);
		// Returns the internal array, which the next reset clears.
		return tag;
	}

	/**
	 * Doubles a 16 byte block in GF(2^128)
	 */
	private static final void doubleBlock(final byte[] s)
	{
		int t = 0, i0;
		// 135 is the reduction term for x^128 + x^7 + x^2 + x + 1.
		final int v = 135;
		if ((s[0] & 0x80) != 0)
		{
			t = v;
		}
		for (i0 = 15; i0 >= 0; i0--)
		{
			// s[i0] is sign-extended; & 1 keeps only its top bit.
			int carry = (s[i0] >>> 7) & 1;
			s[i0] = (byte) (t ^ (s[i0] << 1));
			t = carry;
		}
	}

	/**
	 * Clears all bytes of data
	 */
	public static final void clear
			(
					final byte[] data
			)
	{
		int i = data.length;
		while (i > 0)
		{
			data[--i] = 0;
		}
	}

}
