/*
 * Finds questions with more than one type-2 answer at reihenfolge 0 and renumbers all their
 * answers, per language, from 1 upward in their existing lang and reihenfolge order. The
 * renumbering covers every answer of such a question, not only the type-2 or zero-order ones.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

public class FixAnswerOrder extends Migration
{
	private static final Logger	LOG	= Logger.getLogger(FixAnswerOrder.class.getName());

	@Override
	public String getName()
	{
		return "fix_answer_order";
	}

	@Override
	public Date getDate()
	{
		return new GregorianCalendar(2014, Calendar.OCTOBER, 24, 20, 0).getTime();
	}

	@Override
	public String getDisplayName()
	{
		return "Antwortreihenfolge konsolidieren";
	}

	@Override
	public void migrate(final Connection connection, final SqlDialect dialect, final MigrationContext ctx) throws SQLException
	{
		final Set<Integer> mfAnswers = new HashSet<Integer>();
		// Fragen rausfinden, bei denen doppelte Reihenfolgen vergeben sind
		final ResultSet mfRs = executeQuery3(connection, dialect, //
				"SELECT frageid FROM ( " + //
						"SELECT frageid,COUNT(frageid) AS c FROM istmoeglich WHERE reihenfolge=0 AND type=2 GROUP BY frageid " + //
						") AS f WHERE c > 1");
		while (mfRs.next())
		{
			mfAnswers.add(Integer.valueOf(mfRs.getInt(1)));
		}

		// Die Antworten ausselektieren, mit denen wird die Bestimmung der neuen Reihenfolge spendieren
		final PreparedStatement selectNodupsStatement = prepare(connection, dialect, "SELECT antwort, lang FROM istmoeglich WHERE frageid=? ORDER BY lang, reihenfolge");
		// Antworten updaten (Reihenfolge)
		final PreparedStatement updateAnswerStatement = prepare(connection, dialect, "UPDATE istmoeglich SET reihenfolge=? WHERE frageid=? AND antwort=? AND lang=?");
		// Both statements are reused; the question id is bound once per question and the remaining
		// parameters per answer.
		for (final Integer questionId : mfAnswers)
		{
			selectNodupsStatement.setInt(1, questionId.intValue());
			updateAnswerStatement.setInt(2, questionId.intValue());
			final ResultSet answersRs = selectNodupsStatement.executeQuery();
			int pos = 1;
			// pos starts at 1, so the first row gets 1 whether or not its language equals this
			// start value.
			String lang = "";
			while (answersRs.next())
			{
				final String l = answersRs.getString(2);
				// Rows come sorted by lang, so a change of language restarts numbering; e.g. de a,
				// de b, en c become 1, 2 and 1.
				if (!l.equals(lang))
				{
					pos = 1;
					lang = l;
				}
				updateAnswerStatement.setInt(1, pos++);
				updateAnswerStatement.setString(3, answersRs.getString(1));
				updateAnswerStatement.setString(4, lang);
				updateAnswerStatement.executeUpdate();
			}
		}
	}

}
