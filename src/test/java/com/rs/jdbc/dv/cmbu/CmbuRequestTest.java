/*
 * Tests the byte layout of CmbuHlCallableStatementBuffer and CmbuHlParamsBatchBuffer requests by
 * reading fixed offsets back out of getBytes. In both, the SQLDA starts at offset 884 plus the SQL
 * text length, which is zero for a batch, and the parameter values follow the SQLDA. Each test
 * calls create and then setValue for every parameter before it reads anything.
 */
package com.rs.jdbc.dv.cmbu;

import static org.junit.jupiter.api.Assertions.*;

import com.rs.dv.util.CharsetProxy;
import com.rs.jdbc.dv.DvPreparedStatement.TypedValue;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

import org.junit.jupiter.api.Test;

class CmbuRequestTest {
	/**
	 * Shared with the other test classes in this package, which build their segments and rows in
	 * the same charset.
	 */
	static final Charset IBM037 = Charset.forName("IBM037");
	static final CmbuCharacterConversion CHARSET = new CmbuCharacterConversion(new CharsetProxy(IBM037));

	@Test
	void callableStatementRequestHoldsSqlSqldaAndValues() throws SQLException {
		String sql = "CALL P(?, ?)";
		List<TypedValue> parameters = List.of(new TypedValue(496, Types.INTEGER, 7, 0, 0), new TypedValue(449, Types.VARCHAR, "abc", 5, 0));
		CmbuHlCallableStatementBuffer call = CmbuHlCallableStatementBuffer.create(sql, parameters, CHARSET);
		call.setValue(0, parameters.get(0));
		call.setValue(1, parameters.get(1));
		call.setParameterType(1, (byte)4);

		ByteBuffer bytes = ByteBuffer.wrap(call.getBytes());
		// For "CALL P(?, ?)", which is 12 characters, the SQLDA starts at 896.
		int sqlda = 884 + sql.length();
		int values = sqlda + SqldaBuffer.sizeOf(2);
		// The INTEGER takes four bytes, then the VARCHAR has a two-byte null indicator and a
		// two-byte length, then its five declared bytes, though "abc" fills only three.
		assertEquals(values + 4 + 2 + 2 + 5, bytes.limit());
		assertEquals(sql, new String(call.getBytes(), 884, sql.length(), IBM037));
		// Offset 8 of the SQLDA holds the variable count. The first entry starts at 16 and the
		// second 32 bytes later; from the second entry the test reads its type, its data address
		// at +8 and, at +28, the byte set by setParameterType.
		assertEquals(2, bytes.getShort(sqlda + 8));
		assertEquals(449, bytes.getShort(sqlda + 16 + 32));
		assertEquals(4, bytes.get(sqlda + 16 + 32 + 28));
		// the VARCHAR's data address counts from the SQLDA: after the int and the null indicator
		assertEquals(values + 6 - sqlda, bytes.getInt(sqlda + 16 + 32 + 8));
		assertEquals(7, bytes.getInt(values));
		assertEquals(3, bytes.getShort(values + 6));
		assertEquals("abc", new String(call.getBytes(), values + 8, 3, IBM037));
		assertTrue(call.describe().contains(sql));

		// An Integer given for a VARCHAR parameter is refused, and the message names the index.
		SQLException wrongType = assertThrows(SQLException.class, () -> call.setValue(1, new TypedValue(449, Types.VARCHAR, 5, 5, 0)));
		assertTrue(wrongType.getMessage().contains("index=1"), wrongType.getMessage());

		CmbuHlCallableStatementBuffer commit = CmbuHlCallableStatementBuffer.create("COMMIT", List.of(), CHARSET);
		// With no parameters, nothing follows the six bytes of SQL text.
		assertEquals(884 + 6, commit.getBytes().length);
		assertTrue(commit.describe().contains("COMMIT"));
	}

	@Test
	void batchRequestHoldsCountSqldaAndEachEntry() throws SQLException {
		List<List<TypedValue>> entries = List.of(
				List.of(new TypedValue(496, Types.INTEGER, 1, 0, 0), new TypedValue(449, Types.VARCHAR, "a", 3, 0)),
				List.of(new TypedValue(496, Types.INTEGER, 2, 0, 0), new TypedValue(449, Types.VARCHAR, null, 3, 0)));
		CmbuHlParamsBatchBuffer batch = CmbuHlParamsBatchBuffer.create(entries, CHARSET);
		assertEquals(2, batch.batchSize());
		for (int entry = 0; entry < 2; entry++) {
			for (int i = 0; i < 2; i++) {
				batch.setValue(entry, i, entries.get(entry).get(i));
			}
		}

		ByteBuffer bytes = ByteBuffer.wrap(batch.getBytes());
		int first = 884 + SqldaBuffer.sizeOf(2);
		// Each entry takes 4 + 2 + 2 + 3 = 11 bytes, because the VARCHAR keeps its declared length
		// of 3 even when it is null.
		int second = first + 4 + 2 + 2 + 3;
		assertEquals(second + 11, bytes.limit());
		// Offset 24 holds the entry count; with no SQL text, the first SQLDA entry's type sits at
		// 884 + 16.
		assertEquals(2, bytes.getInt(16 + 8));
		assertEquals(496, bytes.getShort(884 + 16));
		assertEquals(1, bytes.getInt(first));
		assertEquals(1, bytes.getShort(first + 6));
		assertEquals(2, bytes.getInt(second));
		// The second entry's VARCHAR is null, so the indicator after its INTEGER reads -1.
		assertEquals(-1, bytes.getShort(second + 4));
		String description = batch.describe();
		assertEquals(2, description.split("CmbuParamData").length - 1, description);
	}

	@Test
	void varcharOver32767BytesMovesTheColumnsAfterIt() throws SQLException {
		// 33000 is above a short's maximum of 32767. The test checks that the text starts four
		// bytes into the values and that the INTEGER follows right after its last byte; it also
		// checks the same start when the VARCHAR is the only column.
		String big = "x".repeat(33000);
		int values = 884 + SqldaBuffer.sizeOf(2);
		List<TypedValue> parameters = List.of(new TypedValue(449, Types.VARCHAR, big, 33000, 0), new TypedValue(496, Types.INTEGER, 7, 0, 0));
		CmbuHlParamsBatchBuffer batch = CmbuHlParamsBatchBuffer.create(List.of(parameters), CHARSET);
		batch.setValue(0, 0, parameters.get(0));
		batch.setValue(0, 1, parameters.get(1));
		ByteBuffer bytes = ByteBuffer.wrap(batch.getBytes());
		assertEquals(big, new String(batch.getBytes(), values + 4, 33000, IBM037));
		assertEquals(7, bytes.getInt(values + 4 + 33000));

		CmbuHlParamsBatchBuffer last = CmbuHlParamsBatchBuffer.create(List.of(parameters.subList(0, 1)), CHARSET);
		last.setValue(0, 0, parameters.get(0));
		assertEquals(big, new String(last.getBytes(), 884 + SqldaBuffer.sizeOf(1) + 4, 33000, IBM037));
	}
}
