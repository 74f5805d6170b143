package com.rs.jdbc.dv.drda;

import java.sql.SQLException;

/**
 * The DB2 types by their even (not nullable) code: name, size of the length field before varying
 * data, and the fixed data size (0 where the declared length gives it).
 */
public enum Db2TypeInfo {
	DATE(384, 0, 10), TIME(388, 0, 8), TIMESTAMP(392, 0, 26),
	BLOB(404, 0, 0), CLOB(408, 0, 0), DBCLOB(412, 0, 0),
	VARCHAR(448, 2, 0), CHAR(452, 0, 0), LONG_VARCHAR(456, 2, 0),
	VARGRAPHIC(464, 2, 0), GRAPHIC(468, 0, 0),
	FLOAT(480, 0, 0), DECIMAL(484, 0, 0), BIGINT(492, 0, 8), INTEGER(496, 0, 4), SMALLINT(500, 0, 2),
	ROWID(904, 2, 0), VARBINARY(908, 2, 0), BINARY(912, 0, 0),
	BLOB_LOCATOR(960, 0, 4), CLOB_LOCATOR(964, 0, 4), DBCLOB_LOCATOR(968, 0, 4), XML(988, 0, 4),
	DECFLOAT(996, 0, 0), BOOLEAN(2436, 0, 1), VARYING_TIMESTAMP(2448, 2, 0);

	/** The even DB2 type code. */
	public final int db2Type;
	/** Bytes of the length field before the data: 2 for varying types. */
	public final int lengthFieldSize;
	/** Fixed data size in bytes, 0 where the declared length gives it. */
	public final int size;

	Db2TypeInfo(int db2Type, int lengthFieldSize, int size) {
		this.db2Type = db2Type;
		this.lengthFieldSize = lengthFieldSize;
		this.size = size;
	}

	/**
	 * @param db2Type a DB2 type, nullable or not
	 * @return its entry, or null for a type not in the table
	 */
	public static Db2TypeInfo fromDb2Type(int db2Type) {
		for (Db2TypeInfo info : values()) {
			if (info.db2Type == (db2Type & ~1)) {
				return info;
			}
		}
		return null;
	}

	/**
	 * The bytes a column takes in a row: 2 for the null indicator of a nullable type, the length
	 * field, and the data (2 bytes a character for graphic types).
	 * @param db2Type a DB2 type
	 * @param dataSize the SQLVAR length
	 * @return the column's size in bytes
	 * @throws SQLException for a type not in the table
	 */
	public static int columnSize(int db2Type, int dataSize) throws SQLException {
		Db2TypeInfo info = fromDb2Type(db2Type);
		if (info == null) {
			throw new SQLException("Unknown DB2 type: " + db2Type);
		}
		return (DrdaUtils.isNullable(db2Type) ? 2 : 0) + info.lengthFieldSize + (DrdaConstants.isGraphic(db2Type) ? 2 * dataSize : dataSize);
	}
}
