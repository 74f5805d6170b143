package com.rs.jdbc.dv.cmbu;

import java.io.InputStream;

/**
 * A LOB parameter value given as a stream of a known size.
 */
public class CmbuStreamDescriptor {
	final InputStream stream;
	final long totalSize;

	/**
	 * @param stream the value's bytes
	 * @param totalSize how many bytes of the stream make the value
	 */
	public CmbuStreamDescriptor(InputStream stream, long totalSize) {
		this.stream = stream;
		this.totalSize = totalSize;
	}
}
