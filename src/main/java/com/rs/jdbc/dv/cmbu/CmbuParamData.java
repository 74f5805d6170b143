/*
 * Encodes prepared-statement parameter values into a parameter data area laid out from an SQLDA.
 * It also points each SQLVAR at the bytes it fills. Each column's offset, length and charset come
 * from columnAccessInfos. setValue converts one TypedValue by its type code into that column's
 * slot and sets the matching SQLVAR's data address, indicator, CCSID or lengths. A string longer
 * than 32767 bytes moves the offsets of every later column, so a later column written before that
 * shift stays at its old offset.
 */
package com.rs.jdbc.dv.cmbu;

import com.rs.dv.util.CharsetProxy;
import com.rs.jdbc.dv.DvMarkers;
import com.rs.jdbc.dv.DvPreparedStatement;
import com.rs.jdbc.dv.DvRowId;
import com.rs.jdbc.dv.drda.Db2TypeInfo;
import com.rs.jdbc.dv.drda.DrdaConstants;
import com.rs.jdbc.dv.drda.DrdaUtils;
import com.rs.jdbc.dv.drda.decimal.DecFloatHelper;
import com.rs.jdbc.dv.drda.decimal.FloatingPointSpecialValue;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.sql.SQLException;

final class CmbuParamData extends CmbuFixedRowData {
	
	/**
	 * Cap on the bytes describeFields dumps per column; longer columns show their first 320 bytes
	 * and then an ellipsis line.
	 */
	final static int MAX_DESCRIBE_BYTES = 320;
	
	/**
	 * Reads parameter data from offset 0 of the buffer; the other overload takes an explicit
	 * start.
	 */
	public static CmbuParamData wrap(ByteBuffer buffer, SqldaBuffer sqlda, CmbuCharacterConversion charset) throws SQLException {
		return new CmbuParamData(buffer, sqlda, charset);
	}
	
	public static CmbuParamData wrap(ByteBuffer buffer, int offsetParamData, SqldaBuffer sqlda, CmbuCharacterConversion charset) throws SQLException {
		return new CmbuParamData(buffer, offsetParamData, sqlda, charset);
	}
	
	private CmbuParamData(ByteBuffer buffer, int offsetParamData, SqldaBuffer sqlda, CmbuCharacterConversion charset) throws SQLException {
		super(buffer, offsetParamData, sqlda, charset, false);
	}
	
	private CmbuParamData(ByteBuffer buffer, SqldaBuffer sqlda, CmbuCharacterConversion charset) throws SQLException {
		super(buffer, 0, sqlda, charset, false);
	}

	/**
	 * The first parameter column sits right at the start of this area, with nothing before it.
	 */
	@Override
    protected int startOfRowData() {
		return 0;
	}

	/**
	 * Writes a 2-byte length and then the bytes in the buffer's default conversion, with no null
	 * indicator and no type check. The SQLVAR data address is the column offset plus the SQLDA
	 * size, e.g. offset 16 with a 400-byte SQLDA gives 416.
	 */
	public void setString(int index, String x, SqldaBuffer sqlda) throws SQLException {
		byte[] bytes = getBytes(x);
		
		int off = columnAccessInfos[index].offset;
		int address = off + sqlda.getSize();
		
		sqlda.getSqlVar(index).setData(address);
		
		putShort(off, (short)bytes.length);
		put(off + 2, bytes);
	}
	
	public void setValue(int index, DvPreparedStatement.TypedValue tv, SqldaBuffer sqlda) throws SQLException {
		logger.trace("%s.setValue(index=%s, typedValue=%s, sqlda=%s)", getSimpleString(), index, tv, sqlda);
		logger.traceDescription(DvMarkers.BUFFER_DESCRIPTION, sqlda, "%s PS params setValue enter SQLDA: ", getSimpleString());

		tv.check(index);
		
		Object value = tv.value;
		int dataOffset = columnAccessInfos[index].offset;
		int address = dataOffset + sqlda.getSize();
		SqlvarBuffer var = sqlda.getSqlVar(index);
		
		// Columns without their own charset info fall back to the buffer-wide conversion.
		CharsetProxy cs = columnAccessInfos[index].charsetInfo == null ? charset.getCharsetProxy() : columnAccessInfos[index].charsetInfo.getCharset();
		
		// Any null value gets an indicator address and a -1 at the column start, whatever the type
		// code, and nothing else is written.
		if (value == null) {
			var.setIndicator(address);
			var.setData(address + 2);
			putNullIndicator(dataOffset);
			return;
		}

		// For nullable types the slot begins with two indicator bytes, so both the data address
		// and the write offset move past them.
		if (DrdaUtils.isNullable(tv.db2Type)) {
			// skip the null indicator
			var.setIndicator(address);
			var.setData(address+2);
			dataOffset += 2;
		} else {
			var.setData(address);
		}
		
		byte[] bytes;
		switch (tv.db2Type) {
		
		// These codes record the column CCSID and fall through to the plain string write; the
		// column must have charsetInfo here.
		case 468:
		case 469:
			var.setCcsid(columnAccessInfos[index].charsetInfo.getCcsid());
		case 384:
		case 385:
		case 388:
		case 389:
		case 452:
		case 453:
			bytes = getBytes((String)value, cs);
			put(dataOffset, bytes);
			break;
			
		// The fixed-width write uses the absolute position and the column length as limit; the
		// nullable code leaves two bytes for the indicator.
		case 392:
			bytes = getBytes((String)value, cs);
			put(this.offset + dataOffset, bytes, columnAccessInfos[index].length);
			break;
			
		case 393:
			bytes = getBytes((String)value, cs);
			put(this.offset + dataOffset, bytes, columnAccessInfos[index].length - 2);
			break;
						
        // Copies lsd.totalSize bytes from the stream in reads of up to 1024, advancing by what
        // each read returned; e.g. 2500 bytes take 1024, 1024 and 452.
        case 404:
		case 405:
		case 408:
		case 409:
		case 412:
		case 413:
			CmbuStreamDescriptor lsd = (CmbuStreamDescriptor)value;
			bytes = new byte[1024];
	        try {
				for (long bytesRemain = lsd.totalSize; bytesRemain > 0; ) {
				    int chunkSize = (int)Math.min(bytes.length, bytesRemain);
				    int wasRead = lsd.stream.read(bytes, 0, chunkSize);
				    this.position(dataOffset);
				    this.put(bytes, 0, wasRead);
				    dataOffset+=wasRead;
				    bytesRemain-=wasRead;
				}
			} catch (IOException e) {
				throw logger.throwingSQLException(e, "index=%,d, typedValue=%s, sqlda=%s", index, tv, sqlda);
			}
			break;
			
		case 464:
		case 465:
			var.setCcsid(columnAccessInfos[index].charsetInfo.getCcsid());
		case 448:
		case 449:
		case 2448:
		case 2449:
			bytes = getBytes((String)value, cs);
			// The overflow shifts every later column, e.g. dataOffset 100, 40000 bytes and a
			// 2-byte length field give correctOffset 40102; if the next column sat at 140, each
			// later offset grows by 39962.
			if (bytes.length > 32767) {
				// move the following columns to make room for the longer value
				var.setExtendedLength(bytes.length);
				int correctOffset = dataOffset + bytes.length + Db2TypeInfo.fromDb2Type(var.getType()).lengthFieldSize;
				int extra = index + 1 < columnAccessInfos.length ? correctOffset - columnAccessInfos[index+1].offset : 0;

				for (int i = index + 1; i < columnAccessInfos.length; i++) {
					CmbuRowData.ColumnAccessInfo aColumn = columnAccessInfos[i];
					aColumn.offset += extra;
				}
			}

			// Graphic types count two-byte characters, so 10 bytes give 5; that value goes to the
			// header and the SQLVAR's extended length and precision.
			int len = DrdaConstants.isGraphic(tv.db2Type) ? bytes.length / 2 : bytes.length;
			var.setExtendedLength(len);
			var.setExtendedPrecision(len);
			
			putShort(dataOffset, (short)len);
			put(dataOffset + 2, bytes);
			break;

		case 456:
		case 457:
			var.setBitDataFlags();
			bytes = (byte[])value;
			putShort(dataOffset, (short)bytes.length);
			put(dataOffset + 2, bytes);
			break;

		case 480:
		case 481: {
				// The JDBC type picks the encoding: REAL and FLOAT expect a Float and give the
				// 32-bit IBM form, DOUBLE a Double and the 64-bit form; other types throw.
				switch (tv.type) {
				case java.sql.Types.REAL:
				case java.sql.Types.FLOAT:
					bytes = DrdaUtils.ieeeToibm32b((Float)value);
					put(dataOffset, bytes);
					break;
				case java.sql.Types.DOUBLE:
					bytes = DrdaUtils.ieeeToibm64b((Double)value);
					put(dataOffset, bytes);
					break;
				default:
					throw logger.throwingSQLException("Unexpected type of instance: %s in %s", tv.type, tv);
				}
			}
			break;

		case 484:
		case 485:
			// Packed decimal goes straight into the backing array at the absolute position, using
			// the SQLDA precision and scale.
			DrdaUtils.bigDecimalToPackedDecimalBytes(getBytes(), this.offset + dataOffset, (BigDecimal)value, sqlda.getColumnPrecision(index), sqlda.getColumnScale(index));
			break;

		case 492:
		case 493:
			putLong(dataOffset, (Long)value);
			break;

		case 496:
		case 497:
		case 960:
		case 961:
		case 964:
		case 965:
		case 968:
		case 969:
			putInt(dataOffset, (Integer)value);
			break;

		case 500:
		case 501:
			putShort(dataOffset, (Short)value);
			break;

		case 2436:
		case 2437:
			char c = 0x0000;
			// One byte is written: 0xF0 when the number's low byte is 0, else 0xF1; e.g. 256 has
			// low byte 0 and gives 0xF0.
			if (((Number)value).byteValue() == 0) c = (char)0xF0;
			else c = (char)0xF1;
			put(dataOffset, (byte)c);
			break;

		case 904:
		case 905:
			DvRowId rid = (DvRowId)value;
			bytes = rid.getBytes();
			putShort(dataOffset, (short)bytes.length);
			put(dataOffset + 2, bytes);
			break;

		case 908:
		case 909:
			bytes = (byte[])value;
			putShort(dataOffset, (short)bytes.length);
			put(dataOffset + 2, bytes);
			break;

		case 912:
		case 913:
			bytes = (byte[])value;
			put(dataOffset, bytes);
			break;

		case 996:
		case 997:
			// An 8-byte SQLVAR length selects the 16-digit form, any other length the 34-digit
			// form; "NaN" and "Infinity" map to positive special values, and anything else must be
			// a BigDecimal.
			this.position(dataOffset);
			if (tv.value.equals("NaN")) {
				bytes = var.getLength() == 8 ? DecFloatHelper.writeDecFloat16SpecialValue(FloatingPointSpecialValue.POSITIVE_NAN) : DecFloatHelper.writeDecFloat34SpecialValue(FloatingPointSpecialValue.POSITIVE_NAN);
				this.put(bytes);
			} else if (tv.value.equals("Infinity")) {
				bytes = var.getLength() == 8 ? DecFloatHelper.writeDecFloat16SpecialValue(FloatingPointSpecialValue.POSITIVE_INFINITY) : DecFloatHelper.writeDecFloat34SpecialValue(FloatingPointSpecialValue.POSITIVE_INFINITY);
				this.put(bytes);
			} else {
				BigDecimal bd = (BigDecimal)tv.value;
				bytes = var.getLength() == 8 ? DecFloatHelper.writeDecFloat16BigDecimal(bd) : DecFloatHelper.writeDecFloat34BigDecimal(bd);
				this.put(bytes);
			}
			break;

		default:
			throw logger.throwingSQLException("Type not implemented: %s %s", tv.db2Type, DrdaConstants.getTypeName(tv.db2Type));
		}
		
		logger.traceDescription(DvMarkers.BUFFER_DESCRIPTION, sqlda, "PS params setValue exit SQLDA: ");
	}

	private void putNullIndicator(int colOffset) {
		// An indicator of -1 marks the parameter as null.
		putShort(colOffset, (short)-1);
	}

	public void setParameterType(int index, byte parameterType, SqldaBuffer sqlda) throws SQLException {
		SqlvarBuffer sqlvar = sqlda.getSqlVar(index);
		sqlvar.setParameterType(parameterType);
	}
	
    /**
     * Reads each column for its full definition length, indicator included, capped at
     * MAX_DESCRIBE_BYTES.
     */
    @Override
    protected void describeFields(StringBuilder sb) {
		int columns = columnAccessInfos.length;

		for (int i = 0; i < columns; i++) {
			position(columnAccessInfos[i].offset);
			
			boolean truncated = false;
			
			int length = columnAccessInfos[i].length;
			if ( length > MAX_DESCRIBE_BYTES) {
				length = MAX_DESCRIBE_BYTES;
				truncated = true;
			}
			byte[] bytes = new byte[length];
			get(bytes);
			
			describeByteArray(sb, bytes, true);
			
			if (truncated) {
				sb.append("\n\t...");
			}
		}
		
	}
}
