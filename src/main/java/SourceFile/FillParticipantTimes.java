/*
 * On participant databases only, fills the free1, free2 and free3 columns of participants whose
 * free2 is still null with a start time, an end time and the duration in seconds. Start times come
 * from vaatt rows with attid '11' and end times from rows with attid '12', both collected per
 * evalid of veranstaltung into one map of ParticipantTimes. Start rows must be read first, since
 * an end row only fills an entry that a start row created. The map is keyed by evalid and looked
 * up with each participant's projectid.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

/**
 * Füllt die Laufzeiten der Teilnehmer aus
 * 
 */
public class FillParticipantTimes extends Migration
{
	public static final Logger LOG = Logger.getLogger(FillParticipantTimes.class.getName());

	@NonNls
	@Override
	public String getName()
	{
		return "fill_participant_times_k50";
	}

	@Override
	public Date getDate()
	{
		return new GregorianCalendar(2021, Calendar.SEPTEMBER, 1, 10, 15).getTime();
	}

	@Override
	public void migrate(final Connection connection, final SqlDialect dialect, final MigrationContext ctx) throws SQLException
	{
		if (!Initializer.isParticipantDatabase(connection))
			return;

		// A later start row with the same evalid replaces the earlier entry, dropping any time
		// stored in it.
		final HashMap<Integer, ParticipantTimes> projectId2Timing = new HashMap<Integer, ParticipantTimes>();
		{
			ResultSet rs = executeQuery3(connection, dialect, "select v.evalid, att.att from veranstaltung v, vaatt att where v.id = att.id and attid='11'");
			while (rs.next())
			{
				final Date start = Stuff.parseDate(rs.getString(2));
				final int evalId = rs.getInt(1);
				final ParticipantTimes times = new ParticipantTimes();
				times.start = start;
				projectId2Timing.put(evalId, times);
			}
			rs = executeQuery3(connection, dialect, "select v.evalid, att.att from veranstaltung v, vaatt att where v.id = att.id and attid='12'");
			while (rs.next())
			{
				// Endzeit um 20 Sekunden vorziehen
				final long endTimeWithoutCoolingDown = Stuff.parseDate(rs.getString(2)).getTime() - (5 * 4 * 1000);
				final Date end = new Date(endTimeWithoutCoolingDown);
				final int evalId = rs.getInt(1);
				// An end without a start row for the same evalid is skipped.
				final ParticipantTimes times = projectId2Timing.get(evalId);
				if (times == null)
					continue;
				// Entries with no matching attid '12' row keep a null end.
				times.end = end;
				// The object is already in the map, so this put stores the same reference again.
				projectId2Timing.put(evalId, times);
			}
		}

		// wir gucken uns jetzt alle Teilnehmer an, wo die free2 noch null ist. D.h.,
		// hier ist noch nichts eingetragen
		final Set<ParticipantProject> participantIds = new HashSet<ParticipantProject>();
		{
			// Columns are read by name, so only id and projectid matter among the selected ones.
			ResultSet rs = executeQuery3(connection, dialect, "SELECT * from participant WHERE free2 IS NULL");
			while (rs.next())
			{
				final int partId = rs.getInt("id");
				final int projId = rs.getInt("projectid");

				// ParticipantProject defines no equals or hashCode, so every row adds its own
				// entry to the set.
				participantIds.add(new ParticipantProject(partId, projId));
			}
		}

		// One prepared statement is reused; all four parameters are bound again for each
		// participant before it runs.
		final PreparedStatement stmt = prepare(connection, dialect, "UPDATE participant SET free1=?, free2=?, free3=? WHERE id=?");
		for (final ParticipantProject pp : participantIds)
		{
			// A participant whose project has no timing gets null here and is skipped.
			final ParticipantTimes times = projectId2Timing.get(pp.projectId);
			if (times == null)
				continue;
			stmt.setString(1, Stuff.formatDate(times.start));
			stmt.setString(2, Stuff.formatDate(times.end));
			// free3 gets the duration as a decimal string, e.g. start 10:00:00 and stored end
			// 10:05:40 (shifted to 10:05:20) give "320".
			stmt.setString(3, "" + times.durationSeconds());
			stmt.setInt(4, pp.participantId);
			stmt.executeUpdate();
		}
	}

}
