/*
 * Counts and tallies submitted answers per course, person and question. It reads only raw
 * submissions whose token column is null and answer rows whose layer is at most
 * settings.getMaxLayer(). Most methods build a set of allowed submission ids through idsForOne or
 * idsFor and run a query narrowed by course, person or question. They keep a row only when
 * containsOrAll accepts its id, so the filter is applied in Java after SQL has narrowed the rows.
 * Vote methods pass their rows to collectTallies, collectTalliesByNumber or
 * collectTalliesFromRows, which fold the anzahl column into one count per option. Comment, image
 * and keyed-answer lookups go to Comment, ImageComment and VoteRepository with the same kind of id
 * set.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SumDataFiltered extends BaseEvalData {
	SumDataFiltered(List<Filter3> filters, boolean calculateMedian, DataSourceType dataType) {
		super(filters, calculateMedian, dataType);
	}

	@NotNull
	@Override
	public PendingState getMode() {
		return PendingState.WITHOUT_PENDING;
	}

	@Override
	public boolean accepts(SurveyParticipation p) {
		// A participation counts when its own id passes the id set built for its survey.
		return containsOrAll(idsForOne(p.getSurvey()), p.getId());
	}

	@Override
	public boolean hasVotesFor(int rawId, List<Course> events) {
		// One id set is built from every course in events, and the raw id is tested against it.
		Set<Integer> allowedIds = idsFor(events);
		return containsOrAll(allowedIds, rawId);
	}

	@Override
	public int countOf(Course c) {
		Set<Integer> allowedIds = idsForOne(c);
		// Counts submissions, not answer rows: DISTINCT keeps one row per id, and each id that
		// passes the filter adds one.
		try (var pp = database.prepare("" +
				"SELECT DISTINCT(id) FROM rawdatavl WHERE token IS NULL AND veranstaltungid=?")) {
			pp.setIntParam(1, c.getId());
			int count = 0;
			ResultSetWrapper rs = pp.executeQuery();
			while (rs.next()) {
				if (containsOrAll(allowedIds, rs.getInt(1))) {
					count++;
				}
			}
			return count;
		}
	}

	@Override
	public int countOf(Course c, Person p, boolean tutor) {
		// Returns 0 before any database access when isOutside rejects this combination of course,
		// person and role.
		if (isOutside(tutor, c, p)) {
			return 0;
		}
		// When this is set, every filtered submission of the course counts for this person, not
		// only rows linked to p. It can be true only for tutor queries.
		boolean filterIgnoredForThisPerson = tutor && isEligible(c, p);
		Set<Integer> allowedIds = idsForOne(c);
		try (var pp = database.prepare("" +
				"SELECT rv.id, rp.personid FROM rawdataperson rp, rawdatavl rv WHERE rv.token IS NULL AND rp.id=rv.id AND " +
				"rv.veranstaltungid=? AND rp.istutor=? GROUP BY rv.id,rp.personid")) {
			pp.setIntParam(1, c.getId());
			pp.setIntParam(2, tutor ? 0 : 1);
			ResultSetWrapper rs = pp.executeQuery();
			// A set is used because grouping by submission and person can return the same
			// submission id once per linked person, and each submission must be counted once.
			// Example: with the flag set, submission 5 linked to persons 1 and 2 and submission 6
			// linked to person 1 give {5, 6}, a count of 2.
			Set<Integer> filledOutByThisPerson = new HashSet<>();
			while (rs.next()) {
				int rawId = rs.getInt(1);
				if (!containsOrAll(allowedIds, rawId)) {
					continue;
				}
				int personId = rs.getInt(2);
				// && binds tighter than ||, so this reads (tutor && flag) || person matches. Since
				// the flag already implies tutor, either the flag or a match on p adds the id.
				if (tutor && filterIgnoredForThisPerson || personId == p.getId()) {
					filledOutByThisPerson.add(rawId);
				}
			}
			return filledOutByThisPerson.size();
		}

	}

	@Override
	public int countOf(Course c, Frage f) {
		// Counts positive (submission, answer) pairs without DISTINCT, so a submission with two
		// distinct answers counts twice.
		return countAnswers(c, f, idsForOne(c), false);
	}

	@Override
	public int countOf(Course c, Person p, Frage f) {
		Set<Integer> allowedIds = idsForOne(c);

		int sum = 0;

		// Uses the same counting as countAnswers without DISTINCT, limited to rows whose personid
		// is p, so each positive (submission, answer) pair adds one.
		try (var pp = database.prepare("" +
				"SELECT r.id FROM rawdatavl rv, rawdata r WHERE token IS NULL AND rv.id=r.id AND " +
				"veranstaltungid=? AND personid=? AND frageid=? AND layer<=? GROUP BY r.id, antwort HAVING SUM(anzahl)>0")) {
			pp.setIntParam(1, c.getId());
			pp.setIntParam(2, p.getId());
			pp.setIntParam(3, f.getId());
			pp.setIntParam(4, settings.getMaxLayer());
			ResultSetWrapper rs = pp.executeQuery();
			while (rs.next()) {
				if (containsOrAll(allowedIds, rs.getInt(1))) {
					sum++;
				}
			}
		}

		return sum;
	}


	@Override
	public boolean hasMatchingOptions(List<Course> evaluationlist, List<FragenkatalogQuestionCatalog> list) {
		// Null or empty courses or catalogs return false without querying.
		if (evaluationlist == null || evaluationlist.isEmpty()) {
			return false;
		}
		if (list == null || list.isEmpty()) {
			return false;
		}

		// Gathers each distinct group used by the courses and keeps only those also in list. If
		// none overlap, there is nothing to look for and the method returns false.
		var groups = StreamEx.of(evaluationlist).flatMap(evaluation -> evaluation.getAllGroups().stream())
				.distinct().toList();
		groups.retainAll(list);

		if (groups.isEmpty()) {
			return false;
		}

		Set<Integer> allowedIds = idsFor(evaluationlist);
		// Looks for an answer row with a positive sum for a question whose question block belongs
		// to one of the overlapping catalogs. The first row whose submission passes the filter
		// ends the search with true.
		try (var pp = database.prepare("" +
				"SELECT r.id FROM rawdatavl rv, rawdata r " +
				"WHERE token IS NULL " +
				"AND rv.id=r.id " +
				"AND veranstaltungid IN (" + DbEntity.joinIds(evaluationlist) + ") " +
				"AND layer<=? " +
				"AND frageid IN (" +
				"  SELECT id " +
				"  FROM frage " +
				"  WHERE questionblockid IN (" +
				"    SELECT id " +
				"    FROM questionblock " +
				"    WHERE catid IN (" +
				DbEntity.joinIds(groups) +
				")))" +
				"GROUP BY r.id, frageid HAVING SUM(anzahl)>0"
		)) {
			pp.setIntParam(1, settings.getMaxLayer());
			ResultSetWrapper rs = pp.executeQuery();
			while (rs.next()) {
				if (containsOrAll(allowedIds, rs.getInt("id"))) {
					return true;
				}
			}
		}


		// Fallback when no counted answer row was found: a filtered comment or image row for a
		// question of list also counts as a match. This loop walks the questions of the whole
		// list, not only the overlapping groups.
		for (Frage f : FragenkatalogQuestionCatalog.questionsOf(list)) {
			Collection<Comment> comments = resultsFor(evaluationlist, f, false);
			if (!comments.isEmpty() || !rowsFor(evaluationlist, f, false).isEmpty()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int countOther(Course c, Frage f) {
		// Questions without answer choices fail at once with IllegalStateException.
		if (!f.getAnswerType().hasAnswerChoices()) {
			throw new IllegalStateException("never call this method for questions that have no answer choices!");
		}
		// Multiple-choice or multi-answer questions take the DISTINCT path, so each submission
		// adds one however many options it ticked.
		if (f.isMultipleChoice() || f.allowsMultipleAnswers()) {
			return countAnswers(c, f, idsForOne(c), true);
		} else {
			return countOf(c, f);
		}
	}

	@Override
	public int countOther(Course c, Person p, Frage f) {
		if (!f.getAnswerType().hasAnswerChoices()) {
			throw new IllegalStateException("never call this method for questions that have no answer choices!");
		}
		// Only a question that is both multiple choice and person related takes the per-submission
		// path. Unlike the course-level overload, allowsMultipleAnswers is not checked here.
		if (f.isMultipleChoice() && f.isPersonRelated()) {
			return countPersonAnswers(c, p, f, idsForOne(c), true);
		} else {
			return countOf(c, p, f);
		}
	}

	/**
	 * Each result row is one (submission, answer) group whose anzahl sums above zero. With
	 * onlyFreeText, DISTINCT collapses those groups to one row per submission id. Example:
	 * submission 7 with answers a and b, both positive, adds 2 without DISTINCT and 1 with it.
	 */
	private int countAnswers(Course c, Frage f, Set<Integer> allowedIds, boolean onlyFreeText) {
		int sum = 0;
		try (var pp = database.prepare("SELECT " + (onlyFreeText ? "DISTINCT " : "") + "r.id FROM rawdatavl rv, rawdata r WHERE token " +
				"IS NULL AND rv.id=r.id AND " +
				"veranstaltungid=? AND frageid=? AND layer<=? GROUP BY r.id, antwort HAVING SUM(anzahl)>0")) {
			pp.setIntParam(1, c.getId());
			pp.setIntParam(2, f.getId());
			pp.setIntParam(3, settings.getMaxLayer());
			ResultSetWrapper rs = pp.executeQuery();
			while (rs.next()) {
				if (containsOrAll(allowedIds, rs.getInt(1))) {
					sum++;
				}
			}
		}
		return sum;
	}

	/**
	 * Person-specific twin of countAnswers: the counting is identical, with rows further limited
	 * to answers whose personid is p.
	 */
	private int countPersonAnswers(Course c, Person p, Frage f, Set<Integer> allowedIds, boolean onlyFreeText) {
		int sum = 0;
		try (var pp = database.prepare("SELECT " + (onlyFreeText ? "DISTINCT " : "") + "r.id FROM rawdatavl rv, rawdata r WHERE " +
				"token IS NULL AND rv.id=r.id AND " +
				"veranstaltungid=? AND personid=? AND frageid=? AND layer<=? GROUP BY r.id, antwort HAVING SUM(anzahl)>0")) {
			pp.setIntParam(1, c.getId());
			pp.setIntParam(2, p.getId());
			pp.setIntParam(3, f.getId());
			pp.setIntParam(4, settings.getMaxLayer());
			ResultSetWrapper rs = pp.executeQuery();
			while (rs.next()) {
				if (containsOrAll(allowedIds, rs.getInt(1))) {
					sum++;
				}
			}
		}
		return sum;
	}

	@Override
	public List<String> optionsOf(Course c, Frage f) {
		Set<Integer> allowedIds = idsForOne(c);
		// A HashSet drops answers repeated across submissions and keeps no order before the list
		// is passed to toInternalCanonical.
		Set<String> ret = new HashSet<>();
		try (var pp = database.prepare("" +
				"SELECT r.id, r.antwort FROM rawdatavl rv, rawdata r WHERE token IS NULL AND rv.id=r.id AND " +
				"veranstaltungid=? AND frageid=? AND layer<=? GROUP BY r.id,antwort HAVING SUM(anzahl)>0")) {
			pp.setIntParam(1, c.getId());
			pp.setIntParam(2, f.getId());
			pp.setIntParam(3, settings.getMaxLayer());
			ResultSetWrapper rs = pp.executeQuery();
			while (rs.next()) {
				if (containsOrAll(allowedIds, rs.getInt(1))) {
					ret.add(rs.getString(2));
				}
			}
		}
		return f.toInternalCanonical(new ArrayList<>(ret));
	}

	@Override
	public Vector<Integer> votesFor(Course c, Person participant, List<String> possibleAnswers, List<Frage> questions) {
		// Only a single question is handled; any other list size throws
		// UnsupportedOperationException. The options are narrowed by filterAnswers, and their
		// positions decide which slot each answer fills.
		if (questions.size() != 1) {
			throw new UnsupportedOperationException("Only supported for one question");
		}
		Frage f = questions.get(0);
		List<String> sortedOptions = filterAnswers(possibleAnswers, f);
		Set<Integer> allowedIds = idsForOne(c);
		// There is no grouping here, so each row's anzahl is added to its option as is. Several
		// rows of one submission for the same answer therefore add up.
		try (var pp = database.prepare("" +
				"SELECT r.id, r.antwort, r.anzahl FROM rawdatavl rv, rawdata r WHERE rv.token IS NULL AND rv.id=r.id AND " +
				"rv.veranstaltungid=? AND r.personid=? AND r.frageid=? AND layer<=?")) {
			pp.setIntParam(1, c.getId());
			pp.setIntParam(2, participant.getId());
			pp.setIntParam(3, f.getId());
			pp.setIntParam(4, settings.getMaxLayer());
			ResultSetWrapper rs = pp.executeQuery();
			return collectTalliesFromRows(rs, sortedOptions, allowedIds, f);
		}
	}

	@Override
	public Vector<Integer> votesFor(Course c, Person participant, List<String> answers, Frage f,
									boolean trimmed, CollectionPredicate<String> spareAnswers) {
		Set<Integer> allowedIds = idsForOne(c);
		try (var pp = database.prepare("" +
				"SELECT r.id, r.antwort ,r.anzahl FROM rawdatavl rv, rawdata r WHERE rv.token IS NULL AND rv.id" +
				"=r.id AND rv.veranstaltungid=? AND r.personid=? AND r.frageid=? AND layer<=?")) {
			pp.setIntParam(1, c.getId());
			pp.setIntParam(2, participant.getId());
			pp.setIntParam(3, f.getId());
			pp.setIntParam(4, settings.getMaxLayer());
			ResultSetWrapper rs = pp.executeQuery();
			// Questions for which isSpecial holds are tallied under integer keys; all others use
			// collator-ordered string keys.
			if (isSpecial(f)) {
				return collectTalliesByNumber(allowedIds, answers, rs, trimmed, spareAnswers);
			}
			return collectTallies(allowedIds, answers, rs, trimmed, spareAnswers);
		}
	}

	@Override
	public Vector<Integer> votesFor(Course c, List<String> answers, Frage f, boolean trimmed, CollectionPredicate<String> spareAnswers) {
		Set<Integer> allowedIds = idsForOne(c);
		try (var pp = database.prepare("" +
				"SELECT r.id, r.antwort ,r.anzahl FROM rawdatavl rv, rawdata r WHERE rv.token IS NULL AND rv.id" +
				"=r.id AND rv.veranstaltungid=? AND r.frageid=? AND layer<=?")) {
			pp.setIntParam(1, c.getId());
			pp.setIntParam(2, f.getId());
			pp.setIntParam(3, settings.getMaxLayer());
			ResultSetWrapper rs = pp.executeQuery();
			if (isSpecial(f)) {
				return collectTalliesByNumber(allowedIds, answers, rs, trimmed, spareAnswers);
			}
			return collectTallies(allowedIds, answers, rs, trimmed, spareAnswers);
		}
	}

	private Vector<Integer> collectTallies(Set<Integer> allowedIds, List<String> sortedOptions, ResultSetWrapper rs,
										   boolean trimmed, CollectionPredicate<String> spareAnswers) {
		// Keys that the collator treats as equal share one map entry, so their anzahl values are
		// summed together.
		TreeMap<String, Integer> counts = new TreeMap<>(Messages.getCollator());
		while (rs.next()) {
			if (!containsOrAll(allowedIds, rs.getInt(1))) {
				continue;
			}
			String key = rs.getString(2);
			// Rows for which isValidAnswer returns true are skipped, and so are rows that
			// spareAnswers matches below.
			if (isValidAnswer(trimmed, key)) {
				continue;
			}
			if (matchesFilter(spareAnswers, key)) continue;
			increment(counts, key, rs.getInt(3));
		}
		return collectNonZero(counts, sortedOptions);
	}

	private Vector<Integer> collectTalliesByNumber(Set<Integer> allowedIds, List<String> sortedOptions, ResultSetWrapper rs,
										   boolean trimmed, CollectionPredicate<String> spareAnswers) {
		TreeMap<Integer, Integer> counts = newSortedCounts();
		while (rs.next()) {
			if (!containsOrAll(allowedIds, rs.getInt(1))) {
				continue;
			}
			// Rows for which parseColumn gives null are dropped before any filter runs.
			Integer key = parseColumn(2, rs);
			if (key == null) {
				continue;
			}
			// The trimmed and spareAnswers checks see the integer's decimal text rather than the
			// stored answer text, so keys and filter checks use the same numeric form.
			String keyStr = "" + key;
			if (isValidAnswer(trimmed, keyStr)) {
				continue;
			}
			if (matchesFilter(spareAnswers, keyStr)) continue;
			increment(counts, key, rs.getInt(3));
		}
		return collectNonZero(counts, sortedOptions);
	}

	@Override
	public Vector<Integer> votesForField(Evaluation e, List<String> sortedOptions, Frage f, int idx, String fieldValue,
										 @Nullable List<Course> except) {
		// Options are narrowed first, and their positions decide the slot each answer fills in the
		// result.
		List<String> options = filterAnswers(sortedOptions, f);
		// The filter set comes from all courses of the evaluation, matching the evalid condition
		// in the SQL.
		Set<Integer> allowedIds = idsFor(e.getCourses());
		String sql = "SELECT r.id, r.antwort ,r.anzahl FROM rawdatavl rv, rawdata r, veranstaltung v " +
				"WHERE rv.token IS NULL AND rv.id=r.id AND rv.veranstaltungid=v.id AND v.evalid=? " +
				"AND r.frageid=? AND layer<=?";
		// The extra column condition is added only when idx is positive and fieldValue is present.
		// The same test at binding time keeps parameter 4 in step with the SQL; for example, idx 2
		// adds free2=? bound to fieldValue.
		if (idx > 0 && fieldValue != null) {
			sql += " AND v.free" + idx + "=?";
		}
		// Excluded course ids are written into the SQL, so they add no parameters and leave the
		// parameter numbering unchanged.
		if (except != null && !except.isEmpty()) {
			sql += " AND v.id NOT IN (" + DbEntity.joinIds(except) + ")";
		}
		try (var pp = database.prepare(sql)) {
			pp.setIntParam(1, e.getId());
			pp.setIntParam(2, f.getId());
			pp.setIntParam(3, settings.getMaxLayer());
			if (idx > 0 && fieldValue != null) {
				pp.setString(4, fieldValue);
			}
			ResultSetWrapper rs = pp.executeQuery();

			return collectTalliesFromRows(rs, options, allowedIds, f);
		}
	}

	@Override
	public Vector<Integer> votesFor(Collection<Course> events, List<String> possibleAnswers, Frage f,
									boolean trimmed, CollectionPredicate<String> spareAnswers) {
		// With no courses, the method returns one zero per possible answer without querying.
		if (events.size() == 0) {
			return toVector(zeros(possibleAnswers));
		}
		Set<Integer> allowedIds = idsFor(events);

		try (var pp = database.prepare("" +
				"SELECT r.id, r.antwort ,r.anzahl FROM rawdatavl rv, rawdata r " +
				"WHERE rv.token IS NULL AND rv.id=r.id AND r.frageid=? AND layer<=? AND " +
				"rv.veranstaltungid IN (" + DbEntity.joinIds(events) + ")")) {
			pp.setIntParam(1, f.getId());
			pp.setIntParam(2, settings.getMaxLayer());

			ResultSetWrapper rs = pp.executeQuery();
			// Uses the same split between numeric and text tallies as the single-course overloads.
			if (isSpecial(f)) {
				return collectTalliesByNumber(allowedIds, possibleAnswers, rs, trimmed, spareAnswers);
			}
			return collectTallies(allowedIds, possibleAnswers, rs, trimmed, spareAnswers);
		}
	}

	@Override
	public Vector<Integer> votesForCollection(Collection<Course> coll, List<String> options,
											  List<Frage> questions, @Nullable TeacherCourseKey except) {
		if (questions.size() != 1) {
			throw new UnsupportedOperationException("Only supported for one question");
		}
		Frage f = questions.get(0);
		List<String> sortedOptions = filterAnswers(options, f);

		// Copying into a set removes duplicate courses before their ids are joined into the IN
		// list.
		Set<Course> courses = new HashSet<>(coll);

		boolean skipVotes = isExcludedBy(courses, questions, except);
		if (courses.isEmpty()) {
			return toVector(zeros(sortedOptions));
		}

		Set<Integer> allowedIds = idsFor(courses);

		String sql = "SELECT r.id, r.antwort ,r.anzahl FROM rawdatavl rv, rawdata r " +
				"WHERE rv.token IS NULL AND rv.id=r.id AND r.frageid=? AND layer<=? AND " +
				"rv.veranstaltungid IN (" + DbEntity.joinIds(courses) + ")";
		// Drops only rows that are both for except's course and by except's teacher. Example: with
		// course 3 and teacher 9, a row for course 3 by person 4 and a row for course 5 by person
		// 9 are kept, but course 3 by person 9 is dropped. A null personid on course 3 also drops
		// the row, because the SQL comparison yields unknown.
		if (skipVotes) {
			sql += " AND (rv.veranstaltungid!=? OR r.personid!=?)";
		}
		try (var pp = database.prepare(sql)) {
			pp.setIntParam(1, f.getId());
			pp.setIntParam(2, settings.getMaxLayer());
			if (skipVotes) {
				// except is dereferenced only in this branch, so the branch relies on skipVotes
				// being true only when a key is present.
				pp.setIntParam(3, except.course.getId());
				pp.setIntParam(4, except.teacher.getId());
			}
			ResultSetWrapper rs = pp.executeQuery();

			return collectTalliesFromRows(rs, sortedOptions, allowedIds, f);
		}
	}

	@Override
	protected Vector<Integer> votesForKind(CourseType cty, List<String> sortedOptions, Frage f, @Nullable List<Course> except) {
		List<String> options = filterAnswers(sortedOptions, f);
		// The filter ids are built from every course, since the SQL picks courses by type rather
		// than from a given list.
		Set<Integer> allowedIds = idsFor(Course.findAll());

		String sql = "SELECT r.id, r.antwort ,r.anzahl FROM rawdatavl rv, rawdata r, veranstaltung v " +
				"WHERE rv.token IS NULL AND v.typ=? AND v.id=rv.veranstaltungid AND rv.id=r.id AND r.frageid=? AND layer<=?";
		if (except != null && !except.isEmpty()) {
			sql += " AND v.id NOT IN (" + DbEntity.joinIds(except) + ")";
		}
		try (var pp = database.prepare(sql)) {
			pp.setIntParam(1, cty.getId());
			pp.setIntParam(2, f.getId());
			pp.setIntParam(3, settings.getMaxLayer());
			ResultSetWrapper rs = pp.executeQuery();

			return collectTalliesFromRows(rs, options, allowedIds, f);
		}
	}

	@Override
	public Vector<Integer> votesForGroup(Category group, List<String> sortedOptions, Frage f, @Nullable List<Course> except) {
		List<String> options = filterAnswers(sortedOptions, f);
		// The filter ids come from every course, because the SQL picks courses by category.
		Set<Integer> allowedIds = idsFor(Course.findAll());

		String sql = "SELECT r.id, r.antwort ,r.anzahl FROM rawdatavl rv, rawdata r, veranstaltung v " +
				"WHERE rv.token IS NULL AND v.categoryid=? AND rv.id=r.id AND rv.veranstaltungid=v.id AND r.frageid=? AND layer<=?";
		if (except != null && !except.isEmpty()) {
			sql += " AND v.id NOT IN (" + DbEntity.joinIds(except) + ")";
		}
		try (var pp = database.prepare(sql)) {
			pp.setIntParam(1, group.getIdValue());
			pp.setIntParam(2, f.getId());
			pp.setIntParam(3, settings.getMaxLayer());
			ResultSetWrapper rs = pp.executeQuery();

			return collectTalliesFromRows(rs, options, allowedIds, f);
		}
	}

	@Override
	public Vector<Integer> votesForGroup(Area2 area, List<String> sortedOptions, Frage f, @Nullable List<Course> except) {
		List<String> options = filterAnswers(sortedOptions, f);
		// The filter ids come from every course, because the SQL picks courses through their
		// evaluation.
		Set<Integer> allowedIds = idsFor(Course.findAll());
		// Courses are reached through their evaluation's fachid, which needs the extra join on
		// evaluation.
		String sql = "SELECT r.id, r.antwort ,r.anzahl FROM rawdatavl rv, rawdata r, veranstaltung v, evaluation e " +
				"WHERE rv.token IS NULL AND e.fachid=? AND v.evalid=e.id AND rv.id=r.id AND rv.veranstaltungid=v.id AND r.frageid=? AND layer<=?";
		if (except != null && !except.isEmpty()) {
			sql += " AND v.id NOT IN (" + DbEntity.joinIds(except) + ")";
		}
		try (var pp = database.prepare(sql)) {
			pp.setIntParam(1, area.getId());
			pp.setIntParam(2, f.getId());
			pp.setIntParam(3, settings.getMaxLayer());
			ResultSetWrapper rs = pp.executeQuery();

			return collectTalliesFromRows(rs, options, allowedIds, f);
		}
	}

	@Override
	public Vector<Integer> votesForAnswers(List<String> sortedOptions, Frage f, @Nullable List<Course> except) {
		List<String> options = filterAnswers(sortedOptions, f);
		// The filter ids span every course, because the query covers all courses except the
		// excluded ones.
		Set<Integer> allowedIds = idsFor(Course.findAll());

		String sql = "SELECT r.id, r.antwort ,r.anzahl FROM rawdatavl rv, rawdata r " +
				"WHERE rv.token IS NULL AND rv.id=r.id AND r.frageid=? AND layer<=?";
		if (except != null && !except.isEmpty()) {
			sql += " AND rv.veranstaltungid NOT IN (" + DbEntity.joinIds(except) + ")";
		}
		try (var pp = database.prepare(sql)) {
			pp.setIntParam(1, f.getId());
			pp.setIntParam(2, settings.getMaxLayer());
			ResultSetWrapper rs = pp.executeQuery();

			return collectTalliesFromRows(rs, options, allowedIds, f);
		}
	}

	@Override
	public Collection<Comment> resultsFor(Course c, Frage f, Person p, boolean tutor) {
		// Comments are loaded with the same course filter ids and settings used by the counts, so
		// texts and numbers agree on which submissions count.
		return Comment.loadForPersonQuestion(c, p, f, idsForOne(c), tutor, getSettings());
	}

	@Override
	public Collection<Comment> resultsFor(List<Course> evaluationlist, Frage f, boolean tutor) {
		return Comment.loadForQuestionEvaluations(f, evaluationlist, idsFor(evaluationlist), tutor, getSettings());
	}

	/**
	 * This strategy supplies no DbAnswer rows; each call returns a new empty list.
	 */
	@Override
	public Collection<DbAnswer> resultsFor(Course evaluation, Frage f, Person p) {
		return new ArrayList<>();
	}

	@Override
	public Collection<DbAnswer> resultsFor(List<Course> evaluations, Frage f) {
		return new ArrayList<>();
	}

	@Override
	public Collection<ImageComment> rowsFor(Course c, Frage f, Person p, boolean tutor) {
		return ImageComment.findForPersonAndEventSet(c, p, f, idsForOne(c), tutor);
	}

	@Override
	public Collection<ImageComment> rowsFor(List<Course> evaluationlist, Frage f, boolean tutor) {
		return ImageComment.findForQuestionSet(f, evaluationlist, idsFor(evaluationlist), tutor);
	}

	@Override
	public Map<Integer, List<String>> rowsByKey(List<Course> evaluationlist, Frage f) {
		return VoteRepository.loadFilteredAnswers(f, evaluationlist, idsFor(evaluationlist), settings);
	}

	@Override
	public Map<Integer, List<String>> rowsByKeyAll(List<Course> evaluationlist, Frage f) {
		// Returns a new empty map rather than unfiltered rows.
		return new HashMap<>();
	}

	private static Vector<Integer> collectTalliesFromRows(ResultSetWrapper rs,
														  List<String> sortedOptions,
														  Set<Integer> allowedIds, Frage f) {
		// One slot per option, each starting at zero. An answer adds its anzahl at the index where
		// it appears in sortedOptions.
		int[] total = zeros(sortedOptions);

		while (rs.next()) {
			if (!containsOrAll(allowedIds, rs.getInt(1))) {
				continue;
			}
			String answer = rs.getString(2);
			int choice = sortedOptions.indexOf(answer);
			// slider answers may be stored as decimals; match them to the rounded option
			if (choice == -1 && f.isScaled() && f.usesSlider() && !Stuff.isBlank(answer)) {
				// Example: a stored 3.6 rounds to 4 and lands in option "4"; 2.5 rounds up to 3.
				choice = sortedOptions.indexOf("" + Math.round(Float.valueOf(answer)));
			}
			// Answers that match no option, even after rounding, are dropped without error.
			if (choice != -1) {
				total[choice] += rs.getInt(3);
			}
		}
		return toVector(total);
	}

	@Override
	@NonNls
	public String toString() {
		return "SumDataFiltered";
	}
}
