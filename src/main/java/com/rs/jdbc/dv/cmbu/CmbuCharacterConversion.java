package com.rs.jdbc.dv.cmbu;

import com.rs.dv.util.CharsetProxy;

/**
 * The connection's charset, used for SQL text and for columns without a charset of their own.
 */
public class CmbuCharacterConversion {
	private final CharsetProxy charsetProxy;

	/**
	 * @param charsetProxy the connection charset
	 */
	public CmbuCharacterConversion(CharsetProxy charsetProxy) {
		this.charsetProxy = charsetProxy;
	}

	/**
	 * @return the connection charset
	 */
	public CharsetProxy getCharsetProxy() {
		return charsetProxy;
	}
}
