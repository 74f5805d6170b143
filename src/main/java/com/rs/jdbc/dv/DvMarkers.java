package com.rs.jdbc.dv;

import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.MarkerManager;

/**
 * Log4j markers of the driver's log lines.
 */
public final class DvMarkers {
	/** Dumps of buffer bytes. */
	public static final Marker BUFFER = MarkerManager.getMarker("BUFFER");
	/** Descriptions of buffers. */
	public static final Marker BUFFER_DESCRIPTION = MarkerManager.getMarker("BUFFER_DESCRIPTION");

	private DvMarkers() {
	}
}
