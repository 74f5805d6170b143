package com.rs.jdbc.dv.cmbu;

import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * A segment of an inbound chained buffer, read over the chained buffer's ByteBuffer; the first is
 * the base segment. Its 16-byte header: +0 2-byte eye-catcher, +2 short flags (0x0001: more
 * segments are chained after it), +4 int length of the segment, header included, +8 reserved.
 */
class CmbuBaseSegment extends CmbuBuffer {

	CmbuBaseSegment(ByteBuffer byteBuffer, CmbuCharacterConversion charset) throws SQLException {
		this(byteBuffer, charset, false);
	}

	/**
	 * @param validate when true, a header without an eye-catcher or with a length that the bytes
	 *        do not hold gives an SQLException
	 */
	CmbuBaseSegment(ByteBuffer byteBuffer, CmbuCharacterConversion charset, boolean validate) throws SQLException {
		super(byteBuffer, charset);
		if (validate && (length < 16 || getShort(0) == 0 || getInt(4) < 16 || getInt(4) > length)) {
			throw logger.throwingSQLException("The segment header does not fit its %,d bytes", length);
		}
	}

	boolean isChained() {
		return (getShort(2) & 0x0001) != 0;
	}

	@Override
	protected void describeFields(StringBuilder sb) {
		sb.append(String.format("\teye-catcher=%s length=%,d chained=%s%n", getString(0, 2, charset.getCharsetProxy()), getInt(4), isChained()));
		describeByteArray(sb, Arrays.copyOfRange(getBytes(), offset, offset + Math.min(getInt(4), length)), false);
	}
}
