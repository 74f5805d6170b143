package com.rs.dv.util;

import java.util.HexFormat;

/**
 * Hexadecimal text of byte arrays.
 */
public final class HexDump {
	private HexDump() {
	}

	/**
	 * @param bytes the bytes
	 * @param upperCase true for A-F, false for a-f
	 * @return two hex digits a byte, no separators
	 */
	public static String bytesToHex(byte[] bytes, boolean upperCase) {
		return (upperCase ? HexFormat.of().withUpperCase() : HexFormat.of()).formatHex(bytes);
	}
}
