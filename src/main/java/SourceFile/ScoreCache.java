/*
 * Computes and caches exam scores per course and question, derives pass decisions and item
 * statistics from them, and writes lecturer answers back to the database. Static maps hold
 * per-course totals, per-question points, answer text lists, group totals and ko flags. fillCache
 * fills them in one pass while questionPoints is empty, and the read methods then add missing
 * entries lazily. Points are integers in thousandths, as the *1000 in minPassPoints and the /1000
 * in maxScore show. After a successful write, the save methods call resetCourse, which empties
 * every map so the next read reloads from the database.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.KlausMain;
import de.talvano.zensus.model.Frage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import ognl.OgnlException;

import org.jetbrains.annotations.NotNull;

public class ScoreCache {
	private static final Logger logger = Logger.getLogger(ScoreCache.class.getName());
	private static final Integer ZERO = Integer.valueOf(0);
	/**
	 * Shared database handle for every query here, obtained once when the class loads.
	 */
	private static final Database db = Initializer.getDbmsConfig();

	// cache data
	private static HashMap<Course, Integer> totalPoints = new HashMap<Course, Integer>();
	/**
	 * Per course, question to points. Whether this map is empty is the only test fillCache uses,
	 * so clearing it forces a full reload on the next read.
	 */
	private static HashMap<Course, HashMap<Frage, Integer>> questionPoints = new HashMap<Course, HashMap<Frage, Integer>>();
	/**
	 * Per course, question to the sorted answer texts, filled by loadChoiceAnswers and
	 * getFreeTextAnswers.
	 */
	private static HashMap<Course, HashMap<Frage, List<String>>> comments = new HashMap<Course, HashMap<Frage, List<String>>>();
	/**
	 * Per mapper, then per course, the total after each question's points went through
	 * IndexMapper.map. Entries are only filled in by getPointsForGroup.
	 */
	private static HashMap<IndexMapper, HashMap<Course, Integer>> groupPoints = new HashMap<IndexMapper, HashMap<Course, Integer>>();
	/**
	 * Per course, the cached result of hasKoViolation. A false result is cached too, so the
	 * questions are not scanned again.
	 */
	private static HashMap<Course, Boolean> koCache = new HashMap<Course, Boolean>();

	/**
	 * The course's own caches are dropped first. Boolean.parseBoolean yields false for a missing
	 * attribute, so the active switch is only disabled when the AA_CLAUSE_REFEREE attribute reads
	 * "true". Everything is then cleared through clearCache.
	 */
	public static void resetCourse(Course course) {
		course.invalidateCaches();
		if (Boolean.parseBoolean(course.getExtAtt(EvaluationOption.AA_CLAUSE_REFEREE))) {
			if (GradingSchema.getActiveSwitch() != null) {
				GradingSchema.getActiveSwitch().setEnabled(false);
			}
		}
		clearCache();
	}

	/**
	 * Because questionPoints ends up empty, the next read method that calls fillCache reloads all
	 * participants.
	 */
	public static void clearCache() {
		logger.log(Level.FINE, "Clear cache");
		totalPoints.clear();
		questionPoints.clear();
		comments.clear();
		koCache.clear();
		groupPoints.clear();
		KlausApplication.refreshCaches();
	}

	/**
	 * Narrower than clearCache: only this course's total, its entries in every group map, its ko
	 * flag and the one question's points are removed. questionPoints stays non-empty, so fillCache
	 * does not reload, and getPoints recomputes the removed entry on demand. The comments map is
	 * left as it is.
	 */
	public static void invalidateQuestion(Course course, Frage question) {
		logger.log(Level.FINE, "Clear cache " + course.getIdChecked() + " " + question.getRecordId());
		totalPoints.remove(course);
		for (HashMap<Course, Integer> courses : groupPoints.values()) {
			courses.entrySet().removeIf(x -> x.getKey().equals(course));
		}
		koCache.remove(course);
		HashMap<Frage, Integer> questions = questionPoints.get(course);
		if (questions != null) {
			questions.remove(question);
		}
	}

	private static void fillCache() {
		// With no filtered participants and no matching rows the map stays empty, and every later
		// call repeats the whole load.
		if (!questionPoints.isEmpty()) {
			return;
		}
		logger.log(Level.FINE, "Fill cache");
		SumDataStore.refreshSums(null, DataSourceType.DEFAULT);
		// This must run before fillChoiceAnswers. A course missing from getFilteredParticipants
		// but present in bewertung is given its map there.
		KlausApplication.getFilteredParticipants().forEach(course -> questionPoints.put(course, new HashMap<>()));
		fillChoiceAnswers();
		Vector<Frage> questions = ExamStructurePerspective.activateView();
		// getTotalPoints walks every part and fills questionPoints through getPoints. The nested
		// fillCache calls return at once because questionPoints is no longer empty. The list that
		// loadChoiceAnswers returns is discarded; only its side effect on comments is used.
		for (Course course : KlausApplication.getFilteredParticipants()) {
			getTotalPoints(course);
			loadChoiceAnswers(course, questions);
		}
	}

	/**
	 * Every free-text question starts at 0 for each filtered participant. Rows from the query then
	 * overwrite those zeros with the stored value, read as an int.
	 */
	private static void fillChoiceAnswers() {
		List<Frage> freetextQuestions = ExamStructurePerspective.getQuestionCatalog().getQuestions().stream()
				                                .filter(Frage::isFreetext).collect(Collectors.toList());
		KlausApplication.getFilteredParticipants().forEach(
				course -> freetextQuestions.forEach(question -> questionPoints.get(course).put(question, 0)));

		// Each row gives question id, course id and stored answer, in that order, matching the
		// getInt indexes below.
		try (AbstractQuery stmt = db.prepareStatement("select frage.id, bewertung.veranstaltungid, bewertung.antwort from bewertung, frage where bewertung.klickfrageid=frage.id and frage.typ=1;")) {
			ResultSetWrapper r = stmt.executeQuery();
			while (r.next()) {
				int questionId = r.getInt(1);
				int courseId = r.getInt(2);
				int value = r.getInt(3);
				// Later lookups find these entries only if the loaded Course and Frage objects are
				// equal, by equals and hashCode, to the ones callers pass in.
				Course course = Course.loadById(courseId);
				Frage question = Frage.loadFromDB2(questionId);
				questionPoints.computeIfAbsent(course, key -> new HashMap<>()).put(question, value);
			}
		}
	}

	/**
	 * A null question yields 0 before any lookup. The course must already have a map in
	 * questionPoints, since qq is used without a null check. On a miss, a question in a licensed
	 * block scores 0, a free-text question takes its stored score, and any other question is
	 * scored by running its formula over the tallied choice answers.
	 */
	public static Integer getPoints(Course course, Frage question) {
		fillCache();
		if (question == null) {
			return ZERO;
		}
		HashMap<Frage, Integer> qq = questionPoints.get(course);
		Integer value = qq.get(question);
		if (value == null) {
			if (question.isInLicensedBlock()) {
				value = ZERO;
			} else {
				if (question.isFreetext()) {
					value = getFreeTextPoints(question, course);
				} else {
					Integer questionMax = question.getWeight();
					// case must be MChoice
					HashMap<OgnlVariable, Integer> answers = ScoringScheme.tallyAnswers(question,
							getChoiceAnswers(question, course));
					// The nine tallies go to calculatePoints in this fixed order after the weight,
					// so the order must match that method's parameters.
					Integer a = answers.get(OgnlVariable.A);
					Integer cx = answers.get(OgnlVariable.CX);
					Integer co = answers.get(OgnlVariable.CO);
					Integer rx = answers.get(OgnlVariable.RX);
					Integer ro = answers.get(OgnlVariable.RO);
					Integer fx = answers.get(OgnlVariable.FX);
					Integer fo = answers.get(OgnlVariable.FO);
					Integer nx = answers.get(OgnlVariable.NX);
					Integer no = answers.get(OgnlVariable.NO);
					ScoringScheme scheme = getFormula(question);
					// A formula that throws scores 0 and is logged. That 0 is cached below, so the
					// formula is not tried again until the cache is cleared.
					try {
						value = scheme.calculatePoints(questionMax, a, cx, co, rx, ro, fx, fo, nx, no);
					} catch (OgnlException e) {
						value = 0;
						logger.log(Level.SEVERE, "Could not calculate points.", e);
					}
				}
			}
			qq.put(question, value);
		}

		return value;
	}

	@NotNull
	public static ScoringScheme getFormula(Frage question) {
		QuestionBlock3 block = question.getQuestionBlock();
		// Climbs the parent chain until an exam part or the root is passed. If no ancestor is an
		// exam part, block ends up null.
		while (block != null && !block.isExamPart()) {
			block = block.getParent();
		}
		ScoringScheme scheme;
		if (question.hasMultiSelect()) {
			if (!question.isKPrim()) {
				scheme = KlausApplication.getMultiSelectionScoring();
				if (block != null) {
					ScoringScheme blockScheme = block.getMultiScoring();
					if (blockScheme != null) {
						scheme = blockScheme;
					}
				}
			} else {
				scheme = KlausApplication.getKprimScoring();
				if (block != null) {
					ScoringScheme blockScheme = block.getKprimScoring();
					if (blockScheme != null) {
						scheme = blockScheme;
					}
				}
			}
		} else {
			scheme = KlausApplication.getSingleSelectionScoring();
			if (block != null) {
				ScoringScheme blockScheme = block.getSingleScoring();
				if (blockScheme != null) {
					scheme = blockScheme;
				}
			}
		}
		return scheme;
	}

	/**
	 * The checks run in a fixed order: a ko violation fails at once, then any part below its
	 * minimum fails. Otherwise a total at or above the stored threshold passes, for example 52000
	 * against 50000.
	 */
	public static boolean isPassed(Course c) {
		fillCache();

		if (hasKoViolation(c)) {
			return false;
		}
		if (!allPartsPassed(c)) {
			return false;
		}
		if (getTotalPoints(c) >= GradeSchemaPerspective.getStoredPoints()) {
			return true;
		}
		SwitchSetting activeSwitch = GradingSchema.getActiveSwitch();
		// A total below the threshold still passes when the participant found for this course
		// equals the active grading switch.
		return activeSwitch != null && KlausApplication.getExamModel().findParticipant(c).equals(activeSwitch);
	}

	public static boolean hasKoQuestion() {
		for (Frage q : KlausApplication.getActiveQuestions()) {
			if (isKoQuestion(q)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only MCHOICE questions qualify, and only if their int values contain the KO_TRUE or KO_FALSE
	 * code.
	 */
	public static boolean isKoQuestion(Frage question) {
		if (question == null || question.getType() != QuestionType3.MCHOICE) {
			return false;
		}
		return question.getIntValues().contains(AnswerState.KO_TRUE.getCode())
				       || question.getIntValues().contains(AnswerState.KO_FALSE.getCode());
	}

	/**
	 * The decision is left to AnswerState.hasKnockout, which gets the canonical-language values,
	 * the int codes and the stored answers. Each call queries the database through
	 * getChoiceAnswers.
	 */
	public static boolean isKoViolated(Course course, Frage question) {
		if (course == null || !isKoQuestion(question)) {
			return false;
		}
		return AnswerState.hasKnockout(question.getValues(Language.CANONICAL_LANGUAGE), question.getIntValues(), getChoiceAnswers(question, course));
	}

	/**
	 * Stops at the first active question that is violated, and caches either outcome per course.
	 */
	public static boolean hasKoViolation(Course course) {
		Boolean ko = koCache.get(course);
		if (ko != null) {
			return ko.booleanValue();
		}
		boolean knockout = false;

		for (Frage q : KlausApplication.getActiveQuestions()) {
			if (isKoViolated(course, q)) {
				knockout = true;
				break;
			}
		}
		koCache.put(course, knockout);
		return knockout;
	}

	/**
	 * Only direct children of the layout root are checked. A child holding a question is skipped,
	 * and parent.isMetaQuestions() is only evaluated for block children because of
	 * short-circuiting.
	 */
	public static boolean allPartsPassed(Course course) {
		fillCache();
		for (QuestionBlockChild elem : KlausApplication.getExamModel().getLayoutRoot().getChildren()) {
			QuestionBlock3 parent = elem.getBlock();
			if (!elem.hasQuestion() && !parent.isMetaQuestions()) {
				if (!partPassed(course, parent)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * A null part, a block that is not an exam part, and a meta-question block all pass. So does a
	 * part with no usable minimum.
	 */
	public static boolean partPassed(Course course, QuestionBlock3 part) {
		fillCache();
		if (part == null || !part.isExamPart() || part.isMetaQuestions()) {
			return true;
		}
		Integer minPass = minPassPoints(part);
		return minPass == null || getPartPoints(course, part) >= minPass;
	}

	// absolute or relative to max
	private static Integer minPassPoints(QuestionBlock3 part) {
		fillCache();
		String minPointsFromLP = part.getAttribute(QuestionBlockAttribute.KLAUS_EXAMPART_MIN_PASS_POINTS);
		if (minPointsFromLP == null) {
			return null;
		}
		// The limit of 2 keeps everything after the first colon in split[1], which is ignored.
		String[] split = minPointsFromLP.split(":", 2);
		minPointsFromLP = split[0];
		if (Stuff.isEmpty(minPointsFromLP)) {
			return null;
		}
		try {
			if (minPointsFromLP.endsWith("%")) {
				// convert given percent to "thousandth points"
				return (int) (maxPoints(part) * Double.parseDouble(minPointsFromLP.substring(0, minPointsFromLP.length() - 1))
						      / 100D);
			} else {
				// convert "points" to "thousandth points"
				return (int) (1000 * Double.parseDouble(minPointsFromLP));
			}
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * True only for an absolute threshold above the part's maximum. For example, "40" gives 40000,
	 * which is above a maximum of 30000. Percent thresholds, missing, empty or unparsable values
	 * all give false.
	 */
	public static boolean hasAbsolutePassPoints(QuestionBlock3 part) {
		fillCache();
		String minPointsFromLP = part.getAttribute(QuestionBlockAttribute.KLAUS_EXAMPART_MIN_PASS_POINTS);
		if (minPointsFromLP == null) {
			return false;
		}
		String[] split = minPointsFromLP.split(":", 2);
		minPointsFromLP = split[0];
		if (Stuff.isEmpty(minPointsFromLP)) {
			return false;
		}
		try {
			if (minPointsFromLP.endsWith("%")) {
				return false;
			} else {
				// convert "points" to "thousandth points"
				return (int) (1000 * Double.parseDouble(minPointsFromLP)) > maxPoints(part);
			}
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Sums points recursively: nested blocks through this method, free-text questions through
	 * getFreeTextPoints, and choice-based questions through getPoints. Any other question type
	 * adds nothing. A null course or part gives 0, and a meta block gives 0 before any floor
	 * applies.
	 */
	public static Integer getPartPoints(Course c, QuestionBlock3 part) {
		fillCache();
		int all = 0;
		if (c != null && part != null) {
			if (part.isMetaQuestions()) {
				return 0;
			}
			for (QuestionBlockChild elem : part.getChildren()) {
				if (elem.getBlock() != null) {
					all += getPartPoints(c, elem.getBlock());
				} else {
					// A child without a block is taken to hold a question, since question is used
					// without a null check.
					Frage question = elem.getQuestion();
					if (question.isFreetext()) {
						all += getFreeTextPoints(question, c);
					} else {
						if (question.getType().isChoiceBased()) {
							all += getPoints(c, elem.getQuestion());
						}
					}
				}
			}
			Integer minScore = part.getKlausExampartMinPoints();
			if (minScore != null) {
				// The stored minimum is scaled by 10 and used as a floor for this block's sum. For
				// example, a minimum of 500 becomes 5000, which raises a sum of 3200 to 5000.
				// Nested blocks apply their own floors before their parent adds them up.
				minScore *= 10;
				if (minScore > all) {
					all = minScore;
				}
			}
		}

		return all;
	}

	/**
	 * A null group returns the plain total. Otherwise the total is recomputed per group by mapping
	 * each active question's points and is cached under group and course.
	 */
	public static Integer getPointsForGroup(Course c, IndexMapper group) {
		fillCache();
		Integer total = getTotalPoints(c);
		if (group == null) {
			return total;
		}
		// computeIfAbsent creates the group's map on first use, so later courses share it.
		HashMap<Course, Integer> map = groupPoints.computeIfAbsent(group, key -> new HashMap<>());
		total = map.get(c);
		if (total != null) {
			return total;
		}
		total = 0;
		for (final Frage q : KlausApplication.getActiveQuestions()) {
			Integer points = getPoints(c, q);
			total += group.map(points);
		}
		map.put(c, total);
		return total;
	}
	
	/**
	 * Throws for any non-free-text question. A cached value wins. Otherwise the first stored
	 * bewertung row is read, and 0 is returned when there is none. A value read here is not stored
	 * in questionPoints; only getPoints stores it.
	 */
	private static Integer getFreeTextPoints(Frage question, Course course) {
		if (!question.isFreetext()) {
			throw new IllegalArgumentException("Question must be free text question");
		}
		if (questionPoints.get(course) != null && questionPoints.get(course).get(question) != null) {
			return questionPoints.get(course).get(question);
		}
		SumDataStore.refreshSums(null, DataSourceType.DEFAULT);
		try (AbstractQuery st = db.prepareStatement("SELECT antwort FROM bewertung WHERE veranstaltungid=? AND klickfrageid=?")) {
			st.setIntParam(1, course.getId());
			st.setIntParam(2, question.getId());
			ResultSetWrapper r = st.executeQuery();
			if (r.next()) {
				return r.getInt(1);
            }
        }
        return ZERO;
    }
	
	/**
	 * Only MCHOICE questions are accepted. Every call queries the database, and each raw value is
	 * converted with fromStoredValue in the default language. No rows give an empty list.
	 */
	public static List<String> getChoiceAnswers(Frage question, Course course) {
		if (question.getType() != QuestionType3.MCHOICE) {
			throw new IllegalArgumentException(question.getType() + " ist not supported here");
		}
		try (AbstractQuery st = prepareAnswerQuery(course, question)) {
			ResultSetWrapper r = st.executeQuery();
			List<String> list = new Vector<String>(3);
			while (r.next()) {
				list.add(question.fromStoredValue(r.getString(1), Language.getDefaultLanguage()));
			}
			return list;
		}
    }

    /**
     * Binds course id, the course lecturer's id and question id, so only the lecturer's rows for
     * this course are selected. The caller owns the returned statement and must close it, as
     * getChoiceAnswers does with try-with-resources.
     */
    private static AbstractQuery prepareAnswerQuery(Course c, Frage q) {
        AbstractQuery statement = db.prepareStatement("SELECT antwort FROM rawdata r, rawdatavl rv WHERE rv.veranstaltungid = ? AND r.personid=? AND r.frageid = ? AND r.id = rv.id");
        statement.setIntParam(1, c.getId());
        statement.setIntParam(2, c.getLecturer().getId());
        statement.setIntParam(3, q.getId());
        return statement;
    }

	/**
	 * Sums getPartPoints over the blocks from ExamStructurePerspective.deactivateView(), so each
	 * part's floor is included, and caches the total per course.
	 */
	public static Integer getTotalPoints(Course c) {
		fillCache();
		Integer total = totalPoints.get(c);
		if (total == null) {
			List<QuestionBlock3> questions = ExamStructurePerspective.deactivateView();
			total = 0;
			for (final QuestionBlock3 part : questions) {
				total += getPartPoints(c, part);
			}
			totalPoints.put(c, total);
		}
		return total;
	}

    /**
     * Return {@code true} if the given course has any answers.
     *
     * @param course the already loaded course
     * @return {@code true} if answers exist
     */
    public static boolean hasAnyAnswer(Course course) {
        fillCache();
        return course != null && course.countByStatus(ResponseCountType.ALL) > 0;
    }

    /**
     * Mean total over the checked participants, or 0 when there are none. For example, totals
     * 30000 and 42000 give 36000.0.
     */
    public static Double averagePoints() {
		fillCache();
		int i = 0;
		int total = 0;
		for (final Course c : KlausApplication.getCheckedParticipants()) {
			Integer score = getTotalPoints(c);
			total += score;
			i++;
		}
		if (i == 0) {
			return 0D;
		}
		return ((double) total) / ((double) i);
	}
	
	public static Double averagePointsForQuestion(Frage question) {
        fillCache();
        int i = 0;
		int total = 0;
		for (final Course c : KlausApplication.getCheckedParticipants()) {
			Integer score = getPoints(c, question);
			total += score;
			i++;
		}
		// Besides an empty participant list, a negative sum also yields 0.
		if (i == 0 || total < 0) {
			return 0D;
		}
		return ((double) total) / i;
	}
	
	/**
	 * A null question or a null weight counts as 0.
	 */
	private static int weightOf(Frage question) {
		return question != null && question.getWeight() != null ? question.getWeight() : 0;
	}
	
	/**
	 * Adds the weights recursively and skips meta blocks. Unlike getPartPoints, it applies no
	 * minimum floor.
	 */
	public static int maxPoints(QuestionBlock3 part) {
		int total = 0;
		if (part != null && !part.isMetaQuestions()) {
			for (final QuestionBlockChild q : part.getChildren()) {
				if (q.getBlock() != null) {
					total += maxPoints(q.getBlock());
				} else {
					total += weightOf(q.getQuestion());
				}
			}
		}
		return total;
	}

    /**
     * Converts thousandths to points, for example 12500 to 12.5.
     */
    public static double maxScore(QuestionBlock3 part) {
        return ((double) maxPoints(part)) / 1000;
    }

	/**
	 * Uses the first min filtered participants and gives each one without responses a single
	 * generated default rating. Then new random courses are created until min is reached. For
	 * example, 2 courses and min 5 create 3. No cache is cleared here.
	 */
	public static void ensureCourseCount(int min) {
			List<Course> courses = KlausApplication.getFilteredParticipants();
			for (int i = 0; i < courses.size() && i < min; i++) {
				Course course = courses.get(i);
				if (course.countByStatus(ResponseCountType.ALL) == 0) {
					int votes = TestDataGenerator.rateCourseDefault(course, 1, ParticipationStatus.ONLY_PAPER, true, null);
					// Raw data is only recorded and then cleared when the generator produced votes
					// and the course has no raw data yet.
					if (votes > 0 && course.countRawData() == 0) {
						course.setRawData(votes, 1, "manually created result", new Date());
						course.updateState();
						course.clearRawData();
					}
				}
			}
			for (int i = courses.size(); i < min; i++) {
				Course c = KlausMain.createCourse(SampleDataGenerator.randomFirstName(), SampleDataGenerator.randomLastName(), String.valueOf(RandomUtil.randomBetween(100, 1000)), RandomUtil.randomText(RandomUtil.randomBetween(5, 8)), new String[0]);
				int votes = TestDataGenerator.rateCourseDefault(c, 1, ParticipationStatus.ONLY_PAPER, true, null);
				if (votes > 0 && c.countRawData() == 0) {
					c.setRawData(votes, 1, "manually created result", new Date());
					c.updateState();
					c.clearRawData();
				}
			}
	}

    /**
     * Returns true at the first MCHOICE or FREETEXT question outside a licensed block.
     */
    public static boolean hasScorableQuestions() {
        FragenkatalogQuestionCatalog catalog = KlausApplication.getExamModel();
        for (int i = 0; i < catalog.getQuestionCount(); i++) {
            Frage question = catalog.getQuestionAt(i);
            if (!question.isInLicensedBlock() && (question.getType() == QuestionType3.MCHOICE || question.getType() == QuestionType3.FREETEXT)) {
                return true;
            }
        }
        return false;
    }

	/**
	 * Uses the same filter as hasScorableQuestions. getWeight is unboxed here, so the weight must
	 * be non-null, unlike in weightOf.
	 */
	public static int sumMaxPoints() {
		FragenkatalogQuestionCatalog catalog = KlausApplication.getExamModel();
		int total = 0;
		for (int i = 0; i < catalog.getQuestionCount(); i++) {
			Frage question = catalog.getQuestionAt(i);
			if (!question.isInLicensedBlock() && (question.getType() == QuestionType3.MCHOICE || question.getType() == QuestionType3.FREETEXT)) {
				total += question.getWeight();
			}
		}
		return total;
	}

	/**
	 * Without a model, the catalog's weights are summed. With a model, getMaxAnswers is summed for
	 * questions enabled for or visible in the score, leaving out questions in meta exam parts.
	 * Either sum is divided by 1000.
	 */
	public static double scoreRatio(Survey model) {
		if (model == null) {
			return  (double) sumMaxPoints() / 1000;
		}
		int maxAnswers = 0;
		for (AbstractQuestion question : model.getQuestions()) {
			QuestionBlock block = question.getParentBlock();
			if (block != null) {
				// getExamPart() is only called once isBlockExam() is true.
				if (block.isBlockExam() && block.getExamPart().isMetaQuestions()) {
					continue;
				}
			}
			if (question.isEnabledForScore() || question.isVisibleInScore()) {
				maxAnswers += question.getMaxAnswers();
			}
		}
		return (double) maxAnswers / 1000;
	}

	/**
	 * This returns {min, max, duplicates, splitBlocks} of the points of the exam's grade levels,
	 * checked against the points interval. On an empty catalog, min stays Integer.MAX_VALUE and
	 * max stays Integer.MIN_VALUE.
	 */
	public static int[] getScoreStats() {
		FragenkatalogQuestionCatalog catalog = KlausApplication.getExamModel();
		int max = Integer.MIN_VALUE, min = Integer.MAX_VALUE;
		// blockSize must be non-zero, or the % below throws ArithmeticException.
		int blockSize = KlausApplication.getExamModel().getPointsInterval().thousandths;
		HashSet<Integer> set = new HashSet<>();
		int singles = 0, splitBlocks = 0;

		for (int i = 0, n = catalog.getLevelCount(); i < n; i++) {
			int number = catalog.getLevel(i).getPoints();
			max = Math.max(max, number);
			min = Math.min(min, number);
			// The third value counts repeats, so a points value that appears three times adds 2.
			if (set.contains(number)) {
				singles++;
			} else {
				set.add(number);
			}
			// Every level but the last is tested at points+1, the last at its own points. With
			// blockSize 500, level 1999 tests 2000 and is not counted. A non-last level at 2000
			// tests 2001 and is counted.
			int check = (i != n - 1) ? (number + 1) : number;
			if (check % blockSize != 0) {
				splitBlocks++;
			}
		}
		return new int[] { min, max, singles, splitBlocks };
	}

	/**
	 * Mean points on the question over the checked participants, divided by its weight. A mean of
	 * 1500 on weight 2000 gives 0.75. A zero weight gives Infinity or NaN from double division
	 * instead of an exception.
	 */
	public static double relativeScore(Frage question) {
		fillCache();
		double maxPoints = question.getWeight();
		double points = 0;
		int i = 0;
		for (final Course c : KlausApplication.getCheckedParticipants()) {
			Integer score = getPoints(c, question);
			points += score;
			i++;
		}
		if (i == 0) {
			return 0D;
		}
		return points / i / maxPoints;
	}

	/**
	 * Correlates each participant's points on the question with their total minus that question,
	 * so the item is not correlated with itself. Fewer than two participants give 0.
	 */
	public static double itemCorrelation(Frage question) {
		fillCache();
		List<Course> participants = KlausApplication.getCheckedParticipants();
		if (participants.size() < 2) {
			return 0;
		}
		double[] scoresQ = new double[participants.size()];
		double[] scoresTotal = new double[participants.size()];
		int i = 0;
		for (final Course c : participants) {
			scoresQ[i] = getPoints(c, question);
			scoresTotal[i] = ((double) getTotalPoints(c)) - scoresQ[i];
			i++;
		}
		return pearsonCorrelation(scoresQ, scoresTotal);
	}

	/**
	 * Throws on null or mismatched arrays, and returns 0 for fewer than two values. One pass
	 * computes the means, a second the centred sums. For x {1,2,3} and y {2,4,6}, sxx=2, syy=8,
	 * sxy=4, and the result is 4/sqrt(16) = 1.
	 */
	public static double pearsonCorrelation(double[] x, double[] y) {
		if (x == null || y == null || x.length != y.length) {
			throw new IllegalArgumentException("Parameters must be not null and match in length");
		}
		int count = x.length;
		if (count < 2) {
			return 0;
		}
		double sumx = 0;
		double sumy = 0;

		for (int i = 0; i < count; i++) {
			sumx += x[i];
			sumy += y[i];
		}
		double averagex = sumx / (double) count;
		double averagey = sumy / (double) count;
		double sumxx = 0;
		double sumyy = 0;
		double sumxy = 0;

		for (int i = 0; i < count; i++) {
			sumxx += (x[i] - averagex) * (x[i] - averagex);
			sumyy += (y[i] - averagey) * (y[i] - averagey);
			sumxy += (x[i] - averagex) * (y[i] - averagey);
		}
        // If either series is constant, sxx*syy is 0 and pow gives Infinity, so the product with
        // sxy = 0 is NaN.
        return sumxy * Math.pow(sumxx * sumyy, -0.5);
    }

    /**
     * Uses k/(k-1)*(1 - sum of item variances / total variance), where k counts only the non-NaN
     * items. Fewer than two valid items give 0. With three items summing to 6 and a total of 12,
     * the result is 1.5*0.5 = 0.75.
     */
    public static double cronbachAlpha(double sigma2_total, double[] sigma2_i) {
        if (sigma2_i == null || sigma2_i.length < 2) {
            return 0;
        }
        int k = sigma2_i.length;
        double sum_sigma2_i = 0;
		int errors = 0;
		for (int i = 0; i < k; i++) {
			double sigma2 = sigma2_i[i];
			if (!Double.isNaN(sigma2)) {
				sum_sigma2_i += sigma2;
			} else {
				errors++;
			}
		}
		int validk = k - errors;
		if (validk < 2) {
			return 0;
		}

		return validk / ((double) (validk - 1)) * (1D - (sum_sigma2_i / sigma2_total));
	}

	/**
	 * Counts rows across all courses and persons whose stored answer equals answer exactly.
	 */
	public static int countAnswer(Frage question, String answer) {
		String sql = "SELECT count(antwort) FROM rawdata WHERE frageid=? AND antwort=?";
		try (AbstractQuery st = db.prepareStatement(sql)) {
			st.setIntParam(1, question.getId());
			st.setString(2, answer);
			ResultSetWrapper r = st.executeQuery();
			if (r.next()) {
				return r.getInt(1);
			}
			return 0;
		}
	}

	public static int countAnswers(Frage question) {
		String sql = "SELECT count(antwort) FROM rawdata WHERE frageid=?";
		try (AbstractQuery st = db.prepareStatement(sql)) {
			st.setIntParam(1, question.getId());
			ResultSetWrapper r = st.executeQuery();
			if (r.next()) {
				return r.getInt(1);
			}
			return 0;
		}
	}

	/**
	 * MAX over no matching rows yields SQL NULL, which getNullableInt returns as null.
	 */
	public static Integer maxNumericAnswer(Frage question) {
		String sql = "SELECT MAX(CAST(antwort AS INTEGER)) AS mp FROM rawdata WHERE frageid=?";
		try (AbstractQuery st = db.prepareStatement(sql)) {
			st.setIntParam(1, question.getId());
			ResultSetWrapper r = st.executeQuery();
			if (r.next()) {
				return r.getNullableInt("mp");
			}
			return null;
        }
    }

    /**
     * Any numeric answer above max is set to max, first in rawdata and then in bewertung. With max
     * 10, a 12 becomes 10 and a 7 is unchanged. The caches are not cleared here.
     */
    public static void clampAnswers(Frage question, int max) {
        String sql = "UPDATE rawdata SET antwort=? WHERE frageid=? AND CAST(antwort AS INTEGER)>?";
        try (AbstractQuery st = db.prepareStatement(sql)) {
            st.setIntParam(1, max);
            st.setIntParam(2, question.getId());
            st.setIntParam(3, max);
            st.executeUpdate();
        }
        sql = "UPDATE bewertung SET antwort=? WHERE klickfrageid=? AND CAST(antwort AS INTEGER)>?";
        try (AbstractQuery st = db.prepareStatement(sql)) {
            st.setIntParam(1, max);
            st.setIntParam(2, question.getId());
            st.setIntParam(3, max);
            st.executeUpdate();
        }
    }

    /**
     * Returns the sample variance (n-1) of the checked participants' totals, computed as the
     * square of standardDeviation. An empty list gives 0.
     */
    public static double reliability() {
		fillCache();
		double average = averagePoints();
		List<Course> courses = KlausApplication.getCheckedParticipants();
		if (courses.isEmpty()) {
			return 0D;
		}
		double[] scores = new double[courses.size()];
		for (int i = 0; i < scores.length; i++) {
            scores[i] = getTotalPoints(courses.get(i));
        }
        double sd = standardDeviation(average, scores);
        return sd * sd;
    }

    /**
     * One sample variance per active question, in getActiveQuestions order. Returns null when
     * there are no questions or no participants.
     */
    public static double[] itemReliabilities() {
		fillCache();
		List<Frage> questions = KlausApplication.getActiveQuestions();
		if (questions.isEmpty()) {
			return null;
		}
		List<Course> courses = KlausApplication.getCheckedParticipants();
		if (courses.isEmpty()) {
			return null;
		}
		double[] deviations = new double[questions.size()];

		for (int i = 0; i < questions.size(); i++) {
			Frage question = questions.get(i);
			double average = averagePointsForQuestion(question);
			double[] scores = new double[courses.size()];

			for (int j = 0; j < scores.length; j++) {
                scores[j] = getPoints(courses.get(j), question);
            }

			double sd = standardDeviation(average, scores);
			deviations[i] = sd * sd;
        }
        return deviations;
    }

    /**
     * Sample standard deviation with n-1. Fewer than two scores give 0. For {2,4,6} with average
     * 4, the squared deviations sum to 8, 8/2 = 4, and the result is 2.
     */
    public static double standardDeviation(double average, double[] scores) {
		fillCache();
		if (scores == null || scores.length < 2) {
			return 0D;
		}
		int size = scores.length;
		double sum = 0;

		for (double score : scores) {
            double v = score - average;
            sum += v * v;
        }
		return Math.sqrt(sum / (size - 1));
	}

	/**
	 * Any existing list map for the course is emptied and refilled. Only rows with anzahl>0 count,
	 * and each question's texts are sorted with the message collator. The loop binds each question
	 * id after the course id, in list order.
	 */
	private static List<String> loadChoiceAnswers(Course course, List<Frage> questions) {
		HashMap<Frage, List<String>> cc = comments.get(course);
		if (cc == null) {
			cc = new HashMap<>();
			comments.put(course, cc);
		} else {
			cc.clear();
		}

		String sql = "SELECT klickfrageid, antwort FROM bewertung WHERE veranstaltungid=? AND klickfrageid IN ("
						     + AbstractReloadable.joinIds(questions)
						     + ") AND anzahl>0 ORDER BY klickfrageid";
		try (AbstractQuery st = db.prepareStatement(sql)) {
			st.setIntParam(1, course.getId());
			int i = 2;
			for (Frage question : questions) {
				st.setIntParam(i++, question.getId());
			}
			ResultSetWrapper r = st.executeQuery();

			List<String> list = new ArrayList<>();
			Integer lastQuestionIndex = null;
			// Rows arrive ordered by klickfrageid, so a change of id closes the previous group and
			// stores it. The group still open when the rows run out is returned instead of being
			// put into cc.
			while (r.next()) {
				int questionIndex = r.getInt(1);
				if (lastQuestionIndex == null) {
					lastQuestionIndex = questionIndex;
				} else if (lastQuestionIndex != questionIndex) {
					list.sort(Messages.getCollator());
					cc.put(Frage.loadFromDB2(lastQuestionIndex), list);
					list = new ArrayList<>();
					lastQuestionIndex = questionIndex;
				}
				list.add(r.getString(2));
			}

			return list;
		}
	}

	/**
	 * A cached list is returned as is. Otherwise the texts are queried, sorted with the collator
	 * and cached, even when empty, so the query is not repeated.
	 */
	public static List<String> getFreeTextAnswers(Course course, Frage question) {
		List<String> list;
		HashMap<Frage, List<String>> cc = comments.get(course);
		if (cc != null) {
			list = cc.get(question);
			if (list != null) {
				return list;
			}
		} else {
			cc = new HashMap<>();
			comments.put(course, cc);
		}

		String sql = "SELECT antwort FROM bewertung WHERE veranstaltungid=? AND klickfrageid=? AND anzahl>0";
		try (AbstractQuery st = db.prepareStatement(sql)) {
			st.setIntParam(1, course.getId());
			st.setIntParam(2, question.getId());
			ResultSetWrapper r = st.executeQuery();

			list = new ArrayList<>();
			while (r.next()) {
				list.add(r.getString(1));
			}
			list.sort(Messages.getCollator());
			cc.put(question, list);
			return list;
        }
    }

    /**
     * The cached or freshly loaded list is joined with Stuff.join, which gets "; " as its
     * separators.
     */
    public static String joinFreeTextAnswers(Course course, Frage question) {
        List<String> list = getFreeTextAnswers(course, question);
        return Stuff.join(list, 0, "{0}", "; ", "; ", false);
    }

    /**
     * Reads from the KLAUS_REASON store, whereas getComment uses DEFAULT.
     */
    public static String getReason(Course c, Frage question) {
        return getFirstComment(c, question, DataSourceType.KLAUS_REASON);
    }

    public static String getComment(Course c, Frage question) {
        return getFirstComment(c, question, DataSourceType.DEFAULT);
    }

    /**
     * Takes the first comment the course lecturer left on the question, or "" when there is none.
     */
    public static String getFirstComment(Course c, Frage question, DataSourceType datastore) {
        List<Comment> comments = Comment.loadForPerson(c, c.getLecturer(), question, false, datastore);
        return comments.isEmpty() ? "" : comments.get(0).getText();
    }

    /**
     * A course without responses gets 0. Otherwise the total in thousandths is converted to a
     * double and mapped through GradingScale.
     */
    public static int getGrade(Course course) {
        if (!course.hasResponses()) {
            return 0;
        }
        return GradingScale.gradeOf(ExamCourse.thousandthsToDouble(getTotalPoints(course)));
    }

    /**
     * Collects comments on questions of typ 1 whose course has no bewertung row for that question,
     * grouped by question. Each Comment is built from its ids with the NORMAL weight.
     */
    public static Map<Frage, LinkedList<Comment>> getComments() {
		HashMap<Frage, LinkedList<Comment>> questionMap = new HashMap<>();
		String sql = "SELECT f.id, k.rawdataid, k.person from kommentar k, frage f WHERE f.typ=1 AND k.frageid=f.id"
						     + " AND k.veranstaltungid not in (select veranstaltungid from bewertung WHERE klickfrageid=f.id)";

		try (AbstractQuery st = db.prepareStatement(sql)) {
			ResultSetWrapper r = st.executeQuery();
			while (r.next()) {
				int questionId = r.getInt(1);
				int rawdataId = r.getInt(2);
				int personId = r.getInt(3);
				Frage question = Frage.loadFromDB2(questionId);
				// The first comment for a question creates its list, and later ones append to it.
				if (!questionMap.containsKey(question)) {
					questionMap.put(question, new LinkedList<Comment>());
				}
                questionMap.get(question).add(Comment.forIds(rawdataId, questionId, 0, personId, DataSourceType.NORMAL.weight));
            }
        }
        return questionMap;
    }

    public static int countComments() {
		Map<Frage, LinkedList<Comment>> questionMap = new HashMap<>();
		String sql = "SELECT count(f.id, k.rawdataid) from kommentar k, frage f WHERE f.typ=1 AND k.frageid=f.id";

        try (AbstractQuery st = db.prepareStatement(sql)) {
            ResultSetWrapper r = st.executeQuery();
            if (r.next()) {
                return r.getInt(1);
            }
        }
        return 0;
    }

    /**
     * Counts the distinct courses with at least one bewertung row.
     */
    public static int countAnsweringCourses() {
        fillCache();
        String sql = "SELECT COUNT(DISTINCT veranstaltungid) FROM bewertung";
        try (AbstractQuery st = db.prepareStatement(sql)) {
            ResultSetWrapper r = st.executeQuery();
            if (r.next()) {
                return r.getInt(1);
            }
        }
        return 0;
    }

	/**
	 * Removes the course lecturer's rawdata rows for the question. A null value removes all of
	 * them, otherwise only the matching answer. The caller's connection is used, so the delete
	 * belongs to the caller's transaction.
	 */
	private static void deleteAnswers(Connection conn, Course course, Frage question, String value) throws SQLException {
        StringBuilder sql = new StringBuilder("DELETE FROM rawdata r WHERE id IN (SELECT id FROM rawdatavl WHERE veranstaltungid = ?)" +
                " AND r.personid = ? AND r.frageid = ?");
        if (value != null) {
            sql.append(" AND r.antwort=?");
        }
		try (PreparedStatement st = conn.prepareStatement(sql.toString())) {
            st.setInt(1, course.getId());
            st.setInt(2, course.getLecturer().getId());
            st.setInt(3, question.getId());
            if (value != null) {
                st.setString(4, value);
            }
            st.executeUpdate();
        }
    }

    /**
     * A null value returns -2 without touching the database. Otherwise one vote goes in through
     * the caller's connection, with status 0 when the online portal feature is allowed and -1
     * otherwise. Callers treat a result above 0 as success.
     */
    private static int insertFreeText(Connection conn, String value, Course c, Frage question) {
        int result;
        if (value != null) {
            List<VoteRepository> votes = List.of(new VoteRepository(question.toCanonicalDisplayValue(value), c, c.getLecturer(), question));

            int status = Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL) ? 0 : -1;
            result = VoteRepository.insertVotesInTransaction(votes, List.of(), List.of(), null, null, c, status,
                    Language.getDefaultLanguage(), true, null, false, conn, TimeResolution.SECOND, false);
        } else {
            result = -2;
        }
        return result;
    }

	/**
	 * Transaction: lecturer free text score answer
	 */
	public static int saveFreeTextScore(Course course, Frage question, String value, String reason) {
		int rawId = -1;
		Connection conn = null;
		SQLException ex = null;
        try {
			// When a captured time exists, the vote is stamped with it. The finally block always
			// resets the fixed time.
			Timestamp capturedTime = KlausResultTableModel.getCapturedTime(course);
			if (capturedTime != null) {
				VoteRepository.setFixedTime(capturedTime.getTime());
			}
			conn = db.getConnection(SumDataStore.class);

            // Deleting before inserting leaves exactly one stored score for the lecturer on this
            // question.
            deleteAnswers(conn, course, question, null);

            rawId = insertFreeText(conn, value, course, question);

            Comment.saveReason(conn, course, question.getRecordId(), rawId, reason);

            SumDataStore.updateSums(conn, course.getEvaluation().getEvaluationId(), DataSourceType.NORMAL);

            // A non-positive rawId, for example -2 from a null value, skips the commit. The
            // constructed exception then goes to closeConnection and suppresses resetCourse.
            if (rawId > 0) {
                conn.commit();
            } else {
                ex = new SQLException("updating freetext score failed");
            }
        } catch (SQLException e) {
            ex = e;
            logger.log(Level.SEVERE, "while updating bewertung", e);
        } finally {
            db.closeConnection(conn, ex);
            VoteRepository.setFixedTime((Long) null);
            if (ex == null) {
                ScoreCache.resetCourse(course);
            }
        }
        return rawId;
    }

	/**
	 * Transaction: lecturer multiple choice answer
	 */
	public static void saveChoiceAnswer(Course course, Frage question, String value) {
		Connection conn = null;
		SQLException ex = null;
		try {
			// Only the lecturer's rows holding this canonical value are deleted. Nothing is
			// inserted here.
			String canonicalValue = question.toCanonicalDisplayValue(value);

			conn = db.getConnection(SumDataStore.class);
			deleteAnswers(conn, course, question, canonicalValue);
			SumDataStore.updateSums(conn, course.getEvaluation().getEvaluationId(), DataSourceType.NORMAL);
			conn.commit();
		} catch (SQLException e) {
			ex = e;
			logger.log(Level.SEVERE, "while updating bewertung", e);
		} finally {
			db.closeConnection(conn, ex);
			if (ex == null) {
				ScoreCache.resetCourse(course);
			}
		}
	}

    /**
     * Transaction: lecturer free text answer
     */
    public static int saveFreeTextAnswer(Course course, Frage question, String value) {
        Connection conn = null;
        SQLException ex = null;
        int rawId = -1;
        try {
            Integer evaluationId = course.getEvaluation().getEvaluationId();
            conn = db.getConnection(SumDataStore.class);

            rawId = insertFreeText(conn, value, course, question);

            SumDataStore.updateSums(conn, evaluationId, DataSourceType.NORMAL);
            // The commit runs before rawId is checked, so a non-positive rawId only sets ex. That
            // skips resetCourse, and ex is passed to closeConnection.
            conn.commit();
            if (rawId <= 0) {
                ex = new SQLException("inserting answer failed");
            }
        } catch (SQLException e) {
            ex = e;
            logger.log(Level.SEVERE, "while updating bewertung", e);
        } finally {
            db.closeConnection(conn, ex);
            if (ex == null) {
                ScoreCache.resetCourse(course);
            }
        }
        return rawId;
    }

    
}
