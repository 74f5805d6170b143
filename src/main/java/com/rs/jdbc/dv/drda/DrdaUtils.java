package com.rs.jdbc.dv.drda;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Conversions between Java values and their DB2 forms: IBM hexadecimal floating point and packed
 * decimal.
 */
public final class DrdaUtils {
	private DrdaUtils() {
	}

	/**
	 * @param db2Type a DB2 type
	 * @return true for a nullable (odd) type
	 */
	public static boolean isNullable(int db2Type) {
		return (db2Type & 1) == 1;
	}

	/**
	 * @param value an IEEE float
	 * @return the 4 bytes of the IBM short hexadecimal float
	 */
	public static byte[] ieeeToibm32b(float value) {
		return ByteBuffer.allocate(4).putInt((int)ieeeToIbm(value, 24)).array();
	}

	/**
	 * @param value an IEEE double
	 * @return the 8 bytes of the IBM long hexadecimal float
	 */
	public static byte[] ieeeToibm64b(double value) {
		return ByteBuffer.allocate(8).putLong(ieeeToIbm(value, 56)).array();
	}

	/**
	 * Sign bit, 7-bit exponent of 16 biased by 64, then the fraction, which the truncated
	 * value's hexadecimal digits fill from the first one not 0.
	 */
	private static long ieeeToIbm(double value, int fractionBits) {
		if (value == 0) {
			return 0;
		}
		double abs = Math.abs(value);
		int exponent = Math.floorDiv(Math.getExponent(abs), 4) + 1;
		long sign = value < 0 ? 1L << (fractionBits + 7) : 0;
		return sign | (long)(exponent + 64) << fractionBits | (long)Math.scalb(abs, fractionBits - 4 * exponent);
	}

	/**
	 * @param ibm the bits of an IBM long hexadecimal float
	 * @return the bits of the IEEE double of the same value
	 */
	public static long ibmTof64i(long ibm) {
		int exponent = (int)(ibm >>> 56 & 0x7F) - 64;
		double abs = Math.scalb((double)(ibm & 0x00FFFFFFFFFFFFFFL), 4 * exponent - 56);
		return Double.doubleToLongBits(ibm < 0 ? -abs : abs);
	}

	/**
	 * Writes a packed decimal of precision / 2 + 1 bytes: a digit a half byte, then the sign
	 * (0xC positive, 0xD negative).
	 * @param bytes destination
	 * @param offset where the value starts
	 * @param value the value, rounded half up to the scale
	 * @param precision declared precision
	 * @param scale declared scale
	 */
	public static void bigDecimalToPackedDecimalBytes(byte[] bytes, int offset, BigDecimal value, int precision, int scale) {
		String digits = value.setScale(scale, RoundingMode.HALF_UP).unscaledValue().abs().toString();
		int size = precision / 2 + 1;
		Arrays.fill(bytes, offset, offset + size, (byte)0);
		bytes[offset + size - 1] = (byte)(value.signum() < 0 ? 0x0D : 0x0C);
		for (int i = 0; i < digits.length(); i++) {
			int nibble = 2 * size - 2 - i;
			int digit = digits.charAt(digits.length() - 1 - i) - '0';
			bytes[offset + nibble / 2] |= nibble % 2 == 0 ? digit << 4 : digit;
		}
	}

	/**
	 * @param bytes source
	 * @param offset where the packed decimal starts
	 * @param precision declared precision
	 * @param scale declared scale
	 * @return the value; negative for the sign half bytes 0xB and 0xD
	 */
	public static BigDecimal readBigDecimal(byte[] bytes, int offset, int precision, int scale) {
		int size = precision / 2 + 1;
		StringBuilder digits = new StringBuilder();
		for (int nibble = 0; nibble < 2 * size - 1; nibble++) {
			digits.append((char)('0' + (bytes[offset + nibble / 2] >> (nibble % 2 == 0 ? 4 : 0) & 0x0F)));
		}
		BigDecimal value = new BigDecimal(new BigInteger(digits.toString()), scale);
		int sign = bytes[offset + size - 1] & 0x0F;
		return sign == 0x0D || sign == 0x0B ? value.negate() : value;
	}

	/**
	 * @param bytes source
	 * @param offset where the long starts
	 * @param order the byte order
	 * @return the long
	 */
	public static long getLong(byte[] bytes, int offset, ByteOrder order) {
		return ByteBuffer.wrap(bytes).order(order).getLong(offset);
	}
}
