package com.sap.support.connectivity.b1.util;

import java.io.UnsupportedEncodingException;

/**
 * This class provides methods for scrambling/unscrambling user+password
 */
public class PWScramble {
	/** Preset scrambling value table (placeholder values) */
	private final static int[] kt = new int[64];
	/** Number of entries in preset table kt[] */
	private final static int KT_ENTRIES = 64;
	/** Bitmask for getting index into kt[] */
	private final static int KT_MASK = 0x3f;



	/**
	 * Scrambles the characters of the sData string with the key string.
	 *
	 * @param sData		Data that should be scrambled
	 * @param iKey		Key that is used for scrambling
	 * @return scrambled characters
	 */
	private static char[] scramble(String sData, String iKey) throws UnsupportedEncodingException {
		char[] ipData = sData.toCharArray();
		return scramble(ipData, iKey);
	}

	/**
	 * Scramble the character information ipData with cipherkey iKey.
	 *
	 * @param ipData	Data that should be scrambled
	 * @param iKey		Key that is used for scrambling
	 * @return scrambled characters
	 */
	public static char[] scramble(char[] ipData, String iKey)
			throws UnsupportedEncodingException {
		// scrambling the data is allowed to modify the input ipData
		return scramble(ipData, ipData.length, Integer.parseInt(iKey));
	}

	/**
	 * Scramble provided data.
	 *
	 * @param ipData	Data that should be scrambled
	 * @param iDataLen	Length of given data
	 * @param iKey		Key that is used for scrambling
	 * @return scrambled data
	 */
	private static char[] scramble(char[] ipData, int iDataLen, int iKey) {
		int keyvalue; // Current key entry value

		// Initial key table index
		int kti = iKey ^ (iKey >> 5) ^ (iKey << 1);
		// The mask keeps the index in 0..63. Example: iKey 3 gives 3 ^ 0 ^ 6 = 5, so scrambling
		// starts at kt[5].
		kti &= KT_MASK; /* cut down to table size */

		/* Scramble all data */
		for (int i = 0; i < iDataLen; i++) {
			keyvalue = kt[kti];
			// Only the low byte of iKey*i*i - i is used, and int overflow just wraps. Example:
			// iKey 3 and i 2 give 12 - 2 = 10.
			keyvalue ^= ((((int) (iKey * i * i - i))) & 0xff);
			// The caller's array is changed in place. Because every step is an XOR, scrambling
			// twice with the same key restores the input.
			ipData[i] = (char) (ipData[i] ^ keyvalue);
			// ++kti & KT_MASK
			kti++;
			// After 63 the index wraps to 0, so data longer than 64 chars reuses table entries.
			kti &= KT_MASK;
		}
		// Empty input yields a single blank
		if (ipData.length < 1) {
			// Empty input returns a new one-element array rather than the caller's array.
			char[] c = { ' ' };
			ipData = c;
		}
		return ipData;
	}

}
