/*
 * Static helpers that take a big-endian byte range and return a shortened copy of it. Each one
 * scans from inOffset for the first non-zero byte and copies from there to the end of the range.
 * They differ only in sizing: OS2IP may add a sign byte, the first I2OSP returns exactly the
 * remaining bytes, and the second I2OSP right-aligns them in a buffer of caller-chosen length.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/**
 * ENS data transformation utility class<br><br>
 */
public class CoreConvertData {

	/**
	 * Strips leading zero bytes, then prepends one 0x00 when the first kept byte has its top bit
	 * set, so that the value reads as non-negative in two's complement. Example: {00,00,80,01} at
	 * offset 0, length 4 gives index 2; the top bit is set, so the output length is (4+1)-2 = 3,
	 * giving {00,80,01}.
	 */
	static byte[] OS2IP(byte[] inBuff, int inOffset, int inLength) {
		int 	index;			/* data byte index */
		byte[]	outData;


		/* initialize data byte index */
		index = inOffset;

		/****************************************/
		/* remove 0x00 data of top of inOffset. */
		/****************************************/
		for (int i = inOffset; i < inOffset + inLength; i++) {
			// If every byte is zero, no break happens and index stays at inOffset, so the whole
			// range is copied.
			if (inBuff[i] != 0x00) {
				index = i;
				break;
			}
		}

		/********************************************************************************/
		/* remove 0x00 data of top of inData and add to 1 byte if bit8 is set.			*/
		/********************************************************************************/
		if (((inBuff[index] >> 7) & 1) == 1) {
			/* allocate out buffer. */
			outData = new byte[(inLength + 1) - (index - inOffset)];

			// Copying to destination offset 1 leaves the first byte of the new array at its
			// default zero, which serves as the sign byte.
			System.arraycopy(inBuff, index, outData, 1, inLength - (index - inOffset));
		} else {
			/* allocate out buffer. */
			outData = new byte[inLength - (index - inOffset)];

			System.arraycopy(inBuff, index, outData, 0, inLength - (index - inOffset));
		}

		return outData;
	}

	/**
	 * Strips leading zero bytes without adding a sign byte. Example: {00,7F,01} gives {7F,01}.
	 */
	static byte[] I2OSP(byte[] inBuff, int inOffset, int inLength) {
		int		index;		/* data byte index */
		byte[]  outData;	/* out data */
		int		dataLength;	/* out data length */

		/* initialize data byte index */
		index = inOffset;

		/****************************************/
		/* remove 0x00 data of top of inData.	*/
		/****************************************/
		for (int i = inOffset; i < (inOffset + inLength); i++) {
			if (inBuff[i] != 0x00) {
				index = i;
				break;
			}
		}

		/* allocate out buffer. */
		dataLength	= inLength - (index - inOffset);
		outData		= new byte[dataLength];

		System.arraycopy(inBuff, index, outData, 0, dataLength);

		return outData;
	}

	/**
	 * Right-aligns the stripped bytes in a new array of outLength bytes, with zero padding on the
	 * left. Example: {00,12,34} with outLength 4 gives {00,00,12,34}.
	 */
	static byte[] I2OSP(byte[] inBuff, int inOffset, int inLength, int outLength) {
		int		index;		/* data byte index */
		byte[]  outData;	/* out data */
		int		dataLength;	/* out data length */

		/* initialize data byte index */
		index = inOffset;

		/****************************************/
		/* remove 0x00 data of top of inData.	*/
		/****************************************/
		for (int i = inOffset; i < (inOffset + inLength); i++) {
			if (inBuff[i] != 0x00) {
				index = i;
				break;
			}
		}

		/* allocate out buffer. */
		outData = new byte[outLength];

		dataLength = inLength - (index - inOffset);
		// If the stripped data is longer than outLength, the destination offset goes negative and
		// arraycopy throws.
		System.arraycopy(inBuff, index, outData,outLength - dataLength, dataLength);

		return outData;
	}
}
