/*
 * Round-trip tests: values are written as the one entry of a parameter batch, and the CmbuRowData
 * from getRowData reads each column back as a Java value. One test covers many SQL types in a
 * single row, and another covers graphic types under a mixed and a single-byte charset. A third
 * covers errors: an overlong value, a corrupted row, a column past the end and an unknown type.
 */
package com.rs.jdbc.dv.cmbu;

import static org.junit.jupiter.api.Assertions.*;

import com.rs.dv.DvTimestamp;
import com.rs.dv.util.CharsetProxy;
import com.rs.jdbc.dv.DvRowId;
import com.rs.jdbc.dv.DvPreparedStatement.TypedValue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class CmbuRowReadTest {
	/**
	 * Passed as the length limit so that reads return whole values; smaller limits are tried only
	 * at the end of everyTypeReadsBackAsWritten.
	 */
	static final int MAX = Integer.MAX_VALUE;

	/** Writes the values as the one entry of a batch and returns the row that reads them. */
	static CmbuRowData write(List<TypedValue> values, CmbuCharacterConversion charset) throws IOException, SQLException {
		CmbuHlParamsBatchBuffer batch = CmbuHlParamsBatchBuffer.create(List.of(values), charset);
		for (int i = 0; i < values.size(); i++) {
			batch.setValue(0, i, values.get(i));
		}
		return batch.getRowData(null);
	}

	/**
	 * Wraps the bytes as a stream whose length is the array length, the form BLOB and CLOB values
	 * take here.
	 */
	static CmbuStreamDescriptor lob(byte[] bytes) {
		return new CmbuStreamDescriptor(new ByteArrayInputStream(bytes), bytes.length);
	}

	@Test
	void everyTypeReadsBackAsWritten() throws Exception {
		byte[] blob = new byte[2500];
		Arrays.fill(blob, (byte)7);
		byte[] clob = "x".repeat(1500).getBytes(CmbuRequestTest.IBM037);
		String ts = "2024-01-02-10.30.00.123456";
		// Each row gives sqltype, JDBC type, value, length, scale and the expected read. A case's
		// index is its column number, which the checks below rely on: 2 is the VARCHAR "hello", 17
		// the VARBINARY and 22 the DECFLOAT(16) infinity. REAL 1.5f reads back as the Double 1.5,
		// and the TIME text uses dots.
		Object[][] cases = {
				{ 496, Types.INTEGER, 42, 0, 0, 42 },
				{ 452, Types.CHAR, "abc", 3, 0, "abc" },
				{ 449, Types.VARCHAR, "hello", 10, 0, "hello" },
				{ 456, Types.LONGVARCHAR, "long".getBytes(CmbuRequestTest.IBM037), 20, 0, "long" },
				{ 2448, Types.TIMESTAMP, ts, 26, 0, DvTimestamp.valueOf(ts) },
				{ 384, Types.DATE, "2024-01-02", 0, 0, Date.valueOf("2024-01-02") },
				{ 388, Types.TIME, "15.30.00", 0, 0, Time.valueOf("15:30:00") },
				{ 392, Types.TIMESTAMP, ts, 0, 0, DvTimestamp.valueOf(ts) },
				{ 393, Types.TIMESTAMP, ts, 0, 0, DvTimestamp.valueOf(ts) },
				{ 404, Types.BLOB, lob(blob), blob.length, 0, blob },
				{ 409, Types.CLOB, lob(clob), clob.length, 0, clob },
				{ 480, Types.REAL, 1.5f, 4, 0, 1.5 },
				{ 481, Types.DOUBLE, -118.625, 8, 0, -118.625 },
				{ 485, Types.DECIMAL, new BigDecimal("-1234.50"), 7, 2, new BigDecimal("-1234.50") },
				{ 492, Types.BIGINT, 1234567890123L, 0, 0, 1234567890123L },
				{ 500, Types.SMALLINT, (short)-7, 0, 0, (short)-7 },
				{ 904, Types.ROWID, new DvRowId(new byte[] { 1, 2 }), 40, 0, new byte[] { 1, 2 } },
				{ 908, Types.VARBINARY, new byte[] { 1, 2, 3 }, 8, 0, new byte[] { 1, 2, 3 } },
				{ 912, Types.BINARY, new byte[] { 9, 8, 7, 6 }, 4, 0, new byte[] { 9, 8, 7, 6 } },
				{ 996, Types.DECIMAL, new BigDecimal("123.456"), 8, 0, new BigDecimal("123.456") },
				{ 997, Types.DECIMAL, new BigDecimal("-1E+100"), 16, 0, new BigDecimal("-1E+100") },
				{ 997, Types.DECIMAL, "NaN", 16, 0, "NaN" },
				{ 996, Types.DECIMAL, "Infinity", 8, 0, "Infinity" },
				{ 449, Types.VARCHAR, null, 10, 0, null },
				{ 2436, Types.BOOLEAN, 1, 0, 0, null } };
		List<TypedValue> values = new ArrayList<>();
		for (Object[] c : cases) {
			values.add(new TypedValue((Integer)c[0], (Integer)c[1], c[2], (Integer)c[3], (Integer)c[4]));
		}
		CmbuRowData row = write(values, CmbuRequestTest.CHARSET);

		// The last case, BOOLEAN, is checked separately below through the stored bytes.
		for (int i = 0; i < cases.length - 1; i++) {
			Object read = row.getObject(i, MAX);
			// A ROWID reads back as a DvRowId, so its bytes are compared instead; all arrays are
			// compared by content.
			if (read instanceof DvRowId rowId) {
				read = rowId.getBytes();
			}
			if (read instanceof byte[] bytes) {
				assertArrayEquals((byte[])cases[i][5], bytes, "column " + i);
			} else {
				assertEquals(cases[i][5], read, "column " + i);
			}
		}
		// negative infinity keeps its sign
		row.put(row.getColumnAccessInfo(22).offset, (byte)0xF8);
		assertEquals("-Infinity", row.getObject(22, MAX));
		// BOOLEAN has no reader: its byte stands in the row as stored
		byte[] stored = row.getUncompressedRowBytes(0);
		// The row ends one byte after the BOOLEAN's offset, so the BOOLEAN is the row's last
		// column and takes exactly one byte.
		assertEquals(row.getColumnAccessInfo(cases.length - 1).offset + 1, stored.length);
		assertEquals((byte)0xF1, stored[stored.length - 1]);
		// the parameter row has no header: its first int is the first column
		assertEquals(42, row.getSqlCode());
		// Column 17 holds {1, 2, 3}, which getStringColumn gives as hex; getBytes and
		// getBinaryInputStreamMax return only the 3 and 2 bytes asked for.
		assertEquals("010203", row.getStringColumn(17, MAX));
		assertEquals("hel", new String(row.getBytes(2, 3), CmbuRequestTest.IBM037));
		assertEquals(2, row.getBinaryInputStreamMax(17, 2).readAllBytes().length);
		char[] chars = new char[10];
		assertEquals("hello", new String(chars, 0, row.getReaderMax(2, MAX).read(chars)));
	}

	@Test
	void graphicReadsBackInMixedAndSingleByteCharsets() throws Exception {
		for (String name : new String[] { "x-IBM939", "IBM037" }) {
			CmbuCharacterConversion charset = new CmbuCharacterConversion(new CharsetProxy(Charset.forName(name)));
			// The same three-character NVARCHAR and two-character NCHAR are written and read back
			// under each charset.
			CmbuRowData row = write(List.of(new TypedValue(465, Types.NVARCHAR, "\u65e5\u672c\u8a9e", 10, 0), new TypedValue(468, Types.NCHAR, "\u65e5\u672c", 2, 0)), charset);
			assertEquals("\u65e5\u672c\u8a9e", row.getObject(0, MAX), name);
			assertEquals("\u65e5\u672c", row.getObject(1, MAX), name);
		}
	}

	@Test
	void errorPaths() throws Exception {
		CmbuHlParamsBatchBuffer batch = CmbuHlParamsBatchBuffer.create(List.of(List.of(new TypedValue(448, Types.VARCHAR, "abc", 3, 0))), CmbuRequestTest.CHARSET);
		byte[] before = batch.getBytes().clone();
		// "abcd" is one byte over the declared length of 3, and the refused write must leave the
		// request bytes unchanged, as the comparison with the clone checks.
		SQLException tooLong = assertThrows(SQLException.class, () -> batch.setValue(0, 0, new TypedValue(448, Types.VARCHAR, "abcd", 3, 0)));
		assertTrue(tooLong.getMessage().contains("Parameter 0"), tooLong.getMessage());
		assertArrayEquals(before, batch.getBytes());

		batch.setValue(0, 0, new TypedValue(448, Types.VARCHAR, "abc", 3, 0));
		CmbuRowData row = batch.getRowData(null);
		// Putting 6 into the row's first two bytes makes column 0 unreadable; column 1 lies past
		// the only column.
		row.putShort(0, (short)6);
		assertThrows(SQLException.class, () -> row.getObject(0, MAX));
		assertThrows(SQLException.class, () -> row.getObject(1, MAX));

		TypedValue xml = new TypedValue(988, Types.SQLXML, 1, 0, 0);
		// The write fails for sqltype 988, and the message names that type.
		SQLException unknown = assertThrows(SQLException.class, () -> write(List.of(xml), CmbuRequestTest.CHARSET));
		assertTrue(unknown.getMessage().contains("988"), unknown.getMessage());
	}
}
