/*
 * Lays out one request buffer for a batch of parameter rows: a fixed 884-byte area, then an SQLDA
 * sized and typed from the first row, then every row's values packed back to back. The constructor
 * sizes the whole array with sizeOf, fills the SQLDA, stores the row count and wraps each row's
 * slice in a CmbuParamData view over the shared bytes. setValue then writes through the selected
 * view, using the one shared SQLDA to place and encode each field.
 */
package com.rs.jdbc.dv.cmbu;

import com.rs.jdbc.dv.DvMarkers;
import com.rs.jdbc.dv.DvPreparedStatement;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * High-level SQLDA buffer holding the parameter values of a batch.
 */
public final class CmbuHlParamsBatchBuffer extends CmbuHlSqldaBuffer {

    /**
     * Holds one view per batch row, in input order; each view covers its own slice of the buffer's
     * byte array.
     */
    private final List<CmbuParamData> batchData;

    /**
     * Creation factory method; enforces ctor singularity.
     * @param valueListBatch parameter values, one list per batch entry
     * @param charset 
     * @return {@link CmbuHlParamsBatchBuffer}
     * @throws SQLException 
     */
    public static CmbuHlParamsBatchBuffer create(List<List<DvPreparedStatement.TypedValue>> valueListBatch, CmbuCharacterConversion charset) throws SQLException {
        return new CmbuHlParamsBatchBuffer(valueListBatch, charset);
    }
    
    private CmbuHlParamsBatchBuffer(List<List<DvPreparedStatement.TypedValue>> valueListBatch, CmbuCharacterConversion charset) throws SQLException {
        // The list must not be empty, since get(0) throws otherwise; the SQLDA var count comes
        // from the first row only.
        super(sizeOf(valueListBatch), (short)valueListBatch.get(0).size(), charset);
        
        fillSqlda(valueListBatch.get(0));
        // Stores the number of batch rows as an int at offset 8 of the body.
        getBody().putInt(8, valueListBatch.size());
        // Row slices start after the fixed area and the SQLDA, and each one advances by that row's
        // byte size. Example: with three parameters and rows of 10 and 6 bytes, row 0 starts at
        // 884 + SqldaBuffer.sizeOf(3) and row 1 starts 10 bytes later. This matches sizeOf, so the
        // last slice ends at the end of the array.
        int offsetParamData = 884 + SqldaBuffer.sizeOf(valueListBatch.get(0).size());
        batchData = new ArrayList<>(valueListBatch.size());
        for (List<DvPreparedStatement.TypedValue> valueList : valueListBatch) {
            int paramValueSize = sizeOfValues(valueList);
            CmbuParamData pData = CmbuParamData.wrap(ByteBuffer.wrap(getBytes() ,
                    offsetParamData,
                    paramValueSize),
                    offsetParamData, getSqldaBuffer(), charset);
            offsetParamData += paramValueSize;
            batchData.add(pData);
        }
        logger.trace(DvMarkers.BUFFER, getBytes(), getBytes().length, charset.getCharsetProxy(), "empty params buffer");
    }

    public int batchSize() {
        return batchData.size();
    }
    
    protected void fillSqlda(List<DvPreparedStatement.TypedValue> parameters) throws SQLException {
        fillSqlda(parameters, getSqldaBuffer());
    }
    
    static void fillSqlda(List<DvPreparedStatement.TypedValue> parameters, SqldaBuffer buffer) throws SQLException {
        for (int i=0; i<parameters.size(); i++)
            setSqlVarInfo(buffer.getSqlVar(i), parameters.get(i));
    }

    /**
     * Type and length are always set, but precision and scale are written only for decimal values.
     */
    static void setSqlVarInfo(SqlvarBuffer sqlVar, DvPreparedStatement.TypedValue typedValue) throws SQLException {
        sqlVar.setType(typedValue.db2Type);
        sqlVar.setLength(typedValue.getDataSize());
        if (typedValue.isDecimal()) {
            sqlVar.setPrecision(typedValue.getPrecision());
            sqlVar.setScale(typedValue.getScale());
        }
    }

    static int sizeOfHlBuffer(List<DvPreparedStatement.TypedValue> valueList) {
        return 884 + SqldaBuffer.sizeOf(valueList.size());
    }

    /**
     * Total size is the fixed area, plus the SQLDA for the first row's parameter count, plus the
     * summed value sizes of all rows.
     */
    static int sizeOf(List<List<DvPreparedStatement.TypedValue>> valueListBatch) throws SQLException {
        int size = 884 + SqldaBuffer.sizeOf(valueListBatch.get(0).size());
        for (List<DvPreparedStatement.TypedValue> valueList : valueListBatch) {
            size += sizeOfValues(valueList);
        } 
        return size;
    }
    
    static int sizeOfValues(List<DvPreparedStatement.TypedValue> typedValueList) throws SQLException {
        int sum = 0;
        for (DvPreparedStatement.TypedValue typedValue : typedValueList)
            sum += typedValue.getByteSize();
        return sum;
    }

    /**
     * 
     * @param batchIndex
     * @param index
     * @param typedValue
     * @throws SQLException 
     */
    public void setValue(int batchIndex, int index, DvPreparedStatement.TypedValue typedValue) throws SQLException {
        try {
            // An out-of-range batchIndex throws from the list, while a ClassCastException raised
            // during the write is rethrown as an SQLException.
            batchData.get(batchIndex).setValue(index, typedValue, getSqldaBuffer());
        }
        catch (ClassCastException cce) {
            throw logger.throwingSQLException(cce, "batchIndex=%,d, index=%,d, typedValue=%s", batchIndex, index, typedValue);
        }
    }

    @Override
    protected void describeFields(StringBuilder sb) throws SQLException {
        super.describeFields(sb);
        for (CmbuParamData pData : batchData)
            pData.describe(sb);
    }

    /**
     * Returns a CmbuRowData buffer that may be used to parse a received byte array into data fields
     */
    @Override
    public CmbuRowData getRowData(byte[] resultRowsBytes) throws IOException, SQLException {
        // The view is built over this buffer's own data bytes and shared SQLDA, not over
        // resultRowsBytes.
        return CmbuParamData.wrap(ByteBuffer.wrap(getDataBytes()), getSqldaBuffer(), charset);
    }
}
