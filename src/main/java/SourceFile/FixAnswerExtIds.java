/*
 * Consolidates answer externalid values with lang '--' that appear on more than one answer of the
 * same question. A grouped query first collects, per question, each externalid used more than
 * once. For each such pair the answers are read in reihenfolge order; the first keeps its
 * externalid and each later one has it set to NULL.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Bereinigt Antwort-Codeplan-Werte, die mehrfach vorhanden sind, auf die erste Antwort
 */
public class FixAnswerExtIds extends Migration
{
	private static final Logger	LOG	= Logger.getLogger(FixAnswerExtIds.class.getName());

	@Override
	public String getName()
	{
		return "fix_answer_ext_ids";
	}

	@Override
	public Date getDate()
	{
		return new GregorianCalendar(2017, Calendar.OCTOBER, 9, 14, 40).getTime();
	}

	@Override
	public String getDisplayName()
	{
		return "Antwortcodeplanwerte konsolidieren";
	}

	@Override
	public void migrate(final Connection connection, final SqlDialect dialect, final MigrationContext ctx) throws SQLException
	{
		final Map<Integer, Set<String>> questionIdToExternalId = new HashMap<Integer, Set<String>>();
		{
			// The inner query counts rows per frageid and externalid; e.g. question 7 with
			// externalid "A" on three answers gives c=3 and is returned.
			final ResultSet resultSet = executeQuery3(connection, dialect, "SELECT frageid, externalid FROM ( " + //
					"SELECT frageid, externalid, COUNT(*) AS c FROM istmoeglich WHERE lang='--' AND externalid IS NOT NULL GROUP BY frageid, externalid" + //
					") AS f WHERE c>1 ORDER BY frageid, externalid");
			while (resultSet.next())
			{
				final int questionId = resultSet.getInt("frageid");
				Set<String> externalIds = questionIdToExternalId.get(Integer.valueOf(questionId));
				if (externalIds == null)
				{
					externalIds = new HashSet<String>();
					questionIdToExternalId.put(Integer.valueOf(questionId), externalIds);
				}
				externalIds.add(resultSet.getString("externalid"));
			}
		}
		// With no duplicates found, neither statement is prepared.
		if (questionIdToExternalId.isEmpty())
		{
			return;
		}

		final PreparedStatement selectSameExternalIdsStatement = prepare(connection, dialect, "SELECT antwort FROM istmoeglich WHERE lang='--' AND frageid=? AND externalid=? ORDER BY reihenfolge");
		// Matches by question and answer text within lang '--', so every such row with that
		// antwort is cleared, not just one.
		final PreparedStatement setNullExtIdStatement = prepare(connection, dialect, "UPDATE istmoeglich SET externalid=NULL WHERE frageid=? AND antwort=? AND lang='--'");
		for (final Entry<Integer, Set<String>> entry : questionIdToExternalId.entrySet())
		{
			final Integer questionId = entry.getKey();
			// The question id is bound once per question on both statements; only the externalid
			// and antwort change in the inner loops.
			selectSameExternalIdsStatement.setInt(1, questionId.intValue());
			setNullExtIdStatement.setInt(1, questionId.intValue());
			for (final String externalId : entry.getValue())
			{
				selectSameExternalIdsStatement.setString(2, externalId);
				final ResultSet resultSet = selectSameExternalIdsStatement.executeQuery();
				// die erste Antwort gehört weiterhin dem Codeplanwert und alle folgenden werden auf null gesetzt
				resultSet.next();
				// E.g. answers x, y, z sharing "A" in that reihenfolge order: x keeps "A", y and z
				// are set to NULL.
				while (resultSet.next())
				{
					setNullExtIdStatement.setString(2, resultSet.getString("antwort"));
					setNullExtIdStatement.executeUpdate();
				}
			}
		}
	}

}
