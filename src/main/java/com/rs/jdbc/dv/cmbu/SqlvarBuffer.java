package com.rs.jdbc.dv.cmbu;

import java.nio.ByteBuffer;

/**
 * One SQLVAR of an SQLDA: +0 short type, +2 short CCSID, +4 int length, +8 int data address,
 * +12 int indicator address, +16 short precision, +18 short scale, +20 int extended length,
 * +24 int extended precision, +28 byte parameter mode; 32 bytes. Addresses count from the
 * SQLDA's start.
 */
final class SqlvarBuffer extends CmbuBuffer {
	static final int SIZE = 32;

	SqlvarBuffer(ByteBuffer byteBuffer, int offset, CmbuCharacterConversion charset) {
		super(byteBuffer, offset, SIZE, charset);
	}

	void setType(int type) {
		putShort(0, (short)type);
	}

	int getType() {
		return getShort(0);
	}

	void setCcsid(int ccsid) {
		putShort(2, (short)ccsid);
	}

	void setLength(int length) {
		putInt(4, length);
	}

	int getLength() {
		return getInt(4);
	}

	void setData(int address) {
		putInt(8, address);
	}

	void setIndicator(int address) {
		putInt(12, address);
	}

	void setPrecision(int precision) {
		putShort(16, (short)precision);
	}

	int getPrecision() {
		return getShort(16);
	}

	void setScale(int scale) {
		putShort(18, (short)scale);
	}

	int getScale() {
		return getShort(18);
	}

	void setExtendedLength(int length) {
		putInt(20, length);
	}

	void setExtendedPrecision(int precision) {
		putInt(24, precision);
	}

	/**
	 * Marks the data FOR BIT DATA: CCSID 65535.
	 */
	void setBitDataFlags() {
		setCcsid(65535);
	}

	void setParameterType(byte parameterType) {
		put(28, parameterType);
	}
}
