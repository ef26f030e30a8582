/*
 * Answers evaluation queries in PendingState.WITH_PENDING mode by adding, to each answer of a
 * delegate built in WITHOUT_PENDING mode, the counts found in rawdatavl rows whose token is not
 * null. Most methods first ask the delegate, then run a SQL query limited to settings.getLayer()
 * and keep only raw ids that pass containsOrAll against idsForOne or idsFor, adding those rows to
 * the delegate's number or vector. Vote tallies are merged by the shared helpers addCounts,
 * addCountsByMap, collectTallies and collectTalliesByText. The delegate is shared state: setSource
 * may swap it, and clear resets both it and this object.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class BaseSumStrategy extends BaseEvalData {
	/**
	 * Companion built with PendingState.WITHOUT_PENDING. Count, vote and option methods start from
	 * its answer and add what the token rows contribute, while the comment and row methods return
	 * its answer unchanged. Only the constructor and setSource assign it.
	 */
	private BaseEvalData delegate;

	/**
	 * Passes the same filters, postp flag and source both to the base class and to the delegate,
	 * so both start from identical settings.
	 */
	BaseSumStrategy(List<Filter3> filter, boolean postp, DataSourceType source) {
		super(filter, postp, source);
		delegate = create(PendingState.WITHOUT_PENDING, filter, postp, source);
	}

	@Override
	@NotNull
	public PendingState getMode() {
		return PendingState.WITH_PENDING;
	}

	/**
	 * Participations for which isPendingOrShown is true are checked here against the id set of
	 * their survey; all others are left to the delegate.
	 */
	@Override
	public boolean accepts(SurveyParticipation participation) {
		if (participation.isPendingOrShown()) {
			return containsOrAll(idsForOne(participation.getSurvey()), participation.getId());
		}
		return delegate.accepts(participation);
	}

	/**
	 * Ids for which hasToken is false go to the delegate; ids with a token are checked against the
	 * ids of the given course filter instead.
	 */
	@Override
	public boolean hasVotesFor(int id, List<Course> filter) {
		return !hasToken(id) ? delegate.hasVotesFor(id, filter)
				: containsOrAll(idsFor(filter), id);
	}

	/**
	 * The base source is set first. A SumDataStore delegate is then replaced by a fresh
	 * SumDataFiltered with an empty filter list, false and the current settings, and only after
	 * that does the new source reach whichever delegate is now held. Any other delegate type is
	 * kept and only receives the new source.
	 */
	@Override
	public void setSource(Filter3 filter) {
		super.setSource(filter);
		if (delegate instanceof SumDataStore) {
			delegate = new SumDataFiltered(Collections.emptyList(), false, settings);
		}
		delegate.setSource(filter);
	}

	/**
	 * Sums the delegate count and the token row count, so a course with 10 from the delegate and 3
	 * token rows reports 13.
	 */
	@Override
	public int countOf(Course course) {
		return delegate.countOf(course) + countPendingRows(course);
	}

	/**
	 * Without data (hasData(true) false), the course's own PENDING status count is used and no
	 * query runs. Otherwise each rawdatavl row of the course that has a token and a timerep later
	 * than its starttime counts once, provided its id passes the filter.
	 */
	private int countPendingRows(Course course) {
		if (!hasData(true)) {
			return course.countByStatus(ResponseCountType.PENDING);
		}
		Set<Integer> ids = idsForOne(course);
		int count = 0;
		String sql = "SELECT id FROM rawdatavl WHERE token IS NOT NULL AND timerep>starttime AND veranstaltungid=?";

		try (AbstractQuery query = Database.statement(sql)) {
			query.setIntParam(1, course.getId());
			ResultSetWrapper rs = query.executeQuery();
			while (rs.next()) {
				if (containsOrAll(ids, rs.getInt(1))) {
					count++;
				}
			}
		}
		return count;
	}

	@Override
	public int countOf(Course course, Person person, boolean preaudit) {
		return delegate.countOf(course, person, preaudit) + countRawDataIds(course, person, preaudit);
	}

	/**
	 * Counts distinct raw ids of token rows for the course and person, gathered into one set from
	 * up to three sources so that an id found twice counts once. preaudit picks the question side:
	 * true binds istutor and f.tutor to 0 and keeps DbAnswer rows whose question isTutor() differs
	 * from preaudit, while false binds 1.
	 */
	public int countRawDataIds(Course course, Person person, boolean preaudit) {
		// Course and person combinations rejected by isOutside count nothing, and no query runs.
		if (isOutside(preaudit, course, person)) {
			return 0;
		}
		// When selfvl holds, every matching raw id counts, whatever its person id. Otherwise the
		// person id must equal person's id.
		boolean selfvl = preaudit && isEligible(course, person);
		// With selfvl and no data, the result is countPendingRows for the whole course, whatever
		// the person.
		if (selfvl && !hasData(true)) {
			return countPendingRows(course);
		}
		Set<Integer> ids = idsForOne(course);
		Set<Integer> rawIds = new HashSet<>();

		// Only in Unizensus mode is rawdataperson consulted; it links raw ids to person ids
		// through a join on id.
		if (Initializer.isUnizensusMode()) {
			String sql = "SELECT rv.id, rp.personid FROM rawdatavl rv, rawdataperson rp WHERE token IS NOT NULL AND rp.id=rv.id AND veranstaltungid=? AND istutor=?";

			try (AbstractQuery query = Database.statement(sql)) {
				query.setIntParam(1, course.getId());
				query.setIntParam(2, preaudit ? 0 : 1);
				ResultSetWrapper rs = query.executeQuery();
				while (rs.next()) {
					int rawId = rs.getInt(1);
					if (containsOrAll(ids, rawId)) {
						// && binds tighter than ||, so a row is kept either when preaudit and
						// selfvl both hold or when its person id equals the person's id.
						if (preaudit && selfvl || rs.getInt(2) == person.getId()) {
							rawIds.add(rawId);
						}
					}
				}
			}
		}
		// The inner query keeps raw id, question, answer and person groups whose anzahl sums above
		// zero, limited to questions of the chosen tutor side and to layers up to
		// settings.getLayer(). The outer GROUP BY reduces them to one row per raw id and person.
		String sql = "SELECT rawid, personid FROM ("
				+ "SELECT r.id AS rawid, personid FROM rawdatavl rv, rawdata r, frage f"
				+ " WHERE token IS NOT NULL AND r.id=rv.id AND f.id=frageid AND veranstaltungid=? AND f.tutor=? AND layer<=?"
				+ " GROUP BY r.id, frageid, antwort, personid HAVING SUM(anzahl)>0) AS subquery"
				+ " GROUP BY rawid, personid";

		try (AbstractQuery query = Database.statement(sql)) {
			query.setIntParam(1, course.getId());
			query.setIntParam(2, preaudit ? 0 : 1);
			query.setIntParam(3, settings.getLayer());
			ResultSetWrapper rs = query.executeQuery();
			while (rs.next()) {
				int rawId = rs.getInt(1);
				if (containsOrAll(ids, rawId)) {
					if (preaudit && selfvl || rs.getInt(2) == person.getId()) {
						rawIds.add(rawId);
					}
				}
			}
		}
		// Answers from DbAnswer.findForCourse add their raw ids under the same filter, side and
		// person rules. Because rawIds is a set, ids already found by SQL are not counted again.
		for (DbAnswer rawData : DbAnswer.findForCourse(course, settings)) {
			int rawId = rawData.getRawDataId();
			if (containsOrAll(ids, rawId) && rawData.getQuestion().isTutor() != preaudit) {
				if (preaudit && selfvl || rawData.getPersonId() == person.getId()) {
					rawIds.add(rawId);
				}
			}
		}
		// Example: the SQL yields ids 4 and 9 and DbAnswer yields 9 and 12, so the result is 3.
		return rawIds.size();
	}

	/**
	 * Adds one for each raw id and answer pair with a positive sum for this question in the
	 * course, so a respondent with two answers adds two.
	 */
	@Override
	public int countOf(Course course, Frage frage) {
		return delegate.countOf(course, frage) + countAnswersFor(course, frage, idsForOne(course), false);
	}

	/**
	 * Works like the course-wide count but only takes rows whose personid equals the person's id.
	 */
	@Override
	public int countOf(Course course, Person person, Frage frage) {
		return delegate.countOf(course, person, frage) + countPersonAnswers(course, person, frage, idsForOne(course), false);
	}

	@Override
	public boolean hasMatchingOptions(List<Course> courses, List<FragenkatalogQuestionCatalog> kat) {
		// Returns false at once for null or empty inputs, and true as soon as the delegate finds
		// options; only after that are the token rows searched.
		if (courses == null || courses.isEmpty() || kat == null || kat.isEmpty()) {
			return false;
		}
		if (delegate.hasMatchingOptions(courses, kat)) {
			return true;
		}
		// Keeps the distinct groups of the courses that also appear in kat; if none overlap, no
		// query is needed.
		List<FragenkatalogQuestionCatalog> catIds = StreamEx.of(courses).flatMap(c -> c.getAllGroups().stream()).distinct().toList();
		catIds.retainAll(kat);
		if (catIds.isEmpty()) {
			return false;
		}
		Set<Integer> ids = idsFor(courses);
		// Course and catalog ids are joined into the SQL text and only the layer is bound. The
		// first raw id that passes the filter ends the search with true.
		String sql = "SELECT r.id FROM rawdatavl rv, rawdata r WHERE token IS NOT NULL AND rv.id=r.id AND layer<=?"
				+ "   AND rv.veranstaltungid IN (" + DbEntity.joinIds(courses) + ")"
				+ "    AND frageid IN ("
				+ "     SELECT id FROM frage WHERE questionblockid IN ("
				+ "         SELECT id FROM questionblock WHERE catid IN (" + DbEntity.joinIds(catIds) + ")"
				+ "))GROUP BY r.id, frageid HAVING SUM(anzahl)>0";
		try (AbstractQuery query = Database.statement(sql)) {
			query.setIntParam(1, settings.getLayer());

			ResultSetWrapper rs = query.executeQuery();
			while (rs.next()) {
				if (containsOrAll(ids, rs.getInt("id"))) {
					return true;
				}
			}
		}
		// As a last check, any question of the catalogs for which resultsFor returns rows for
		// these courses makes the answer true.
		for (Frage frage : StreamEx.of(kat).flatCollection(FragenkatalogQuestionCatalog::getQuestions).toList()) {
			if (!resultsFor(courses, frage).isEmpty()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Throws for questions whose answer type has no choices. Multi-select and ranking questions
	 * count each token raw id once through the DISTINCT query, even if it chose several options;
	 * other questions fall back to countOf(course, frage).
	 */
	@Override
	public int countOther(Course course, Frage frage) {
		if (!frage.getAnswerType().hasChoices()) {
			throw new IllegalStateException("never call this method for questions that have no answer choices!");
		}
		if (frage.hasMultiSelect() || frage.isRanking()) {
			return delegate.countOther(course, frage) + countAnswersFor(course, frage, idsForOne(course), true);
		}
		return countOf(course, frage);
	}

	@Override
	public int countOther(Course course, Person person, Frage frage) {
		if (!frage.getAnswerType().hasChoices()) {
			throw new IllegalStateException("never call this method for questions that have no answer choices!");
		}
		if (frage.hasMultiSelect() || frage.isRanking()) {
			return delegate.countOther(course, person, frage) + countPersonAnswers(course, person, frage, idsForOne(course), true);
		}
		return countOf(course, person, frage);
	}

	/**
	 * With not false, each raw id and answer group with a positive anzahl sum counts once; with
	 * not true, DISTINCT collapses them to one row per raw id. Example: raw id 7 picking answers a
	 * and b gives 2 without DISTINCT and 1 with it.
	 */
	private int countAnswersFor(Course course, Frage frage, Set<Integer> ids, boolean not) {
		int count = 0;
		String sql = "SELECT " + (not ? "DISTINCT " : "")
				+ "r.id FROM rawdatavl rv, rawdata r WHERE token IS NOT NULL AND rv.id=r.id AND veranstaltungid=? AND frageid=? AND layer<=?"
				+ " GROUP BY r.id, antwort HAVING SUM(anzahl)>0";

		try (AbstractQuery query = Database.statement(sql)) {
			query.setIntParam(1, course.getId());
			query.setIntParam(2, frage.getId());
			query.setIntParam(3, settings.getLayer());

			ResultSetWrapper rs = query.executeQuery();
			while (rs.next()) {
				if (containsOrAll(ids, rs.getInt(1))) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Counts the same way as countAnswersFor with an extra personid condition, so the four
	 * parameters are bound in the order course, person, question, layer.
	 */
	private int countPersonAnswers(Course course, Person person, Frage frage, Set<Integer> idsForOne, boolean not) {
		int count = 0;
		String sql = "SELECT " + (not ? "DISTINCT " : "")
				+ "r.id FROM rawdatavl rv, rawdata r WHERE token IS NOT NULL AND rv.id=r.id AND veranstaltungid=? AND personid=? AND frageid=? AND layer<=?"
				+ " GROUP BY r.id, antwort HAVING SUM(anzahl)>0";

		try (AbstractQuery query = Database.statement(sql)) {
			query.setIntParam(1, course.getId());
			query.setIntParam(2, person.getId());
			query.setIntParam(3, frage.getId());
			query.setIntParam(4, settings.getLayer());

			ResultSetWrapper rs = query.executeQuery();
			while (rs.next()) {
				if (containsOrAll(idsForOne, rs.getInt(1))) {
					count++;
				}
			}
		}
		return count;
	}

	@Override
	public List<String> optionsOf(Course course, Frage frage) {
		// The result is the union of the delegate's options and the filtered token answers, which
		// are converted by frage.toCurrentAnswers first. Because it is built from HashSets, it has
		// no duplicates and no set order.
		Set<String> values = new HashSet<>();
		Set<String> options = new HashSet<>(delegate.optionsOf(course, frage));

		Set<Integer> ids = idsForOne(course);

		String sql = "SELECT r.id, antwort FROM rawdatavl rv, rawdata r WHERE token IS NOT NULL AND rv.id=r.id AND veranstaltungid=? AND frageid=? AND layer<=?"
				+ " GROUP BY r.id, antwort HAVING SUM(anzahl)>0";
		try (AbstractQuery query = Database.statement(sql)) {
			query.setIntParam(1, course.getId());
			query.setIntParam(2, frage.getId());
			query.setIntParam(3, settings.getLayer());

			ResultSetWrapper rs = query.executeQuery();

			while (rs.next()) {
				if (containsOrAll(ids, rs.getInt(1))) {
					values.add(rs.getString(2));
				}
			}
			options.addAll(frage.toCurrentAnswers(new ArrayList<>(values)));
			return new ArrayList<>(options);
		}
	}

	@Override
	public Vector<Integer> votesFor(Course course, Person person, List<String> answers, List<Frage> fragen) {
		// Token rows of this person for all the given questions are added in place onto the
		// delegate's vector.
		Vector<Integer> result = delegate.votesFor(course, person, answers, fragen);

		// buildMaps gives, per question id, a mapping from stored answer to an entry of answers,
		// which addCountsByMap uses to place each row.
		Map<Integer, Map<String, String>> map = buildMaps(answers, fragen);
		Set<Integer> ids = idsForOne(course);
		String sql = "SELECT r.id, r.frageid, r.antwort, r.anzahl FROM rawdatavl rv, rawdata r"
				+ " WHERE rv.token IS NOT NULL AND rv.id=r.id AND rv.veranstaltungid=?"
				+ " AND r.personid=? AND r.frageid IN (" + DbEntity.joinIds(fragen)
				+ ") AND layer<=?";

		try (AbstractQuery query = Database.statement(sql)) {
			query.setIntParam(1, course.getId());
			query.setIntParam(2, person.getId());
			query.setIntParam(3, settings.getLayer());
			ResultSetWrapper rs = query.executeQuery();

			addCountsByMap(rs, result, answers, map, ids);
		}
		return result;
	}

	@Override
	public Vector<Integer> votesFor(Course course, Person person, List<String> answers, Frage frage, boolean withOther,
									CollectionPredicate<String> excludes) {
		// Adds the person's token rows for one question to the delegate's tallies; isSpecial
		// decides whether answers are keyed as integers or as collated text.
		Vector<Integer> results = delegate.votesFor(course, person, answers, frage, withOther, excludes);

		Set<Integer> ids = idsForOne(course);
		String sql = "SELECT r.id, r.antwort, r.anzahl FROM rawdatavl rv, rawdata r"
				+ " WHERE rv.token IS NOT NULL AND rv.id=r.id AND rv.veranstaltungid=?"
				+ " AND r.personid=? AND r.frageid=? AND layer<=?";

		try (AbstractQuery query = Database.statement(sql)) {
			query.setIntParam(1, course.getId());
			query.setIntParam(2, person.getId());
			query.setIntParam(3, frage.getId());
			query.setIntParam(4, settings.getLayer());
			ResultSetWrapper rs = query.executeQuery();

			if (isSpecial(frage)) {
				return collectTallies(rs, answers, withOther, excludes, results, ids);
			}
			return collectTalliesByText(rs, answers, withOther, excludes, results, ids);
		}
	}

	/**
	 * Seeds a sorted map with the delegate's tallies keyed by Integer.parseInt of each answer, so
	 * every entry of answers must be an integer string or a NumberFormatException is thrown. Rows
	 * are skipped when they fail the id filter, have no integer in column 2, or make isValidAnswer
	 * or matchesFilter return true; the others add their anzahl to their key.
	 */
	private static Vector<Integer> collectTallies(ResultSetWrapper rs, List<String> answers, boolean withOthers, CollectionPredicate<String> excludes,
												  Vector<Integer> results, Set<Integer> ids) {
		SortedMap<Integer, Integer> counts = newSortedCounts();
		for (int i = 0; i < answers.size(); i++) {
			counts.put(Integer.parseInt(answers.get(i)), results.get(i));
		}
		while (rs.next()) {
			if (!containsOrAll(ids, rs.getInt(1))) {
				continue;
			}
			Integer key = parseColumn(2, rs);
			if (key == null) {
				continue;
			}
			// The key is turned back into a string so that the same checks as for text answers
			// apply.
			String value = "" + key;
			if (isValidAnswer(withOthers, value) || matchesFilter(excludes, value)) {
				continue;
			}
			increment(counts, key, rs.getInt(3));
		}
		return collectNonZero(counts, answers);
	}

	/**
	 * Text variant of collectTallies. The TreeMap orders keys with Messages.getCollator(), so
	 * answers that the collator treats as equal share one entry, and the later seeded tally
	 * overwrites the earlier one.
	 */
	private static Vector<Integer> collectTalliesByText(ResultSetWrapper rs, List<String> answers, boolean withOther, CollectionPredicate<String> excludes,
														Vector<Integer> results, Set<Integer> ids) {
		SortedMap<String, Integer> counts = new TreeMap<>(Messages.getCollator());
		for (int i = 0; i < answers.size(); i++) {
			counts.put(answers.get(i), results.get(i));
		}
		while (rs.next()) {
			if (!containsOrAll(ids, rs.getInt(1))) {
				continue;
			}
			String value = rs.getString(2);
			if (isValidAnswer(withOther, value) ||
					matchesFilter(excludes, value)) {
				continue;
			}
			increment(counts, value, rs.getInt(3));
		}
		return collectNonZero(counts, answers);
	}

	@Override
	public Vector<Integer> votesFor(Course course, List<String> answers, Frage frage, boolean withOthers, CollectionPredicate<String> filter) {
		// Course-wide counterpart of the person variant, using the same columns and tally helpers
		// without the personid condition.
		Vector<Integer> results = delegate.votesFor(course, answers, frage, withOthers, filter);
		Set<Integer> ids = idsForOne(course);
		String sql = "SELECT r.id, r.antwort, r.anzahl FROM rawdatavl rv, rawdata r"
				+ " WHERE rv.token IS NOT NULL AND rv.id=r.id"
				+ " AND rv.veranstaltungid=? AND r.frageid=? AND layer<=?";

		try (AbstractQuery query = Database.statement(sql)) {
			query.setIntParam(1, course.getId());
			query.setIntParam(2, frage.getId());
			query.setIntParam(3, settings.getLayer());
			ResultSetWrapper rs = query.executeQuery();

			if (isSpecial(frage)) {
				return collectTallies(rs, answers, withOthers, filter, results, ids);
			}
			return collectTalliesByText(rs, answers, withOthers, filter, results, ids);
		}
	}

	@Override
	public Vector<Integer> votesForField(Evaluation evaluation, List<String> answers, Frage frage, int fkey, String fvalue, @Nullable List<Course> ignore) {
		// The delegate receives the unfiltered answers, while token rows are matched against the
		// result of filterAnswers and the id set of all courses of the evaluation.
		Vector<Integer> results = delegate.votesForField(evaluation, answers, frage, fkey, fvalue, ignore);

		answers = filterAnswers(answers, frage);
		Set<Integer> ids = idsFor(evaluation.getCourses());
		String sql = "SELECT r.id, r.antwort, r.anzahl FROM rawdatavl rv, rawdata r, veranstaltung v"
				+ " WHERE rv.token IS NOT NULL AND rv.id=r.id"
				+ " AND rv.veranstaltungid=v.id AND v.evalid=? AND r.frageid=? AND layer<=?";
		// With a positive fkey and a value, the column name is built from fkey (for example, 2
		// gives v.free2=?) and the value is bound as the fourth parameter. The NOT IN list below
		// adds no placeholder, so that index stays valid.
		if (fkey > 0 && fvalue != null) {
			sql += " AND v.free" + fkey + "=?";
		}
		if (ignore != null && !ignore.isEmpty()) {
			sql += " AND v.id NOT IN (" + DbEntity.joinIds(ignore) + ")";
		}
		try (AbstractQuery query = Database.statement(sql)) {
			query.setIntParam(1, evaluation.getId());
			query.setIntParam(2, frage.getId());
			query.setIntParam(3, settings.getLayer());
			if (fkey > 0 && fvalue != null) {
				query.setString(4, fvalue);
			}
			ResultSetWrapper rs = query.executeQuery();

			addCounts(rs, results, answers, ids, frage);
		}
		return results;
	}

	/**
	 * Adds each filtered row's anzahl to the slot of its exact answer. An unmatched, non-empty
	 * answer of a scaled slider question is rounded with Math.round and looked up again; for
	 * example, 3.6 becomes 4 and 2.5 becomes 3. Answers that still match nothing are dropped.
	 */
	private static void addCounts(ResultSetWrapper rs, Vector<Integer> results, List<String> answers, Set<Integer> ids, Frage frage) {
		while (rs.next()) {
			if (!containsOrAll(ids, rs.getInt(1))) {
				continue;
			}
			String answer = rs.getString(2);
			int index = answers.indexOf(answer);
			if (index == -1 && frage.isScaled() && frage.usesSlider() && !Stuff.isEmpty(answer)) {
				index = answers.indexOf(String.valueOf(Math.round(Float.valueOf(answer))));
			}
			if (index != -1) {
				results.set(index, results.get(index) + rs.getInt(3));
			}
		}
	}

	/**
	 * Works like addCounts, but first translates each stored answer through the map for its
	 * question id, and only rows left unmatched go to the slider rounding.
	 */
	private static void addCountsByMap(ResultSetWrapper rs, Vector<Integer> results, List<String> answers,
									   Map<Integer, Map<String, String>> map, Set<Integer> ids) {
		while (rs.next()) {
			if (!containsOrAll(ids, rs.getInt(1))) {
				continue;
			}
			int fid = rs.getInt(2);
			String answerOld = rs.getString(3);
			String answerNew = map.get(fid).get(answerOld);
			int index = -1;
			if (answerNew != null) {
				index = answers.indexOf(answerNew);
			}
			if (index == -1) {
				// slider values are rounded to the nearest scale option
				Frage frage = Frage.loadFromDB2(fid);
				if (frage.isScaled() && frage.usesSlider() && !Stuff.isEmpty(answerOld)) {
					index = answers.indexOf(String.valueOf(Math.round(Float.valueOf(answerOld))));
				}
			}
			if (index != -1) {
				results.set(index, results.get(index) + rs.getInt(4));
			}
		}
	}

	@Override
	public Vector<Integer> votesForCollection(Collection<Course> courses, List<String> answers, List<Frage> frageCollection, @Nullable TeacherCourseKey ignoreSelf) {
		Vector<Integer> results = delegate.votesForCollection(courses, answers, frageCollection, ignoreSelf);
		// Courses are copied into a set before isExcludedBy sees them. If that set is empty
		// afterwards, the delegate's result is returned unchanged. The id filter uses all passed
		// courses, while the SQL only covers those left in local.
		Set<Course> local = new HashSet<>(courses);
		boolean exclude = isExcludedBy(local, frageCollection, ignoreSelf);
		if (local.isEmpty()) {
			return results;
		}
		Set<Integer> ids = idsFor(courses);
		String sql = "SELECT r.id, r.frageid, r.antwort, r.anzahl FROM rawdatavl rv, rawdata r"
				+ " WHERE rv.token IS NOT NULL AND rv.id=r.id AND r.frageid IN (" + DbEntity.joinIds(frageCollection)
				+ ") AND layer<=? AND rv.veranstaltungid IN (" + DbEntity.joinIds(local) + ")";
		// When exclude holds, rows of ignoreSelf's course are kept only if they belong to another
		// person, with its course and teacher ids bound as parameters 2 and 3.
		if (exclude) {
			sql += " AND (rv.veranstaltungid!=? OR r.personid!=?)";
		}
		Map<Integer, Map<String, String>> map = buildMaps(answers, frageCollection);

		try (AbstractQuery query = Database.statement(sql)) {
			query.setIntParam(1, settings.getLayer());
			if (exclude) {
				query.setIntParam(2, ignoreSelf.course.getId());
				query.setIntParam(3, ignoreSelf.teacher.getId());
			}
			ResultSetWrapper rs = query.executeQuery();

			addCountsByMap(rs, results, answers, map, ids);
		}
		return results;
	}

	@Override
	public Vector<Integer> votesFor(Collection<Course> courses, List<String> answers, Frage frage, boolean withOther, CollectionPredicate<String> excludes) {
		Vector<Integer> results = delegate.votesFor(courses, answers, frage, withOther, excludes);
		// An empty course collection returns the delegate's tallies without a query, which also
		// keeps an empty IN list out of the SQL.
		if (courses.isEmpty()) {
			return results;
		}
		Set<Integer> ids = idsFor(courses);
		String sql = "SELECT r.id, r.antwort, r.anzahl FROM rawdatavl rv, rawdata r"
				+ " WHERE rv.token IS NOT NULL AND rv.id=r.id AND r.frageid=? AND layer<=? AND rv.veranstaltungid IN (" + DbEntity.joinIds(courses) + ")";

		try (AbstractQuery query = Database.statement(sql)) {
			query.setIntParam(1, frage.getId());
			query.setIntParam(2, settings.getLayer());
			ResultSetWrapper rs = query.executeQuery();

			if (isSpecial(frage)) {
				return collectTallies(rs, answers, withOther, excludes, results, ids);
			}
			return collectTalliesByText(rs, answers, withOther, excludes, results, ids);
		}
	}

	@Override
	protected Vector<Integer> votesForKind(CourseType kind, List<String> answers, Frage frage, @Nullable List<Course> ignore) {
		// Raw ids are checked against the ids of every course from Course.findAll(), and the
		// course type is restricted in SQL through v.typ.
		Vector<Integer> results = delegate.votesForKind(kind, answers, frage, ignore);
		answers = filterAnswers(answers, frage);
		Set<Integer> ids = idsFor(Course.findAll());

		String sql = "SELECT r.id, r.antwort, r.anzahl FROM rawdatavl rv, rawdata r, veranstaltung v"
				+ " WHERE rv.token IS NOT NULL AND v.typ=? AND v.id=rv.veranstaltungid AND rv.id=r.id AND r.frageid=? AND layer<=?";
		if (ignore != null && !ignore.isEmpty()) {
			sql += " AND v.id NOT IN (" + DbEntity.joinIds(ignore) + ")";
		}
		try (AbstractQuery query = Database.statement(sql)) {
			query.setIntParam(1, kind.getId());
			query.setIntParam(2, frage.getId());
			query.setIntParam(3, settings.getLayer());
			ResultSetWrapper rs = query.executeQuery();

			addCounts(rs, results, answers, ids, frage);
		}
		return results;
	}

	@Override
	public Vector<Integer> votesForGroup(Category kat, List<String> answers, Frage frage, @Nullable List<Course> ignore) {
		// Follows the same scheme as votesForKind, restricted through v.categoryid instead of the
		// course type.
		Vector<Integer> results = delegate.votesForGroup(kat, answers, frage, ignore);
		answers = filterAnswers(answers, frage);
		Set<Integer> ids = idsFor(Course.findAll());

		String sql = "SELECT r.id, r.antwort, r.anzahl FROM rawdatavl rv, rawdata r, veranstaltung v"
				+ " WHERE rv.token IS NOT NULL AND v.categoryid=? AND rv.id=r.id AND rv.veranstaltungid=v.id AND r.frageid=? AND layer<=?";
		if (ignore != null && !ignore.isEmpty()) {
			sql += " AND v.id NOT IN (" + DbEntity.joinIds(ignore) + ")";
		}
		try (AbstractQuery query = Database.statement(sql)) {
			query.setIntParam(1, kat.getIdValue());
			query.setIntParam(2, frage.getId());
			query.setIntParam(3, settings.getLayer());
			ResultSetWrapper rs = query.executeQuery();

			addCounts(rs, results, answers, ids, frage);
		}
		return results;
	}

	@Override
	public Vector<Integer> votesForGroup(Area2 bereich, List<String> answers, Frage frage, @Nullable List<Course> ignore) {
		// Restricts to courses whose evaluation has a fachid equal to the area's id, joining
		// evaluation through v.evalid.
		Vector<Integer> results = delegate.votesForGroup(bereich, answers, frage, ignore);
		answers = filterAnswers(answers, frage);
		Set<Integer> ids = idsFor(Course.findAll());

		String sql = "SELECT r.id, r.antwort, r.anzahl FROM rawdatavl rv, rawdata r, veranstaltung v, evaluation e"
				+ " WHERE rv.token IS NOT NULL AND e.fachid=? AND v.evalid=e.id AND rv.id=r.id AND rv.veranstaltungid=v.id AND r.frageid=? AND layer<=?";
		if (ignore != null && !ignore.isEmpty()) {
			sql += " AND v.id NOT IN (" + DbEntity.joinIds(ignore) + ")";
		}
		try (AbstractQuery query = Database.statement(sql)) {
			query.setIntParam(1, bereich.getId());
			query.setIntParam(2, frage.getId());
			query.setIntParam(3, settings.getLayer());
			ResultSetWrapper rs = query.executeQuery();

			addCounts(rs, results, answers, ids, frage);
		}
		return results;
	}

	@Override
	public Vector<Integer> votesForAnswers(List<String> answers, Frage frage, @Nullable List<Course> ignore) {
		// Has no grouping restriction: every token row for the question up to the layer counts,
		// except rows of the ignored courses.
		Vector<Integer> results = delegate.votesForAnswers(answers, frage, ignore);
		answers = filterAnswers(answers, frage);
		Set<Integer> ids = idsFor(Course.findAll());
		String sql = "SELECT r.id, r.antwort, r.anzahl FROM rawdatavl rv, rawdata r"
				+ " WHERE rv.token IS NOT NULL AND rv.id=r.id AND r.frageid=? AND layer<=?";
		if (ignore != null && !ignore.isEmpty()) {
			sql += " AND rv.veranstaltungid NOT IN (" + DbEntity.joinIds(ignore) + ")";
		}
		try (AbstractQuery query = Database.statement(sql)) {
			query.setIntParam(1, frage.getId());
			query.setIntParam(2, settings.getLayer());
			ResultSetWrapper rs = query.executeQuery();

			addCounts(rs, results, answers, ids, frage);
		}
		return results;
	}

	/**
	 * Comment and image row results come only from the delegate; token rows are not added to them.
	 */
	@Override
	public Collection<Comment> resultsFor(Course course, Frage frage, Person person, boolean clearanceOnly) {
		return delegate.resultsFor(course, frage, person, clearanceOnly);
	}

	@Override
	public Collection<Comment> resultsFor(List<Course> courses, Frage frage, boolean allTeachers) {
		return delegate.resultsFor(courses, frage, allTeachers);
	}

	/**
	 * Answer rows for a person are read directly through DbAnswer with the course's id filter, not
	 * through the delegate.
	 */
	@Override
	public Collection<DbAnswer> resultsFor(Course course, Frage frage, Person person) {
		return DbAnswer.findForPersonQuestion(course, person, frage, idsForOne(course));
	}

	@Override
	public Collection<DbAnswer> resultsFor(List<Course> courses, Frage frage) {
		return DbAnswer.findForQuestion(frage, courses, idsFor(courses));
	}

	@Override
	public Collection<ImageComment> rowsFor(Course course, Frage frage, Person person, boolean clearanceOnly) {
		return delegate.rowsFor(course, frage, person, clearanceOnly);
	}

	@Override
	public Collection<ImageComment> rowsFor(List<Course> courses, Frage frage, boolean allPersons) {
		return delegate.rowsFor(courses, frage, allPersons);
	}

	@Override
	public Map<Integer, List<String>> rowsByKey(List<Course> courses, Frage frage) {
		return delegate.rowsByKey(courses, frage);
	}

	/**
	 * Unlike rowsByKey, this is computed by ExtraSources.countComments with the filter ids and
	 * settings, not by the delegate.
	 */
	@Override
	public Map<Integer, List<String>> rowsByKeyAll(List<Course> courses, Frage frage) {
		return ExtraSources.countComments(frage, courses, idsFor(courses), settings);
	}

	@Override
	public void clear() {
		super.clear();
		delegate.clear();
	}

	/**
	 * Reports "SumAndPendingData", with "Filtered" appended when hasData(false) is true.
	 */
	@Override
	public String toString() {
		return "SumAndPendingData" + (hasData(false) ? "Filtered" : "");
	}
}
