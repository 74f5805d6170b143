package com.rs.jdbc.dv.cmbu;

import com.rs.dv.util.CharsetProxy;
import com.rs.jdbc.dv.DvMarkers;
import com.rs.jdbc.dv.DvPreparedStatement;

import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.util.List;

/**
 * High-level buffer for a callable statement: the SQL text, the SQLDA and the parameter data.
 */
public final class CmbuHlCallableStatementBuffer extends CmbuHlPreparedStatementBuffer {

    private final CmbuParamData paramData;

    /**
     * Creation factory; enforces ctor singularity.
     * @param query SQL text
     * @param parameters statement parameters
     * @param charset character conversion to use
     * @return {@link CmbuHlCallableStatementBuffer}
     * @throws SQLException 
     */
    public static CmbuHlCallableStatementBuffer create(String query, List<DvPreparedStatement.TypedValue> parameters, CmbuCharacterConversion charset) throws SQLException {
        return new CmbuHlCallableStatementBuffer(query, parameters, charset);
    }

    private CmbuHlCallableStatementBuffer(String query, List<DvPreparedStatement.TypedValue> parameters, CmbuCharacterConversion charset) throws SQLException {
        //	Create SQL statement
        super(computeSize(query, parameters, charset.getCharsetProxy()), charset);

        setSqlStatement(query);
        
        if (!parameters.isEmpty()) {
            // The SQLDA has one entry per parameter and records how many are used; it must be
            // attached before fillSqlda and before paramData wraps it.
            addSqlda(new SqldaBuffer((short)parameters.size(), (short)CmbuHlParamsBuffer.getUsedParametersCount(parameters), charset));
            CmbuHlParamsBuffer.fillSqlda(parameters, getSqlda());
        }

        //	Parameters data
        int offsetParamData = CmbuHlSqlBuffer.sizeOf(query, charset.getCharsetProxy()) + SqldaBuffer.sizeOf(parameters.size());
        //  Without input parameters no CmbuParamData is needed.
        paramData = parameters.isEmpty() ? null :
        		CmbuParamData.wrap(ByteBuffer.wrap(getBytes() ,
        				offsetParamData,
        				CmbuHlParamsBuffer.calculateParamValuesSize(parameters)),
        				offsetParamData, getSqlda(), charset);
        logger.trace(DvMarkers.BUFFER, getBytes(), getBytes().length, charset.getCharsetProxy(), "empty params buffer");
    }

    /**
     * Compute byte size for SQL + parameters
     * @param query - SQL Query
     * @param parameters 
     * @param charset - codepage ID
     * @return {@link Integer} byte 
     * @throws SQLException
     */
    static int computeSize(String query, List<DvPreparedStatement.TypedValue> parameters, CharsetProxy charset) throws SQLException {
        return CmbuHlSqlBuffer.sizeOf(query, charset) + CmbuHlParamsBuffer.sizeOf(parameters) - 884;
    }

    public void setValue(int index, DvPreparedStatement.TypedValue typedValue) throws SQLException {
        try {
            // paramData is null when the statement was created without parameters, so this then
            // throws NullPointerException; a ClassCastException while storing is rethrown as an
            // SQLException naming the index and value.
            paramData.setValue(index, typedValue, getSqlda());
        }
        catch (ClassCastException cce) {
            throw logger.throwingSQLException(cce, "index=%,d, typedValue=%s", index, typedValue);
        }
    }

    public void setParameterType(int index, byte type) throws SQLException {
        paramData.setParameterType(index, type, getSqlda());
    }

    @Override
    protected void describeFields(StringBuilder sb) throws SQLException {
        super.describeFields(sb);
        if (paramData != null) {
            paramData.describeFields(sb);
        }
    }

}
