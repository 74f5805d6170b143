package com.rs.jdbc.dv.cmbu;

import com.rs.jdbc.dv.drda.DrdaConstants;

import java.nio.ByteBuffer;
import java.sql.SQLException;

/**
 * An SQLDA: a 16-byte header (8-byte eye-catcher "SQLDA", short SQLN at +8, short SQLD at +10),
 * then SQLN SQLVARs.
 */
final class SqldaBuffer extends CmbuBuffer {
	private static final int HEADER_SIZE = 16;

	/**
	 * @return the size of an SQLDA of n SQLVARs; 0 for none, as no SQLDA is sent then
	 */
	static int sizeOf(int n) {
		return n == 0 ? 0 : HEADER_SIZE + n * SqlvarBuffer.SIZE;
	}

	/**
	 * A new SQLDA in an array of its own.
	 */
	SqldaBuffer(short sqln, short sqld, CmbuCharacterConversion charset) {
		super(ByteBuffer.allocate(sizeOf(sqln)), charset);
		put(0, getBytes("SQLDA   "));
		putShort(8, sqln);
		putShort(10, sqld);
	}

	/**
	 * A view of the SQLDA that starts at offset in the ByteBuffer.
	 */
	SqldaBuffer(ByteBuffer byteBuffer, int offset, CmbuCharacterConversion charset) {
		super(byteBuffer, offset, sizeOf(byteBuffer.getShort(offset + 8)), charset);
	}

	short getSqln() {
		return getShort(8);
	}

	SqlvarBuffer getSqlVar(int index) {
		return new SqlvarBuffer(getByteBuffer(), offset + HEADER_SIZE + index * SqlvarBuffer.SIZE, charset);
	}

	int getSize() {
		return length;
	}

	int getNativeColumnType(int index) {
		return getSqlVar(index).getType();
	}

	int getColumnPrecision(int index) {
		return getSqlVar(index).getPrecision();
	}

	int getColumnScale(int index) {
		return getSqlVar(index).getScale();
	}

	@Override
	protected void describeFields(StringBuilder sb) throws SQLException {
		sb.append(String.format("\tSQLN=%d SQLD=%d%n", getSqln(), getShort(10)));
		for (int i = 0; i < getSqln(); i++) {
			SqlvarBuffer var = getSqlVar(i);
			sb.append(String.format("\tSQLVAR %d: %s(%d) length=%,d", i, DrdaConstants.getTypeName(var.getType()), var.getType(), var.getLength()));
			var.describeFields(sb);
		}
	}
}
