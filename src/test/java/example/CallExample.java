/*
 * Builds and prints a CALL request with three IN parameters, then a two-entry parameter batch, all
 * in IBM037. Each request is made with create, filled with setValue using the same TypedValue
 * objects passed to create, and printed with describe. The second batch entry's VARCHAR is null.
 */
package example;

import com.rs.dv.util.CharsetProxy;
import com.rs.jdbc.dv.DvPreparedStatement.TypedValue;
import com.rs.jdbc.dv.cmbu.CmbuCharacterConversion;
import com.rs.jdbc.dv.cmbu.CmbuHlCallableStatementBuffer;
import com.rs.jdbc.dv.cmbu.CmbuHlParamsBatchBuffer;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.sql.ParameterMetaData;
import java.sql.Types;
import java.util.List;

/**
 * The README's example: a CALL request with three parameters and a batch of two entries.
 */
public class CallExample {
	public static void main(String[] args) throws Exception {
		CmbuCharacterConversion charset = new CmbuCharacterConversion(new CharsetProxy(Charset.forName("IBM037")));

		List<TypedValue> parameters = List.of(
				new TypedValue(496, Types.INTEGER, 42, 0, 0),
				new TypedValue(449, Types.VARCHAR, "Smith", 20, 0),
				new TypedValue(485, Types.DECIMAL, new BigDecimal("-1234.50"), 7, 2));
		CmbuHlCallableStatementBuffer call = CmbuHlCallableStatementBuffer.create("CALL PAYROLL.RAISE(?, ?, ?)", parameters, charset);
		for (int i = 0; i < parameters.size(); i++) {
			call.setValue(i, parameters.get(i));
			// Every parameter is marked IN; setParameterType stores this byte in the parameter's
			// SQLDA entry, where CmbuRequestTest reads it at offset 28.
			call.setParameterType(i, (byte)ParameterMetaData.parameterModeIn);
		}
		System.out.println(call.describe());

		List<List<TypedValue>> entries = List.of(
				List.of(new TypedValue(496, Types.INTEGER, 1, 0, 0), new TypedValue(449, Types.VARCHAR, "first", 10, 0)),
				List.of(new TypedValue(496, Types.INTEGER, 2, 0, 0), new TypedValue(449, Types.VARCHAR, null, 10, 0)));
		CmbuHlParamsBatchBuffer batch = CmbuHlParamsBatchBuffer.create(entries, charset);
		// batchSize is the number of entries given to create, two here.
		for (int entry = 0; entry < batch.batchSize(); entry++) {
			for (int i = 0; i < entries.get(entry).size(); i++) {
				batch.setValue(entry, i, entries.get(entry).get(i));
			}
		}
		System.out.println(batch.describe());
	}
}
