package com.rs.jdbc.dv.cmbu;

import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Buffer made of a base segment followed by 1 or more segments of a serial byte array.
 * 
 * A segment starts with a 16-byte header that holds a 2 byte eye-catcher and the length of the segment.
 */
class CmbuChainedBuffer extends CmbuBuffer {
	protected final List<CmbuBuffer> segments;
	protected final CmbuBaseSegment baseBuffer;

	/**
	 * Inbound instantiation.
	 * @param bytes source data
	 * @param charset character conversion to use
	 * @throws SQLException 
	 */
	protected CmbuChainedBuffer(byte[] bytes, CmbuCharacterConversion charset) throws SQLException {
		this(ByteBuffer.wrap(bytes), charset);
	}

	/**
	 * Inbound instantiation.
	 * @param byteBuffer source data
	 * @param charset character conversion to use
	 * @throws SQLException 
	 */
	protected CmbuChainedBuffer(ByteBuffer byteBuffer, CmbuCharacterConversion charset) throws SQLException {
		super(byteBuffer, charset);
		// The base segment is built over the same ByteBuffer handed to the superclass, so both
		// read the same data.
		baseBuffer = new CmbuBaseSegment(byteBuffer, charset);
		// The base segment must be flagged as chained; this is only checked when assertions are
		// enabled.
		assert baseBuffer.isChained();
		// The list must exist before parseSegments runs, since overrides of it may add segments
		// while the constructor is still running.
		segments = new ArrayList<>();
		parseSegments();
	}

	protected CmbuChainedBuffer(ByteBuffer byteBuffer, CmbuCharacterConversion charset, boolean validate) throws SQLException {
		super(byteBuffer, charset);
		baseBuffer = new CmbuBaseSegment(byteBuffer, charset, validate);
		assert baseBuffer.isChained();
		segments = new ArrayList<>();
		parseSegments();
	}

	/**
	 * Immutable, lightweight class intended for the parsing of segment locations.
	 */
	protected static class SegmentInfo {
		final byte[] eyeCatcher;
		final int start;
		final int length;
		
		public SegmentInfo(byte[] eyeCatcher, int start, int length) {
			this.eyeCatcher = eyeCatcher;
			this.start = start;
			this.length = length;
		}
	}
	/**
	 * Parses the segments in the data array; called from the constructors. From the end of the
	 * base segment on, each segment header found by parseSegment adds a segment over its bytes,
	 * until fewer than 16 bytes remain.
	 * @throws SQLException
	 */
	protected void parseSegments() throws SQLException {
		// The base segment's length is the int at +4 of its header.
		SegmentInfo info;
		for (int next = baseBuffer.getInt(4); (info = parseSegment(next)) != null; next += info.length) {
			addSegment(new CmbuBaseSegment(ByteBuffer.wrap(getBytes(), offset + info.start, info.length), charset));
		}
	}

	/**
	 * Add a segment to the ordered list
	 * 
	 * @param buffer
	 */
	public void addSegment(CmbuBuffer buffer) {
		segments.add(buffer);
	}

	/**
	 * Get the base buffer from this chained buffer
	 * 
	 * @return - base buffer
	 */
	public CmbuBaseSegment getBaseBuffer() {
		return baseBuffer;
	}

	/**
	 * Read the segment header found at the given offset
	 * @param offset
	 * @return {@link SegmentInfo}, or null if less than 16 bytes remain
	 */
	protected SegmentInfo parseSegment(int offset) {
		if (getByteBuffer().remaining() < 16) {
			return null;
		}

		// Set offset of buffer data begin
		position(offset);
		// Fewer than 16 bytes from the offset on means there is no full header, so null is
		// returned.
		if (getByteBuffer().remaining() < 16) {
			return null;
		}
		byte[] ec = new byte[2];
		get(ec);
		// The eye-catcher is the header's first 2 bytes; the segment length is the int at
		// offset+4.
		return new SegmentInfo(ec, offset, this.getInt(offset+4));
	}

	@Override
	public String describe() throws SQLException {
		StringBuilder builder = new StringBuilder();
		baseBuffer.describe(builder);
		
		for (CmbuBuffer buffer: segments) {
			buffer.describe(builder);
		}
		
		return builder.toString();
	}
}
