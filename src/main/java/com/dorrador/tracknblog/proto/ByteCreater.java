package com.dorrador.tracknblog.proto;

/**
 * Byte helpers for building frames.
 */
public abstract class ByteCreater {
	
	/**
	 * Big-endian: 20 gives 00 00 00 14.
	 */
	public static final byte[] intToByteArray(int value) {
		return new byte[] {
				(byte) (value >>> 24),
				(byte) (value >>> 16),
				(byte) (value >>> 8),
				(byte) value};
	}
	
	/**
	 * A new array with the bytes of first followed by those of second.
	 */
	public static final byte[] concatArrays(byte[] first, byte[] second) {
		byte[] result = new byte[first.length + second.length];
		System.arraycopy(first, 0, result, 0, first.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}

}
