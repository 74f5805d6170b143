/*
 * Tests DrdaUtils conversions between IEEE and IBM hexadecimal floats and between BigDecimal and
 * packed decimal. It also tests how DecFloatHelper tells special DECFLOAT values from their first
 * byte.
 */
package com.rs.jdbc.dv.drda;

import static org.junit.jupiter.api.Assertions.*;

import com.rs.jdbc.dv.drda.decimal.DecFloatHelper;
import com.rs.jdbc.dv.drda.decimal.FloatingPointSpecialValue;

import java.math.BigDecimal;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

class DrdaUtilsTest {
	static byte[] hex(String hex) {
		return HexFormat.of().parseHex(hex);
	}

	@Test
	void ibmHexadecimalFloatBothWays() {
		// C2 is sign 1 with exponent 0x42, that is 16^2, and the fraction 0x76A/0x1000 times 256
		// gives 118.625. For 1.0 the exponent byte is 0x41 and the fraction 1/16; for 0.03125 it
		// is 0x3F with fraction 0.5.
		assertArrayEquals(hex("C276A000"), DrdaUtils.ieeeToibm32b(-118.625f));
		assertArrayEquals(hex("4110000000000000"), DrdaUtils.ieeeToibm64b(1.0));
		assertArrayEquals(hex("3F80000000000000"), DrdaUtils.ieeeToibm64b(0.03125));
		assertArrayEquals(new byte[4], DrdaUtils.ieeeToibm32b(0f));
		assertEquals(-118.625, Double.longBitsToDouble(DrdaUtils.ibmTof64i(0xC276A00000000000L)));
		assertEquals(0.03125, Double.longBitsToDouble(DrdaUtils.ibmTof64i(0x3F80000000000000L)));
	}

	@Test
	void packedDecimalSignAndScale() {
		byte[] bytes = new byte[6];
		// -1234.5 at scale 2 is the seven digits 0123450 plus the negative sign nibble D, packed
		// into four bytes from offset 1, so bytes 0 and 5 stay zero.
		DrdaUtils.bigDecimalToPackedDecimalBytes(bytes, 1, new BigDecimal("-1234.5"), 7, 2);
		assertArrayEquals(hex("000123450D00"), bytes);
		// 12 at scale 1 gives the digits 0120; four digits plus the sign nibble round up to three
		// bytes, with a leading zero nibble and C for positive.
		DrdaUtils.bigDecimalToPackedDecimalBytes(bytes, 0, new BigDecimal("12"), 4, 1);
		assertArrayEquals(hex("00120C"), java.util.Arrays.copyOf(bytes, 3));
		// On reading, sign nibble B counts as negative and F as positive.
		assertEquals(new BigDecimal("-12.3"), DrdaUtils.readBigDecimal(hex("00123B"), 0, 5, 1));
		assertEquals(new BigDecimal("1.23"), DrdaUtils.readBigDecimal(hex("00123F"), 0, 5, 2));
	}

	@Test
	void decFloatSpecialValuesAreToldByTheFirstByte() {
		byte[] nan = DecFloatHelper.writeDecFloat34SpecialValue(FloatingPointSpecialValue.POSITIVE_NAN);
		assertEquals(16, nan.length);
		assertEquals(0x7C, nan[0]);
		assertEquals(FloatingPointSpecialValue.POSITIVE_NAN, DecFloatHelper.readDecFloatSpecialValue(nan));
		byte[] negativeInfinity = hex("F800000000000000");
		assertTrue(DecFloatHelper.isSpecialValue(negativeInfinity));
		assertEquals(FloatingPointSpecialValue.NEGATIVE_INFINITY, DecFloatHelper.readDecFloatSpecialValue(negativeInfinity));
		assertFalse(DecFloatHelper.isSpecialValue(DecFloatHelper.writeDecFloat16BigDecimal(new BigDecimal("-7.5"))));
	}
}
