/*
 * Computes comparison scores for a set of courses and answers queries per course and person
 * afterwards. calculate widens the given courses, through a KeyAccessor, to all courses sharing
 * the chosen scope's key. It runs a ScoreCollector over each course, once per lecturer for
 * parallel courses, then walks the sorted ranking to fill groupScores, the rank group count, the
 * score range and the mean. getRawScore, getScore, getScoreText and getMean only read that state,
 * so they reflect the most recent calculate call that had courses.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * ComparisonCache
 * Erm&ouml;glicht die Verwendung eines Vergleichswertes bei der Ausgabe.
 * Der Ausgabewert zu einer Frage wird in Relation zu den Werten anderer Veranstaltungen dargestellt.
 * Daf&uuml;r muss die Bewertung
 * aus allen Veranstaltungen in einem "Scope" (=Umfang, Reichweite) ermittelt werden.
 * Werte k&ouml;nnen f&uuml;r folgende F&auml;lle dargestellt werden:
 * 		-> innerhalb des Scopes
 * 		-> an der Hochschule
 * Als Scope zur Auswahl stehen f&uuml;r die Vergleichswerte:
 * 		-> innerhalb von Bewertungen
 * 		-> innerhalb von Fach
 * 		-> innerhalb von Kategorie
 * 		-> innerhalb von Typ
 * 		-> innerhalb von Gruppierung
 * 		-> innerhalb von Freifeld 1-10
 * Die Scope bzw. deren Bezeichnung ist eine Instanz der Klasse EventScope
 * Ein Cache wird erst nach dem Aufruf von calculate() geladen
 * 
 */
public class ComparisonCache {
	private static Logger logger = Logger.getLogger(ComparisonCache.class.getName());

	/**
	 * Scores per course, then per person, filled by calculate; null until the first calculate with
	 * courses, and cleared at the start of each later one that has courses.
	 */
	private HashMap<Course, HashMap<Person, ScoreEntry>> groupScores;
	/**
	 * Average reported by the ScoreCollector in the last calculation; 0 until one has run.
	 */
	private double mean;
	/**
	 * Number of rank groups, set to the last group index assigned in calculate.
	 */
	private int groupSize;
	/**
	 * Range of all scores from the last calculation, which getScore uses to place a score into a
	 * third.
	 */
	private MinMax minMax;

	/**
	 * F&uuml;gt Komponenten (hier Veranstaltungen vom Typ VA) zu Gruppen hinzu
	 * 
	 * 
	 */
	private static <T> void addAllKeys(List<Course> vas, Set<Course> groups, KeyAccessor<T> accessor) {
		// Each key is looked up only once, for the first course that has it, and later courses
		// with the same key are skipped; found courses go into the set, so duplicates collapse.
		Set<T> done = new HashSet<>();
		for (Course va : vas) {
			T key = accessor.keyOf(va);
			if (done.contains(key))
				continue;
			done.add(key);

			List<Course> v = accessor.coursesFor(va.getEvaluation(), key);
			groups.addAll(v);
		}
	}

	/**
	 * F&uuml;llt den Cache mit Daten aus allen gew&uuml;nschten Veranstaltungen
	 * 
	 */
	public void calculate(EventScope scope, List<Course> vas, ActionTask actionTask, int start, int end) {
		// Passes null for the dates and thresholds, so the thresholds come from the ranking
		// settings and grouping lookups run without a date range.
		calculate(scope, vas, actionTask, start, end, null, null, null, null, null, null);
	}

	/**
	 * F&uuml;llt den Cache mit Daten aus allen gew&uuml;nschten Veranstaltungen
	 * 
	 */
	public void calculate(EventScope scope, List<Course> vas, ActionTask actionTask, int start, int end, Date from, Date to, Integer minNum, Integer minPercent, Integer min, Integer bestValue) {

		// Progress runs 1, then 10, then 11 to 60 while collecting, 60 to 98 while ranking, and
		// finally 99, each passed along with the caller's start and end.
		actionTask.fireProgress(1.0, start, end, "Ranglistendaten berechnen", "Ranglistendaten berechnen");

		// With no courses nothing is computed: the method reports 99 and returns before
		// groupScores is touched, so the result of an earlier call stays readable.
		if (vas.isEmpty()) {
			actionTask.fireProgress(99.0, start, end, "Ranglistendaten berechnen", "Ranglistendaten berechnen");
			return;
		}

		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, "Initializing ComparisonCache with scope \"" + scope + "\"");

		if (groupScores == null)
			groupScores = new HashMap<>();
		else
			groupScores.clear();

		// Starts from the input courses and widens the set with every course sharing the scope's
		// key; EVAL, UNIVERSITY and NONE all widen to the courses of each input course's
		// evaluation, and any other scope throws.
		HashSet<Course> doForVAs = new HashSet<Course>(vas);
		if (scope == EventScope.FACH)
			addAllKeys(vas, doForVAs, new SubjectKeyAccessor(this));
		else if (scope == EventScope.CATEGORY)
			addAllKeys(vas, doForVAs, new CategoryKeyAccessor(this));
		else if (scope == EventScope.TYPE)
			addAllKeys(vas, doForVAs, new TypeKeyAccessor(this));
		else if (scope == EventScope.GROUPING)
			addAllKeys(vas, doForVAs, new GroupingKeyAccessor(Application.getProject(), from, to));
		else if (scope == EventScope.FREE1)
			addAllKeys(vas, doForVAs, new FreeKeyAccessor(1));
		else if (scope == EventScope.FREE2)
			addAllKeys(vas, doForVAs, new FreeKeyAccessor(2));
		else if (scope == EventScope.FREE3)
			addAllKeys(vas, doForVAs, new FreeKeyAccessor(3));
		else if (scope == EventScope.FREE4)
			addAllKeys(vas, doForVAs, new FreeKeyAccessor(4));
		else if (scope == EventScope.FREE5)
			addAllKeys(vas, doForVAs, new FreeKeyAccessor(5));
		else if (scope == EventScope.FREE6)
			addAllKeys(vas, doForVAs, new FreeKeyAccessor(6));
		else if (scope == EventScope.FREE7)
			addAllKeys(vas, doForVAs, new FreeKeyAccessor(7));
		else if (scope == EventScope.FREE8)
			addAllKeys(vas, doForVAs, new FreeKeyAccessor(8));
		else if (scope == EventScope.FREE9)
			addAllKeys(vas, doForVAs, new FreeKeyAccessor(9));
		else if (scope == EventScope.FREE10)
			addAllKeys(vas, doForVAs, new FreeKeyAccessor(10));
		else if (scope == EventScope.EVAL)
			addVAsForEval(vas, doForVAs);
		else if (scope == EventScope.UNIVERSITY)
			addVAsForEval(vas, doForVAs);
		else if (scope == EventScope.NONE)
			addVAsForEval(vas, doForVAs);
		else
			throw new UnsupportedOperationException("Ungültiger ComparisonScope: " + scope.getLabel());

		if (logger.isLoggable(Level.FINE)) {
			LogUtil.logList(vas, logger, "in");
			LogUtil.logArray(doForVAs.toArray(), logger, "amplified");
		}

		actionTask.fireProgress(10.0, start, end, "Ranglistendaten berechnen", "Ranglistendaten berechnen");

		Evaluation db = Application.getDatabase();
		// Null thresholds fall back to the ranking report settings stored in the database.
		if (minNum == null)
			minNum = RankingReport.minVotesSetting.valueFrom(db);
		if (minPercent == null)
			minPercent = RankingReport.minVotesPercent.valueFrom(db);
		if (min == null)
			min = RankingReport.worstValue.valueFrom(db);
		if (bestValue == null)
			bestValue = RankingReport.bestValue.valueFrom(db);

		BaseEvalData evalData = BaseEvalData.create(db);
		ScoreCollector sc = new ScoreCollector(evalData);

		RankSortOrder sortOrder = RankingReport.getInstance().getSortOrder(db);
		sc.configure(minNum, minPercent, min, bestValue, RankingReport.decimalPlaces.valueFrom(db), sortOrder, "", null);

		// Held as a double so the progress fraction is not cut by integer division; e.g. the
		// second of 4 courses gives 11 + 49 * 2 / 4.0 = 35.5, sent as 35.
		double size = doForVAs.size();

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "doForVAs.size(): " + size);
		}

		int ii = 0;
		for (Course va : doForVAs) {
			ii++;
			actionTask.fireProgress((int) (11 + 49 * ii / size), start, end, "Ranglistendaten berechnen",
					"Ranglistendaten berechnen");
			// Parallel courses get one scoring pass per lecturer, and so one ranking entry each;
			// other courses score only the main lecturer. Each pass must run collectFor, let every
			// questionnaire row visit the collector, then call finishCourse.
			if (ParallelModes.isParallelActive(va)) {
				List teachers = va.getAllLecturers();
				for (int i = 0; i < teachers.size(); i++) {
					sc.collectFor(va, (Person) teachers.get(i));

					Vector sections = sc.collectQuestions();
					for (int j = 0; j < sections.size(); j++) {
						QuestionnaireRow row = (QuestionnaireRow) sections.elementAt(j);
						row.accept(sc);
					}
					sc.finishCourse();
				}
			} else {
				sc.collectFor(va, va.getLecturer());

				Vector sections = sc.collectQuestions();
				for (int j = 0; j < sections.size(); j++) {
					QuestionnaireRow row = (QuestionnaireRow) sections.elementAt(j);
					row.accept(sc);
				}
				sc.finishCourse();
			}
		}

		// Entries are stored per course and person; lastScore keeps the first entry's score, and
		// each later entry whose score differs from it raises groupIndex by one.
		ArrayList<RankingEntry> sorted = sc.sortedResults();
		groupSize = 0;
		minMax = new MinMax();

		int i = 0;
		Double lastScore = null;

		int groupIndex = 1;
		int count = sorted.size();
		for (RankingEntry se : sorted) {
			i++;
			// Integer division; count is at least 1 here, because the loop only runs over a
			// non-empty list.
			actionTask.fireProgress(60 + 38 * i / count, start, end, "Ranglistendaten berechnen",
					"Ranglistendaten berechnen");
			// A course scored for several lecturers gets one inner entry per person.
			HashMap<Person, ScoreEntry> personScores = groupScores.computeIfAbsent(se.getLecture(), k -> new HashMap<>());
			Double score = se.getScore();
			if (lastScore == null)
				lastScore = score;
			if (Double.compare(lastScore.doubleValue(), score.doubleValue()) != 0)
				groupIndex++;
			ScoreEntry scoreEntry = new ScoreEntry(se.getScore(), groupIndex);
			personScores.put(se.getScope(), scoreEntry);
			minMax.add(se.getScore());
		}
		groupSize = groupIndex;

		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, "compGroupSize: " + groupSize);

		this.mean = sc.average();
		actionTask.fireProgress(99.0, start, end, "Ranglistendaten berechnen", "Ranglistendaten berechnen");
	}

	/**
	 * Courses without an evaluation add nothing; an evaluation shared by several input courses
	 * adds its courses again, and the set drops the repeats.
	 */
	private static void addVAsForEval(List<Course> vas, HashSet<Course> doForVAs) {
		for (Course va : vas) {
			Evaluation eval = va.getEvaluation();
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, "Adding all VAs for eval " + eval);
			if (eval != null)
				doForVAs.addAll(eval.getCourses());
		}
	}

	/**
	 * @return Das Drittel (1 bis 3), in das der Score der &uuml;bergebenen Veranstaltung
	 *         zwischen Minimum und Maximum f&auml;llt, oder -1, wenn kein Score vorliegt
	 */
	public int getScore(Course va,
	        Person pers) {
		Double rawScore = getRawScore(va, pers);

		if (rawScore == null)
			return -1;

		// normalize gives the distance from the minimum as a percent of the range, and unless the
		// scale is inverted it is flipped. Example: with min 1.0, max 3.0 and score 1.5, normalize
		// gives 25, which is flipped to 75 and yields 3; on an inverted scale it stays 25 and
		// yields 1. If all scores are equal, normalize gives 0, so the result is 3 on a normal
		// scale and 1 on an inverted one.
		double thirdCount = minMax.normalize(rawScore);

		if (!RankingReport.isInvertedScale())
			thirdCount = 100 - minMax.normalize(rawScore);

		// Thresholds are 33.3 and 66.7: below the first gives 1, below the second gives 2,
		// otherwise 3.
		int third = 3;
		if (thirdCount < 200 / 3.0)
			third = 2;
		if (thirdCount < 100 / 3.0)
			third = 1;

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, MessageFormat.format(
			        "Dist from min in percent for {0}, {1}: {2}; score: {3}; minMax: {4} third: {5}", va.getName15(), pers.getDisplayName(), thirdCount, rawScore, minMax, third));
		}

		return third;
	}

	/**
	 * @return Score der &uuml;bergebenen Veranstaltung
	 */
	public Double getRawScore(Course va, Person pers) {
		// Null before any calculate, or when the course or person got no score in the last one;
		// getScore turns this into -1 and getScoreText into a placeholder text.
		if (groupScores == null || !groupScores.containsKey(va))
			return null;

		HashMap<Person, ScoreEntry> compScore = groupScores.get(va);
		if (compScore == null || !compScore.containsKey(pers))
			return null;

		ScoreEntry entry = compScore.get(pers);
		return entry.getValue();
	}

	/**
	 * Wie getRawScore(), nur mit textueller Ausgabe
	 * 
	 */
	public String getScoreText(Course va, Person pers) {
		Double rawScore = getRawScore(va, pers);

		if (rawScore == null)
			return "__nicht vorhanden__";

		return Stuff.formatNumber(rawScore);
	}

	/**
	 * Gibt den Mittelwert des Vergleichs aus
	 */
	public String getMean() {
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, "Mean: " + mean);

		// Formats the mean of the last calculation, which is 0 before any calculation.
		return Stuff.formatNumber(mean);
	}
}
