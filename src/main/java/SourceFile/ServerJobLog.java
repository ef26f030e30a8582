/*
 * Represents one row of serverjoblog, the record of a single execution of a server job, and
 * answers queries over those rows. Instances live in a keyed cache built from ServerJobLogFactory:
 * create inserts a row through the factory and then fetches the entry from the cache, while the
 * getters call load() so the fields are read lazily. Static finders either fill cached entries
 * straight from rows they have already read or let each entry load itself. Display methods turn
 * the stored result into HTML, plain text or mail summaries, looking up the owning job's factory
 * for job-specific text.
 */
package SourceFile;

import com.github.openjson.JSONArray;
import com.github.openjson.JSONObject;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.sql.Timestamp;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import one.util.streamex.StreamEx;

import org.apache.commons.text.StrBuilder;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("MethodMayBeStatic")
public class ServerJobLog extends DbEntity {

	private static final Logger logger = Logger.getLogger(ServerJobLog.class.getName());

	static Database database = Initializer.getDbmsConfig();
	private final static RecordInserter<ServerJobLog, ServerJobLog> factory = new ServerJobLogFactory();
	private final static KeyedEntityStore<Integer, ServerJobLog> cache =
			CacheFactory.create(factory);
	/**
	 * Stays null when the row was not found, see onNotFound.
	 */
	Integer id;
	Integer jobId;
	/**
	 * Stored in the state column as the numeric JobState code.
	 */
	JobState state3;
	/**
	 * Held in the nullable vaid column; a null value means there is no associated course.
	 */
	Integer eventId;
	Instant executed;
	String result;
	String note;
	Integer durationMillis;

	public static void clearCache() {
		cache.clear();
	}

	ServerJobLog() {
	}

	public Integer getId() {
		load();
		return id;
	}

	public Integer getJobId() {
		load();
		return jobId;
	}

	public Integer getDurationMillis() {
		load();
		return durationMillis;
	}

	public void setResult(String result) {
		this.result = result;
		setModified2();
	}

	public JobState getState() {
		load();
		return state3;
	}

	public Instant getExecuted() {
		load();
		return executed;
	}

	public String getNote() {
		load();
		return note;
	}

	public void setNote(String note) {
		this.note = note;
		setModified2();
	}

	public String getResult() {
		load();
		return result;
	}

	@Override
	protected AbstractQuery getSaveStatement() {
		AbstractQuery st = database.prepareStatement(
				"UPDATE serverjoblog SET state=?, vaid=?, executed=?, result=?, note=?, " +
						"durationmillis=? WHERE id=?");

		// The bind order follows the column list in the SQL, and the id goes last for the WHERE
		// clause. peekId reads the id without calling load().
		st.setIntParam(1, state3.getCode());
		st.setNullableInt(2, eventId);
		st.setNullableInstant(3, executed);
		st.setStringParam(4, result);
		st.setStringParam(5, note);
		st.setNullableInt(6, durationMillis);
		st.setIntParam(7, peekId());

		return st;
	}

	@Override
	protected String getTableName() {
		return "serverjoblog";
	}

	@Override
	protected void onNotFound() {
		// A null id marks the entry as missing, so peekId and getKey return null for it.
		id = null;
	}

	@Override
	protected void fillFromRow(ResultSetWrapper rs) {
		id = rs.getInt("id");
		jobId = rs.getInt("jobid");
		// JobState.fromCode throws NoSuchElementException for a code that has no constant, so an
		// unknown state value fails the whole row.
		state3 = JobState.fromCode(rs.getInt("state"));
		eventId = rs.getNullableInt("vaid");
		executed = rs.getTimestamp("executed").toInstant();
		result = rs.getString("result");
		note = rs.getString("note");
		durationMillis = rs.getNullableInt("durationmillis");
	}

	public Integer peekId() {
		return id;
	}

	public void appendEventInfo(StringBuilder sb) {
		// Without an event nothing is appended at all, not even an empty paragraph.
		if(this.eventId == null) {
			return;
		}
		Course course = Course.loadFromDB2(this.eventId);
		sb.append("<p>");
		sb.append(HtmlTags.wrapBold("Veranstaltung: "));
		// A null id from the course lookup means the course row no longer exists, so it is shown
		// as deleted instead of by name.
		if(course.getIdChecked() != null) {
			sb.append("\"" + course.getName15() + "\"");
		} else {
			sb.append(HtmlTags.wrapItalic("(gelöscht)"));
		}
		sb.append("</p>");
	}

	public String getMessage() {
		// For the abnormal states (internal error, canceled, temporary error) the result column
		// holds an error report in JSON. ERROR is not abnormal, so it falls through to the job
		// type's own description.
		if(this.getState().isAbnormal()) {
			// there is an error message
			return ErrorReport.fromJson3(this.getResult()).toHtml();
		} else {
			if(this.getState() == JobState.NOTHING_TODO) {
				return "<html><p>Für diese Aufgabe gab es nichts zu tun.</p>" + "<p><b>Hinweis:</b> " +
						"Dieser Eintrag erscheint im Logbuch für jede Aufgabe jeweils nur für die letzte " +
						"Ausführung.</p></html>";
			}
			return getJobType().describeLog(this);
		}
	}

	/**
	 * Returns textual diagnostic info for this entry.
	 */
	public String getDiagnostics() {
		StrBuilder sb = new StrBuilder();
		// Collects the factory class, execution time, build info and the message with HTML
		// stripped, for support output.
		sb.append("factory: %s\n", getJobType().getClass().getSimpleName());
		sb.append("time: %s\n", Stuff.formatDateTime(Stuff.toDateTime(getExecuted())));
		sb.append("build:\n%s\n", ProductInfo.getInfoText());
		sb.append("message:\n%s", Stuff.stripHtml(getMessage()));
		return sb.toString();
	}

	/**
	 * Returns a textual report of this log entry with its details.
	 */
	public String getReport() {
		ServerJob job = ServerJob.loadFromDB2(getJobId());
		String details = Stuff.htmlToText(getMessage());

		StrBuilder sb = new StrBuilder();
		String evalType = job.getEvaluation().getTypeKey();
		// Both of these evaluation type keys are reported under the single label Koordination.
		if(evalType.equals("storage") || evalType.equals("unpubeval")) {
			evalType = "Koordination";
		}
		//noinspection HardCodedStringLiteral
		sb.append(Evaluation.getTermName() + ": %s\n", evalType);
		sb.append("Aufgabe: %s\n", getJobType().getName());
		// The description line is left out when the job note is null or empty.
		if(Objects.nonNull(job.getNote()) && !job.getNote().isEmpty()) {
			sb.append("Beschreibung: %s\n", job.getNote());}
		sb.append("Ausführungszeit: %s\n\n", Stuff.formatDateTime(Stuff.toDateTime(getExecuted())));
		sb.append("Zustand: %s\n", getState().getLabel());
		sb.append("Ergebnis:\n%s", details);

		return sb.toString();
	}

	/**
	 * The details of e-mail sending.
	 */
	public String getMailDetails() {

		// Abnormal entries reuse the error report as plain text; any other result is expected to
		// be a JSON object holding fail and success arrays of strings.
		if(this.getState().isAbnormal()) {
			// there is an error message
			return ErrorReport.fromJson3(this.getResult()).toText();
		} else {
			JSONObject json = new JSONObject(getResult());
			StringBuilder sb = new StringBuilder();

			if(json.has("fail")) {
				JSONArray arrFail = json.getJSONArray("fail");
				if(arrFail.length() > 0) {
					sb.append("\n");
					sb.append("Fehlgeschlagener E-Mail-Versand:");
					sb.append("\n");
					for(int i = 0; i < arrFail.length(); i++) {
						sb.append(arrFail.getString(i));
						sb.append("\n");
					}
				}
				// Removing the keys that were already printed lets the check below see only the
				// keys that remain.
				json.remove("fail");
			}
			sb.append("\n");
			if(json.has("success")) {
				JSONArray arrSuccess = json.getJSONArray("success");
				if(arrSuccess.length() > 0) {
					sb.append("\n");
					sb.append("Erfolgreich gesendete E-Mails:");
					sb.append("\n");
					for(int i = 0; i < arrSuccess.length(); i++) {
						sb.append(arrSuccess.getString(i));
						sb.append("\n");
					}
				}
				json.remove("success");
			}
			// Any remaining keys are appended as JSON indented by four spaces, so unknown content
			// still shows up.
			if(!json.keySet().isEmpty()) {
				sb.append(json.toString(4));
			}

			return sb.toString();
		}
	}

	/**
	 * Loads the owning job again on every call.
	 */
	private JobFactory getJobType() {
		return (ServerJob.loadFromDB2(getJobId())).getType();
	}

	public static ServerJobLog create(int jobId, JobState jobResult, Integer eventId, Instant execTime,
									  String result, Instant endTime, String note) {
		final ServerJobLog log = new ServerJobLog();

		log.jobId = jobId;
		log.state3 = jobResult;
		log.eventId = eventId;
		log.executed = execTime;
		log.result = result;
		// The duration is measured from execTime to endTime. For example, 10:00:00.000 to
		// 10:00:02.500 gives 2500 ms.
		log.durationMillis = toIntSafe(Duration.between(execTime, endTime).toMillis());
		log.note = note;

		// The insert returns the new key, and the entry is then obtained through the cache so that
		// callers share the cached instance.
		int id = factory.insert(log);
		return ServerJobLog.findById(id);
	}

	public static ServerJobLog create(int jobId, JobState jobResult, Integer eventId, Instant execTime,
									  String result, Instant endTime) {
		return create(jobId, jobResult, eventId, execTime, result, endTime, "");
	}

	@SuppressWarnings("NumericCastThatLosesPrecision")
	private static int toIntSafe(long l) {
		// The cast keeps only the low 32 bits. For example, 3,000,000,000 becomes a different int,
		// so the mismatch is logged and Integer.MAX_VALUE is returned. Values inside the int
		// range, negative ones included, pass through unchanged.
		int i = (int) l;
		if(i != l) {
			final String msg = l + " cannot be cast to int without changing its value.";
			logger.log(Level.SEVERE, msg);
			i = Integer.MAX_VALUE;
		}
		return i;
	}

	/**
	 * Keeps at most one NOTHING_TODO row per job by refreshing its time and duration. Returns true
	 * when exactly one row was updated, and also when several were updated, in which case an
	 * INTERNAL_ERROR entry is added. Returns false after creating the first NOTHING_TODO entry
	 * when none existed.
	 */
	public static boolean resolveNothingTodo(ServerJob job, Instant execTime, Instant endTime) {
		boolean changed;

		try(AbstractQuery st = database.prepareStatement(
				"UPDATE serverjoblog SET executed=?, durationmillis=? WHERE jobid=? AND state=?")) {

			st.setTimestamp(1, Timestamp.from(execTime));
			st.setIntParam(2, toIntSafe(Duration.between(execTime, endTime).toMillis()));
			st.setIntParam(3, job.getLoadedId());
			st.setIntParam(4, JobState.NOTHING_TODO.getCode());

			final int rows = st.executeUpdate();
			changed = rows == 1;

			if(changed) {
				return true;
			} else {
				// When more than one row matched, the update has already been applied to all of
				// them.
				changed = rows > 1;// more than one row affected
			}
		}

		final String typeDescription;
		if(changed) {
			typeDescription = "Mehr als ein NOTHING_TODO-Eintrag für Aufgabe ";
		} else // no nothingTodo entry in log
		{
			typeDescription = "";
		}

		// The description text only serves as a flag: it is empty exactly when no row matched.
		if(typeDescription.isEmpty()) {
			// no NOTHING_TODO logged yet, so create one
			create(job.getLoadedId(), JobState.NOTHING_TODO, null, execTime, "{}", endTime);
		} else {
			// more than one NOTHING_TODO entry exists: log an internal error
			create(job.getLoadedId(), JobState.INTERNAL_ERROR, null, execTime,
					ErrorReport.toJson3(new Exception("Mehr als ein NOTHING_TODO-Eintrag für Aufgabe "
							+ job.getLoadedId())), endTime);
		}
		return changed;
	}

	public static void deleteNothingTodo(ServerJob job) {
		// Removes every NOTHING_TODO row of the job, however many there are.
		try(AbstractQuery st = database.prepareStatement(
				"DELETE FROM serverjoblog WHERE jobid=? AND state=?")) {
			st.setIntParam(1, job.getLoadedId());
			st.setIntParam(2, JobState.NOTHING_TODO.getCode());

			st.executeUpdate();
		}
	}

	public static ServerJobLog findById(int id) {
		return cache.find(id);
	}

	public static int countErrors(Evaluation eval, @Nullable Instant since) {
		String query =
				"SELECT COUNT(*) FROM serverjoblog log, serverjob job\n" +
						" WHERE log.state IN (?,?)\n"
						+
						" AND log.jobid=job.id\n" +
						" AND job.evalid=?\n";
		// The time bound is optional, so the fourth parameter is bound only when the clause was
		// appended.
		if(since != null) {
			query += " AND executed > ?";
		}

		try(AbstractQuery st = database.prepareStatement(query)) {
			st.setIntParam(1, JobState.ERROR.getCode());
			st.setIntParam(2, JobState.INTERNAL_ERROR.getCode());
			st.setIntParam(3, eval.getId());
			if(since != null) {
				st.setTimestamp(4, Timestamp.from(since));
			}

			ResultSetWrapper rs = st.executeQuery();
			// A COUNT query normally returns one row; the zero return only covers an empty result
			// set.
			if(!rs.next()) {
				return 0;
			}
			return rs.getInt(1);
		}
	}

	public static List<ServerJobLog> findBetween(Instant from, Instant to, ProgressReporter2 pm) {
		return findLogs(null, null, from, to, pm);
	}

	/**
	 * Find a ServerJobLog by the class of its ServerJob's JobFactory
	 *
	 * @param className fully qualified class name
	 * @return the most recent execution of a job with the given class, or null if there is none
	 */
	public static ServerJobLog findLatestByClassName(String className) {
		try(AbstractQuery ps = database.prepareStatement(
				"SELECT * FROM serverjoblog WHERE jobid in (SELECT id FROM serverjob WHERE classname=?) ORDER BY executed DESC LIMIT 1")) {
			ps.setString(1, className);
			ResultSetWrapper rs = ps.executeQuery();
			if(!rs.next()) {
				return null;
			}
			final int id = rs.getInt("id");
			// Fills the cached entry from the row that was already read, so the following lookup
			// returns populated data without loading it a second time.
			cache.find(id).fillFromRow(rs);
			return ServerJobLog.findById(id);
		}
	}

	/**
	 * Returns log entries executed within start and end inclusive, newest first, optionally
	 * limited to the jobs of an evaluation and/or of an area's unpublished evaluations, and to the
	 * given states. With no states given, every state is included.
	 */
	public static List<ServerJobLog> findLogs(@Nullable Evaluation evaluation, @Nullable Area2 area,
											  Instant start, Instant end, @Nullable ProgressReporter2 pm,
											  JobState... filters) {
		final String taskname = "Lade Serverjob-Logbuch";
		List<Integer> jobIds = new ArrayList<>();

		if(evaluation != null) {
			if(pm != null) {
				pm.fireProgress(10, taskname, "Suche Aufgaben aus %s".formatted(Evaluation.getTermName()));
			}

			String sql = "SELECT id FROM serverjob WHERE evalid = ?";
			try(AbstractQuery query = database.prepareStatement(sql)) {
				query.setIntParam(1, evaluation.getId());
				ResultSetWrapper rs = query.executeQuery();
				while(rs.next()) {
					jobIds.add(rs.getInt("id"));
				}
			}
		}

		if(area != null) {
			if(pm != null) {
				pm.fireProgress(10, taskname, "Suche Aufgaben aus Teilbereich");
			}

			String sql = "SELECT id FROM serverjob WHERE evalid = ?";
			try(AbstractQuery query = database.prepareStatement(sql)) {
				query.setIntParam(1, area.getUnpublishedEvaluations().getId());
				ResultSetWrapper rs = query.executeQuery();
				while(rs.next()) {
					jobIds.add(rs.getInt("id"));
				}
			}
		}

		// Job ids and state codes are integers and are inlined into the SQL as IN lists. The ids
		// from the evaluation and from the area are combined into one list.
		String jobFilter = jobIds.isEmpty() ? "" : StreamEx.of(jobIds).joining(",", "AND jobid IN (", ")");
		String stateFilter = (filters.length == 0) ? "" :
				StreamEx.of(filters).map(JobState::getCode).joining(",", "AND state IN (", ")");

		List<ServerJobLog> logs = new ArrayList<>();
		// If a scope was requested but it has no jobs, the result is empty; without this the empty
		// job filter would return logs of all jobs.
		if(jobIds.isEmpty() && (evaluation != null || area != null)) {
			return logs;
		}

		int itemsToLoad = 0;
		int itemsToFromCache = 0;
		if(pm != null) {
			pm.fireProgress(10, taskname, "Zähle Logbucheinträge");
		}
		final String queryCount =
				"SELECT id FROM serverjoblog WHERE executed>=? AND executed<=? %s %s".formatted(jobFilter, stateFilter);
		try(AbstractQuery ps = database.prepareStatement(queryCount)) {
			ps.setTimestamp(1, Timestamp.from(start));
			ps.setTimestamp(2, Timestamp.from(end));
			ResultSetWrapper rs = ps.executeQuery();
			while(rs.next()) {
				itemsToLoad++;
				// Counts the matching entries whose cached instance is not yet switched on,
				// meaning they would need loading.
				if(!cache.find(rs.getInt(1)).isSwitchedOn()) {
					itemsToFromCache++;
				}
			}
		}
		// A bulk read is used when more than 30% need loading. For example, 40 of 100 gives 0.4,
		// so one SELECT * fills them all; 20 of 100 loads only those entries singly. With zero
		// matches, 0/0.0 is NaN, which compares false, so the cache path is taken and returns
		// nothing.
		final boolean readAll = (itemsToFromCache / (double) itemsToLoad) > 0.3;
		if(readAll) {
			if(pm != null) {
				pm.fireProgress(20, taskname, "Lade Logbucheinträge");
			}
			final String queryRead =
					"SELECT * FROM serverjoblog WHERE executed>=? AND executed<=? %s %s ORDER BY executed DESC"
							.formatted(jobFilter, stateFilter);
			try(AbstractQuery ps = database.prepareStatement(queryRead)) {
				ps.setTimestamp(1, Timestamp.from(start));
				ps.setTimestamp(2, Timestamp.from(end));
				ResultSetWrapper rs = ps.executeQuery();
				int lo = 0;
				while(rs.next()) {
					if(pm != null) {
						// Progress runs over 21–99 here and over 11–99 in the cache path, each
						// scaled by the count taken above.
						pm.fireProgress(lo++, itemsToLoad, 21, 99, taskname, "Lade Logbucheinträge");
					}
					final int id = rs.getInt("id");
					cache.find(id).fillFromRow(rs);
					logs.add(ServerJobLog.findById(id));
				}
			}
		} else { // use cache, refresh only if necessary
			final String queryRefresh =
					"SELECT id FROM serverjoblog WHERE executed>=? AND executed<=? %s %s ORDER BY executed DESC"
							.formatted(jobFilter, stateFilter);
			try(AbstractQuery ps = database.prepareStatement(queryRefresh)) {
				ps.setTimestamp(1, Timestamp.from(start));
				ps.setTimestamp(2, Timestamp.from(end));
				ResultSetWrapper rs = ps.executeQuery();
				int lo = 0;
				while(rs.next()) {
					if(pm != null) {
						pm.fireProgress(lo++, itemsToLoad, 11, 99, taskname, "Lade Logbucheinträge");
					}
					final int id = rs.getInt("id");
					ServerJobLog jobLog = cache.find(id);
					// Only entries that are not yet switched on are loaded; entries already
					// populated are returned as they are.
					if(!jobLog.isSwitchedOn()) {
						jobLog.load();
					}
					logs.add(jobLog);
				}
			}
		}
		return logs;
	}

	public static void deleteById(int id) {
		try(AbstractQuery st = database.prepareStatement("DELETE FROM serverjoblog WHERE id = ?")) {
			st.setIntParam(1, id);
			st.executeUpdate();
		}
	}

	@Override
	public Integer getKey() {
		// Uses the id as the cache key without triggering a load.
		return peekId();
	}
}
