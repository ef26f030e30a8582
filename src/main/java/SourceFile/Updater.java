/*
 * Serves vote counts from the bewertung table, which holds anzahl summed per course, person,
 * question, answer and layer, and keeps that table current by folding raw responses into it before
 * reading. Each count or vote query first refreshes the evaluations it touches through
 * cacheEvaluation, cacheEvaluationIds or cacheEvaluations. Those record refreshed ids in
 * loadedEvalIds, so later calls on the same instance skip the database work. refreshCacheFor does
 * the refresh under the class lock: it picks evaluations whose state row is missing or outdated,
 * sums uncalculated raw rows up to a database timestamp, adds the sums into bewertung, and stamps
 * the raw rows and bewertungstate with that timestamp. Reads keep every layer up to the settings
 * layer and then map answer strings onto the caller's option list.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Updater extends BaseEvalData{

	private static final Logger LOG = Logger.getLogger(Updater.class.getName());
	/**
	 * Marks an evaluation that has no bewertungstate row for a layer. refreshCacheFor tests for it
	 * with equals to decide on a full rebuild and to insert the state row instead of updating it.
	 */
	private static final Timestamp EPOCH = new Timestamp(0);
	/**
	 * Fixed timestamp written into rawdatastate.created for each raw row once it has been summed;
	 * it is used only in that update.
	 */
	private static final Timestamp CUTOFF = new Timestamp(1116957600000L);	
	/**
	 * Evaluation ids this instance has already refreshed; clear() empties it. A null entry is
	 * added after cacheEvaluation refreshes all outdated evaluations, and from then on every cache
	 * method returns at once.
	 */
	private Set<Integer> loadedEvalIds = new HashSet<>();


	Updater(DataSourceType data) {
		super(null, false, data);
	}

	/**
	 * Pending participations are left out, which matches accepts: it rejects any record that is
	 * pending or already shown.
	 */
	@NotNull
	@Override
	public PendingState getMode() {
		return PendingState.WITHOUT_PENDING;
	}

	@Override
	public boolean accepts(SurveyParticipation record) {
		return !record.isPendingOrShown();
	}
	
	/**
	 * The course list is ignored; the result depends only on whether hasToken reports a token for
	 * the subtype.
	 */
	@Override
	public boolean hasVotesFor(int subtype, List<Course> courses) {
		return !hasToken(subtype);
	}

	/**
	 * Always throws, so this source can never be narrowed by a filter.
	 */
	@Override
	public void setSource(Filter3 source) {
		throw new UnsupportedOperationException("Filtering is not supported by SumData!");
	}
	
	/**
	 * Taken from the course object itself, so no bewertung refresh is needed for this overload or
	 * the next one.
	 */
	@Override
	public int countOf(Course course) {
		return course.countAll();
	}

	@Override
	public int countOf(Course course, Person teacher, boolean excludeCurrent) {
		return course.countResults(teacher, excludeCurrent);
	}
	
	/**
	 * Refreshes the course's evaluation first, then sums anzahl over every layer up to the
	 * settings layer; the method returns 0 when the query yields no row.
	 */
	@Override
	public int countOf(Course course, Frage question) {
		cacheEvaluation(course.getEvaluation());
		String q = "SELECT SUM(anzahl) FROM bewertung WHERE veranstaltungid=? AND klickfrageid=? AND layer<=?";
		// The SQL is rewritten for the configured DBMS before it is prepared.
		q = Initializer.getDbmsSettings().toDialect(q);
		try (AbstractQuery st = database.query(q)) {
			st.setIntParam(1, course.getId());
			st.setIntParam(2, question.getId());
			st.setIntParam(3, settings.getLayer());
			ResultSetWrapper rs = st.executeQuery();
			if (!rs.next()) return 0;	
			return rs.getInt(1);
		}
	}
	
	/**
	 * Same as the course-wide count but limited to one teacher through personid; the layer is
	 * parameter 4.
	 */
	@Override
	public int countOf(Course course, Person teacher, Frage question) {
		cacheEvaluation(course.getEvaluation());
		String q = "SELECT SUM(anzahl) FROM bewertung WHERE veranstaltungid=? AND personid=? AND klickfrageid=? AND layer<=?";
		q = Initializer.getDbmsSettings().toDialect(q);
		try (AbstractQuery st = database.query(q)) {
			st.setIntParam(1, course.getId());
			st.setIntParam(2, teacher.getId());
			st.setIntParam(3, question.getId());
			st.setIntParam(4, settings.getLayer());
			ResultSetWrapper rs = st.executeQuery();
			if (!rs.next()) return 0;	
			return rs.getInt(1);
		}
	}

	
	/**
	 * Reports true when any of the courses has a positive vote count for a question in one of the
	 * requested catalogs. If there is none, it falls back to comment and image results, so
	 * free-text answers also count.
	 */
	@Override
	public boolean hasMatchingOptions(List<Course> courseList,
			List<FragenkatalogQuestionCatalog> groups) {
		// Null or empty inputs give false without touching the database.
		if (courseList == null || courseList.isEmpty() || groups == null || groups.isEmpty()) return false;

		cacheEvaluationIds(courseList);
		// The catalogs the courses actually use, without duplicates, narrowed to the requested
		// ones; if none overlap, no query can match.
		List<FragenkatalogQuestionCatalog> candidates = StreamEx.of(courseList).flatMap(course -> course.getAllGroups().stream()).distinct().toList();
		candidates.retainAll(groups);
		if (candidates.isEmpty()) return false;
		
		// Joins through questionblock and frage to reach every question of the candidate catalogs.
		// Each surviving group is one question-and-answer pair with a positive sum, so a single
		// returned row is enough.
		String q = "SELECT 1 FROM bewertung WHERE layer<=? AND veranstaltungid IN ("+AbstractReloadable.joinIds(courseList)+") "
				+ "AND klickfrageid IN (   SELECT id FROM frage WHERE questionblockid IN ("
				+ "     SELECT id FROM questionblock WHERE catid IN ("+AbstractReloadable.joinIds(candidates)+")))"
				+"GROUP BY klickfrageid, antwort HAVING SUM(anzahl)>0";
		q = Initializer.getDbmsSettings().toDialect(q);
		try (AbstractQuery st = database.query(q)){
			st.setIntParam(1, settings.getLayer());
			ResultSetWrapper rs = st.executeQuery();
			if (rs.next()) return true;
		}
		
		// The fallback loads comments and image rows per question and stops at the first question
		// that has either.
		Set<Frage> questions = FragenkatalogQuestionCatalog.questionsOf(groups);
		for (Frage quest: questions) {
			Collection<Comment> res = this.resultsFor(courseList, quest, false);
			Collection<ImageComment> res2 = this.rowsFor(courseList, quest, false);
			if (!res.isEmpty() || !res2.isEmpty()) return true;
		}
		return false;
	}
	
	/**
	 * Counts respondents rather than ticks. Questions without answer choices throw.
	 */
	@Override
	public int countOther(Course course, Frage question) {
		if (!question.getType().isChoiceBased())
			throw new IllegalStateException("never call this method for questions that have no answer choices!");
		// For a single-choice question that is not a ranking, each respondent adds one to the
		// summed count, so the bewertung sum already equals the respondent count.
		if (!question.hasMultiSelect() && !question.isRanking())
			return countOf(course, question);

		cacheEvaluation(course.getEvaluation());
		// Counts raw submissions (r.id) that have a positive total for the question, skipping rows
		// with a token. Example: one respondent ticking three options adds 3 to SUM(anzahl) but
		// only 1 to this COUNT.
		String q = "SELECT COUNT(*) FROM "
				+ "(SELECT r.id FROM rawdatavl rv, rawdata r "
				+ "WHERE token IS NULL AND rv.id=r.id AND veranstaltungid=? AND frageid=? AND layer<=? "
				+ "GROUP BY r.id HAVING SUM(anzahl)>0) AS subquery";
		try (AbstractQuery st = database.query(q)){
			st.setIntParam(1, course.getId());
			st.setIntParam(2, question.getId());
			st.setIntParam(3, settings.getLayer());
			ResultSetWrapper rs = st.executeQuery();
			if (!rs.next()) return 0;
			return rs.getInt(1);
		}
	}
	
	/**
	 * Teacher-scoped version of countOther. Only the fallback path refreshes the cache, through
	 * countOf; the raw-data query reads rawdata directly.
	 */
	@Override
	public int countOther(Course course, Person teacher, Frage question) {
		if (!question.getType().isChoiceBased())
			throw new IllegalStateException("never call this method for questions that have no answer choices!");
		// Same fallback as in countOther(Course, Frage): single-choice, non-ranking questions use
		// the summed count.
		if (!question.hasMultiSelect() && !question.isRanking()){
			return countOf(course, teacher, question);
		}
		// The placeholder order is frageid before personid, which the setIntParam calls below
		// follow.
		String q = "SELECT COUNT(*) FROM "
				+ "(SELECT r.id FROM rawdatavl rv, rawdata r "
				+ "WHERE token IS NULL AND rv.id=r.id AND veranstaltungid=? AND frageid=? AND personid=? AND layer<=? "
				+ "GROUP BY r.id HAVING SUM(anzahl)>0) AS subquery";
		try (AbstractQuery st = database.query(q)) {
			st.setIntParam(1, course.getId());
			st.setIntParam(2, question.getId());
			st.setIntParam(3, teacher.getId());
			st.setIntParam(4, settings.getLayer());
			ResultSetWrapper rs = st.executeQuery();
			if (!rs.next()) return 0;
			return rs.getInt(1);
		}
	}
	
	/**
	 * Collects the answers that have a positive total for this course and question across the
	 * visible layers, then lets the question turn them into its internal canonical form.
	 */
	@Override
	public List<String> optionsOf(Course course, Frage question) {
		cacheEvaluation(course.getEvaluation());
		List<String> options = new ArrayList<>();
		String q = "SELECT antwort FROM bewertung WHERE klickfrageid=? and veranstaltungid=? AND layer<=? "
				+"GROUP BY antwort HAVING SUM(anzahl)>0";
		try (AbstractQuery st = database.query(q)) {
			st.setIntParam(1, question.getId());
			st.setIntParam(2, course.getId());
			st.setIntParam(3, settings.getLayer());
			ResultSetWrapper rs = st.executeQuery();
			while (rs.next()) options.add(rs.getString("antwort"));
			return question.toInternalCanonical(options);
		}
	}

	/**
	 * Sums the counts of several questions for one course and teacher into one vector aligned with
	 * options; the id list is inlined into the SQL, so only the course, teacher and layer are
	 * bound.
	 */
	@Override
	public Vector<Integer> votesFor(Course course, Person teacher, List<String> options, List<Frage> counted) {
		cacheEvaluation(course.getEvaluation());
		String q = "SELECT klickfrageid,antwort,anzahl FROM bewertung "
				+ " WHERE veranstaltungid=? "
				+ "   AND personid=? "
				+ "   AND klickfrageid IN ("+AbstractReloadable.joinIds(counted)+") "
				+ "   AND layer<=?";
		try (AbstractQuery st = database.query(q)) {
			st.setIntParam(1, course.getId());
			st.setIntParam(2, teacher.getId());
			st.setIntParam(3, settings.getLayer());
			ResultSetWrapper rs = st.executeQuery();
			return parseVotes(rs, options, counted);
		}
	}
	
	/**
	 * Maps each row's answer to an index in options and adds its anzahl there. Rows that match no
	 * option are dropped.
	 */
	private Vector<Integer> parseVotes(ResultSetWrapper rs, List<String>options, List<Frage>counted) {
		// Per question id, a map from a raw answer string to its canonical option string; lookups
		// below use the row's question id first.
		Map<Integer, Map<String, String>> canon = buildMaps(options, counted);
		int[] result = zeros(options);
		while (rs.next()) {
			int id = rs.getInt("klickfrageid");
			String as = rs.getString("antwort");
			// An answer missing from the map leaves ptr at -1, so the slider fallback below gets a
			// chance.
			String canonA = canon.get(id).get(as);
			int ptr = -1;
			if (canonA != null) ptr = options.indexOf(canonA);
			// For scaled slider questions the stored value is rounded to the nearest whole number
			// and matched as text. Example: "3.6" rounds to 4 and is matched against "4". The
			// question is loaded per unmatched row.
			if (ptr == -1) {
				Frage q = Frage.loadFromDB2(id);
				if (q.isScaled() && q.usesSlider() && !Stuff.isEmpty(as))
					ptr = options.indexOf(String.valueOf(Math.round(Float.valueOf(as))));
			}
			if (ptr == -1) continue;
			result[ptr] += rs.getInt("anzahl");
		}
		return toVector(result);
	}
	
	/**
	 * Course-wide tally for one question; the comparator used for merging depends on isSpecial.
	 */
	@Override
	public Vector<Integer> votesFor(Course course, List<String> options, Frage question, boolean negate, CollectionPredicate<String> filter) {
		cacheEvaluation(course.getEvaluation());
		String q = "SELECT antwort,anzahl FROM bewertung WHERE veranstaltungid=? AND klickfrageid=? AND layer<=?";
		try (AbstractQuery st = database.query(q)) {
			st.setIntParam(1, course.getId());
			st.setIntParam(2, question.getId());
			st.setIntParam(3, settings.getLayer());
			ResultSetWrapper rs = st.executeQuery();
			// Special questions are ordered by NumericPrefixComparator, all others by the locale
			// collator.
			if (isSpecial(question)){
				return votesFromRowsFiltered(options, rs, negate, filter);
			}
			return votesFromRowsLocalized(options, rs, negate, filter);
		}
	}

	/**
	 * Same as the course-wide tally but limited to one teacher; the layer is parameter 4.
	 */
	@Override
	public Vector<Integer> votesFor(Course course, Person teacher, List<String> options, Frage question, boolean negate, CollectionPredicate<String> filter) {
		cacheEvaluation(course.getEvaluation());
		String q = "SELECT antwort,anzahl FROM bewertung WHERE veranstaltungid=? AND personid=? AND klickfrageid=? AND layer<=?";
		try (AbstractQuery st = database.query(q)) {
			st.setIntParam(1, course.getId());
			st.setIntParam(2, teacher.getId());
			st.setIntParam(3, question.getId());
			st.setIntParam(4, settings.getLayer());
			ResultSetWrapper rs = st.executeQuery();
			if (isSpecial(question))
				return votesFromRowsFiltered(options, rs, negate, filter);
			return votesFromRowsLocalized(options, rs, negate, filter);
		}
	}
	
	/**
	 * Refreshes only the evaluations of these courses that this instance has not yet refreshed.
	 * The ids are recorded only when the refresh reports success, so a failed or empty refresh is
	 * retried on the next call.
	 */
	private void cacheEvaluationIds(@NotNull Collection<Course> courses) {
		if (loadedEvalIds.contains(null)) return;		
		Set<Integer> keys = StreamEx.of(courses).map(crs -> crs.getEvaluation().getId()).filter(id -> !loadedEvalIds.contains(id)).toSet();
		if (keys.isEmpty()) return;
		// Takes the same lock as the static synchronized refreshCache, so refreshes from different
		// instances run one at a time.
		synchronized (Updater.class) {
			if (refreshCacheFor(keys, DataSourceType.DEFAULT)) loadedEvalIds.addAll(keys);
		}
	}

	/**
	 * Same as cacheEvaluationIds, but starting from evaluations instead of courses.
	 */
	private void cacheEvaluations(@NotNull Collection<Evaluation> evals) {
		if (loadedEvalIds.contains(null)) return;		
		Set<Integer> keys = StreamEx.of(evals).map(Evaluation::getId).filter(id -> !loadedEvalIds.contains(id)).toSet();
		if (keys.isEmpty()) return;
		synchronized (Updater.class) {
			if (refreshCacheFor(keys, DataSourceType.DEFAULT)) loadedEvalIds.addAll(keys);
		}
	}

	/**
	 * A null evaluation refreshes every outdated evaluation through refreshCache(null, …). On
	 * success null is stored in loadedEvalIds, which then short-circuits all three cache methods
	 * until clear().
	 */
	private void cacheEvaluation(@Nullable Evaluation evaluation) {
		if (loadedEvalIds.contains(null)) return;		
		Integer evalId = null;
		if (evaluation != null) evalId = evaluation.getId();
		if (!loadedEvalIds.contains(evalId))
			if (refreshCache(evalId, DataSourceType.DEFAULT)) loadedEvalIds.add(evalId);
	}

	/**
	 * Sums one question over all courses of an evaluation, optionally narrowed by a free field and
	 * with some courses left out. Counts are aligned with the answers that filterAnswers keeps.
	 */
	@Override
	public Vector<Integer> votesForField(Evaluation eval, List<String> options, Frage question, int field, String value, @Nullable List<Course> exceptThese) {
		List<String>proper = filterAnswers(options, question);
		cacheEvaluation(eval);
		String q = "SELECT antwort, anzahl FROM bewertung b, veranstaltung v WHERE v.evalid=? AND b.veranstaltungid=v.id AND b.klickfrageid=? AND layer<=?";
		// The field number becomes part of the column name: field 2 with a value compares v.free2
		// against parameter 4. A field of zero or less, or a null value, adds no condition.
		if (field>0 && value!=null){
			q += " AND v.free" + field + "=?";
		}
		// Excluded course ids are inlined as a literal list, so the bound parameters keep their
		// positions.
		if (exceptThese != null && !exceptThese.isEmpty()) q += " AND v.id NOT IN ("+AbstractReloadable.joinIds(exceptThese)+")";
		try (AbstractQuery st = database.query(q)) {
			st.setIntParam(1, eval.getId());
			st.setIntParam(2, question.getId());
			st.setIntParam(3, settings.getLayer());
			if (field>0 && value!=null){
				st.setString(4, value);
			}
			ResultSetWrapper rs = st.executeQuery();
			return sumVotesFromRows(proper, question, rs);
		}
	}
	
	/**
	 * Sums several questions over a set of courses. When an exclude pair applies, it drops only
	 * that course-and-teacher combination.
	 */
	@Override
	public Vector<Integer> votesForCollection(Collection<Course> courses, List<String> options, List<Frage> counted, @Nullable TeacherCourseKey exclude) {
		cacheEvaluationIds(courses);
		Set<Course> courseSet = new HashSet<>(courses);
		boolean withExclude = isExcludedBy(courseSet, counted, exclude);
		// With no courses left, returns a zero for each option without querying.
		if (courseSet.isEmpty()) return toVector(zeros(options));
		
		StringBuilder q = new StringBuilder()
		.append("SELECT klickfrageid, antwort, anzahl FROM bewertung ");
		q.append(" WHERE klickfrageid IN (").append(AbstractReloadable.joinIds(counted)).append(") ");
		q.append("   AND layer<=? ");
		q.append("   AND veranstaltungid IN (").append(AbstractReloadable.joinIds(courseSet)).append(")");
		// The OR drops only rows that match both the excluded course and the excluded teacher.
		// Example: excluding course 5 with teacher 9 still counts course 5 with teacher 8 and
		// course 6 with teacher 9.
		if (withExclude)
			q.append(" AND (veranstaltungid!=? OR personid!=?)");
	
		
		try (AbstractQuery st = database.query(q.toString())) {	
			st.setIntParam(1, settings.getLayer());
			if (withExclude) {
				st.setIntParam(2, exclude.course.getId());
				st.setIntParam(3, exclude.teacher.getId());
			}
			ResultSetWrapper rs = st.executeQuery();
			return parseVotes(rs, options, counted);
		}
	}
	
	/**
	 * Tally for one question over several courses.
	 */
	@Override
	public Vector<Integer> votesFor(Collection<Course> evals, List<String> options, Frage question, boolean negate, CollectionPredicate<String> filter) {
		// With no courses, the caller's options list is cleared as well and an empty vector is
		// returned, so both stay in step.
		if (evals.isEmpty()) {
			options.clear();
			return new Vector<>();
		}
		cacheEvaluationIds(evals);
		
		String q = "SELECT antwort, anzahl FROM bewertung WHERE klickfrageid=? AND layer<=? "
				+ "AND veranstaltungid IN ("+AbstractReloadable.joinIds(evals)+")";
		try (AbstractQuery st = database.query(q)) {
			st.setIntParam(1, question.getId());
			st.setIntParam(2, settings.getLayer());
			ResultSetWrapper rs = st.executeQuery();
			if (isSpecial(question))
				return votesFromRowsFiltered(options, rs, negate, filter);
			return votesFromRowsLocalized(options, rs, negate, filter);
		}
	}
	
	/**
	 * Sums one question over every course of a course type, refreshing only the type's evaluation
	 * beforehand.
	 */
	@Override
	protected Vector<Integer> votesForKind(CourseType kind, List<String> options, Frage question, @Nullable List<Course> exceptThese) {
		List<String>proper = filterAnswers(options, question);
		Evaluation evaluation = kind.getEval();
		cacheEvaluation(evaluation);
		String q = "SELECT antwort, anzahl FROM bewertung b, veranstaltung v WHERE v.typ=? AND b.veranstaltungid=v.id AND b.klickfrageid=? AND layer<=?";
		if (exceptThese != null && !exceptThese.isEmpty()) q += " AND v.id NOT IN ("+AbstractReloadable.joinIds(exceptThese)+")";
		try (AbstractQuery st = database.query(q)) {
			st.setIntParam(1, kind.getId());
			st.setIntParam(2, question.getId());
			st.setIntParam(3, settings.getLayer());
			ResultSetWrapper rs = st.executeQuery();
			return sumVotesFromRows(proper, question, rs);
		}
	}

	/**
	 * Sums one question over every course in a category, refreshing only the category's
	 * evaluation.
	 */
	@Override
	public Vector<Integer> votesForGroup(Category cat, List<String> options, Frage question, @Nullable List<Course> exceptThese) {
		List<String>proper = filterAnswers(options, question);
		cacheEvaluation(cat.getEvaluation());
		String q ="SELECT antwort, anzahl FROM bewertung b, veranstaltung v WHERE v.categoryid=? AND b.veranstaltungid=v.id AND klickfrageid=? AND layer<=?";
		if (exceptThese != null && !exceptThese.isEmpty()) q += " AND v.id NOT IN ("+AbstractReloadable.joinIds(exceptThese)+")";
		try (AbstractQuery st = database.query(q)) {
			st.setIntParam(1, cat.getIdValue());
			st.setIntParam(2, question.getId());
			st.setIntParam(3, settings.getLayer());
			ResultSetWrapper rs = st.executeQuery();
			return sumVotesFromRows(proper, question, rs);
		}
	}
	
	/**
	 * Sums one question over all evaluations of a subject, going through evaluation.fachid; each
	 * evaluation of the subject is refreshed first.
	 */
	@Override
	public Vector<Integer> votesForGroup(Area2 subject, List<String> options, Frage question, @Nullable List<Course> exceptThese) {
		List<String>proper = filterAnswers(options, question);
		Collection<Evaluation> ev = Evaluation.fromSubject(subject);
		cacheEvaluations(ev);
		
		String q = "SELECT anzahl, antwort FROM bewertung b, veranstaltung v, evaluation e WHERE e.fachid=? AND v.evalid=e.id AND b.veranstaltungid=v.id AND klickfrageid=? AND layer<=?";
		if (exceptThese != null && !exceptThese.isEmpty()) q += " AND v.id NOT IN ("+AbstractReloadable.joinIds(exceptThese)+")";
		try (AbstractQuery st = database.query(q)) {
			st.setIntParam(1, subject.getId());
			st.setIntParam(2, question.getId());
			st.setIntParam(3, settings.getLayer());
			ResultSetWrapper rs = st.executeQuery();
			return sumVotesFromRows(proper, question, rs);
		}
	}
	
	/**
	 * Sums one question over every course in the table. Passing null refreshes all outdated
	 * evaluations, since any of them may hold rows.
	 */
	@Override
	public Vector<Integer> votesForAnswers(List<String> options, Frage question, @Nullable List<Course> exceptThese) {
		List<String>proper = filterAnswers(options, question);
		cacheEvaluation((Evaluation) null);
		String q = "SELECT antwort, anzahl FROM bewertung WHERE klickfrageid=? AND layer<=?";
		if (exceptThese != null && !exceptThese.isEmpty()) 
			q += " AND veranstaltungid NOT IN ("+AbstractReloadable.joinIds(exceptThese)+")";
			
			try (AbstractQuery st = database.query(q)) {
				st.setIntParam(1, question.getId());
				st.setIntParam(2, settings.getLayer());
				ResultSetWrapper rs = st.executeQuery();
				return sumVotesFromRows(proper, question, rs);
			}
	}
	
	/**
	 * Text comments are loaded by the Comment class with this source's settings; bewertung is not
	 * involved.
	 */
	@Override
	public Collection<Comment> resultsFor(Course course, Frage question, Person teacher, boolean clearanceOnly) {
		return Comment.loadForPerson(course, teacher, question, clearanceOnly, getSettings());
	}

	@Override
	public Collection<Comment> resultsFor(List<Course> courses, Frage question, boolean allTeachers) {
		return Comment.loadForQuestionEvaluations(question, courses, allTeachers, getSettings());
	}
	
	/**
	 * Both DbAnswer overloads return a new empty list on each call.
	 */
	@Override
	public Collection<DbAnswer> resultsFor(Course crs, Frage question, Person teacher) {
		return new ArrayList<>();
	}

	@Override
	public Collection<DbAnswer> resultsFor(List<Course> courses, Frage question) {
		return new ArrayList<>();	
	}
	
	@Override
	public Collection<ImageComment> rowsFor(Course crs, Frage question, Person teacher,
			boolean clearanceOnly) {
		// Image rows come from ImageComment, independent of the bewertung cache.
		return ImageComment.findForPersonAndEvent(crs, teacher, question, clearanceOnly);
	}

	@Override
	public Collection<ImageComment> rowsFor(List<Course> courses, Frage question,
			boolean allPersons) {
		return ImageComment.findForQuestion(question, courses, allPersons);
	}

	@Override
	public Map<Integer, List<String>> rowsByKey(List<Course> courses, Frage question) {
		// Delegates to VoteRepository with this source's settings; no cache refresh is done here.
		return VoteRepository.loadAnswersByQuestion(question, courses, settings);
	}
	
	@Override
	public Map<Integer, List<String>> rowsByKeyAll(List<Course> courses, Frage question) {
		// Returns a new empty map on each call.
		return new HashMap<>();	
	}
	
	/**
	 * Static entry point for refreshing one evaluation. A null id becomes an empty key set, which
	 * refreshCacheFor reads as every outdated evaluation.
	 */
	public static synchronized boolean refreshCache(Integer evalID, DataSourceType data) {
		Set<Integer> keySet;
		if (evalID != null) keySet = Set.of(evalID);
		else keySet = Set.of();
		return refreshCacheFor(keySet, data);
	}
	
	/**
	 * Removes the state row of an evaluation for the layer of data. The next refresh then finds no
	 * row, treats it as new and rebuilds its bewertung rows from the raw data. Uses the caller's
	 * connection and leaves committing to the caller.
	 */
	public static void deleteCacheState(Connection con, Integer evalID, DataSourceType data) throws SQLException {
		try (PreparedStatement stmt = con.prepareStatement("DELETE FROM bewertungstate WHERE evalid=? AND layer=?")) {
			stmt.setInt(1, evalID);
			stmt.setInt(2, data.getWeight());
			stmt.executeUpdate();
		}		
	}
	
	// sums up uncalculated raw data into bewertung for the given evaluations (all outdated ones if empty)
	private static boolean refreshCacheFor(@NotNull Set<Integer> keySet, DataSourceType data) {
		// Per evaluation, the calculated time of its state row, or EPOCH when the evaluation must
		// be rebuilt.
		HashMap<Integer, Timestamp> evTS2 = new HashMap<>();
		// Every layer up to data is processed in order with the same connection; nothing is
		// committed until all of them are done.
		List<DataSourceType> refs = DataSourceType.upTo(data);
		Connection con = null;
		SQLException ex = null;
		
		try {
			con = database.getConnection(Updater.class);
			for (DataSourceType ref : refs) {
				// Discovery mode: read every state row for the layer, plus the newest uncalculated
				// raw timestamp per evaluation.
				if (keySet.isEmpty()) {
					try (
							PreparedStatement pre1 = con.prepareStatement("SELECT evalid, calculated FROM bewertungstate WHERE layer=?");
							PreparedStatement pre2 = con.prepareStatement(
							"SELECT v.evalid, MAX(rs.created) FROM rawdatastate rs, rawdatavl rv, veranstaltung v "
							+"WHERE rs.rawid=rv.id AND rv.veranstaltungid=v.id AND rs.layer=? AND rs.calculated IS NULL "
							+ "GROUP BY v.evalid");
							) {
						pre1.setInt(1, ref.getWeight());
						ResultSet rs = pre1.executeQuery();
						while(rs.next()) evTS2.put(rs.getInt(1), rs.getTimestamp(2));
												
						HashMap<Integer, Timestamp> evTS3 = new HashMap<>();
						pre2.setInt(1, ref.getWeight());
						rs = pre2.executeQuery();
						while(rs.next()) evTS3.put(rs.getInt(1), rs.getTimestamp(2));
						
						// An evaluation with uncalculated raw rows but no state row gets EPOCH.
						// One whose newest uncalculated raw row is older than its calculated time
						// is dropped. Example: calculated at 10:00 with raw rows up to 09:30 is
						// dropped; raw rows up to 10:30 keep it.
						for (int evid : evTS3.keySet()) {
							Timestamp time = evTS2.get(evid);
							if (time == null) {
								evTS2.put(evid, EPOCH);
								continue;
							}
							if (evTS3.get(evid).before(time)) evTS2.remove(evid);
						}						
					}
					// keySet now views evTS2's keys, so later layers take the branch below with
					// these ids.
					keySet = evTS2.keySet();
				} else {
					// Each requested id takes its stored calculated time, or EPOCH when no state
					// row exists for this layer.
					try (PreparedStatement pre1 = con.prepareStatement("SELECT calculated FROM bewertungstate WHERE evalid=? AND layer=?")) {	
						pre1.setInt(2, ref.getWeight());
						for (Integer evid : keySet) {
							pre1.setInt(1, evid);
							ResultSet rs = pre1.executeQuery();
							if (rs.next()) evTS2.put(evid, rs.getTimestamp(1));
							else evTS2.put(evid, EPOCH);
						}
					}
				}
					
				// Nothing to refresh: returns false without committing, and the connection is
				// released in finally.
				if (keySet.isEmpty()) return false;
				
				// Sums the evaluation's uncalculated raw rows of this layer created up to the
				// cutoff, grouped into exactly the keys bewertung stores.
				String q0 = "SELECT SUM(r.anzahl) AS anz, r.frageid, r.antwort, rv.veranstaltungid, r.personid "
				+ "FROM rawdata r, veranstaltung v, rawdatavl rv, rawdatastate rs "
				+ "WHERE r.id=rv.id AND v.id=rv.veranstaltungid AND r.id=rs.rawid AND v.evalid=? AND rs.calculated IS NULL AND rs.layer=? AND rs.layer=r.layer AND rs.created<=? "
				+ "GROUP BY r.frageid, r.antwort, rv.veranstaltungid, r.personid";
				
				for (Integer evalID : keySet) {
					try (
							PreparedStatement pre0 = con.prepareStatement(q0);
							PreparedStatement preDel = con.prepareStatement("DELETE FROM bewertung WHERE layer=? AND veranstaltungid IN (SELECT id FROM veranstaltung WHERE evalid=?)");
							PreparedStatement preDelState = con.prepareStatement("UPDATE rawdatastate SET calculated=? WHERE layer=? AND rawid IN (SELECT id FROM rawdatavl WHERE veranstaltungid IN (SELECT id FROM veranstaltung WHERE evalid=?))");
							PreparedStatement preS = con.prepareStatement("SELECT anzahl FROM bewertung WHERE veranstaltungid=? AND personid=? AND antwort=? AND klickfrageid=? AND layer=?");
							PreparedStatement preI = con.prepareStatement("INSERT INTO bewertung (anzahl, veranstaltungid, personid, antwort, klickfrageid, layer) VALUES (?,?,?,?,?,?)");
							PreparedStatement preUB = con.prepareStatement("UPDATE bewertung SET anzahl=? WHERE veranstaltungid=? AND personid=? AND antwort=? AND klickfrageid=? AND layer=?");
							PreparedStatement pre1 = con.prepareStatement("UPDATE rawdatastate SET calculated=?,created=? WHERE layer=? AND calculated IS NULL AND created<=? AND rawid IN (SELECT rv.id FROM rawdatavl rv, veranstaltung v WHERE rv.veranstaltungid=v.id and v.evalid=?)");
							PreparedStatement preInsertState = con.prepareStatement("INSERT INTO bewertungstate (calculated,evalid,layer) VALUES (?,?,?)");
							PreparedStatement preUpdateState = con.prepareStatement("UPDATE bewertungstate SET calculated=? WHERE evalid=? AND layer=?");
							) {
						Timestamp createdBew;
						createdBew = evTS2.get(evalID);
						// Rebuild path: drop this layer's bewertung rows for the evaluation and
						// mark all of its raw rows uncalculated, so the sum below covers
						// everything again.
						if (createdBew.equals(EPOCH)) {
							preDel.setInt(1, ref.getWeight());
							preDel.setInt(2, evalID);
							preDel.executeUpdate();
							int ptr = 1;
							preDelState.setNull(ptr++, java.sql.Types.TIMESTAMP);
							preDelState.setInt(ptr++, ref.getWeight());
							preDelState.setInt(ptr++, evalID);
							preDelState.executeUpdate();
						}
						
						// One database timestamp per evaluation bounds both the sum and the later
						// marking. Raw rows created after it stay uncalculated for the next
						// refresh instead of being marked without being counted.
						Timestamp cutoff = database.currentTimestamp(con);
						pre0.setInt(1, evalID);
						pre0.setInt(2, ref.getWeight());
						pre0.setTimestamp(3, cutoff);
						
						try (ResultSet rs = pre0.executeQuery()) {
							while (rs.next()) {
								int ptr = 1;
								int veid = rs.getInt("veranstaltungid");
								int personid = rs.getInt("personid");
								String answer = rs.getString("antwort");
								int question = rs.getInt("frageid");
								int anzahl = rs.getInt("anz");
								if (LOG.isLoggable(Level.FINE)) {
									LOG.log(Level.FINE, "updating... vaid="+veid+"; personid = "+personid+"; antwort = "+answer+"; frageid = "+question+"; anzahl = "+anzahl);
								}
								ptr = 1;
								preS.setInt(ptr++, veid);
								preS.setInt(ptr++, personid);
								preS.setString(ptr++, answer);
								preS.setInt(ptr++, question);
								preS.setInt(ptr++, ref.getWeight());
								// Adds to an existing cell or creates it. Example: stored anzahl 3
								// plus a new sum of 2 updates the cell to 5; with no stored cell,
								// 2 is inserted.
								try (ResultSet rsS = preS.executeQuery()) {
									if (rsS.next()) {
										ptr = 1;
										preUB.setInt(ptr++, anzahl+rsS.getInt("anzahl"));
										preUB.setInt(ptr++, veid);
										preUB.setInt(ptr++, personid);
										preUB.setString(ptr++, answer);
										preUB.setInt(ptr++, question);
										preUB.setInt(ptr++, ref.getWeight());
										preUB.executeUpdate();
									} else {
										ptr = 1;
										preI.setInt(ptr++, anzahl);
										preI.setInt(ptr++, veid);
										preI.setInt(ptr++, personid);
										preI.setString(ptr++, answer);
										preI.setInt(ptr++, question);
										preI.setInt(ptr++, ref.getWeight());
										preI.executeUpdate();
									}
								}
							}
							
							// Marks exactly the rows just summed as calculated at the cutoff and
							// rewrites their created time to CUTOFF.
							int ptr = 1;
							pre1.setTimestamp(ptr++, cutoff);
							pre1.setTimestamp(ptr++, CUTOFF);
							pre1.setInt(ptr++, ref.getWeight());
							pre1.setTimestamp(ptr++, cutoff);
							pre1.setInt(ptr++, evalID);
							pre1.executeUpdate();
							
							// A rebuilt evaluation had no state row, so one is inserted; otherwise
							// the existing row's calculated time moves to the cutoff.
							if (createdBew.equals(EPOCH)) {
								ptr = 1;
								preInsertState.setTimestamp(ptr++, cutoff);
								preInsertState.setInt(ptr++, evalID);
								preInsertState.setInt(ptr++, ref.getWeight());
								preInsertState.executeUpdate();
							} else {
								ptr = 1;
								preUpdateState.setTimestamp(ptr++, cutoff);
								preUpdateState.setInt(ptr++, evalID);
								preUpdateState.setInt(ptr++, ref.getWeight());
								preUpdateState.executeUpdate();
							}
						}
					}
				}
			}
			// A single commit covers every layer and evaluation processed above.
			con.commit();
			return true;
		} catch (SQLException ex1) {
			ex = ex1;
			LOG.log(Level.FINE, "while caching sumdata", ex1);
			return false;
		} finally {
			database.release(con, ex);
		}
	}
	
	/**
	 * Aligns counts with proper by exact answer text; scaled slider answers fall back to their
	 * value rounded to a whole number, and unmatched rows are skipped.
	 */
	private static Vector<Integer> sumVotesFromRows(List<String>proper, Frage question, ResultSetWrapper rs) {
		int[] result = zeros(proper);
		while (rs.next()) {
			String as = rs.getString("antwort");
			int ptr = proper.indexOf(as);
			if (ptr == -1 && question.isScaled() && question.usesSlider() && !Stuff.isEmpty(as)) {
				int as2 = Math.round(Float.valueOf(as));
				ptr = proper.indexOf(String.valueOf(as2));
			}
			if (ptr == -1)
				continue;
			result[ptr] += rs.getInt("anzahl");
		}
		return toVector(result);
	}
	
	/**
	 * Tally that merges and orders answers with NumericPrefixComparator.
	 */
	private static Vector<Integer> votesFromRowsFiltered(List<String> list, ResultSetWrapper rs, boolean negation, CollectionPredicate<String> exclude) {
		return votesFromRowsSorted(list, rs, negation, exclude, new NumericPrefixComparator());
	}
		
	/**
	 * Accumulates anzahl per answer in a map ordered by comp. Rows for which
	 * isValidAnswer(negation, answer) or matchesFilter returns true are skipped. The totals are
	 * then handed to collectNonZero together with list.
	 */
	private static Vector<Integer> votesFromRowsSorted(List<String> list, ResultSetWrapper rs, boolean negation, CollectionPredicate<String> exclude, Comparator comp) {
		// Because the TreeMap uses comp, two answers that comp treats as equal share one entry and
		// their counts are added together.
		TreeMap<String, Integer> count = new TreeMap<>(comp);
		while (rs.next()) {
			// Column 1 is antwort in every query that reaches this method.
			String answer = rs.getString(1);
			if (isValidAnswer(negation, answer)) continue;
			if (matchesFilter(exclude, answer)) continue;
			increment(count, answer, rs.getInt("anzahl"));
		}
		return collectNonZero(count, list);

	}
	
	/**
	 * Tally that merges and orders answers with the locale collator from Messages.
	 */
	private static Vector<Integer> votesFromRowsLocalized(List<String> list, ResultSetWrapper rs, boolean negation, CollectionPredicate<String> exclude) {
		return votesFromRowsSorted(list, rs, negation, exclude, Messages.getCollator());
	}
	
	/**
	 * Forgetting the refreshed ids, including the null marker, makes the next query refresh its
	 * evaluations again.
	 */
	@Override
	public void clear() {
		super.clear();
		loadedEvalIds.clear();
	}
	

	@Override
	public String toString() {
		return "SumData";
	}

}
