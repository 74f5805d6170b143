package com.rs.jdbc.dv;

import java.sql.SQLException;

/**
 * Result set of the driver; here only its conversion error.
 */
public abstract class DvAbstractResultSet {
	/**
	 * @param from the column's type name
	 * @param to the Java type asked for
	 * @return the exception for a value that cannot be converted
	 */
	public static SQLException valueConversionException(String from, String to) {
		return new SQLException(String.format("Cannot convert a value of type %s to %s", from, to), "22018");
	}
}
