/*
 * Converts pending answers to person-choice questions from typed names into person ids. For each
 * of the question ids -2, -3 and -5, assignPendingAnswers finds every course with pending answers
 * and maps each display-name variant of the course's eligible people to their id. It then resolves
 * each distinct stored answer through that map and rewrites the matching rows to the id.
 * validatePersonAnswers runs last and requires every answer to those questions to be an integer.
 * Any unresolvable, ambiguous or clashing name aborts the migration with an exception.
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
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;

public class ChangePersonChoosePendings extends Migration {
	@Override
	public @NonNls String getName() {
		return "change_person_choose_pendings";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2018, Calendar.MARCH, 6, 10, 0).getTime();
	}

	@Override
	public void migrate(Connection    connection,
	                    SqlDialect    dialect,
	                    MigrationContext ctx) throws SQLException {
		// Skips all work unless Initializer.isUnizensusConnection accepts this connection.
		if (!Initializer.isUnizensusConnection(connection)) {
			return;
		}
		// The flag picks who may be chosen: false uses the course's tutors, true the main lecturer
		// plus the istdozent lecturers.
		assignPendingAnswers(connection, dialect, "-2", false);
		assignPendingAnswers(connection, dialect, "-3", true);
		assignPendingAnswers(connection, dialect, "-5", true);
		validatePersonAnswers(connection, dialect);
	}

	/**
	 * @param result <code>person.id, person.title, person.vorname, person.name,
	 * person.suffixtitle</code>
	 */
	private List<String> buildDisplayNames(ResultSet  result)
		throws SQLException {
		// Builds the name spellings an answer may use for one person row. With title T, first name
		// F, last name L and suffix S the list is T L, F L, L, then T L, S and F L, S and L, S; a
		// suffix that already starts with a space is appended without the comma.
		final List<String> names       = new LinkedList<>();
		final String       title       = result.getString(2);
		final String       firstName   = result.getString(3);
		final String       lastName    = result.getString(4);
		final String       suffixTitle = result.getString(5);
		if (!Stuff.isEmpty(title, true)) {
			names.add(title + " " + lastName);
		}
		if (!Stuff.isEmpty(firstName, true)) {
			names.add(firstName + " " + lastName);
		}
		names.add(lastName);
		if (!Stuff.isEmpty(suffixTitle, true)) {
			final String preparedSuffixTitle;
			if (suffixTitle.startsWith(" ")) {
				preparedSuffixTitle = suffixTitle;
			} else {
				preparedSuffixTitle = ", " + suffixTitle;
			}
			// Suffixed variants go to a separate list first, since adding to names while iterating
			// over it would throw ConcurrentModificationException.
			final List<String> suffixedNames = new LinkedList<>();
			for (String name : names) {
				suffixedNames.add(name + preparedSuffixTitle);
			}
			names.addAll(suffixedNames);
		}
		return names;
	}

	private void registerDisplayNames(
		ResultSet          result,
		Map<String,Integer> displayNames,
		int                 vaId
	) throws SQLException {
		// person.id
		final int pId = result.getInt(1);
		for (String displayName : buildDisplayNames(result)) {
			// Names are trimmed here and answers in resolvePersonId, so leading or trailing spaces
			// on either side do not block an exact match.
			displayName = displayName.trim();
			// The same name may come up again for the same person, for example when the main
			// lecturer also appears in istdozent; only a name shared by two different ids is
			// rejected, and because pId is an int the Integer is unboxed, so ids compare by value.
			if (displayNames.get(displayName) != null
			    &&  displayNames.get(displayName) != pId) {
				throw new IllegalStateException("DisplayName \""
					+ displayName
					+ "\"ist nicht eindeutig für Veranstaltung mit ID: "
					+ vaId
					+ "\n" + displayName + " -> ID=" + pId
					+ " clashes with\n" + displayName + " -> ID="
					+ displayNames.get(displayName));
			}
			displayNames.put(displayName, pId);
		}
	}

	private void assignPendingAnswers(
		Connection connection,
		SqlDialect dialect,
		String     antwort,
		boolean     main
	) throws SQLException {
		// The antwort parameter holds a question id here and is bound to frageid; the six
		// statements are prepared once per call and reused across the loop over courses.
		final PreparedStatement psVa
			= prepare(connection, dialect,
			          "SELECT DISTINCT(v.id)"
			          + " FROM veranstaltung v,"
			          + " pendingquestionnaire pq,"
			          + " pendingdata pd"
			          + " WHERE v.id=pq.veranstaltungid AND"
			          + " pq.id=pd.pendingid AND"
			          + " pd.frageid=?");
		final PreparedStatement psAnswers =
			prepare(connection, dialect,
			        "SELECT DISTINCT(pd.antwort)"
			        + " FROM pendingquestionnaire pq,"
			        + " pendingdata pd"
			        + " WHERE pq.id=pd.pendingid AND"
			        + " pq.veranstaltungid=? AND"
			        + " pd.frageid=?");
		final PreparedStatement psMainLecturer =
			prepare(connection, dialect,
			        "SELECT p.id,p.title,p.vorname,p.name,p.suffixtitle"
			        + " FROM person p, veranstaltung v"
			        + " WHERE v.id=? AND v.dozentid=p.id");
		final PreparedStatement psLecturers =
			prepare(connection, dialect,
			        "SELECT id,title,vorname,name,suffixtitle"
			        + " FROM istdozent, person"
			        + " WHERE veranstaltungid=? AND id=personid");
		final PreparedStatement psTutor =
			prepare(connection, dialect,
			        "SELECT id,title,vorname,name,suffixtitle"
			        + " FROM isttutor, person"
			        + " WHERE veranstaltungid=? AND id=tutorid");
		final PreparedStatement psUpdate =
			prepare(connection, dialect,
			        "UPDATE pendingdata SET antwort=?"
			        + " WHERE pendingid IN (SELECT id FROM pendingquestionnaire"
			        + " WHERE veranstaltungid=?)"
			        + " AND frageid=? AND antwort=?");
		psVa.setString(1, antwort);
		final ResultSet vas = psVa.executeQuery();
		while (vas.next()) {
			// v.id
			final int vaId = vas.getInt(1);
			final Set<String> personAntworten = new HashSet<>();
			psAnswers.setInt(1, vaId);
			psAnswers.setString(2, antwort);
			final ResultSet answers = psAnswers.executeQuery();
			while (answers.next()) {
				// pd.antwort
				personAntworten.add(answers.getString(1));
			}
			final Map<String,Integer> displayNames =
				new HashMap<>();
			if (main) {
				psMainLecturer.setInt(1, vaId);
				final ResultSet mainLecturer =
					psMainLecturer.executeQuery();
				if (mainLecturer.next()) {
					registerDisplayNames(mainLecturer,
					                     displayNames, vaId);
				} else {
					// A main lecturer row is required; a course without one fails the whole
					// migration.
					throw new IllegalStateException(
						"Keine Lehrperson gefunden für Veranstaltung mit ID: "
						+ vaId);
				}
				psLecturers.setInt(1, vaId);
				final ResultSet lecturers = psLecturers.executeQuery();
				while (lecturers.next()) {
					registerDisplayNames(lecturers,
					                     displayNames,
					                     vaId);
				}
			} else {
				psTutor.setInt(1, vaId);
				final ResultSet tutors = psTutor.executeQuery();
				while (tutors.next()) {
					registerDisplayNames(tutors,
					                     displayNames,
					                     vaId);
				}
			}
			// Only reachable in the tutor case, since the main lecturer branch has already
			// registered at least the last-name variant or thrown.
			if (displayNames.isEmpty()) {
				throw new IllegalStateException(
					"keine Personen gefunden für Veranstaltung mit ID: "
					+ vaId);
			}
			for (String antwortJetzt : personAntworten) {
				final int newAntwort
					= resolvePersonId(displayNames,
					                  antwortJetzt,
					                  vaId);
				// The update matches on the untrimmed stored answer, while resolvePersonId trims
				// only its own copy, so the WHERE clause still finds the rows; each matching row
				// of this course and question gets the id as a string.
				psUpdate.setString(1, String.valueOf(newAntwort));
				psUpdate.setInt(2, vaId);
				psUpdate.setString(3, antwort);
				psUpdate.setString(4, antwortJetzt);
				psUpdate.executeUpdate();
			}
		}
	}

	private int resolvePersonId(
		Map<String,Integer>     displayNames,
		String             antwortAlt,
		int                 vaId
	) {
		antwortAlt = antwortAlt.trim();
		if (displayNames.get(antwortAlt) != null) {
			return displayNames.get(antwortAlt);
		}
		// a partial match only counts if all matching names belong to the same person
		Integer contains = null;
		// Example: with F L and L mapped to 7 and G M and M mapped to 9, the answer Prof. F L
		// contains F L and L, both 7, and resolves to 7; the answer F L G M contains names of both
		// 7 and 9, so the loop stops with null and the exception follows. Map iteration order does
		// not change the outcome.
		for (String name : displayNames.keySet()) {
			if (name.contains(antwortAlt)
			    ||  antwortAlt.contains(name)) {
				if (contains == null
				    ||  contains.equals(displayNames.get(name))) {
					contains = displayNames.get(name);
				} else {
					contains = null;
					break;
				}
			}
		}
		if (contains != null) {
			return contains;
		}
		throw new IllegalStateException("DisplayName '" + antwortAlt
		                                + "\" ungültig für Veranstaltung mit ID: "
		                                + vaId + "\n"
		                                + "valid names would have been: \""
		                                + StringUtils.join(displayNames.keySet(),
		                                              "\", \"")
		                                + "\"");
	}

	/**
	 * Reads every pending answer to the three person-choice questions across all courses and
	 * throws SQLException on the first one that Stuff.parseInteger does not accept, so any text
	 * left unconverted fails the migration.
	 */
	private void validatePersonAnswers(
		Connection connection,
		SqlDialect dialect
	) throws SQLException {
		final ResultSet answers = executeQuery3(connection, dialect,
		                                       "SELECT antwort FROM pendingdata"
		                                       + " WHERE frageid IN ('-2', '-3', '-5')");
		while (answers.next()) {
			final String antwort = answers.getString(1);
			if (Stuff.parseInteger(antwort) == null) {
				throw new SQLException(
					"ungültiger Wert für Personenwahlfrage: \u201E"
					+ antwort + "\u201C");
			}
		}
	}
}
