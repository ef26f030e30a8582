/*
 * Empties att on fragenkatalogatt entries whose attid starts with 'pcre.' when the value ends with
 * a hyphen followed by digits.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.GregorianCalendar;

public class PermutationCreatorsFix extends Migration {



	@Override
	public String getName() {
		return "fixpermucreators";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2013, 12, 6, 11, 30).getTime();
	}

	@Override
	public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
		PreparedStatement pr = prepare(connection, dialect, "UPDATE fragenkatalogatt SET att='' WHERE id=? AND attid=?");
		ResultSet rs = executeQuery3(connection, dialect, "SELECT id, attid, att FROM fragenkatalogatt WHERE attid LIKE 'pcre.%'");
		while (rs.next()) {
			// matches requires the whole string to fit the pattern. 'abc-12' matches, while
			// 'abc-12x' and 'abc-' do not.
			if (rs.getString(3).matches(".*-\\d+$")) {
				pr.setInt(1, rs.getInt(1));
				// id and attid together select the single row that was just read.
				pr.setString(2, rs.getString(2));
				pr.executeUpdate();
			}
		}
	}
}
