/*
 * Supplies only a name and a timestamp for a migration step; its migrate method runs no SQL, takes
 * no action on the connection and declares no exception.
 */
package SourceFile;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jetbrains.annotations.NonNls;

public class ChangeMcQAnswerDbModel2 extends Migration {
	@Override
	@NonNls
	public String getName() {
		return "change_mc_q_answer_db_model_2";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2016, Calendar.SEPTEMBER, 11, 14, 0).getTime();
	}

	@Override
	public void migrate(final Connection con, final SqlDialect dialect, final MigrationContext context) {
		// nothing to migrate
	}
}
