package com.rs.dv;

import java.sql.Timestamp;

/**
 * A timestamp as DB2 writes it: yyyy-mm-dd-hh.mm.ss.ffffff.
 */
public class DvTimestamp extends Timestamp {
	private static final long serialVersionUID = 1L;

	private DvTimestamp(long time) {
		super(time);
	}

	/**
	 * @param s text in the form yyyy-mm-dd-hh.mm.ss[.ffffff]
	 * @return the timestamp
	 * @throws NumberFormatException when the text is not such a timestamp
	 */
	public static DvTimestamp valueOf(String s) {
		try {
			Timestamp t = Timestamp.valueOf(s.substring(0, 10) + ' ' + s.substring(11, 19).replace('.', ':') + s.substring(19));
			DvTimestamp result = new DvTimestamp(t.getTime());
			result.setNanos(t.getNanos());
			return result;
		} catch (IllegalArgumentException | IndexOutOfBoundsException e) {
			throw new NumberFormatException("Not a DB2 timestamp: " + s);
		}
	}
}
