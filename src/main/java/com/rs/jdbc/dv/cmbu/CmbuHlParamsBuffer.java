package com.rs.jdbc.dv.cmbu;

import com.rs.jdbc.dv.DvPreparedStatement;

import java.sql.SQLException;
import java.util.List;
import java.util.Objects;

/**
 * Sizes and SQLDA of one list of parameters, as a statement's request holds them.
 */
final class CmbuHlParamsBuffer {
	private CmbuHlParamsBuffer() {
	}

	/**
	 * @return the parameters that are set (not null)
	 */
	static int getUsedParametersCount(List<DvPreparedStatement.TypedValue> parameters) {
		return (int)parameters.stream().filter(Objects::nonNull).count();
	}

	static void fillSqlda(List<DvPreparedStatement.TypedValue> parameters, SqldaBuffer sqlda) throws SQLException {
		CmbuHlParamsBatchBuffer.fillSqlda(parameters, sqlda);
	}

	static int calculateParamValuesSize(List<DvPreparedStatement.TypedValue> parameters) throws SQLException {
		return CmbuHlParamsBatchBuffer.sizeOfValues(parameters);
	}

	/**
	 * @return header, SQLDA and values
	 */
	static int sizeOf(List<DvPreparedStatement.TypedValue> parameters) throws SQLException {
		return 884 + SqldaBuffer.sizeOf(parameters.size()) + calculateParamValuesSize(parameters);
	}
}
