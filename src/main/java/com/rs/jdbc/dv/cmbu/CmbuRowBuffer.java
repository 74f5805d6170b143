/*
 * Reads typed column values out of a buffer of row or parameter data, using the ColumnAccessInfo
 * that a subclass supplies for each column's offset, length, type and charset. For a nullable
 * type, each reader first reads a 2-byte indicator at the column start, returns null if it is
 * non-zero, and otherwise steps past it. Varying types then read a 2-byte length header and check
 * it against the column definition length before taking their bytes. Results are cut to
 * maxFieldSize, and each read sets the buffer position itself before get(), so no reader depends
 * on where an earlier call left it.
 */
package com.rs.jdbc.dv.cmbu;

import com.rs.dv.DvTimestamp;
import com.rs.dv.util.CharsetProxy;
import com.rs.dv.util.Charsets;
import com.rs.dv.util.HexDump;
import com.rs.jdbc.dv.DvAbstractResultSet;
import com.rs.jdbc.dv.DvRowId;
import com.rs.jdbc.dv.drda.DrdaConstants;
import com.rs.jdbc.dv.drda.DrdaUtils;
import com.rs.jdbc.dv.drda.decimal.DecFloatHelper;
import com.rs.jdbc.dv.drda.decimal.FloatingPointSpecialValue;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;

abstract class CmbuRowBuffer extends CmbuBuffer {
	/**
	 * The SQL code is the int at the very start of the buffer.
	 */
	public static final int SQLCODE_OFFSET = 0;

	protected final SqldaBuffer sqlda;
	protected final boolean serverHas1208BugFix;
	
	protected CmbuRowBuffer(ByteBuffer bytes, int offset, int length, SqldaBuffer sqlda, CmbuCharacterConversion charset, boolean serverHas1208BugFix) {
		super(bytes, offset, length, charset);
		this.sqlda = sqlda;
		this.serverHas1208BugFix = serverHas1208BugFix;
	}
	
	public int getSqlCode() {
		return getInt(SQLCODE_OFFSET);
	}

	/**
	 * Returns raw bytes for character, bit, row ID and binary columns, or null when the indicator
	 * is non-zero. Varying types use their 2-byte length header, fixed binary the column length
	 * less the indicator, at most maxFieldSize bytes; other types throw.
	 */
	public byte[] getBytes(int columnIndex, int maxFieldSize) throws SQLException {
		// The type comes from the SQLDA's native column type, while getObject uses the type held
		// in the access info.
		CmbuRowData.ColumnAccessInfo columnInfo = getColumnAccessInfo(columnIndex);
		
		int columnDataOffset = columnInfo.offset;
		int columnByteLength = columnInfo.length;
		int db2ColumnType = sqlda.getNativeColumnType(columnIndex);

		switch (db2ColumnType) {
		case 448:
		case 449:
		case 456:
		case 457:
		case 904:
		case 908:
		case 909:
		case 912:
		case 913:
			if (DrdaUtils.isNullable(db2ColumnType)) {
				short isNull = getShort(columnDataOffset);

				if (isNull != 0) {
					return null;
				}
				columnDataOffset += 2; // skip the null indicator
				columnByteLength -= 2; // this length is used for the fixed length types,
										// adjust it for later
			}

			// Varying types replace the length with their header; fixed binary keeps the
			// definition length less the indicator. E.g. a nullable varying column at offset 50
			// has its indicator at 50, a header of 20 at 52 and data from 54, and maxFieldSize 10
			// returns 10 bytes.
			switch (db2ColumnType) {
			case 448:
			case 449:
			case 456:
			case 457:
			case 904:
			case 908:
			case 909:
				columnByteLength = getShort(columnDataOffset);
				// The header is checked against the full definition length, indicator included.
				if (columnByteLength > columnInfo.length) {
					throw logger.throwingSQLException("Column %,d length header value (%,d) is greater than the column definition length (%,d)", columnIndex, columnByteLength, columnInfo.length);
				}
				columnDataOffset += 2;
				break;
			}

			byte[] bytes = new byte[Math.min(columnByteLength, maxFieldSize)];
			position(columnDataOffset);
			get(bytes);
			return bytes;
		default:
			throw logger.throwing(DvAbstractResultSet.valueConversionException(DrdaConstants.getTypeName(db2ColumnType), "byte[]"));
		}
		
	}
	
	/**
	 * Every reader here starts from this mapping of a column index to offset, length, type and
	 * charset.
	 */
	abstract CmbuRowData.ColumnAccessInfo getColumnAccessInfo(int columnIndex) throws SQLException;

	/**
	 * Returns a stream over at most maxFieldSize bytes, or null for a set indicator. Varying codes
	 * are bounded by their length header, fixed ones by the definition length less the indicator;
	 * the flag passed to getBinaryInputStream is false only for 908, 909, 912 and 913.
	 */
	public InputStream getBinaryInputStreamMax(int columnIndex, int maxFieldSize) throws SQLException {
		InputStream boundedInputStream = null;
		
		CmbuRowData.ColumnAccessInfo columnInfo = getColumnAccessInfo(columnIndex);
		
		int columnDataOffset = columnInfo.offset;
		int db2ColumnType = sqlda.getNativeColumnType(columnIndex);
		int columnLengthNoNull = columnInfo.length;
		
		if (DrdaUtils.isNullable(db2ColumnType)) {
			int isNull = getShort(columnDataOffset);

			if (isNull != 0) {
				return null;
			}
			columnDataOffset += 2; // skip the null indicator
			columnLengthNoNull -= 2;
		}

		switch (db2ColumnType) {
			
			case 448:
			case 449:
			case 456:
			case 457:
				{
					short length = getShort(columnDataOffset);
					int lengthAdj = Math.min(length, maxFieldSize);
					// The header is capped by maxFieldSize before this check, so an oversized
					// header only throws when maxFieldSize also exceeds the definition length.
					if (lengthAdj > columnInfo.length) {
						throw logger.throwingSQLException("Column %,d length header value (%,d) is greater than the column definition length (%,d)", columnIndex, length, columnInfo.length);
					}
					
					position(columnDataOffset + 2);
					boundedInputStream = getBinaryInputStream(lengthAdj, true);
				}
				break;
	
			case 452:
			case 453:
				{
					int lengthAdj = Math.min(columnLengthNoNull, maxFieldSize);
					position(columnDataOffset);
					boundedInputStream = getBinaryInputStream(lengthAdj, true);
				}
				break;
	
			case 908:
			case 909:
				{
					int length = getShort(columnDataOffset);
					int lengthAdj = Math.min(length, maxFieldSize);
					if (lengthAdj > columnInfo.length) {
						throw logger.throwingSQLException("Column %,d length header value (%,d) is greater than the column definition length (%,d)", columnIndex, length, columnInfo.length);
					}
					
					position(columnDataOffset+2);
					boundedInputStream = getBinaryInputStream(lengthAdj, false);
				}
				break;
	
			case 912:
			case 913:
				{
					int lengthAdj = Math.min(columnLengthNoNull, maxFieldSize);
					position(columnDataOffset);
					boundedInputStream = getBinaryInputStream(lengthAdj, false);
				}
				break;
	
			default:
				throw logger.throwingSQLException("Not implemented yet, column type: %s", db2ColumnType);
			}

		return boundedInputStream;
	}

	public Reader getReaderMax(int columnIndex, int maxFieldSize) throws SQLException {
		InputStream boundedInputStream = getBinaryInputStreamMax(columnIndex, maxFieldSize);
		
		// Decodes with the buffer-wide charset rather than the column's charset info, and passes a
		// null stream on as null.
		return boundedInputStream == null ? null : new InputStreamReader(boundedInputStream, charset.getCharsetProxy().getCharset());
	}

	public Object getObject(int columnIndex, int maxFieldSize) throws SQLException {
		return getObjectPrivate(columnIndex, maxFieldSize, getColumnAccessInfo(columnIndex));
	}
	
	private Object getObjectPrivate(int columnIndex, int maxFieldSize, CmbuRowData.ColumnAccessInfo columnAccessInfo) throws SQLException {
		Object result = null;
		
		int columnDataOffset = columnAccessInfo.offset;
		// Here the type comes from the access info, not from the SQLDA.
		int db2ColumnType = columnAccessInfo.type;

		int columnLengthNoNull = columnAccessInfo.length;
		
		CharsetProxy cs = columnAccessInfo.charsetInfo == null ? charset.getCharsetProxy() : columnAccessInfo.charsetInfo.getCharset();

		if (DrdaUtils.isNullable(db2ColumnType)) {
			short isNull = getShort(columnDataOffset);
			if (isNull != 0) return null;
			columnDataOffset += 2; // skip the null indicator
			columnLengthNoNull -= 2;
		}

		switch (db2ColumnType) {
		case 468:
		case 469:
			// A mixed charset with CCSID 0 in the column's charset info reads through the
			// double-byte charset; otherwise these codes fall through to the fixed-width string
			// read below.
			if (Charsets.isMixed(cs) && columnAccessInfo.charsetInfo.getCcsid() == 0) {
				int lengthAdj = Math.min(columnLengthNoNull, maxFieldSize);			
				result = getDoubleByteString(columnDataOffset, cs, lengthAdj);
				break;
			}
		case 452:
		case 453:
		{
			int lengthAdj = Math.min(columnLengthNoNull, maxFieldSize);			
			result = getString(columnDataOffset, lengthAdj, cs);
			break;
		}
			
		case 448:
		case 449:
		case 456:
		case 457:
		case 464:
		case 465:
		case 2448:
		case 2449:
		{
			// The header, capped by maxFieldSize, must not exceed the definition length.
			int length = getShort(columnDataOffset);
			int lengthAdj = Math.min(length, maxFieldSize);
			if (lengthAdj > columnAccessInfo.length) {
				throw logger.throwingSQLException("Column %,d length header value (%,d) is greater than the column definition length (%,d), maxFieldSize=%,d, columnInfo=%s", columnIndex, length, columnAccessInfo.length, maxFieldSize, columnAccessInfo);
			}
			// graphic lengths count double-byte characters
			if (db2ColumnType == 465 || db2ColumnType == 464) {
			 	// The cap applies to characters before doubling, e.g. header 5 with maxFieldSize 3
			 	// reads 6 bytes.
			 	lengthAdj *= 2;
			 	if (Charsets.isMixed(cs) && columnAccessInfo.charsetInfo.getCcsid() == 0) {
					result = getDoubleByteString(columnDataOffset + 2, cs, lengthAdj);
					break;
				}
			}
			
			// These codes hold timestamps as varying text, parsed into DvTimestamp.
			if (db2ColumnType == 2449 || db2ColumnType == 2448) {
				result = DvTimestamp.valueOf(getString(columnDataOffset + 2, lengthAdj, cs));
				break;
			}
			
			result = getString(columnDataOffset + 2, lengthAdj, cs);
			break;
		}
			
		case 480:
		case 481:
			// A width of four bytes or less is the 32-bit form. It is shifted into the high half
			// of a long so that the same 64-bit conversion applies, and both widths return a
			// Double.
			if (columnLengthNoNull <= 4) {
				int ibmFloat = getInt(columnDataOffset);
				long doubleBits = DrdaUtils.ibmTof64i((long)ibmFloat << 32);
				result = Double.longBitsToDouble(doubleBits);
				
			} else {
				long doubleBits = DrdaUtils.ibmTof64i(getLong(columnDataOffset));
				result = Double.longBitsToDouble(doubleBits);
			}
			break;

		case 996:
		case 997:
		{
			byte[] bytes = new byte[columnLengthNoNull];
			position(columnDataOffset);

			get(bytes);
			// Special values come back as the strings "Infinity", "-Infinity" or "NaN";
			// CmbuParamData.setValue accepts "Infinity" and "NaN". An 8-byte column is read as 16
			// digits, other lengths as 34.
			if (DecFloatHelper.isSpecialValue(bytes)) {
				FloatingPointSpecialValue value = DecFloatHelper.readDecFloatSpecialValue(bytes);
				if (value.isInfinity())
					result = value == FloatingPointSpecialValue.NEGATIVE_INFINITY ? "-Infinity" : "Infinity";
				else
					result = "NaN";
			} else 
				result = columnLengthNoNull == 8 ? DecFloatHelper.readDecFloat16BigDecimal(bytes) : DecFloatHelper.readDecFloat34BigDecimal(bytes);
			break;
		}
			
		case 384:
		case 385:
			result = Date.valueOf(getString(columnDataOffset, columnLengthNoNull, cs));
			break;

		case 388:
		case 389:
			// Dots become colons, so 12.30.45 parses as 12:30:45.
			result = Time.valueOf(getString(columnDataOffset, columnLengthNoNull, cs).replace('.', ':'));
			break;

		case 392:
		case 393:
		{
			String timestamp = getString(columnDataOffset, columnLengthNoNull, cs);
			try {
				result = DvTimestamp.valueOf(timestamp);
			} catch (NumberFormatException x) {
				byte[] bytes = new byte[columnLengthNoNull];
				position(columnDataOffset);
				getByteBuffer().get(bytes, 0, columnLengthNoNull);
				logger.debug("NumberFormatException parsing TIMESTAMP: " + HexDump.bytesToHex(bytes, true) + " " + new String(bytes));
				result = DrdaUtils.getLong(getBytes(), this.offset + columnDataOffset, getByteOrder());
			}
			break;
		}
		
		case 484:
		case 485:
		{
			// readBigDecimal needs the SQLDA precision and scale to decode the bytes at the
			// absolute position.
			int precision = sqlda.getColumnPrecision(columnIndex);
			int scale  = sqlda.getColumnScale(columnIndex);
			result = DrdaUtils.readBigDecimal(getBytes(), this.offset + columnDataOffset, precision, scale);
			break;
		}

		case 496:
		case 497:
		case 960:
		case 961:
		case 964:
		case 965:
		case 968:
		case 969:
		case 988:
		case 989:
			result = getInt(columnDataOffset);
			break;

		case 500:
		case 501:
			result = getShort(columnDataOffset);
			break;

		case 492:
		case 493:
			// The long is read straight from the backing array in the buffer's byte order.
			result = DrdaUtils.getLong(getBytes(), this.offset + columnDataOffset, getByteOrder());
			break;

		case 404:
		case 405:
		case 408:
		case 409:
		case 412:
		case 413:
		case 912:
		case 913:
		{
			// Stream codes and fixed binary return the stored bytes cut to maxFieldSize, without
			// any length header.
			int lengthAdj = Math.min(columnLengthNoNull, maxFieldSize);
			byte[] bytes = new byte[lengthAdj];
			position(columnDataOffset);
			get(bytes);
			result = bytes;
			break;
		}

		case 904:
		{
			// Only code 904 is listed here; its header-bounded bytes are wrapped in a DvRowId.
			int length = getShort(columnDataOffset);
			int lengthAdj = Math.min(length, maxFieldSize);
			if (lengthAdj > columnAccessInfo.length) {
				throw logger.throwingSQLException("Column %,d length header value (%,d) is greater than the column definition length (%,d)", columnIndex, length, columnAccessInfo.length);
			}
			byte[] b = new byte[lengthAdj];
			position(columnDataOffset + 2);
			get(b);
			result = new DvRowId(b);
			break;
		}

		case 908:
		case 909:
		{
			int length = getShort(columnDataOffset);
			int lengthAdj = Math.min(length, maxFieldSize);
			if (lengthAdj > columnAccessInfo.length) {
				throw logger.throwingSQLException("Column %,d length header value (%,d) is greater than the column definition length (%,d)", columnIndex, length, columnAccessInfo.length);
			}
			byte[] b = new byte[lengthAdj];
			position(columnDataOffset + 2);
			get(b);
			result = b;
			break;
		}
			
		default:
			throw logger.throwingSQLException("Not implemented yet, column type: %s, columnIndex: %s", db2ColumnType, columnIndex);
		}
		return result;
		
	}

	/**
	 * Reads a string using the double-byte variant of the column charset.
	 */
	private String getDoubleByteString(int columnDataOffset, CharsetProxy cs, int lengthAdj) {
		return getString(columnDataOffset, lengthAdj, Charsets.getDoubleByteCharset(cs));
	}

	/*
	 * Byte array values are returned as hex text.
	 */
	public String getStringColumn(int columnIndex, int maxFieldSize) throws SQLException {
		// Non-array results come back via toString, and null stays null.
		Object result = getObject(columnIndex, maxFieldSize);
		
		if (result instanceof byte[]) {
			return HexDump.bytesToHex((byte[])result, true);
		} else return result == null ? null : result.toString();
	}
	
	public abstract byte[] getUncompressedRowBytes(int columnIndex) throws SQLException;
}
