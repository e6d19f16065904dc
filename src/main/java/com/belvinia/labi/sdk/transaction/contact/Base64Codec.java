/*
 * Converts bytes to Base64 text and back. encode turns each 3-byte group into 4 bytes looked up in
 * encodeTable, and writes a final partial group into the last four output slots. decode first
 * drops every character outside the alphabet except '='. It then sizes its output from where '='
 * appears, decodes every full quartet but the last, and decodes the last quartet according to its
 * padding. encode indexes encodeTable with 6-bit values, while decode indexes decodeTable with
 * characters.
 */
package com.belvinia.labi.sdk.transaction.contact;

public final class Base64Codec {
	/**
	 * Indexed by a 6-bit value from 0 to 63; every lookup below masks with 0x3F, which keeps the
	 * index in range.
	 */
	private static final byte[] encodeTable = { 0x41, 0x42, 0x43, 0x44, 0x45,
			0x46, 0x47, 0x48, 0x49, 0x4a, 0x4b, 0x4c, 0x4d, 0x4e, 0x4f, 0x50,
			0x51, 0x52, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58, 0x59, 0x5a, 0x61,
			0x62, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68, 0x69, 0x6a, 0x6b, 0x6c,
			0x6d, 0x6e, 0x6f, 0x70, 0x71, 0x72, 0x73, 0x74, 0x75, 0x76, 0x77,
			0x78, 0x79, 0x7a, 0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37,
			0x38, 0x39, 0x2b, 0x2f };

	public static byte[] encode(byte[] data) {

		int remainder = 0;

		// Output holds 4 bytes per started group of 3: 6 input bytes give 8, and 7 give
		// 4*(2+1)=12. An empty input gives an empty result.
		byte[] out = (remainder = data.length % 3) == 0 ? new byte[(4 * data.length) / 3]
				: new byte[4 * (data.length / 3 + 1)];

		int fullLength = data.length - remainder;
		int inPos = 0, outPos = 0;
		for (; inPos < fullLength;) {

			// & 0xFF stops negative bytes from sign-extending into the shifted bits.
			int d2 = data[inPos] & 0xFF;
			int d3 = data[inPos + 1] & 0xFF;
			int d4 = data[inPos + 2] & 0xFF;

			// Splits the 24 bits of three bytes into four 6-bit indexes, high bits first.
			out[outPos] = encodeTable[(d2 >>> 2) & 0x3F];
			out[outPos + 1] = encodeTable[((d2 << 4) | (d3 >>> 4)) & 0x3F];
			out[outPos + 2] = encodeTable[((d3 << 2) | (d4 >>> 6)) & 0x3F];
			out[outPos + 3] = encodeTable[d4 & 0x3F];

			inPos += 3;
			outPos += 4;
		}
		// remainder 0 needs no tail. One leftover byte fills two slots from the table and two with
		// the fixed byte, and two leftover bytes fill three and one.
		switch (remainder) {
		case 1:
		    {
			int v = data[data.length - 1] & 0xFF;
			int v1 = ((v >>> 2) & 0x3F);
			// The byte's low 2 bits move to the top of a 6-bit index with zeros below them.
			int v2 = ((v << 4) & 0x3F);

			out[out.length - 4] = encodeTable[v1];
			out[out.length - 3] = encodeTable[v2];
			out[out.length - 2] = 0x3D;
			out[out.length - 1] = 0x3D;
		    }
			break;
		case 2:
		{
			int v = data[data.length - 2] & 0xFF;
			int v2 = data[data.length - 1] & 0xFF;
			int v3 = ((v >>> 2) & 0x3F);
			int v4 = ((v << 4 | v2 >>> 4) & 0x3F);
			int v5 = ((v2 << 2) & 0x3F);
			
			out[out.length - 4] = encodeTable[v3];
			out[out.length - 3] = encodeTable[v4];
			out[out.length - 2] = encodeTable[v5];
			out[out.length - 1] = 0x3D;
		}
			break;
		}
		return out;
	}

	/**
	 * Maps an ASCII character to its 6-bit value: A-Z give 0-25, a-z 26-51, 0-9 52-61, '+' 62 and
	 * '/' 63. -1 marks a character that decode filters out.
	 */
	private static final byte[] decodeTable = new byte[128];

	static {
		for (int i = 0; i < 128; i++)
			decodeTable[i] = -1;
		for (int i = 'A'; i <= 'Z'; i++)
			decodeTable[i] = (byte) (i - 'A');
		for (int i = 'a'; i <= 'z'; i++)
			decodeTable[i] = (byte) (i - 'a' + 26);
		for (int i = '0'; i <= '9'; i++)
			decodeTable[i] = (byte) (i - '0' + 52);
		decodeTable['+'] = 62;
		decodeTable['/'] = 63;
	}

	public static byte[] decode(String s) {
		byte c;

		boolean keep;
		StringBuffer buffer = new StringBuffer();
		// keep only '=' and characters of the Base64 alphabet
		for (int l = s.length(), i = 0; i < l;) {
			if ((c = (byte) s.charAt(i)) != '=') {
				keep = true;
				if (c < 0 || c >= 128 || decodeTable[c] == -1)
					keep = false;
			} else {
				keep = true;
			}
			if (keep) {
				buffer.append(s.charAt(i));
			}
			i++;
		}
		s = buffer.toString();
		byte decoded[];

		// The size follows the padding: 8 kept characters ending in "==" give (2-1)*3+1 = 4 bytes,
		// ending in one '=' give 5, and unpadded give 6. Fewer than two kept characters make
		// charAt throw.
		if (s.charAt(s.length() - 2) == '=') {
			decoded = new byte[(s.length() / 4 - 1) * 3 + 1];
		} else if (s.charAt(s.length() - 1) == '=') {
			decoded = new byte[(s.length() / 4 - 1) * 3 + 2];
		} else {
			decoded = new byte[(s.length() / 4) * 3];
		}
		// Stops before the last quartet, which is decoded below because it may carry padding.
		for (int j = 0, k = 0; j < s.length() - 4; j += 4, k += 3) {
			byte first = decodeTable[s.charAt(j)];
			byte second = decodeTable[s.charAt(j + 1)];
			byte third = decodeTable[s.charAt(j + 2)];
			byte fourth = decodeTable[s.charAt(j + 3)];
			decoded[k] = (byte) (first << 2 | second >> 4);
			decoded[k + 1] = (byte) (second << 4 | third >> 2);
			decoded[k + 2] = (byte) (third << 6 | fourth);
		}
		// "==" leaves one data byte from two characters, a single '=' leaves two bytes from three,
		// and no padding gives a full 3 bytes.
		if (s.charAt(s.length() - 2) == '=') {
			byte first = decodeTable[s.charAt(s.length() - 4)];
			byte second = decodeTable[s.charAt(s.length() - 3)];
			decoded[decoded.length - 1] = (byte) (first << 2 | second >> 4);
		} else if (s.charAt(s.length() - 1) == '=') {
			byte first = decodeTable[s.charAt(s.length() - 4)];
			byte second = decodeTable[s.charAt(s.length() - 3)];
			byte third = decodeTable[s.charAt(s.length() - 2)];
			decoded[decoded.length - 2] = (byte) (first << 2 | second >> 4);
			decoded[decoded.length - 1] = (byte) (second << 4 | third >> 2);
		} else {
			byte first = decodeTable[s.charAt(s.length() - 4)];
			byte second = decodeTable[s.charAt(s.length() - 3)];
			byte third = decodeTable[s.charAt(s.length() - 2)];
			byte fourth = decodeTable[s.charAt(s.length() - 1)];
			decoded[decoded.length - 3] = (byte) (first << 2 | second >> 4);
			decoded[decoded.length - 2] = (byte) (second << 4 | third >> 2);
			decoded[decoded.length - 1] = (byte) (third << 6 | fourth);
		}
		return decoded;
	}
}
