/*
 * Copies the first four columns of the current row, in the order evalid, lang, idx, keyrep, into
 * final fields.
 */
package SourceFile;

import java.sql.ResultSet;
import java.sql.SQLException;

class ResultParamKey {
	final int evalId;
	final String lang;
	final int index;
	final String keyRep;

	public ResultParamKey(ResultSet rs) throws SQLException {
		evalId = rs.getInt(1);
		lang = rs.getString(2);
		index = rs.getInt(3);
		keyRep = rs.getString(4);
	}

}
