package com.rs.jdbc.dv.cmbu;

import com.rs.dv.util.CharsetProxy;

import java.nio.ByteBuffer;

/**
 * High-level request holding SQL text: an 884-byte header, whose int at +16 holds the text's
 * length in bytes, then the text in the connection charset.
 */
abstract class CmbuHlSqlBuffer extends CmbuBuffer {

	CmbuHlSqlBuffer(int size, CmbuCharacterConversion charset) {
		super(ByteBuffer.allocate(size), charset);
	}

	/**
	 * @return the header size plus the bytes of the SQL text in the charset
	 */
	static int sizeOf(String sql, CharsetProxy charset) {
		return 884 + sql.getBytes(charset.getCharset()).length;
	}

	void setSqlStatement(String sql) {
		byte[] bytes = getBytes(sql);
		putInt(16, bytes.length);
		put(884, bytes);
	}
}
