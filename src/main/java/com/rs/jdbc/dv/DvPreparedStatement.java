package com.rs.jdbc.dv;

import com.rs.jdbc.dv.drda.Db2TypeInfo;

import java.sql.SQLException;

/**
 * Prepared statement of the driver; here only the typed parameter value.
 */
public class DvPreparedStatement {

	/**
	 * One parameter: its DB2 type (odd when nullable), JDBC type, value and declared size. Sizes
	 * come from the declaration, not from the value, so that batch entries share one SQLDA.
	 */
	public static class TypedValue {
		/** DB2 type; odd when nullable. */
		public final int db2Type;
		/** java.sql.Types type. */
		public final int type;
		/** The value; null for SQL NULL. */
		public final Object value;
		private final int length;
		private final int scale;

		/**
		 * @param db2Type DB2 type, odd when nullable
		 * @param type java.sql.Types type
		 * @param value the value, or null
		 * @param length declared length (characters for graphic types, precision for DECIMAL,
		 *        8 or 16 for DECFLOAT, 4 or 8 for FLOAT); ignored for types of a fixed size
		 * @param scale declared scale of a DECIMAL
		 */
		public TypedValue(int db2Type, int type, Object value, int length, int scale) {
			this.db2Type = db2Type;
			this.type = type;
			this.value = value;
			this.length = length;
			this.scale = scale;
		}

		/**
		 * @param index the parameter's index
		 * @throws SQLException when a string or byte value is longer than the declared length
		 */
		public void check(int index) throws SQLException {
			int size = value instanceof String s ? s.length() : value instanceof byte[] b ? b.length : 0;
			if (size > getDataSize()) {
				throw new SQLException(String.format("Parameter %d: value of length %d exceeds the declared length %d", index, size, getDataSize()), "22001");
			}
		}

		/**
		 * @return the SQLVAR length: the type's fixed size, the packed size of a DECIMAL, else the
		 *         declared length
		 */
		public int getDataSize() {
			Db2TypeInfo info = Db2TypeInfo.fromDb2Type(db2Type);
			return isDecimal() ? length / 2 + 1 : info != null && info.size > 0 ? info.size : length;
		}

		/**
		 * @return bytes the value takes in the values area: null indicator, length field and data
		 * @throws SQLException for an unknown DB2 type
		 */
		public int getByteSize() throws SQLException {
			return Db2TypeInfo.columnSize(db2Type, getDataSize());
		}

		/**
		 * @return true for DECIMAL
		 */
		public boolean isDecimal() {
			return (db2Type | 1) == 485;
		}

		/**
		 * @return declared precision
		 */
		public int getPrecision() {
			return length;
		}

		/**
		 * @return declared scale
		 */
		public int getScale() {
			return scale;
		}

		@Override
		public String toString() {
			return String.format("TypedValue[db2Type=%d, type=%d, length=%d, scale=%d, value=%s]", db2Type, type, length, scale, value);
		}
	}
}
