package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Renames the refuse width of answer ranges to a paper width and adds a separate online width.
 */

public class ChangeAnswerrangeRefusewidth extends Migration {
    
	@Override
	public String getName() {
		return "change_answerrange_refusewidth";
	}

	@Override
	public Date getDate() {
		Calendar cal = new GregorianCalendar(2019, Calendar.JUNE, 24, 9, 0);

		return cal.getTime();
	}

	@Override
	public void migrate( Connection c, SqlDialect d, MigrationContext migrationContext )
			throws SQLException {
		// The rename runs first so that existing widths stay in the paper column. The new online
		// column starts at 0 for every row.
		executeUpdate3(c, d, d.renameColumnSql("antwortrange", "refusewidth", "refusewidthpaper"));

		executeUpdate3(c, d, "ALTER TABLE antwortrange ADD COLUMN refusewidthonline SMALLINT DEFAULT 0");
	}

}
