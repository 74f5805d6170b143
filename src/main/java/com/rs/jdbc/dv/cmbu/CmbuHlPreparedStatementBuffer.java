package com.rs.jdbc.dv.cmbu;

import java.sql.SQLException;

/**
 * High-level request of a prepared statement: header, SQL text, then the SQLDA, if any, in the
 * same array.
 */
abstract class CmbuHlPreparedStatementBuffer extends CmbuHlSqlBuffer {
	private SqldaBuffer sqlda;

	CmbuHlPreparedStatementBuffer(int size, CmbuCharacterConversion charset) {
		super(size, charset);
	}

	/**
	 * Copies the SQLDA after the SQL text; from then on getSqlda() is a view of those bytes.
	 */
	void addSqlda(SqldaBuffer sqldaBuffer) {
		int sqldaOffset = 884 + getInt(16);
		put(sqldaOffset, sqldaBuffer.getBytes());
		sqlda = new SqldaBuffer(getByteBuffer(), offset + sqldaOffset, charset);
	}

	SqldaBuffer getSqlda() {
		return sqlda;
	}

	@Override
	protected void describeFields(StringBuilder sb) throws SQLException {
		sb.append("\tSQL: ").append(getString(884, getInt(16), charset.getCharsetProxy())).append('\n');
		if (sqlda != null) {
			sqlda.describe(sb);
		}
	}
}
