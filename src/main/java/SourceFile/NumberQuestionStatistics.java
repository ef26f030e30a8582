/*
 * Builds summary statistics for a number question. Each constructor gets vote counts from
 * BaseEvalData and passes it an empty label list, which loadValues then converts into integers
 * that stay index-aligned with the counts. computeStatistics fills sd from those two lists. The
 * static factories return null for a missing question and, when no flag is given, take the median
 * choice from the course's evaluation setting.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.model.Frage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * Statistics for number questions
 *
 */
public class NumberQuestionStatistics extends DataSet {
	/** associated question */
	Frage question;

	/** list of recorded values */
	private Vector<Integer> val = new Vector<>();
	/** lists of votes per choice */
	private Vector<Integer> counts;
	/** computed summary statistics */
	private double[] sd;
	/** how often was the value missing */
	private int missingTokens;
	/**
	 * Taken from question.hasRefuse(). It enables the stripping of leading missing-value labels in
	 * loadValues, and isHighlighted reports it.
	 */
	private boolean hasIllegalValues;

	Language language;

	/**
	 * Every constructor calls this first, so a non-number question throws IllegalArgumentException
	 * before any votes are counted.
	 */
	private void setQuestion(Frage question) {
		if (!question.isNumber()) {
			throw new IllegalArgumentException("Programming error. Question must be number question, but is "
					+ question.getTypeLabel());
		}
		this.question = question;
	}

	/**
	 * counts must be assigned before loadValues runs, because loadValues removes entries from it.
	 */
	NumberQuestionStatistics(Course c, Person p, Frage question, boolean median, BaseEvalData vcP,
			Language language) {
		setQuestion(question);
		this.language = language;

		ArrayList<String> entered = new ArrayList<>();
		counts = vcP.votesFor(c, p, entered, question, true, new RangeValidator(this, question));
		loadValues(entered);
		computeStatistics(median);
	}

	NumberQuestionStatistics(Course c, Frage question, boolean median, BaseEvalData vcP, Language language,
			EventScope scope) {
		setQuestion(question);
		this.language = language;

		ArrayList<String> entered = new ArrayList<>();
		CollectionPredicate<String> validator;
		validator = new ValidNumberRangeCheck(this, question);
		// A null scope uses the unfiltered votesFor; any other scope filters the votes through
		// votesByScopeFiltered.
		if (scope == null) {
			counts = vcP.votesFor(c, entered, question, true, validator);
		} else {
			counts = vcP.votesByScopeFiltered(c, entered, question, true, validator, scope);
		}

		loadValues(entered);
		computeStatistics(median);
	}

	NumberQuestionStatistics(List<Course> cc, Frage question, boolean median, BaseEvalData vcP, Language language) {
		setQuestion(question);
		this.language = language;

		ArrayList<String> entered = new ArrayList<>();
		counts = vcP.votesFor(cc, entered, question, true, new ValidNumberRangeCheckList(this, question));
		loadValues(entered);
		computeStatistics(median);
	}

	/**
	 * On an empty list it returns with val empty and missingTokens still at its default 0. Labels
	 * that are not stripped go through Integer.valueOf, so non-numeric text throws
	 * NumberFormatException.
	 */
	private void loadValues(List<String> entered) {
		hasIllegalValues = question.hasRefuse();
		if (entered.isEmpty()) {
			return;
		}
		missingTokens = 0;
		// leading missing-value tokens are counted separately instead of as values
		while (hasIllegalValues && !entered.isEmpty() && MissingValueCodes.isMissingValue(entered.get(0))) {
			// Removing index 0 from both lists keeps labels and counts aligned. For example,
			// leading missing labels with counts 4 and 2 give missingTokens 6. Only a leading run
			// is stripped; a missing code that comes after a real value is parsed into val.
			entered.remove(0);
			missingTokens += counts.remove(0);
		}
		for (String iv : entered) {
			val.add(Integer.valueOf(iv));
		}
	}

	public static NumberQuestionStatistics createWithDefaultMedian(Course k, Person t, Frage question, BaseEvalData vp,
			Language language) {
		final Evaluation eval = k.getEvaluation();
		return createStatistics(k, t, question,
				EvalMode.ANSWERS_DISPLAY_ALGORITHM.getValue(eval) == SummaryStatType.MEDIAN, vp, language);
	}

	public static NumberQuestionStatistics createStatistics(Course k, Person t, Frage question, boolean median,
			BaseEvalData vp, Language language) {
		if (question == null) {
			return null;
		}
		return new NumberQuestionStatistics(k, t, question, median, vp, language);
	}

	/**
	 * Returns null for an empty course list. A null flag is derived from the first course's
	 * evaluation only.
	 */
	public static NumberQuestionStatistics createFromList(List<Course> cl, Frage question, BaseEvalData vp,
			Language language, Boolean mean) {
		if (question == null) {
			return null;
		}
		if (cl.isEmpty()) {
			return null;
		}

		// determine default
		if (mean == null) {
			final Course k = cl.get(0);
			final Evaluation eval = k.getEvaluation();
			mean = EvalMode.ANSWERS_DISPLAY_ALGORITHM.getValue(eval) == SummaryStatType.MEDIAN;
		}

		return new NumberQuestionStatistics(cl, question, mean, vp, language);
	}

	public static NumberQuestionStatistics createFromSingle(Course c, Frage question, Boolean mean,
			BaseEvalData vp, Language language, EventScope scope) {
		if (question == null) {
			return null;
		}

		// determine default
		if (mean == null) {
			final Evaluation eval = c.getEvaluation();
			mean = EvalMode.ANSWERS_DISPLAY_ALGORITHM.getValue(eval) == SummaryStatType.MEDIAN;
		}

		return new NumberQuestionStatistics(c, question, mean, vp, language, scope);
	}

	public static NumberQuestionStatistics createFromSingleDefault(Course c, Frage question, BaseEvalData vp,
			Language language, EventScope scope) {
		return createFromSingle(c, question, null, vp, language, scope);
	}

	/**
	 * With true, sd holds three weighted ranks: median, lower quartile, upper quartile. With
	 * false, computeStats builds sd from counts and val.
	 */
	private void computeStatistics(boolean mean) {
		if (mean) {
			sd = new double[]{StatisticsKt.weightedMedianRank(val, counts), StatisticsKt.weightedLowerQuartileRank(val, counts),
					StatisticsKt.weightedUpperQuartileRank(val, counts)};
		} else {
			sd = computeStats(counts, val);
		}
	}

	@Override
	public boolean isSelectable() {
		return true;
	}

	@Override
	public List<?> getItems() {
		return Collections.emptyList();
	}

	@Override
	public int size2() {
		return question.getAnswerCount();
	}

	@Override
	public List<?> getList() {
		final ArrayList<String> cl = new ArrayList<>(2);
		cl.add(String.valueOf(question.getMinValue()));
		cl.add(String.valueOf(question.getMaxValue()));
		return cl;
	}

	@Override
	public List<? extends Number> getNumbers() {
		return counts;
	}

	@Override
	public List<Integer> getIntegers() {
		return val;
	}

	@Override
	public int getIntegerCount() {
		return size2();
	}

	/**
	 * Maps a zero-based position to a value: with min value 3, position 2 gives 5.
	 */
	@Override
	public int getInteger(int i) {
		return (int) (i + question.getMinValue());
	}

	@Override
	public double getMin() {
		return sd[0];
	}

	@Override
	public double getMax() {
		return sd[1];
	}

	@Override
	public int getScale() {
		return 100;
	}

	@Override
	public int getSampleCount() {
		// Fixed at getScale's 100, however many votes were counted.
		return getScale();
	}

	@Override
	public int getMinIndex() {
		return question.getMinValue().intValue();
	}

	@Override
	public int getMaxIndex() {
		return question.getMaxValue().intValue();
	}

	@Override
	public double[] getStats() {
		return sd;
	}

	@Override
	public boolean isFixed() {
		return true;
	}

	@Override
	public double getMean() {
		return 1;
	}

	@Override
	public boolean isHighlighted() {
		return hasIllegalValues;
	}

	/**
	 * The total count of missing-value answers that loadValues stripped.
	 */
	@Override
	public int getExtraWidth() {
		return missingTokens;
	}

	@Override
	public boolean hasIntegers() {
		return true;
	}

	@Override
	public boolean isSortable() {
		return true;
	}

	@Override
	public boolean isLinear() {
		return true;
	}

}
