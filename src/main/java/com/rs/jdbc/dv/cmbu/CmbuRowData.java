package com.rs.jdbc.dv.cmbu;

import com.rs.dv.util.CharsetProxy;

import java.nio.ByteBuffer;

/**
 * A row whose columns are read by their DB2 type.
 */
public abstract class CmbuRowData extends CmbuRowBuffer {

	CmbuRowData(ByteBuffer bytes, int offset, int length, SqldaBuffer sqlda, CmbuCharacterConversion charset, boolean serverHas1208BugFix) {
		super(bytes, offset, length, sqlda, charset, serverHas1208BugFix);
	}

	/**
	 * Where a column lies in the row: offset, length in bytes (null indicator and length field
	 * included), DB2 type, and its own charset or null for the connection charset.
	 */
	static final class ColumnAccessInfo {
		int offset;
		final int length;
		final int type;
		final CharsetInfo charsetInfo;

		ColumnAccessInfo(int offset, int length, int type, CharsetInfo charsetInfo) {
			this.offset = offset;
			this.length = length;
			this.type = type;
			this.charsetInfo = charsetInfo;
		}

		@Override
		public String toString() {
			return String.format("ColumnAccessInfo[offset=%,d, length=%,d, type=%d]", offset, length, type);
		}
	}

	/**
	 * A column's own charset and its CCSID.
	 */
	static final class CharsetInfo {
		private final CharsetProxy charset;
		private final int ccsid;

		CharsetInfo(CharsetProxy charset, int ccsid) {
			this.charset = charset;
			this.ccsid = ccsid;
		}

		CharsetProxy getCharset() {
			return charset;
		}

		int getCcsid() {
			return ccsid;
		}
	}
}
