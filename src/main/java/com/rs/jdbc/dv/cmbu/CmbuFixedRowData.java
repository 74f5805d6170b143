package com.rs.jdbc.dv.cmbu;

import com.rs.dv.util.CharsetProxy;
import com.rs.dv.util.Charsets;
import com.rs.jdbc.dv.drda.Db2TypeInfo;
import com.rs.jdbc.dv.drda.DrdaConstants;

import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * A row whose columns follow each other at fixed places, each as long as its SQLVAR declares.
 */
abstract class CmbuFixedRowData extends CmbuRowData {
	protected final ColumnAccessInfo[] columnAccessInfos;

	CmbuFixedRowData(ByteBuffer buffer, int offset, SqldaBuffer sqlda, CmbuCharacterConversion charset, boolean serverHas1208BugFix) throws SQLException {
		super(buffer, offset, buffer.limit() - offset, sqlda, charset, serverHas1208BugFix);
		// Graphic columns are read and written in the double-byte charset of the connection.
		CharsetProxy doubleByte = Charsets.getDoubleByteCharset(charset.getCharsetProxy());
		String name = doubleByte.getCharset().name();
		CharsetInfo graphic = new CharsetInfo(doubleByte, name.startsWith("x-IBM") ? Integer.parseInt(name.substring(5)) : 1200);
		columnAccessInfos = new ColumnAccessInfo[sqlda.getSqln()];
		int columnOffset = startOfRowData();
		for (int i = 0; i < columnAccessInfos.length; i++) {
			SqlvarBuffer var = sqlda.getSqlVar(i);
			int columnLength = Db2TypeInfo.columnSize(var.getType(), var.getLength());
			columnAccessInfos[i] = new ColumnAccessInfo(columnOffset, columnLength, var.getType(), DrdaConstants.isGraphic(var.getType()) ? graphic : null);
			columnOffset += columnLength;
		}
	}

	/**
	 * @return where the first column starts; a result row starts after its SQLCODE int
	 */
	protected abstract int startOfRowData();

	@Override
	ColumnAccessInfo getColumnAccessInfo(int columnIndex) throws SQLException {
		if (columnIndex < 0 || columnIndex >= columnAccessInfos.length) {
			throw logger.throwingSQLException("Column index %,d is out of range: the row has %,d columns", columnIndex, columnAccessInfos.length);
		}
		return columnAccessInfos[columnIndex];
	}

	/**
	 * @return the row's bytes as stored, a fixed row is never compressed; the same for any
	 *         column
	 */
	@Override
	public byte[] getUncompressedRowBytes(int columnIndex) throws SQLException {
		int end = startOfRowData();
		for (ColumnAccessInfo column : columnAccessInfos) {
			end = Math.max(end, column.offset + column.length);
		}
		return Arrays.copyOfRange(getBytes(), offset + startOfRowData(), offset + end);
	}
}
