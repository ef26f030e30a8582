/*
 * Caches, per course, when the newest rawdatavl row without a token was recorded, and its source,
 * derived from the durationseconds marker. State loads lazily on the first getter call, either
 * from a StateSnapshot passed by loadStatesBatch or from a single-course query. saveData and
 * deleteRows write nothing. loadStatesBatch queries many courses in packs limited by the dialect's
 * IN-list size and hands each course its snapshot. Latest timestamps per data-source layer are
 * queried on demand and memoized until the next load.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * Zeitpunkt und Quelle der letzten Erhebung einer Veranstaltung aus 'rawdatavl'.
 */
public class CourseStateCache extends LoadableEntity<Course, StateSnapshot> {
	/**
	 * Stays null when the course has no token-free row or that row's timerep is null.
	 */
	private Date lastUpdate;
	private ResponseCountType source;
	private final Map<DataSourceType, Object> valueCache = new HashMap<>();
	private final Map<DataSourceType, Object> flagCache = new HashMap<>();
	/**
	 * Optional lets an empty query result be memoized too, so a layer without timestamps is not
	 * queried again until the next load clears the map.
	 */
	private final Map<DataSourceType, Optional<Timestamp>> timestampCache = new HashMap<>();

	public CourseStateCache(Course entity) {
		super(entity);
	}

	@Override
	protected boolean loadData(StateSnapshot rc) {
		// If getIdChecked yields null, nothing is reset and the load reports failure.
		if (entity.getIdChecked() == null)
			return false;

		// Everything is reset before either source fills it, so no state from an earlier load
		// survives.
		lastUpdate = null;
		source = null;
		valueCache.clear();
		flagCache.clear();
		timestampCache.clear();

		// Batch path: the snapshot's fields are copied out, which lets the caller clear and reuse
		// the same snapshot afterwards.
		if (rc != null) {
			lastUpdate = rc.lastUpdate;
			source = rc.source;
			return true;
		}

		// limitOne keeps only the newest token-free row, since timerep is sorted descending.
		try (AbstractQuery statement = loaderCache.prepare(Initializer.getSqlDialect().limitOne(
				"SELECT timerep, durationseconds FROM rawdatavl WHERE token IS NULL AND veranstaltungid=? ORDER BY timerep DESC"))) {
			statement.setIntParam(1, entity.getId());
			ResultSetWrapper rs = statement.executeQuery();
			if (statement.hasError())
				return false;
			// No rows is a successful load, with both fields left null.
			if (!rs.next())
				return true;
			// A null timerep also counts as success, with date and source left null.
			Timestamp timestamp = rs.getTimestamp("timerep");
			if (timestamp != null) {
				lastUpdate = new Date(timestamp.getTime());
				int durationSeconds = rs.getInt("durationseconds");
				// durationseconds doubles as a source marker: -1 gives PAPER, -3 gives EXTERN, and
				// any other value gives ONLINE; for example 120 gives ONLINE.
				if (durationSeconds == -1)
					source = ResponseCountType.PAPER;
				else if (durationSeconds == -3)
					source = ResponseCountType.EXTERN;
				else
					source = ResponseCountType.ONLINE;
			}
		}
		return true;
	}

	@Override
	protected boolean saveData() {
		// Nothing is written back, so a marked modification is simply reported as saved.
		return true;
	}

	public Date getLastUpdate() {
		load();
		return lastUpdate;
	}

	public ResponseCountType getSource() {
		load();
		return source;
	}

	@Override
	protected void deleteRows(Connection conn) { /* nichts zu tun */ }

	/**
	 * Lädt den Zustand für mehrere Veranstaltungen gebündelt aus der Datenbank.
	 */
	public static <V extends EntityProvider<Course, LoadableEntity<Course, StateSnapshot>>>
	void loadStatesBatch(Collection<Integer> courseIds, V entityLookup,
						 ProgressReporter2 pl, int progFrom, int progTo, int level1, int level2, String text) {
		// Without ids, or when the dialect's supportsSchemaChange is false, no entity receives a
		// snapshot.
		if (courseIds.isEmpty() || !Initializer.getSqlDialect().supportsSchemaChange())
			return;

		// One snapshot is reused for all courses and cleared before each course's rows are added.
		StateSnapshot rc = new StateSnapshot();
		AbstractQuery statement = null; // wird je nach Paketgröße neu vorbereitet
		Database database = Initializer.getDatabase();
		SqlDialect dialect = Initializer.getSqlDialect();
		try {
			int all = courseIds.size();
			// Progress share per finished course; for example progFrom 0, progTo 50 and 200 ids
			// gives 0.25 per course.
			double length = (double) (progTo - progFrom) / all;
			int done = 0;
			List<Integer> courseList = new ArrayList<>(courseIds);
			int from = 0;
			int maxPackSize = dialect.maxInListSize();
			// Ids are sliced into packs of at most maxInListSize; for example 2500 ids with a
			// limit of 1000 give the slices 0 to 1000, 1000 to 2000 and 2000 to 2500.
			int to = Math.min(all, maxPackSize);
			String qstring;
			int placeholderCount = 0;
			while (from < all) {

				// The HashSet drops duplicate ids, so a pack can need fewer placeholders than its
				// slice length. It also tracks which courses have not yet produced rows.
				Set<Integer> someCourses = new HashSet<>(courseList.subList(from, to));
				// The statement is rebuilt only when the placeholder count changes, as for a
				// shorter last pack. Otherwise the prepared query is reused with new parameters.
				if (statement == null || placeholderCount != someCourses.size()) {
					placeholderCount = someCourses.size();
					if (statement != null)
						statement.close();

					qstring = buildBatchQuery(someCourses);
					statement = database.prepare(qstring);
				}

				int paramIndex = 1;
				// Set iteration order decides the binding order, which does not matter inside an
				// IN list.
				for (Integer courseid : someCourses) {
					statement.setIntParam(paramIndex++, courseid);
				}

				ResultSetWrapper rs = statement.executeQuery();
				// -1 means no course has been seen in this pack yet, so a real course id of -1
				// would be mistaken for none.
				int lastCourseid = -1;
				while (rs.next())
				{
					int currentCourseId = rs.getInt("veranstaltungid");
					// Removing every id that returns rows leaves only row-less courses in the set
					// for the step after the loop.
					someCourses.remove(currentCourseId);
					// The query sorts rows by veranstaltungid, so a change of id means the
					// previous course's rows are complete and can be handed over.
					if (currentCourseId != lastCourseid)
					{
						if (lastCourseid != -1)
						{
							// Progress is reported, and done counted, only when a reporter is
							// given.
							if (pl != null)
							{
								pl.checkCanceled();
								pl.fireProgress(progFrom + done * length, 100,
												level1, level2, null,
												MessageFormat.format(text, done, all));
								done++;
							}
							// Die Veranstaltung, von der gerade gelesen wurde, wird hier fertiggeschrieben
							LoadableEntity<Course, StateSnapshot> entityState = entityLookup.get(lastCourseid);
							// Ids the lookup cannot resolve are skipped.
							if (entityState != null) {
								entityState.loadWith(rc);
							}
						}
						lastCourseid = currentCourseId;
						rc.clear();
					}
					// Within one course the rows are sorted by durationseconds and StateSnapshot
					// keeps the last row. When several rows share the newest timerep, the largest
					// durationseconds decides; for example -1 and 300 give ONLINE.
					rc.addRow(rs);
				}
				// ab jetzt sind keine Daten mehr zu bekommen

				// und muss noch für die letzte Veranstaltung fertig geschrieben werden:
				if (lastCourseid != -1)
				{
					LoadableEntity<Course, StateSnapshot> entityState = entityLookup.get(lastCourseid);
					if (entityState != null) {
						entityState.loadWith(rc);
					}
				}

				// Veranstaltungen ohne Zeilen erhalten einen leeren Zustand
				rc.clear();
				// Courses without rows receive the cleared snapshot, so their date and source
				// become null.
				for (Integer courseId : someCourses) {
					LoadableEntity<Course, StateSnapshot> entityState = entityLookup.get(courseId);
					if (entityState != null) {
						entityState.loadWith(rc);
					}
				}

				// The next slice starts where this one ended; to never exceeds all, so the loop
				// stops after the last pack.
				from = to;
				to = Math.min(all, from + maxPackSize);
			}
		} finally {
			// The statement can be replaced between packs, so it is closed here rather than by
			// try-with-resources.
			if (statement != null)
				statement.close();
		}
	}

	/**
	 * Generiert eine Datenbankabfrage, um für die Veranstaltungen der übergebenen
	 * Sammlung das Datum der letzten Erhebung sowie die Datenquelle zu ermitteln.
	 * @param courseIds die Liste der IDs der Veranstaltungen, für die die kombinierte
	 *                   Abfrage generiert werden soll
	 * @return Ein SQL-String, welcher eine Abfrage mit den gewünschten Eigenschaften darstellt.
	 */
	@NonNls
	private static String buildBatchQuery( Collection<Integer> courseIds) {
		// The subquery finds each course's newest token-free timerep. Joining back on id and time
		// can return several rows per course, and the ordering groups them by course for the
		// reader loop.
		String qstring;
		qstring =
		"SELECT " +
			"rv.veranstaltungid, rv.timerep, rv.durationseconds " +
				"FROM rawdatavl rv" +
				" INNER JOIN (" +
				"     SELECT veranstaltungid, MAX(timerep) AS lastvote" +
				"     FROM rawdatavl" +
				"     WHERE token IS NULL" +
				"       AND veranstaltungid IN (" + Stuff.placeholders(courseIds) + ")" +
				"     GROUP BY veranstaltungid" +
				" ) max ON rv.veranstaltungid = max.veranstaltungid" +
				" AND rv.timerep = max.lastvote" +
				" ORDER BY rv.veranstaltungid, rv.durationseconds";
		return qstring;
	}

	@Nullable
	public Timestamp getLastTimestamp(DataSourceType layer) {
		// load runs first, so a pending reload clears timestampCache before the lookup.
		load();
		// computeIfAbsent queries each layer at most once per load.
		Optional<Timestamp> cached = timestampCache.computeIfAbsent(layer,
				(l) -> Optional.ofNullable(queryLastTimestamp(l)));
		return cached.orElse(null);
	}

	private Timestamp queryLastTimestamp(DataSourceType layer) {
		// Takes the latest created and the latest calculated time over this course's rawdatastate
		// rows whose layer is at most the given layer's weight.
		try (AbstractQuery statement = loaderCache.prepare("SELECT MAX(created), MAX(calculated) FROM " +
				"rawdatastate rs, rawdatavl rv WHERE rs.rawid=rv.id AND rv.veranstaltungid=? AND rs.layer<=?")) {
			statement.setIntParam(1, entity.getId());
			statement.setIntParam(2, layer.getWeight());
			ResultSetWrapper rs = statement.executeQuery();
			// MAX over no matching rows still yields one row of nulls, which the checks below turn
			// into null.
			if (!rs.next())
				return null;
			Timestamp created = rs.getTimestamp(1);
			Timestamp calculated = rs.getTimestamp(2);
			// Without a created time the result is null, whatever the calculated time. Otherwise
			// the later of the two wins; for example created 10:00 and calculated 10:05 give
			// 10:05.
			if (created == null)
				return null;
			if (calculated == null)
				return created;
			return created.after(calculated) ? created : calculated; // spätere Zeit
		}
	}
}
