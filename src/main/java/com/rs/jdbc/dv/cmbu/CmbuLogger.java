package com.rs.jdbc.dv.cmbu;

import com.rs.dv.util.CharsetProxy;
import com.rs.dv.util.HexDump;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.Marker;

import java.sql.SQLException;
import java.util.Arrays;

/**
 * Log4j 2 formatter logger (printf-style formats) of the buffer layer. The throwing methods log an
 * SQLException and return it for the caller to throw.
 */
final class CmbuLogger {
	private final Logger logger;

	CmbuLogger(Class<?> owner) {
		logger = LogManager.getFormatterLogger(owner);
	}

	void trace(String format, Object... args) {
		logger.trace(format, args);
	}

	void debug(String message) {
		logger.debug(message);
	}

	/**
	 * Dumps the first length bytes, as hex and as text in the charset.
	 */
	void trace(Marker marker, byte[] bytes, int length, CharsetProxy charset, String title) {
		if (logger.isTraceEnabled(marker)) {
			logger.trace(marker, "%s (%,d bytes): %s %s", title, length, HexDump.bytesToHex(Arrays.copyOf(bytes, length), true), new String(bytes, 0, length, charset.getCharset()));
		}
	}

	/**
	 * Logs the message followed by the buffer's description.
	 */
	void traceDescription(Marker marker, CmbuBuffer buffer, String format, Object... args) throws SQLException {
		if (logger.isTraceEnabled(marker)) {
			logger.trace(marker, "%s%n%s", String.format(format, args), buffer.describe());
		}
	}

	SQLException throwingSQLException(String format, Object... args) {
		return throwing(new SQLException(String.format(format, args)));
	}

	SQLException throwingSQLException(Throwable cause, String format, Object... args) {
		return throwing(new SQLException(String.format(format, args), cause));
	}

	SQLException throwing(SQLException exception) {
		return logger.throwing(Level.DEBUG, exception);
	}
}
