package com.belsavik.e.payload;

import com.belsavik.util.StringUtil;

/**
 * A PayloadChunk represents a chunk of data in the encrypted payload container. Payload chunks are tagged with the
 * given attribute identifier, have a given length and carry some data (content)
 */
public class PayloadChunk {

	private final int id;
	private final byte[] content;

	/**
	 * Returns the byte array representing this current PayloadChunk element
	 * 
	 * @return byte array containing the header and content of the PayloadChunk
	 */
	public byte[] encode() {
		// Header first, then the raw content.
		byte[] bytes = StringUtil.concat(new byte[0], buildChunkHeader(this.id, this.content.length));
		bytes = StringUtil.concat(bytes, this.content);
		return bytes;
	}

	private PayloadChunk(int attributeId, byte[] content) {
		this.id = attributeId;
		this.content = content;
	}

	/**
	 * Returns a PayloadChunk with a long value as content
	 * 
	 * @return PayloadChunk
	 */
	public static PayloadChunk ofLong(int attributeId, long value) {
		return new PayloadChunk(attributeId, StringUtil.toBytes(value));
	}

	/**
	 * Returns a PayloadChunk with an int value as content
	 * 
	 * @return PayloadChunk
	 */
	public static PayloadChunk ofInt(int attributeId, int value) {
		return new PayloadChunk(attributeId, StringUtil.toBytes(value));
	}

	/**
	 * Denotes the length of each PayloadChunk
	 * 
	 * @return binary representation of the length of the PayloadChunk
	 */
	private static int lengthCode(int length) {
		// Maps 1 to 0, 2 to 1, and 3 or 4 to 2. Code 3 is never returned, because it marks a
		// medium header.
		switch (length) {
			case 1:
				return 0;
			case 2:
				return 1;
			case 3:
			case 4:
				return 2;
			default:
				throw new IllegalArgumentException("valid length argument should be betwen 1 and 4, given : " + length);
		}
	}

	/**
	 * Specifies the format of the PayloadChunk header: short, medium, long or extended, depending on the content
	 * length and the attribute ID
	 */
	private static byte[] buildChunkHeader(int attributeId, int contentLength) {
		// Lengths 1, 2 and 4 fit the 2-bit code, and any other length gets its own length byte.
		// IDs 0..62 fit 6 bits; all ones (63) marks a long header. Example: id 5 with length 8
		// gives a medium header {5, 3, 8}.
		if (contentLength == 1 || contentLength == 2 || contentLength == 4) {
			if (attributeId < 63) {
				return buildShortHeader(attributeId, contentLength);
			} else {
				return buildLongHeader(attributeId, contentLength);
			}
		} else {
			if (attributeId < 63) {
				return buildMediumHeader(attributeId, contentLength);
			} else {
				return buildExtendedHeader(attributeId, contentLength);
			}
		}
	}

	/**
	 * Builds a short header - the attribute ID is written in only the first 6 bits, and the length of the content is
	 * stored in the last two.
	 * 
	 * @return short header bit array
	 */
	private static byte[] buildShortHeader(int attributeId, int length) {
		byte[] headerBytes = new byte[1];

		StringUtil.writeBits(headerBytes, attributeId, 0, 6);
		StringUtil.writeBits(headerBytes, lengthCode(length), 6, 2);

		return headerBytes;
	}

	/**
	 * Builds a Medium header - the attribute ID is written in the first 6 bits, the value 3 in the next two bits, and
	 * the content length in the second byte.
	 * 
	 * @return medium header bit array
	 */
	private static byte[] buildMediumHeader(int attributeId, int length) {
		byte[] headerBytes = new byte[2];

		StringUtil.writeBits(headerBytes, attributeId, 0, 6);
		StringUtil.writeBits(headerBytes, 3, 6, 2);
		// Only lengths up to 255 fit this byte.
		StringUtil.writeBits(headerBytes, length, 8, 8);

		return headerBytes;
	}

	/**
	 * Builds a long header: a long header starts with 6 bits of all ones followed by the length code; the attribute ID
	 * minus 63 is written in the second byte.
	 * 
	 * @return long header bit array
	 */
	private static byte[] buildLongHeader(int attributeId, int length) {
		byte[] headerBytes = new byte[2];

		StringUtil.writeBits(headerBytes, 0x3F, 0, 6);
		StringUtil.writeBits(headerBytes, lengthCode(length), 6, 2);
		// IDs 63..318 fit after subtracting 63.
		StringUtil.writeBits(headerBytes, attributeId - 63, 8, 8);

		return headerBytes;
	}

	/**
	 * The extended header starts with a byte of all ones, followed by the attribute ID minus 63 and the content length
	 * 
	 * @return extended header bit array
	 */
	private static byte[] buildExtendedHeader(int attributeId, int contentLength) {
		byte[] headerBytes = new byte[3];

		// A full 0xFF byte is six ones plus code 3. A long header never has code 3, so the two
		// cannot be confused.
		StringUtil.writeBits(headerBytes, 0xFF, 0, 8);
		StringUtil.writeBits(headerBytes, attributeId - 63, 8, 8);
		StringUtil.writeBits(headerBytes, contentLength, 16, 8);

		return headerBytes;
	}

	@Override
	public String toString() {
		// Bytes print as signed values, so 0xFF shows as -1.
		String contentString = "";

		for (int i = 0; i < this.content.length; i++) {
			if (i == this.content.length - 1) {
				contentString += this.content[i];
			} else {
				contentString += this.content[i] + ", ";
			}
		}

		return "PayloadChunk [id=" + this.id + ", content=" + contentString + "]";
	}
}
