package com.rs.jdbc.dv.drda;

/**
 * Facts about DB2 type codes.
 */
public final class DrdaConstants {
	private DrdaConstants() {
	}

	/**
	 * @param db2Type a DB2 type
	 * @return true for GRAPHIC and VARGRAPHIC, whose lengths count double-byte characters
	 */
	public static boolean isGraphic(int db2Type) {
		return db2Type >= 464 && db2Type <= 469;
	}

	/**
	 * @param db2Type a DB2 type
	 * @return its name, e.g. "VARCHAR", or "UNKNOWN(n)"
	 */
	public static String getTypeName(int db2Type) {
		Db2TypeInfo info = Db2TypeInfo.fromDb2Type(db2Type);
		return info == null ? "UNKNOWN(" + db2Type + ")" : info.name().replace('_', ' ');
	}
}
