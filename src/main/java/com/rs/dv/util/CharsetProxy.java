package com.rs.dv.util;

import java.nio.charset.Charset;

/**
 * A connection or column charset as the driver passes it around.
 */
public final class CharsetProxy {
	private final Charset charset;

	/**
	 * @param charset the java.nio charset to use
	 */
	public CharsetProxy(Charset charset) {
		this.charset = charset;
	}

	/**
	 * @return the java.nio charset
	 */
	public Charset getCharset() {
		return charset;
	}
}
