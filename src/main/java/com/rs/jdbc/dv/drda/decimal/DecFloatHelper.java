package com.rs.jdbc.dv.drda.decimal;

import org.firebirdsql.decimal.Decimal128;
import org.firebirdsql.decimal.Decimal64;

import java.math.BigDecimal;

/**
 * DECFLOAT(16) and DECFLOAT(34) as IEEE 754 decimal64 and decimal128 (densely packed decimal).
 * The first byte tells the special values: after the sign bit, 11110 is infinity, 11111 NaN.
 */
public final class DecFloatHelper {
	private DecFloatHelper() {
	}

	/**
	 * @param value a special value
	 * @return its 8 bytes
	 */
	public static byte[] writeDecFloat16SpecialValue(FloatingPointSpecialValue value) {
		return Decimal64.valueOf(value.text).toBytes();
	}

	/**
	 * @param value a special value
	 * @return its 16 bytes
	 */
	public static byte[] writeDecFloat34SpecialValue(FloatingPointSpecialValue value) {
		return Decimal128.valueOf(value.text).toBytes();
	}

	/**
	 * @param value a number
	 * @return its 8 bytes, rounded to 16 digits
	 */
	public static byte[] writeDecFloat16BigDecimal(BigDecimal value) {
		return Decimal64.valueOf(value).toBytes();
	}

	/**
	 * @param value a number
	 * @return its 16 bytes, rounded to 34 digits
	 */
	public static byte[] writeDecFloat34BigDecimal(BigDecimal value) {
		return Decimal128.valueOf(value).toBytes();
	}

	/**
	 * @param bytes a DECFLOAT of either size
	 * @return true for an infinity or a NaN
	 */
	public static boolean isSpecialValue(byte[] bytes) {
		return (bytes[0] & 0x78) == 0x78;
	}

	/**
	 * @param bytes a special DECFLOAT of either size
	 * @return which special value it is
	 */
	public static FloatingPointSpecialValue readDecFloatSpecialValue(byte[] bytes) {
		boolean negative = bytes[0] < 0;
		if ((bytes[0] & 0x7C) == 0x78) {
			return negative ? FloatingPointSpecialValue.NEGATIVE_INFINITY : FloatingPointSpecialValue.POSITIVE_INFINITY;
		}
		return negative ? FloatingPointSpecialValue.NEGATIVE_NAN : FloatingPointSpecialValue.POSITIVE_NAN;
	}

	/**
	 * @param bytes 8 bytes of a finite DECFLOAT(16)
	 * @return its value
	 */
	public static BigDecimal readDecFloat16BigDecimal(byte[] bytes) {
		return Decimal64.parseBytes(bytes).toBigDecimal();
	}

	/**
	 * @param bytes 16 bytes of a finite DECFLOAT(34)
	 * @return its value
	 */
	public static BigDecimal readDecFloat34BigDecimal(byte[] bytes) {
		return Decimal128.parseBytes(bytes).toBigDecimal();
	}
}
