/*
 * Tests that CmbuChainedBuffer splits bytes into a base buffer and the segments that follow it. It
 * also tests that its validating constructor rejects a length field larger than the bytes actually
 * hold.
 */
package com.rs.jdbc.dv.cmbu;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

class CmbuChainedBufferTest {

	/**
	 * Writes a segment of exactly length bytes: two IBM037 eye-catcher bytes, a flags short, the
	 * length int and then length minus 8 zero bytes, so length must be at least 8. It returns the
	 * same buffer so that calls can nest.
	 */
	static ByteBuffer segment(ByteBuffer bytes, String eyeCatcher, int flags, int length) {
		bytes.put(eyeCatcher.getBytes(CmbuRequestTest.IBM037)).putShort((short)flags).putInt(length).put(new byte[length - 8]);
		return bytes;
	}

	@Test
	void parsesEverySegmentAfterTheBase() throws SQLException {
		ByteBuffer bytes = ByteBuffer.allocate(24 + 20 + 16);
		segment(segment(segment(bytes, "BS", 1, 24), "S1", 0, 20), "S2", 0, 16).flip();
		CmbuChainedBuffer chained = new CmbuChainedBuffer(bytes.array(), CmbuRequestTest.CHARSET);

		assertTrue(chained.getBaseBuffer().isChained());
		assertEquals(2, chained.segments.size());
		String description = chained.describe();
		assertTrue(description.contains("eye-catcher=BS length=24"), description);
		assertTrue(description.contains("eye-catcher=S1 length=20"), description);
		assertTrue(description.contains("eye-catcher=S2 length=16"), description);
	}

	@Test
	void validateRefusesALengthTheBytesDoNotHold() {
		ByteBuffer bytes = segment(ByteBuffer.allocate(16), "BS", 1, 16);
		// Offset 4 is the base segment's length field, after the eye-catcher and flags; 40 exceeds
		// the 16 bytes written.
		bytes.putInt(4, 40).flip();
		assertThrows(SQLException.class, () -> new CmbuChainedBuffer(bytes, CmbuRequestTest.CHARSET, true));
	}
}
