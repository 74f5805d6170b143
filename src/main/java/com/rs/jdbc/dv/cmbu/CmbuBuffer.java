package com.rs.jdbc.dv.cmbu;

import com.rs.dv.util.CharsetProxy;
import com.rs.dv.util.HexDump;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Base of every buffer: a view of length bytes of a big-endian ByteBuffer from offset on. Indices
 * passed to the accessors count from offset, except where a method says otherwise.
 */
class CmbuBuffer {
	protected static final CmbuLogger logger = new CmbuLogger(CmbuBuffer.class);

	private final ByteBuffer byteBuffer;
	/** Index in the ByteBuffer (and its backing array) where this buffer starts. */
	protected final int offset;
	/** Size of this buffer in bytes. */
	protected final int length;
	protected final CmbuCharacterConversion charset;

	/**
	 * A view from the ByteBuffer's position to its limit.
	 */
	CmbuBuffer(ByteBuffer byteBuffer, CmbuCharacterConversion charset) {
		this(byteBuffer, byteBuffer.position(), byteBuffer.remaining(), charset);
	}

	CmbuBuffer(ByteBuffer byteBuffer, int offset, int length, CmbuCharacterConversion charset) {
		this.byteBuffer = byteBuffer;
		this.offset = offset;
		this.length = length;
		this.charset = charset;
	}

	void position(int index) {
		byteBuffer.position(offset + index);
	}

	void get(byte[] dst) {
		byteBuffer.get(dst);
	}

	void put(byte[] src) {
		byteBuffer.put(src);
	}

	void put(byte[] src, int srcOffset, int srcLength) {
		byteBuffer.put(src, srcOffset, srcLength);
	}

	short getShort(int index) {
		return byteBuffer.getShort(offset + index);
	}

	int getInt(int index) {
		return byteBuffer.getInt(offset + index);
	}

	long getLong(int index) {
		return byteBuffer.getLong(offset + index);
	}

	void putShort(int index, short value) {
		byteBuffer.putShort(offset + index, value);
	}

	void putInt(int index, int value) {
		byteBuffer.putInt(offset + index, value);
	}

	void putLong(int index, long value) {
		byteBuffer.putLong(offset + index, value);
	}

	void put(int index, byte value) {
		byteBuffer.put(offset + index, value);
	}

	void put(int index, byte[] src) {
		byteBuffer.put(offset + index, src);
	}

	/**
	 * Writes src, cut to at most length bytes, at an index of the ByteBuffer itself (not counted
	 * from offset).
	 */
	void put(int index, byte[] src, int length) {
		byteBuffer.put(index, src, 0, Math.min(src.length, length));
	}

	/**
	 * @return the whole backing array; this buffer starts at offset in it
	 */
	byte[] getBytes() {
		return byteBuffer.array();
	}

	byte[] getBytes(String s) {
		return getBytes(s, charset.getCharsetProxy());
	}

	byte[] getBytes(String s, CharsetProxy cs) {
		return s.getBytes(cs.getCharset());
	}

	String getString(int index, int length, CharsetProxy cs) {
		return new String(getBytes(), offset + index, length, cs.getCharset());
	}

	ByteOrder getByteOrder() {
		return byteBuffer.order();
	}

	ByteBuffer getByteBuffer() {
		return byteBuffer;
	}

	/**
	 * A stream of length bytes from the current position; characters are decoded by the reader
	 * over it, so character (true) and binary (false) data are read alike.
	 */
	InputStream getBinaryInputStream(int length, boolean characterData) {
		return new ByteArrayInputStream(getBytes(), byteBuffer.position(), length);
	}

	/**
	 * @return a short name of this buffer for log lines
	 */
	String getSimpleString() {
		return String.format("%s[offset=%,d, length=%,d]", getClass().getSimpleName(), offset, length);
	}

	/**
	 * @return a readable description of this buffer and its fields
	 * @throws SQLException when a field cannot be read
	 */
	public String describe() throws SQLException {
		StringBuilder sb = new StringBuilder();
		describe(sb);
		return sb.toString();
	}

	/**
	 * Appends a title line, then the fields.
	 * @param sb where the description goes
	 * @throws SQLException when a field cannot be read
	 */
	public void describe(StringBuilder sb) throws SQLException {
		sb.append(getSimpleString()).append('\n');
		describeFields(sb);
	}

	protected void describeFields(StringBuilder sb) throws SQLException {
		describeByteArray(sb, Arrays.copyOfRange(getBytes(), offset, offset + length), false);
	}

	/**
	 * Appends a line of the bytes in hex and, when withText, as text in the connection charset.
	 */
	protected void describeByteArray(StringBuilder sb, byte[] bytes, boolean withText) {
		sb.append('\t').append(HexDump.bytesToHex(bytes, true));
		if (withText) {
			sb.append("  ").append(new String(bytes, charset.getCharsetProxy().getCharset()));
		}
		sb.append('\n');
	}
}
