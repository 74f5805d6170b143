package com.rs.jdbc.dv;

import java.sql.RowId;

/**
 * A DB2 ROWID value.
 */
public class DvRowId implements RowId {
	private final byte[] bytes;

	/**
	 * @param bytes the row ID as the server gives it
	 */
	public DvRowId(byte[] bytes) {
		this.bytes = bytes;
	}

	@Override
	public byte[] getBytes() {
		return bytes;
	}
}
