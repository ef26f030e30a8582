/*
 * On question databases only, rebuilds the possible answers of every type 1 question: all existing
 * istmoeglich rows for it are deleted, then one answer is inserted per points step from 0 up to
 * the question's gewicht. The step size comes from the frageatt attribute 'points.interval', read
 * as a PointsInterval2 constant name, with ONE as the default.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

/**
 * Für Fragen vom Typ 1 werden die möglichen Antworten neu angelegt, eine je Punktstufe bis zum Gewicht der Frage.
 */
public class FixFreetextPoints extends Migration
{
	private static final Logger	LOG	= Logger.getLogger(FixFreetextPoints.class.getName());

	@NonNls
	@Override
	public String getName()
	{
		return "fixkdkfreetextpoints";
	}

	@Override
	public Date getDate()
	{
		return new GregorianCalendar(2016, Calendar.MAY, 15, 13, 0).getTime();
	}

	@Override
	public void migrate(final Connection connection, final SqlDialect dialect, final MigrationContext ctx) throws SQLException
	{
		if (!Initializer.isQuestionDatabase(connection))
		{
			return;
		}

		{
			// Deletes rows of every language and type for the question.
			final PreparedStatement deleteAnswersStatement = prepare(connection, dialect, "DELETE FROM istmoeglich WHERE frageid=?");
			// New rows always get type 2, lang '--' and a NULL externalid.
			final PreparedStatement answerInserter = prepare(connection, dialect, "INSERT INTO istmoeglich (frageid,antwort,reihenfolge,gewicht,externalid,type,lang) VALUES (?,?,?,?,NULL,2,'--')");
			final ResultSet selectQuestions = executeQuery3(connection, dialect, "SELECT id, gewicht FROM frage f WHERE f.typ=1");
			final PreparedStatement selectPointsIntervalStatement = prepare(connection, dialect, "SELECT att FROM frageatt WHERE id=? AND attid='points.interval'");
			while (selectQuestions.next())
			{
				final int questionId = selectQuestions.getInt(1);
				final int weight = selectQuestions.getInt(2);
				deleteAnswersStatement.setInt(1, questionId);
				deleteAnswersStatement.executeUpdate();
				selectPointsIntervalStatement.setInt(1, questionId);
				final ResultSet pointsIntervalResultSet = selectPointsIntervalStatement.executeQuery();
				// Default step is ONE (100 points) when the attribute is missing or not an exact
				// constant name.
				int pointsInterval = PointsInterval2.ONE.points;
				if (pointsIntervalResultSet.next())
				{
					final String intervalString = pointsIntervalResultSet.getString(1);
					try
					{
						final PointsInterval2 interval = PointsInterval2.valueOf(intervalString);
						pointsInterval = interval.points;
					}
					catch (final IllegalArgumentException e)
					{
						// take default from above
					}
				}
				answerInserter.setInt(1, questionId);
				int reihenfolge = 1;
				// Integer division sets the count; e.g. weight 250 with HALF (50) gives steps 0 to
				// 5, six answers weighted 0, 50 up to 250, while weight 130 with ONE gives only 0
				// and 100.
				for (int i = 0; i <= weight / pointsInterval; i++)
				{
					// The answer text is the step index, not the points value.
					answerInserter.setString(2, String.valueOf(i)); // antwort
					answerInserter.setInt(3, reihenfolge++); // reihenfolge
					answerInserter.setInt(4, i * pointsInterval); // gewicht
					answerInserter.executeUpdate();
				}
			}
		}
	}

}
