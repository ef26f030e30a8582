/*
 * Adds an antwortid column with default 0 to the kommentar and imagecomment tables, then fills it
 * for each comment on a multiple-choice question. Both passes share one lookup that reads the
 * highest reihenfolge among that question's istmoeglich rows of the normal scale type; the comment
 * gets that maximum plus one.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jetbrains.annotations.NonNls;

public class AddAnswerIdToKommentare extends Migration
{
	@Override
	@NonNls
	public String getName()
	{
		return "addansweridtokommentare";
	}

	@Override
	public Date getDate()
	{
		return new GregorianCalendar(2014,Calendar.DECEMBER,26,14,40).getTime();
	}

	@Override
	public void migrate(Connection c, SqlDialect dialect, MigrationContext migrationContext) throws SQLException
	{
		// The columns must exist before the updates below run; comments on other question types
		// keep the default 0.
		dialect.addColumnWithDefault(c,"kommentar", "antwortid","SMALLINT","0");

		dialect.addColumnWithDefault(c,"imagecomment", "antwortid","SMALLINT","0");

		PreparedStatement psUpdate = prepare(c, dialect, "UPDATE kommentar SET antwortid=? WHERE id=?");

		ResultSet rsComments = executeQuery3(c, dialect, "SELECT kommentar.id,frage.id FROM kommentar,frage"
			+ " WHERE kommentar.frageid=frage.id AND frage.typ=" + QuestionType3.MCHOICE.getCode());

		PreparedStatement psGetFalse = prepare(c, dialect, "SELECT MAX(reihenfolge) FROM istmoeglich WHERE type=? AND frageid=?");
		// Parameter 1 is bound once here and keeps its value through both loops, because only
		// parameter 2 is rebound per question.
		psGetFalse.setInt(1,ScaleAnswer.NORMAL.getId());

		while(rsComments.next()) {
			Integer commentId = rsComments.getInt(1);
			Integer frageId = rsComments.getInt(2);

			psGetFalse.setInt(2,frageId);

			ResultSet t = psGetFalse.executeQuery();
			// MAX without GROUP BY yields one row even when nothing matches: answers at
			// reihenfolge 0 to 4 give the comment 5, and with none the NULL reads as 0 and gives
			// 1.
			if(t.next()) {
				psUpdate.setInt(1, t.getInt(1) + 1);
				psUpdate.setInt(2,commentId);
				psUpdate.executeUpdate();
			}
		}

		psUpdate = prepare(c, dialect, "UPDATE imagecomment SET antwortid=? WHERE id=?");

		rsComments = executeQuery3(c, dialect, "SELECT imagecomment.id,frage.id FROM imagecomment,frage"
			+ " WHERE imagecomment.frageid=frage.id AND frage.typ=" + QuestionType3.MCHOICE.getCode());

		while(rsComments.next()) {
			Integer commentId = rsComments.getInt(1);
			Integer frageId = rsComments.getInt(2);

			psGetFalse.setInt(2,frageId);

			ResultSet t = psGetFalse.executeQuery();
			if(t.next()) {
				psUpdate.setInt(1, t.getInt(1) + 1);
				psUpdate.setInt(2,commentId);
				psUpdate.executeUpdate();
			}
		}
	}
}
