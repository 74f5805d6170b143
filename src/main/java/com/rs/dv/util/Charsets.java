package com.rs.dv.util;

import java.nio.charset.Charset;
import java.util.Set;

/**
 * Facts about the EBCDIC charsets a server may use.
 */
public final class Charsets {
	/** Mixed single/double-byte EBCDIC charsets (shift-out/shift-in). */
	private static final Set<String> MIXED = Set.of("x-IBM930", "x-IBM939", "x-IBM933");

	private Charsets() {
	}

	/**
	 * @param cs a charset
	 * @return true for a mixed single/double-byte EBCDIC charset
	 */
	public static boolean isMixed(CharsetProxy cs) {
		return MIXED.contains(cs.getCharset().name());
	}

	/**
	 * @param cs a connection charset
	 * @return the pure double-byte charset for graphic data: x-IBM300 for Japanese, x-IBM834 for
	 *         Korean, UTF-16BE otherwise
	 */
	public static CharsetProxy getDoubleByteCharset(CharsetProxy cs) {
		String name = cs.getCharset().name();
		String dbcs = name.equals("x-IBM933") ? "x-IBM834" : isMixed(cs) ? "x-IBM300" : "UTF-16BE";
		return new CharsetProxy(Charset.forName(dbcs));
	}
}
