package com.rs.jdbc.dv.cmbu;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * High-level request of an SQLDA and data: an 884-byte header (16 bytes, then the body), the
 * SQLDA, then the data bytes.
 */
abstract class CmbuHlSqldaBuffer extends CmbuBuffer {
	private final SqldaBuffer sqlda;

	CmbuHlSqldaBuffer(int size, short count, CmbuCharacterConversion charset) {
		super(ByteBuffer.allocate(size), charset);
		put(884, new SqldaBuffer(count, count, charset).getBytes());
		sqlda = new SqldaBuffer(getByteBuffer(), offset + 884, charset);
	}

	SqldaBuffer getSqldaBuffer() {
		return sqlda;
	}

	/**
	 * @return the header's body, after its first 16 bytes
	 */
	CmbuBuffer getBody() {
		return new CmbuBuffer(getByteBuffer(), offset + 16, 884 - 16, charset);
	}

	/**
	 * @return a copy of the bytes after the SQLDA
	 */
	byte[] getDataBytes() {
		return Arrays.copyOfRange(getBytes(), offset + 884 + sqlda.getSize(), offset + length);
	}

	/**
	 * @param resultRowsBytes row bytes received
	 * @return a row over which the data fields can be read
	 * @throws IOException when the bytes cannot be read
	 * @throws SQLException when the row does not fit the SQLDA
	 */
	public abstract CmbuRowData getRowData(byte[] resultRowsBytes) throws IOException, SQLException;

	@Override
	protected void describeFields(StringBuilder sb) throws SQLException {
		sqlda.describe(sb);
	}
}
