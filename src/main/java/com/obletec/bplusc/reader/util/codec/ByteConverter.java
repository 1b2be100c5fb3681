/*
 * Converts little-endian byte arrays to int and short, widens an int as unsigned, and reverses or
 * pair-swaps byte order.
 */
package com.obletec.bplusc.reader.util.codec;

import java.math.BigInteger;

public class ByteConverter {

	public static final int bytesToInt(byte[] data) {
		// BigInteger reads big-endian two's complement, so reversing first treats data as
		// little-endian. {0x01, 0x00} gives 1.
		return new BigInteger(reverseBytes(data)).intValue();
	}

	/**
	 * 将int按无符号数转为long
	 */
	public static final long intToUnsignedLong(int value) {
        // Shifting left then unsigned right by 32 clears the sign-extended upper bits, so -1 gives
        // 4294967295.
        return (value < 0) ? (long)value << 32 >>> 32 : (long)value;
	}

	public static final short bytesToShort(byte[] data) {
		return new BigInteger(reverseBytes(data)).shortValue();
	}

	/**
	 * 将高位在前，低位在后的字节数组转成低位在前，高位在后
	 */
	public static final byte[] reverseBytes(byte[] data) {
		int len = data.length;
		byte[] result = new byte[len];

		for (int i = 0; i < len; i++)
			result[len - i - 1] = data[i];

		return result;
	}
	
	/**
	 * Swaps in place and returns the same array. It expects an even length; with an odd length
	 * data[i + 1] goes past the end and throws.
	 */
	public static final byte[] swapBytePairs(byte[] data) {
		int len = data.length;
		byte temp;
		
		for (int i = 0; i < len; i = i + 2) {
			temp = data[i];
			data[i] = data[i + 1];
			data[i + 1] = temp;
		}
		
		return data;
	}
}
