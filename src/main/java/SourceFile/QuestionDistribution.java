/*
 * Builds a bucketed answer distribution for one survey question from vote counts. A constructor
 * first reads the question flags, then buildLabels or buildOrderedLabels fills labels and values
 * and returns the keys for the count query; other-answer labels are appended to those keys, and
 * their counts, which come back last, are summed into invalidCount. computeStatistics,
 * rebucketValues, computeStatsAvailable and trimEmptyEdges then run in that order on the shared
 * labels, counts and values lists. The static factories return null for a missing question and
 * otherwise choose between this class and the specialized data sets by question type.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import org.jetbrains.annotations.NotNull;

/** Represents the visualization of a question. Counts, numbers and labels are attached to each answer.
 * We may have answer values in between min and max. */
public class QuestionDistribution extends DataSet {


	/**
	 * Displayed label per bucket; rebucketValues and trimEmptyEdges replace or shorten this list
	 * together with counts and values.
	 */
	protected List<String> labels = new ArrayList<>();
	/**
	 * Vote count per bucket in label order; once construction is done it no longer contains the
	 * other-answer counts.
	 */
	Vector<Integer> counts = new Vector<>();
	/**
	 * Numeric value per bucket: the answer number, a day or month index for dates, or hundredths
	 * for averaged ratings.
	 */
	Vector<Integer> values = new Vector<>();

	/**
	 * Set by computeStatistics, or the shared DEFAULT_RANGE array when the question has no
	 * statistics.
	 */
	private double[] statistics;
	/**
	 * Factor between stored values and real values: 100 for averaged ratings, 1 for the other
	 * non-choice types, the question's factor for choice questions.
	 */
	private double scale;
	/**
	 * Bounds reported by getMinIndex and getMaxIndex, set by buildLabels or buildOrderedLabels
	 * depending on the question type.
	 */
	private int minValue;
	private int maxValue;
	/** Sum of the counts of the other-answer labels */
	private int invalidCount;
	/** Overrides the preferred width when set */
	private Integer fixedValue;
	/**
	 * Result of computeStatsAvailable, reported by isLinear.
	 */
	private boolean statsAvailable;
	/**
	 * Median bucket index from computeMedian; stays -1 when the question has no statistics.
	 */
	private int median = -1;
	/**
	 * When true, the constructors append the other-answer labels to the query and subtract their
	 * counts again afterwards.
	 */
	boolean hasOtherAnswer;
	private boolean isDateBased;
	private boolean isTimeBased;
	private LocalDate startDate;
	/**
	 * Date pattern in the requested language; buildLabels reads it through getPattern, so
	 * initFromFrage must run before buildLabels.
	 */
	private String label;
	/**
	 * True for number and date questions; returned by isSelectable.
	 */
	private boolean isRangeBased;

	/**
	 * Leaves every list empty and statistics null, so getMin and getMax cannot read a value until
	 * statistics is set.
	 */
	QuestionDistribution() {
	}

	/** Limits the ideal width to a static value.*/
	protected void setFixedValue(Integer value) {
		fixedValue = value;
	}

	/** Reads the type flags of the given {@link Frage} object. */
	protected void initFromFrage(Frage frage, Language language){
		hasOtherAnswer = frage.hasOtherAnswer();
		isDateBased = frage.isDateQuestion();
		// Day precision is detected from the canonical pattern containing TT, so the localized
		// pattern does not affect it.
		isTimeBased = isDateBased && frage.getDatePattern(Language.CANONICAL_LANGUAGE).contains("TT");
		startDate = (!isDateBased)? null : DateUtils2.toLocalDate(frage.getReferenceDate());
		label = (!isDateBased)? null : frage.getDatePattern(language);
		isRangeBased = frage.isNumberQuestion() || frage.isDateQuestion();
	}

	@Override
	public boolean isSelectable() {
		return isRangeBased;
	}

	@Override
	public String getPattern() {
		return label;
	}

	@Override
	public LocalDate getStartDate() {
		return startDate;
	}

	@Override
	public boolean isDateBased() {
		return isDateBased;
	}

	@Override
	public boolean isDaysBased() {
		return isTimeBased;
	}

	@Override
	public boolean isLinear() {
		return statsAvailable;
	}

	/**
	 * Builds the distribution across several teacher/course entries; the other-answer labels go
	 * both into the query list and into otherLabels so computeCounts can strip their counts again.
	 */
	protected QuestionDistribution(List<TeacherCourseKey> entries, Frage question, boolean median,
								   Integer textIndex, BaseEvalData dao, Language language) {
		initFromFrage(question, language);
		// get labels
		List<String> labels = buildLabels(question, language, textIndex);
		List<String> otherLabels = null;
		if(hasOtherAnswer){
			// the other-answer labels are counted separately
			otherLabels = new ArrayList<>();
			otherLabels.add(question.getOtherAnswerLabel(Language.CANONICAL_LANGUAGE));
			if(question.hasSecondOtherLabel()){
				otherLabels.add(question.getOtherAnswerLabels(Language.CANONICAL_LANGUAGE).get(1));
			}
			// Appended after the answer labels, so their counts come back last and can be removed
			// from the end.
			labels.addAll(otherLabels);
		}

		// get counts
		computeCounts(entries, question, List.of(question), median, dao, labels, otherLabels);
	}

	/**
	 * Fills counts for the query labels, strips the trailing other-answer counts into
	 * invalidCount, then runs statistics, rebucketing, the linearity check and trimming in that
	 * order.
	 */
	void computeCounts(List<TeacherCourseKey> entries, Frage question, List<Frage> questions, boolean median, BaseEvalData dao, List<String> labels, Collection<String> otherLabels) {
		// Without any active entry, one collection query over the entries' teachers gives all
		// counts at once.
		if(!hasWeightedEntries(entries)){
			var teachers = new ArrayList<>(TeacherCourseKey.teachersOf(entries));
			counts = dao.votesForCollection(teachers, labels, questions, null);
		} else {
			// sum up the counts of all entries
			Integer[] counts = null;
			// Holds courses (the variable teacher is entry.course) whose lecturer was already
			// counted; in iterate or select mode nothing is added, so every entry is queried.
			var visitedTeachers = new HashSet<>();
			for (TeacherCourseKey entry : entries) {
				var teacher = entry.course;
				if(visitedTeachers.contains(teacher)) continue;
				Person person;
				// Distributed questions of courses in iterate mode and all questions of courses in
				// lecturer-select mode are counted per lecturer entry, so the same course may be
				// queried again; otherwise the
				// lecturer is counted once and later entries of that teacher are skipped.
				if((ParallelModes.isIterateMode(teacher) && question.isDistributed()) || ParallelModes.isDozSelectMode(teacher)){
					person = entry.teacher;
				} else {
					person = teacher.getLecturer();
					visitedTeachers.add(teacher);
				}
				var result = dao.votesFor(teacher, person, labels, questions);
				// Each query returns one count per label, so results are added element by element
				// and the first result fixes the array length; example: [1,0,2] and [0,3,1] sum to
				// [1,3,3].
				if(counts == null){
					counts = result.toArray(new Integer[]{});
				} else {
					for (int i = 0; i < result.size(); i++) {
						counts[i] += result.get(i);
					}
				}
			}
			// no entries: one zero count per label
			if(counts != null) {
				Collections.addAll(this.counts, counts);
			} else {
				for (String label : labels) {
					this.counts.add(0);
				}
			}
		}

		// move the other-answer counts out of the distribution
		if (otherLabels != null) {
			for (int i = 0; i < otherLabels.size(); i++) {
				// Each pass removes the current last count; example: counts [4,2,1,3] with two
				// other labels leave [4,2] and add 1+3 = 4 to invalidCount.
				invalidCount += this.counts.remove(this.counts.size() - 1);
			}
		}
		// Statistics run before rebucketValues, so averaged ratings are measured on their fine
		// 0.05 steps rather than on the coarse bins.
		computeStatistics(question, median);
		rebucketValues(question);
		computeStatsAvailable(question);
		// Trimming reads the evaluation of the first entry, so it is skipped for an empty list.
		if (!entries.isEmpty()) {
			trimEmptyEdges(question, entries.get(0).course.getEvaluation());
		}
	}

	/**
	 * True as soon as one entry is active; an empty list gives false.
	 */
	boolean hasWeightedEntries(List<TeacherCourseKey> entries) {
		for (TeacherCourseKey entry : entries) {
			if (entry.active) return true;
		}
		return false;
	}

	/** Constructor for an individual teacher in a single course. */
	protected QuestionDistribution(Course course, Person teacher, Frage question, Integer textIndex,
				boolean median, BaseEvalData dao, Language language) {
		initFromFrage(question, language);
		// get labels
		List<String> labels = buildLabels(question, language, textIndex);

		// get counts
		if(hasOtherAnswer){
			labels.add(question.getOtherAnswerLabel(Language.CANONICAL_LANGUAGE));
			if(question.hasSecondOtherLabel()){
				labels.add(question.getOtherAnswerLabels(Language.CANONICAL_LANGUAGE).get(1));
			}
		}
		// Counts follow the label order, so the other-answer counts are the last one or two
		// entries.
		counts = dao.votesFor(course, teacher, labels, question);
		if(hasOtherAnswer) {
			invalidCount = counts.remove(counts.size() - 1);
			if (question.hasSecondOtherLabel()) {
				invalidCount += counts.remove(counts.size() - 1);
			}
		}
		computeStatistics(question, median);
		rebucketValues(question);
		computeStatsAvailable(question);
		trimEmptyEdges(question, course.getEvaluation());
	}

	/** Constructor for a given question and course with a selectable scope. */
	protected QuestionDistribution(Course course, Frage question, Integer textIndex,
							   EventScope scope, boolean median, List<Course> addition, BaseEvalData dao, Language language) {
		initFromFrage(question, language);
		List<String> labels = buildLabels(question, language, textIndex);

		// get counts
		if(hasOtherAnswer) {
			labels.add(question.getOtherAnswerLabel(Language.CANONICAL_LANGUAGE));
			if (question.hasSecondOtherLabel()) {
				labels.add(question.getOtherAnswerLabels(Language.CANONICAL_LANGUAGE).get(1));
			}
		}
		// In createWithOptions, addition holds the extra courses plus the own course when it is
		// excluded, or null when neither applies.
		counts = dao.votesByScope(course, question, labels, scope, addition);
		if(hasOtherAnswer) {
			// the other-answer counts are the last entries
			invalidCount = counts.remove(counts.size() - 1);
			if (question.hasSecondOtherLabel()) {
				invalidCount += counts.remove(counts.size() - 1);
			}
		}
		computeStatistics(question, median);
		rebucketValues(question);
		computeStatsAvailable(question);
		trimEmptyEdges(question, course.getEvaluation());
	}

	@Override
	public int getPreferredWidth() {
		// A set fixedValue overrides the width computed by the superclass.
		if(fixedValue == null){
			return super.getPreferredWidth();
		} else {
			return fixedValue;
		}
	}

	/** Removes empty buckets at both ends of a number question if the filled range is wide enough but clearly narrower than the scale. */
	private void trimEmptyEdges(Frage question, Evaluation evaluation) {
		// Only number questions with HISTOGRAM_NUM_SCALE enabled in the evaluation are trimmed.
		if(!question.isNumberQuestion() || !EvalMode.HISTOGRAM_NUM_SCALE.getBoolean(evaluation)) return;
		int min = 0;
		// min and max end on the first and last non-zero bucket; if every count is zero, min
		// reaches size while max stays size - 1, so definedRange is -1 and the method returns.
		int size = counts.size();
		while (min < size && counts.get(min) == 0) min++;
		int max = size - 1;
		while (max > min && counts.get(max) == 0) max--;
		var definedRange = max - min;
		// Example: 11 buckets with counts only in 3..7 give a range of 4, at least 3 and below
		// 8.8, so buckets 0..2 and 8..10 are dropped; a range under 3 or covering 80 % of the
		// scale keeps every bucket.
		if(definedRange < 3 || definedRange >= size * 0.8) return;
		// The range check guarantees non-zero counts, so neither loop empties the vectors; values
		// and labels shrink with counts to stay aligned.
		while (counts.lastElement().equals(0)) {
			counts.remove(counts.size() - 1);
			values.remove(values.size() - 1);
			labels.remove(labels.size() - 1);
		}
		while (counts.firstElement().equals(0)) {
			counts.remove(0);
			values.remove(0);
			labels.remove(0);
		}
	}

	/** Decreases accuracy to fit result into a fixed number of buckets */
	private void rebucketValues(Frage question) {
		// Only averaged questions are rebucketed; their values are hundredths in steps of 5 from
		// buildLabels.
		if(!question.isAveraged()) return;
		Vector<Integer> values = new Vector<>();
		Vector<String> labels = new Vector<>();
		int numBins = question.getRatingScale().getSize();
		int[] valuesInBins = new int[numBins];
		double[] binUpperBounds = new double[numBins];
		// Bounds spread evenly over 100..size*100; example with 5 bins: step 0.8 gives upper
		// bounds 180, 260, 340, 420, 500 and bin values 100 to 500.
		var step = (numBins - 1) / (double) numBins;
		for (int i = 1; i <= numBins; i++) {
			labels.add(String.valueOf(i));
			values.add(i * 100);
			valuesInBins[i - 1] = 0;
			binUpperBounds[i - 1] = (1 + i * step) * 100;
		}
		for (int i = 0; i < this.values.size(); i++) {
			int value = this.values.get(i);
			int count = this.counts.get(i);
			int bin;
			// Finds the first bin whose bound is not below the value, and the last bin takes
			// everything above the second to last bound; example: 180 goes to bin 0, 185 to bin 1.
			for (bin = 0; bin < binUpperBounds.length - 1 && value > binUpperBounds[bin]; bin++){
			}
			valuesInBins[bin] += count;
		}
		// Labels, values and counts are all replaced by one entry per bin, so the three lists keep
		// the same length.
		this.labels = labels;
		this.values = values;
		counts = new Vector<>();
		for (int count : valuesInBins) {
			counts.add(count);
		}
	}

	/**  @see #createWithOptions */
	public static DataSet create(Course course, Frage question, EventScope scope,
						Boolean median, Boolean excludeOwn, BaseEvalData dao, Language language) {
		// Passes null for addition and textIndex, so no extra courses are compared and a matrix
		// question reaching buildLabels throws IllegalStateException.
		return createWithOptions(course, question, scope, median, excludeOwn, dao, language, null, null);
	}

	/** Creates a result object for the answers to a question given for an individual teacher. */
	public static DataSet createForPerson(Course course, Person teacher, Frage question, Integer textIndex,
							   boolean useMedian, BaseEvalData dao, Language language, PopulationType population) {
		// Choice questions and number questions whose label is a standalone pattern get
		// specialized data sets; everything else uses this class.
		if (question == null) return null;
		if(question.isChoiceQuestion()){
			return new TypedCountQuestionStatistics(course, teacher, question, textIndex, useMedian, dao, language, population);
		}
		if(question.isNumberQuestion()){
			if(Strings.isStandalonePattern(question.getLabel(language))){
				return new DecimalScaledResult(course, teacher, question, textIndex, useMedian, dao, language);
			}
		}
		return new QuestionDistribution(course, teacher, question, textIndex, useMedian, dao, language);
	}

	/** Uses the canonical language. */
	public static DataSet createForPersonDefault(Course course, Person teacher, Frage question, BaseEvalData dao){
		return createQuestionnaire(course, teacher, question, dao,Language.CANONICAL_LANGUAGE);
	}

	public static DataSet createQuestionnaire(Course course, Person teacher, Frage question, BaseEvalData dao, Language language){
		// The median is used when the evaluation's display algorithm is MEDIAN; no text index is
		// passed.
		return createForPerson(course, teacher, question,null,
				EvalMode.ANSWERS_DISPLAY_ALGORITHM.getValue(course.getEvaluation()) == SummaryStatType.MEDIAN,
				dao, language, PopulationType.QUESTIONNAIRE);
	}

	/** Provides a new data set object for the provided parameters.
	 * @param median default value is taken from {@link EvalMode#ANSWERS_DISPLAY_ALGORITHM}
	 * @param excludeOwn default value is taken from {@link EvalMode#COMPARISON_EXCLUDED}
	 * @param addition optional list of courses */
	public static DataSet createWithOptions(Course course, Frage question, EventScope scope, Boolean median,
					Boolean excludeOwn, BaseEvalData dao, Language language, List<Course> addition, Integer textIndex) {
		if (question == null) return null;
		// Null options fall back to the evaluation settings of the course.
		if(median == null) median = EvalMode.ANSWERS_DISPLAY_ALGORITHM.getValue(course.getEvaluation()) == SummaryStatType.MEDIAN;
		if(excludeOwn == null) excludeOwn = EvalMode.COMPARISON_EXCLUDED.getBoolean(course.getEvaluation());

		List<Course> extended = null;
		// Example: excludeOwn true and no addition give extended = [course]; with neither option
		// extended stays null.
		if(excludeOwn || (addition != null && !addition.isEmpty())){
			extended = new ArrayList<>();
			if (addition != null) extended.addAll(addition);
			if (excludeOwn) extended.add(course);
		}
		if(question.isNumberQuestion()){
			if(Strings.isStandalonePattern(question.getLabel(language))){
				return new DecimalScaledResult(course, question, textIndex, scope, median, extended, dao, language);
			}
		}
		return new QuestionDistribution(course, question, textIndex, scope, median, extended, dao, language);
	}

	/** Creates a data set for multiple courses and an optional teacher
	 * @return may return a specialized {@link DataSet} implementation or null. */
	public static DataSet createForList(List<Course> courses, Person teacher, Frage question, Boolean median, Integer textIndex,
							 BaseEvalData dao, Language language, PopulationType population, List<ResultFilter> filters) {
		if (question == null) return null;
		// An empty course list returns null, and the median default is read from the first
		// course's evaluation only.
		if (courses.isEmpty()) return null;
		if(median == null) median = EvalMode.ANSWERS_DISPLAY_ALGORITHM.getValue(courses.get(0).getEvaluation()) == SummaryStatType.MEDIAN;
		List<TeacherCourseKey> entries;
		// With a teacher, each course becomes one entry for that teacher; without one, entries
		// come from the courses' surveys when filters apply, otherwise from their teachers.
		if(teacher != null){
			// a modifiable list, since the filters remove rows from it
			entries = new ArrayList<>(courses.stream().map(course -> new TeacherCourseKey(course, teacher, true)).toList());
			if(filters != null){
				ResultFilters.filterRows(entries, filters);
			}
		} else if(filters != null){
			entries = Course.createEntriesWithSurvey(courses);
			ResultFilters.filterRows(entries, filters);
		} else {
			entries = TeacherCourseKey.wrapTeachers(courses);
		}
		if(question.isChoiceQuestion()){
			return new TypedCountQuestionStatistics(entries, question, median, textIndex, dao, language, population);
		}
		if(question.isNumberQuestion()){
			if(Strings.isStandalonePattern(question.getLabel(language))){
				return new DecimalScaledResult(entries, question, median, textIndex, dao, language);
			}
		}
		return new QuestionDistribution(entries, question, median, textIndex, dao, language);
	}

	/** Creates a DataSet without comparison to other courses. Uses the properties {@link EvalMode}. */
	public static DataSet createSimple(Course course, Frage question, EventScope scope, BaseEvalData dao) {
		return createSimpleWith(course, question, scope, dao, Language.CANONICAL_LANGUAGE, null);
	}

	public static DataSet createSimpleWith(Course course, Frage question, EventScope scope, BaseEvalData dao,
										   Language language, Integer index){
		return createWithOptions(course, question, scope, null, null, dao, language,
				null, index);
	}

	/** Computes the summary statistics of the counts */
	private void computeStatistics(Frage question, boolean median) {
		// Questions without statistics get DEFAULT_RANGE, which isFixed detects by identity, and
		// median stays -1.
		if(question.hasStatistics()) {
			// Other types such as non-averaged ratings and matrices use rank statistics on the
			// counts alone; averaged, choice, number and date questions weight the counts by their
			// values.
			if(!question.isAveraged() && !question.isChoiceQuestion() && !question.isNumberQuestion() && !question.isDateQuestion()){
				// In median mode the array holds median, lower quartile and upper quartile ranks,
				// in that order.
				if (median) {
					this.statistics = new double[] {StatisticsKt.medianRank(counts), StatisticsKt.lowerQuartileRank(counts),
							StatisticsKt.upperQuartileRank(counts)};
				} else {
					this.statistics = computeBounds(counts);
				}
			} else {
				if (median) {
					this.statistics = new double[] {StatisticsKt.weightedMedianRank(values, counts),
						StatisticsKt.weightedLowerQuartileRank(values, counts), StatisticsKt.weightedUpperQuartileRank(values, counts)};
				} else {
					this.statistics = computeStats(counts, values);
				}
			}
			computeMedian();
		} else {
			this.statistics = DEFAULT_RANGE;
		}
	}

	/** Builds values and display labels for the question type
	 * @return the answer labels used to query the counts
	 */
	List<String> buildLabels(Frage question, Language language, Integer index) {
		// Each branch fills the field values and returns the keys for the count query, while the
		// field labels are what is displayed, so the two can differ: matrix keys carry the index
		// prefix and date keys use a different format.
		if(question.isChoiceQuestion()){
			// offset predefined set of values:
			List<String> valueList = new ArrayList<>();
			// Canonical values query the counts and localized ones are shown; both lists hold
			// regular then other values in the same order.
			valueList.addAll(question.getValues(Language.CANONICAL_LANGUAGE));
			valueList.addAll(question.getOtherValues(Language.CANONICAL_LANGUAGE));
			List<String> displayLabels = new ArrayList<>(question.getValues(language));
			displayLabels.addAll(question.getOtherValues(language));
			return buildOrderedLabels(question, language, valueList, displayLabels);
		}
		if(question.isNumberQuestion()) {
			// accepts int values from min to max
			List<String> displayLabels = new ArrayList<>();
			scale = 1;
			// Inclusive range; example: min 0 and max 3 give labels and values 0, 1, 2, 3.
			for (int n = question.getMinValue().intValue(); n <= question.getMaxValue(); n++) {
				labels.add(String.valueOf(n));
				displayLabels.add(String.valueOf(n));
				values.add(n);
			}
			return displayLabels;
		}
		if(question.isDateQuestion()) {
			// accepts days or months from min to max
			List<String> displayLabels = new ArrayList<>();
			scale = 1;
			var dateStart = DateUtils2.toLocalDate(question.getMinDate());
			var dateEnd = DateUtils2.toLocalDate(question.getMaxDate());
			var showDays = question.getDatePattern(Language.CANONICAL_LANGUAGE).contains("TT");
			int idx = 0;
			// Inclusive of the end date; values are running indexes, so a three-day span with days
			// gives 0, 1, 2, while month patterns step by one month.
			while (dateStart.isBefore(dateEnd) || dateStart.isEqual(dateEnd)) {
				Date day = DateUtils2.toDate(dateStart);
				displayLabels.add(Stuff.dateToString(day));
				// Uses getPattern, so initFromFrage must have set label before this runs.
				labels.add(DateUtils2.formatDate(getPattern(), day));
				if(showDays){
					values.add(idx++);
					dateStart = dateStart.plus(1, ChronoUnit.DAYS);
				} else {
					values.add(idx++);
					dateStart = dateStart.plus(1, ChronoUnit.MONTHS);
				}

			}
			return displayLabels;
		}
		if(question.isRatingQuestion()){
			// typical rating question with optional custom labels
			List<String> displayLabels = new ArrayList<>();
			AnswerRange spec = question.getRatingScale();
			if(question.isAveraged()) {
				// averaged values in steps of 0.05
				scale = 100;
				minValue = 100;
				maxValue = spec.getSize() * 100;
				int microVal;
				for (microVal = minValue; microVal <= maxValue; microVal += 5) {
					double n = microVal / 100.;
					labels.add(Stuff.formatDecimal(n));
					displayLabels.add(Stuff.formatDecimal(n));
					values.add(microVal);
				}
			} else {
				scale = 1;
				minValue = 1;
				maxValue = spec.getSize();
				for (int n = 1; n <= spec.getSize(); n++) {
					displayLabels.add(String.valueOf(n));
					values.add(n);
				}
				// check for custom labels
				if (spec.getOptionLists() != null) {
					// Custom option lists supply their own display values; otherwise the numbers
					// 1..size serve as labels.
					addLabels(question, spec.getDisplayValues(language, true), language);
				} else {
					addLabels(question, displayLabels, language);
				}
				// Writes the values into the question's rating scale, so building labels also
				// changes the Frage object.
				question.getRatingScale().setValues(this.values);
			}
			return displayLabels;
		}
		if(question.isMatrixQuestion()){
			// matrix question
			List<String> displayLabels = new ArrayList<>();
			// A matrix question needs the answer row index to build its prefixed keys.
			if(index == null) throw new IllegalStateException("No answer to visualize");
			String sidePrefix = index+":";
			for (int key = 1; key <= question.getColumnCount(); key++) {
				labels.add(String.valueOf(key));
				displayLabels.add(sidePrefix+key);
				values.add(key);
			}
			scale = 1;
			minValue = 1;
			maxValue = question.getMaxAnswerValue();
			return displayLabels;
		}
		return new ArrayList<>();
	}

	/**
	 * Sets values, minValue, maxValue and scale for choice questions and returns the canonical
	 * value keys, possibly reordered, used by the count query.
	 */
	@NotNull
	List<String> buildOrderedLabels(Frage question, Language language, List<String> valueList,
									List<String> displayLabels) {
		boolean automatic = false;
		if(!valueList.isEmpty()) {
			if(question.hasValuedAnswers()){
				var defined = question.getDefinedValues();
				// the answer values are used only if they are monotonic and not symmetric
				automatic = StatisticsKt.isMonotonic(defined) && StatisticsKt.findSymmetricCenter(defined) == null;
				if(automatic){
					// With automatic values, the bounds come from the first and last answer
					// values; otherwise answers are numbered 1..n.
					minValue = question.getAnswerValue(valueList.get(0));
					maxValue = question.getAnswerValue(valueList.get(valueList.size()-1));
				} else {
					minValue = 1;
					maxValue = valueList.size();
				}
			} else {
				var order = question.getAnswerOrder();
				// check if labels should be sorted
				if (order != AnswerOrder.AS_DISPLAYED &&
						order != AnswerOrder.RANDOMIZED) {
					// order both coupled lists by the display labels
					List<String> sorted = new ArrayList<>(displayLabels);
					order.sort(sorted, language, null);
					// Each sorted display label is mapped back to its canonical value through its
					// old position; equal display labels both map to the first such position.
					var copy = new ArrayList<String>(valueList.size());
					for (var part : sorted) {
						copy.add(valueList.get(displayLabels.indexOf(part)));
					}
					valueList = copy;
					displayLabels = sorted;
				}
			}
		} else {
			// No values: both bounds are 0 and no values are added.
			minValue = 0;
			maxValue = 0;
		}
		for (int i = 0; i < valueList.size(); i++) {
			if(automatic) {
				var label = valueList.get(i);
				values.add(question.getAnswerValue(label));
			} else {
				values.add(i + 1);
			}
		}
		// Every choice question takes its scale factor from the question.
		scale = question.getScaleFactor();
		addLabels(question, displayLabels, language);
		return valueList;
	}

	protected void addLabels(Frage question, List<String> rawLabels, Language language) {
		// Numbered labels replace the whole list; otherwise the raw or looked-up labels are
		// appended to what is already there.
		if(question.usesNumberedLabels(language)){
			labels = Stuff.createLabels(rawLabels.size(), !question.isRatingQuestion());
		} else {
			List<String> newLabels;
			if(Initializer.isLabelLookupEnabled()){
				newLabels = new ArrayList<>(rawLabels.size());
				for (String magicLabel : rawLabels) {
					newLabels.add(Frage.resolveLabel(question, magicLabel));
				}
			} else {
				newLabels = rawLabels;
			}
			labels.addAll(newLabels);
		}
	}

	@Override
	public List<String> getItems() {
		return labels;
	}

	@Override
	public List<Integer> getNumbers() {
		return counts;
	}

	@Override
	public List<Integer> getIntegers() {
		return values;
	}

	@Override
	public double[] getStats() {
		return statistics;
	}

	@Override
	public boolean isFixed() {
		// Identity comparison with the shared DEFAULT_RANGE array, so only questions without
		// statistics return false.
		return statistics != DEFAULT_RANGE;
	}

	@Override
	public int getMissingValue() {
		return median;
	}

	/** Calculates the median. */
	private void computeMedian() {
		median = StatisticsKt.medianIndex(counts);
	}

	@Override
	public double getMin() {
		// Reads index 0 of statistics; in median mode that is the median rank.
		return statistics[0];
	}

	@Override
	public double getMax() {
		return statistics[1];
	}

	@Override
	public int getScale() {
		// The bucket count, taken from labels.
		return labels.size();
	}

	@Override
	public int getMinIndex() {
		return minValue;
	}

	@Override
	public int getMaxIndex() {
		return maxValue;
	}

	@Override
	public double getMean() {
		// Returns the value scale factor rather than a computed mean.
		return scale;
	}

	@Override
	public int getExtraWidth() {
		// Returns the summed other-answer count.
		return invalidCount;
	}

	@Override
	public boolean isHighlighted() {
		return hasOtherAnswer;
	}

	private void computeStatsAvailable(Frage question) {
		// Rating, number and date questions always count as linear; other types defer to the
		// superclass.
		statsAvailable = question.isRatingQuestion() || question.isNumberQuestion() || question.isDateQuestion() || super.isLinear();
	}

	@Override
	public int hashCode() {
		// Uses labels, counts and values only, matching equals; statistics and flags are ignored.
		int result = 0;
		result = 29 * result + (labels != null ? labels.hashCode() : 0);
		result = 29 * result + (counts != null ? counts.hashCode() : 0);
		result = 29 * result + (values != null ? values.hashCode() : 0);
		return result;
	}

	/** Determines if a given {@link Object} equals this instance. */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		// Requires the exact same class, so a subclass instance never equals a
		// QuestionDistribution.
		if (obj == null || getClass() != obj.getClass()) return false;

		QuestionDistribution that = (QuestionDistribution) obj;

		if (labels != null ? !labels.equals(that.labels) : that.labels != null) return false;
		if (counts != null ? !counts.equals(that.counts) : that.counts != null) return false;
		return values != null ? values.equals(that.values) : that.values == null;
	}
}
