/*
 * Builds and reads the length-prefixed frames exchanged with the tracking server. Each frame is
 * the header byte FIRST_BYTE, a one-byte message type, a two-byte payload length and then a
 * serialized protocol buffer message. The four builders differ only in the message they serialize
 * and the type byte they write. parsePathCunkConf reads the length from bytes 2 and 3 of a reply
 * and parses the payload as a FrameConf. The class keeps no state, so its methods can be called in
 * any order.
 */
package com.dorrador.tracknblog.proto;

import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;

import java.nio.ByteBuffer;
import java.util.Arrays;

public abstract class BufferParser {
	
	public static final String LOG_TAG = BufferParser.class.getSimpleName();
	
	private static final byte FIRST_BYTE = (byte)0xBA; // header of all message
	
	private static final byte IMEI = 1;
	private static final byte LOCATION_SEND = 2;
	private static final byte LOCATION_ANSWER = 4;
	private static final byte STATE_INFO = 7;
	private static final byte TRACK_SEND = 9;
	
	/**
	 * Length of the header before every payload: header byte, type byte and two length bytes.
	 */
	private static final int MIN_SIZE = 4;
	
	/**
	 * Wraps a MobileId carrying the given IMEI in a frame of type IMEI; MessageSender sends it as
	 * the first frame after connecting.
	 */
	public static final byte[] imeiBytes(String imei) {
		MobileIdProtos.MobileId.Builder builder = MobileIdProtos.MobileId.newBuilder();
		builder.setImei(imei);
		byte[] bytes = builder.build().toByteArray();
		
		byte[] sizeBytes = ByteCreater.intToByteArray(bytes.length);
		
		byte[] twoSize = new byte[2];
		
		// Only the bytes at offsets 2 and 3 of the array from intToByteArray become the two-byte
		// length field.
		System.arraycopy(sizeBytes, 2, twoSize, 0, 2);

		byte[] result = ByteCreater.concatArrays(new byte[] {FIRST_BYTE, IMEI}, twoSize);

		result = ByteCreater.concatArrays(result, bytes);
		
		return result;
	}
	
	/**
	 * Frames a location chunk under type LOCATION_SEND; a null builder gives null rather than an
	 * empty frame.
	 */
	public static final byte[] createByteArrayFromLocation(Pathchunk.PathCunk.Builder builder) {
		if (builder == null) {
			return null;
		}
		
		byte[] bytes = builder.build().toByteArray();
		
		byte[] sizeBytes = ByteCreater.intToByteArray(bytes.length);
		
		byte[] twoSize = new byte[2];
		
		System.arraycopy(sizeBytes, 2, twoSize, 0, 2);

		byte[] result = ByteCreater.concatArrays(new byte[] {FIRST_BYTE, LOCATION_SEND}, twoSize);

		result = ByteCreater.concatArrays(result, bytes);
		
		return result;
	}
	
	public static final byte[] createByteArray(StateInfoProto.StateInfo.Builder builder) {
		if (builder == null) {
			return null;
		}
		
		byte[] bytes = builder.build().toByteArray();
		
		byte[] sizeBytes = ByteCreater.intToByteArray(bytes.length);
		
		byte[] twoSize = new byte[2];
		
		System.arraycopy(sizeBytes, 2, twoSize, 0, 2);

		byte[] result = ByteCreater.concatArrays(new byte[] {FIRST_BYTE, STATE_INFO}, twoSize);

		result = ByteCreater.concatArrays(result, bytes);
		
		return result;
	}
	
	public static final byte[] createByteArray(TrackEventProto.TrackEvent.Builder builder) {
		if (builder == null) {
			return null;
		}
		
		byte[] bytes = builder.build().toByteArray();
		
		byte[] sizeBytes = ByteCreater.intToByteArray(bytes.length);
		
		byte[] twoSize = new byte[2];
		
		System.arraycopy(sizeBytes, 2, twoSize, 0, 2);

		byte[] result = ByteCreater.concatArrays(new byte[] {FIRST_BYTE, TRACK_SEND}, twoSize);

		result = ByteCreater.concatArrays(result, bytes);
		
		return result;
	}
	
	public static final FrameConfProto.FrameConf parsePathCunkConf(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		
		// A protobuf error or any other exception is logged; both give null.
		try {
			// ByteBuffer reads big-endian by default, so bytes 2 and 3 form the high and low byte
			// of the payload length, and adding the 4 header bytes gives the index just past the
			// payload. Example: bytes 2 and 3 of 0x00 and 0x03 give 3 + 4 = 7, so the payload is
			// bytes 4 to 6. An array shorter than two bytes makes copyOfRange throw into the outer
			// catch.
			int lengthField = ((int) ByteBuffer.wrap(Arrays.copyOfRange(bytes, 2, 4)).getShort()) + 4;
			
			// Bytes after the declared length are ignored. A length field of 0x8000 or more reads
			// as a negative short, so the end index falls below MIN_SIZE and copyOfRange throws
			// into the outer catch.
			byte[] messageBytes = Arrays.copyOfRange(bytes, MIN_SIZE, lengthField);
			
			try {
				return FrameConfProto.FrameConf.parseFrom(messageBytes);
			} catch (InvalidProtocolBufferException e) {
				Log.d(LOG_TAG, e.getMessage());
			}
		} catch (Exception e) {
			Log.w(LOG_TAG, "Malformed frame", e);
			
		}
		
		return null;
	}
	
	private static boolean checkBytes(byte[] bytes, byte sendLocation) {
		if (bytes.length < 4) {
			return false;
		}
		
		if (bytes[0] != FIRST_BYTE) {
			return false;
		}
		
		if (bytes[1] != sendLocation) {
			return false;
		}
		
		int lengthLimit = bytes[2]*256 + bytes[3];
		
		return lengthLimit == (bytes.length-4);
	}

}
