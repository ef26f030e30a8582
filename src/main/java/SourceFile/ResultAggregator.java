/*
 * Holds the loaded answer records and computes statistics over them: per-answer counts, weighted
 * medians, counts split by filter groups, significance, correlation, crosstables and result
 * tables. initialize must run first, because it sets the records and sizes the per-question
 * caches, which are indexed by Question2.getPosition(). countAnswers fills the count and invalid
 * caches that getStatistic and Table2 read. getAnswerValues and getMappedValues reduce each record
 * to one value, which the correlation and crosstable paths pair or group. The answer codes -42 and
 * -99 are never counted as answers, and only -99 is tallied as invalid.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ResultAggregator {
	/**
	 * Records in load order; value lists built from them are aligned by index with this list.
	 */
	private List<AnswerStore> records = new ArrayList<>();
	private int total;
	private double[] values;
	/**
	 * Per-question statistic by position; it stays null for questions that are not weighted.
	 */
	private Object[] cache;
	/**
	 * Per-question counts of valid answers, filled lazily by countAnswers; the matching invalid
	 * tally is kept separately in invalidCounts.
	 */
	private List<Integer> [] countCache;
	private Integer[] invalidCounts;
	/**
	 * Table cache keyed by question position, created on the first getTable call.
	 */
	private Map<Integer, Table2> tables;

	public synchronized int recordCount() {
		return records.size();
	}

	public synchronized int getTotal() {
		return total;
	}
	/**
	 * Rejects both -42 and -99; callers that need the invalid tally check for -99 separately.
	 */
	public static boolean isValidAnswer(int i){
		return i != -42 && i != -99;
	}
	/**
	 * Computes the weighted median once per question and caches it. For questions that are not
	 * weighted it returns null, which fillSelection treats as having no median.
	 */
	public Object getStatistic(Question2 question) {
		// check cache
		if (cache[question.getPosition()] == null) {
			if (question.isWeighted()) {

				List<Object> values = new ArrayList<>(question.getAnswers());
				// The counts list follows the order of the answers list, so the median pairs each
				// answer with its frequency.
				List<Integer> counts = countAnswers(question, false);

				cache[question.getPosition()] = StatisticsKt.weightedMedian(values, counts);

			}
		}
		return cache[question.getPosition()];
	}

	/**
	 * Returns counts per answer in answer order, computed once per question. Without
	 * includeInvalid it returns the cached list itself, so callers must not change it. With
	 * includeInvalid it returns a new list with the -99 tally appended as its last element.
	 */
	public List<Integer> countAnswers(Question2 question, boolean includeInvalid) {
		// cache only the isValidAnswer() values
		if(countCache[question.getPosition()] == null){
			int[] counts = new int[question.getAnswerCount()];
			int invalid = 0;
			for (AnswerStore row : records) {
				if(question.getType() == QuestionType4.MULTIPLE_CHOICE_QUESTION){
					// Eine Frage mit mehreren Antworten
					List<Integer> list2 = row.getMultiAnswers(question);
					// Entry i belongs to option i. A valid entry counts that option once, and each
					// -99 entry adds to the invalid tally, so one row can add several invalid
					// answers.
					for(int i = 0; i < list2.size(); i++){
						int a = list2.get(i);
						if(isValidAnswer(a)){
							counts[i]++;
						}else if(a == -99) {
							invalid++;
						}
					}
				} else {
					// Single answers are 1-based answer numbers, except for numeric and date
					// questions, whose raw values indexOfValue or toDate turn into a 0-based
					// index.
					int a = row.getSingleAnswer(question);
					if(a == -99) {
						invalid++;
					} else if(isValidAnswer(a)){
						if(question.isNumeric()){
							int idx = question.indexOfValue(a);
							counts[idx]++;
						} else if(question.isDate()) {
							int idx = question.toDate(a);
							counts[idx]++;
						} else {
							// Example: answer 3 of a choice question increments counts[2].
							counts[a - 1]++;
						}
					}
				}



			}
			List<Integer> list = new ArrayList<>(counts.length);
			for(int c: counts)
				list.add(c);
			countCache[question.getPosition()] = list ;
			// Stored next to the counts so that later cached calls with includeInvalid can still
			// append it.
			invalidCounts[question.getPosition()] = invalid;
		}
		if(includeInvalid){
			List<Integer> out = new ArrayList<>(countCache[question.getPosition()].size());
			out.addAll(countCache[question.getPosition()]);
			out.add(invalidCounts[question.getPosition()]);
			return out;
		}
		return countCache[question.getPosition()];

	}

	/**
	 * Must be called before any count or statistic, and every question position must be below
	 * questionCount. Replacing the arrays clears the count and statistic caches.
	 */
	public void initialize(List<AnswerStore> records, int questionCount, int total) {
		this.records = records;
		this.total = total;
		this.countCache = new ArrayList[questionCount];
		this.cache = new Object[questionCount];
		this.values = new double[questionCount];
		this.invalidCounts = new Integer[questionCount];
		Arrays.fill(values, -42.0);
	}

	/**
	 * Tests the first two count lists from countByGroup against each other. Only one or two groups
	 * and weighted questions are accepted, and it returns null when the filter contains the
	 * question.
	 */
	public PValue computeSignificance(Question2 question, QuestionnaireFilter filter) throws  SignificanceLevelException, StatisticsException {
		final GroupingType groupingType = filter.getGroupingType();
		if (groupingType != GroupingType.ONE_GROUP && groupingType != GroupingType.TWO_GROUPS)
			throw new SignificanceLevelException("significance level can only be computed with 1 or 2 groups, not with "
					+ groupingType);

		if (!question.isWeighted()) {
			throw new StatisticsException("significance level can only be computed for questions with at least " +
					"ordinal scale");
		}
		if (filter.containsQuestion(question)) {
			return null;
		}

		// Invalid answers are left out, so each list has one entry per answer value.
		List<List<Integer>> groups = countByGroup(question, filter, false);
		return new MannWhitneyTest().testSignificance(question.getAnswerValues(), groups.get(0), groups.get(1));
	}

	/**
	 * Spearman correlation over the records where both questions have a valid single answer.
	 */
	public CorrelationResult computeCorrelation(Question2 question1, Question2 question2) throws StatisticsException {
		if (question1.isWeighted() && question2.isWeighted()) {
			try {
				List<Integer> values1 = getAnswerValues(question1);
				List<Integer> values2 = getAnswerValues(question2);
				List<Integer> br1 = new ArrayList<>();
				List<Integer> p2 = new ArrayList<>();
				// values1 and values2 are aligned with records, so index i is the same record in
				// both. Example: values1 [2,-42,4] and values2 [1,3,-99] keep only the pair (2,1).
				for (int i = 0; i < records.size(); i++) {
					int e = values1.get(i);
					int s = values2.get(i);
					if(isValidAnswer(e) && isValidAnswer(s)) {
						br1.add(e);
						p2.add(s);
					}
				}
				return new SpearmanCorrelation().correlate(br1, p2);
			} catch (IllegalStateException e) { // AnswerStore.getSingleAnswer on a multiple selection question
				throw new StatisticsException("correlation cannot be computed for multi-selection questions", e);
			}
		} else
			throw new StatisticsException("correlation can only be computed for scaled or numeric questions");
	}

	/**
	 * Maps both questions' answers onto their column groups and turns each record into a
	 * one-element list. A record whose mapped value is invalid gets an empty list instead; this
	 * includes answers outside all columns.
	 */
	public ContingencyTable computeCrosstable(Question2 question1, List<boolean[]> columns1, Question2 question2,
											   List<boolean[]> columns2) throws StatisticsException {
		if (question1.getType() == QuestionType4.MULTIPLE_CHOICE_QUESTION || question2.getType() == QuestionType4.MULTIPLE_CHOICE_QUESTION) {
			throw new StatisticsException("crosstables cannot be computed for multi-selection questions");
		} else
			try {
				List<List<Integer>> questionMatrix1 = new ArrayList<>();
				List<Integer> mappedValues1 = getMappedValues(question1, columns1);
				for (Integer mp: mappedValues1) {
					if (isValidAnswer(mp))
						questionMatrix1.add(List.of(mp));
					else
						questionMatrix1.add(List.of());
				}
				List<List<Integer>> questionMatrix2 = new ArrayList<>();
				List<Integer> mappedValues2 = getMappedValues(question2, columns2);
				for (Integer mp: mappedValues2) {
					if (isValidAnswer(mp))
						questionMatrix2.add(List.of(mp));
					else
						questionMatrix2.add(List.of());
				}
				return new ContingencyTable(columns1, columns2, questionMatrix1, questionMatrix2);
			} catch (IllegalStateException e) { // AnswerStore.getSingleAnswer on a multiple selection question
				throw new StatisticsException("crosstables cannot be computed for multi-selection questions", e);
			}
	}
	/**
	 * Returns one value per record, in record order. Numeric and date answers become 1-based
	 * positions among the question's values; other answers and invalid codes pass through
	 * unchanged. Example: if indexOfValue returns 1, the stored value is 2.
	 */
	public List<Integer> getAnswerValues(Question2 question1) {
		List<Integer> values1 = new ArrayList<>(records.size());
		boolean isDate = question1.isDate();
		boolean isNumeric = question1.isNumeric();
		for (AnswerStore row : records) {
			Integer ans = row.getSingleAnswer(question1);
			boolean valid = isValidAnswer(ans);
			if (valid && isNumeric) {
				values1.add(1 + question1.indexOfValue(ans));
			} else if (valid && isDate) {
				values1.add( 1 + question1.toDate(ans));
			} else {
				values1.add( ans);
			}
		}
		return values1;
	}
	/**
	 * For each record, the 1-based numbers of the options whose entry is not -42. Every record
	 * gets a list, possibly empty.
	 */
	public List<List<Integer>> getSelectedOptions(Question2 question){
		List<List<Integer>> selectedOptions = new ArrayList<>();
		for (AnswerStore row : records) {
			List<Integer> l2 = new ArrayList<>();
			selectedOptions.add(l2);
			List<Integer> answers = row.getMultiAnswers(question);
			for(int i = 0; i < answers.size(); i++){
				if(answers.get(i)!=-42) {
					l2.add(i+1);
				}
			}
		}
		return selectedOptions;
	}
	/**
	 * Like getSelectedOptions, but each option number is replaced by its column number from
	 * mapColumns, and options outside all columns are dropped. Null columns means no mapping.
	 */
	public List<List<Integer>> getFilteredOptions(Question2 question2, List<boolean[]> columns2){
		if (columns2 == null)
			return getSelectedOptions(question2);
		Map<Integer, Integer> map2 = mapColumns(columns2);
		List<List<Integer>> questionMatrix2 = getSelectedOptions(question2);
		for(int i = 0; i < questionMatrix2.size(); i++){
			List<Integer> selections = questionMatrix2.get(i);
			// Walks backwards so that removing entry j does not shift entries still to be visited.
			for(int j = selections.size() - 1; j >=0; j--){
				Integer val = selections.get(j);
				if(map2.containsKey(val))
					selections.set(j, map2.get(val));
				else
					selections.remove(j);
			}
			// remove duplicates
			selections = new ArrayList<>(new HashSet<>(selections));
			// The deduplicated list replaces the row's list, in HashSet order rather than option
			// order. Example: options 1 and 3 that both map to column 1 leave a single 1.
			questionMatrix2.set(i, selections);
		}
		return questionMatrix2;
	}

	/**
	 * Read-only view of the list passed to initialize.
	 */
	public List<AnswerStore> getRecords() {
		return Collections.unmodifiableList(records);
	}

	/**
	 * Returns one count list per filter group plus a final list for records in no group, each with
	 * one entry per answer. Every list carries an extra last slot for the -99 tally, which is
	 * removed unless includeInvalid is set. A record that matches several groups is counted in
	 * each of them.
	 */
	public List<List<Integer>> countByGroup(Question2 question, QuestionnaireFilter filter, boolean includeInvalid) {
		int m = question.getAnswerCount();

		// initialize count lists
		// [groups, answers]
		List<List<Integer>> counts = new ArrayList<>();
		// Creates getValue() + 1 lists: the groups from index 0, and a last one for unmatched
		// records.
		for (int i = 0; i <= filter.getGroupingType().getValue(); i++) {
			List<Integer> list = new ArrayList<>(m + 1);
			for (int k = 0; k < m + 1; k++)
				list.add(0);

			counts.add(list);
		}

		for (AnswerStore row : records) {
			// find corresponding group for answer
			boolean isValid = false;
			// Stops before the last list, which only collects records that no group matches.
			for (int i = 0; i < counts.size() - 1; i++) {
				if (filter.matches(row, i)) {
					isValid = true;
					if (question.isRangeType()) {
						Integer a = row.getSingleAnswer(question);
						if(isValidAnswer(a)){
							// Range-type answers are raw values mapped to a 0-based index; a value
							// the question does not know gives a negative index and an exception.
							int idx = question.isNumeric()? question.indexOfValue(a): question.toDate(a);
							if(idx<0){
								throw new IllegalArgumentException(a + " not found in " + question);
							}
							int x = counts.get(i).get(idx);
							counts.get(i).set(idx, x + 1);
						} else if(a==-99){
							List<Integer> in = counts.get(i);
							in.set(in.size()-1,in.get(in.size()-1) + 1);
						}
					} else if (question.isScaled() || question.getType() == QuestionType4.SINGLE_CHOICE_QUESTION || question.getType() == QuestionType4.SINGLE_CHOICE_QUESTION_LINEAR_ANSWER_WEIGHTS) {
						Integer a = row.getSingleAnswer(question);
						if(isValidAnswer(a)){
							// Scaled and single-choice answers are 1-based, so answer 2 goes to
							// slot 1.
							int x = counts.get(i).get(a - 1);
							counts.get(i).set(a - 1, x + 1);
						} else if(a==-99) {
							List<Integer> in = counts.get(i);
							in.set(in.size()-1,in.get(in.size()-1) + 1);
						}
					} else if (question.getType() == QuestionType4.MULTIPLE_CHOICE_QUESTION) {
						// Multiple-choice entries are never tallied as invalid, so the extra slot
						// stays 0 for them.
						List<Integer> list2 = row.getMultiAnswers(question);
						for(int j = 0; j < list2.size(); j++){
							int a = list2.get(j);
							if(isValidAnswer(a)){
								int x = counts.get(i).get(j);
								counts.get(i).set(j, x + 1);
							}
						}
					} else
						throw new IllegalStateException("No such question style: " + question.getType());
				}
			}
			// rows in no group are counted in the last list
			if (!isValid) {
				List<Integer> in = counts.get(counts.size() - 1);
				if(question.isRangeType()) {
					Integer a = row.getSingleAnswer(question);
					if((isValidAnswer(a))) {
						int idx = question.isNumeric() ? question.indexOfValue(a) : question.toDate(a);
						if(idx<0){
							throw new IllegalArgumentException(a + " not found in " + question);
						}
						in.set(idx, in.get(idx) + 1);
					} else if(a==-99) {
						in.set(in.size()-1, in.get(in.size()-1) + 1);
					}
				} else if (question.isScaled() || question.getType() == QuestionType4.SINGLE_CHOICE_QUESTION || question.getType() == QuestionType4.SINGLE_CHOICE_QUESTION_LINEAR_ANSWER_WEIGHTS) {
					Integer a = row.getSingleAnswer(question);
					if (isValidAnswer(a)) {
						in.set(a - 1, in.get(a - 1) + 1);
					} else if(a==-99) {
						in.set(in.size()-1,in.get(in.size()-1) + 1);
					}
				} else if (question.getType() == QuestionType4.MULTIPLE_CHOICE_QUESTION) {
					List<Integer> list2 = row.getMultiAnswers(question);
					for (int i = 0; i < list2.size(); i++) {
						Integer a = list2.get(i);
						if (isValidAnswer(a)) {
							in.set(i, in.get(i) + 1);
						}
					}
				} else
					throw new IllegalStateException("No such question style :" + question.getType());

			}
		}

		// Dropping the extra slot leaves each list with exactly getAnswerCount() entries.
		if (!includeInvalid) {
			for (List<Integer> list : counts) {
				list.remove(list.size() - 1);
			}
		}

		return counts;
	}

	/**
	 * Counts the records that match at least one of the filter's getValue() groups; the break
	 * counts a record matched by several groups only once.
	 */
	public int countAnswered(QuestionnaireFilter filter) {
		int unanswered = 0;
		for (AnswerStore row : records) {
			// find corresponding group for answer
			boolean isValid = false;
			for (int i = 0; i < filter.getGroupingType().getValue(); i++) {
				if (filter.matches(row, i)) {
					isValid = true;
					break;
				}

			}
			// rows in no group count as unanswered
			if (!isValid) unanswered++;
		}
		return records.size() - unanswered;
	}

	/**
	 * Maps 1-based answer numbers to 1-based column numbers: each array is one column, and a true
	 * entry i assigns answer i+1 to it. Arrays with no true entry use up no column number, and an
	 * answer set in two arrays keeps the later one. Example: [[T,F,T],[F,F,F],[F,T,F]] gives 1→1,
	 * 3→1, 2→2.
	 */
	private Map<Integer, Integer> mapColumns(List<boolean[]> columns) {
		Map<Integer, Integer> mapping = new HashMap<>();
		int col = 1;
		for (boolean[] array : columns) {
			boolean grouped = false;
			for (int i = 0; i < array.length; i++) {
				if (array[i] ) {
					grouped = true;
					mapping.put(1 + i, col);
				}
			}
			if (grouped)
				col++;
		}
		return mapping;
	}

	/**
	 * Replaces each value from getAnswerValues by its column number. Values outside all columns,
	 * invalid codes included, become -42 so that isValidAnswer rejects them. Null columns returns
	 * the unmapped values.
	 */
	public List<Integer> getMappedValues(Question2 question, List<boolean[]> columns) {
		if (columns == null)
			return getAnswerValues(question);

		Map<Integer, Integer> map = mapColumns(columns);
		List<Integer> answers = getAnswerValues(question);
		for (int i = 0; i < answers.size(); i++) {
			Integer val = answers.get(i);
			if (map.containsKey(val))
				answers.set(i, map.get(val));
			else
				answers.set(i, -42);
		}
		return answers;
	}

	/**
	 * Builds a table once per question position and reuses it, refreshing the labels when the
	 * cached first row name differs from the question's first label. The returned Table2 shares
	 * the cached rows list, so counts set on it also reach the cached table.
	 */
	public Table2 getTable(Question2 question2) {
		if (tables == null)
			tables = new HashMap<>();
		Table2 table;
		if (!tables.containsKey(question2.getPosition())) {
			table = new Table2(this, question2);
			tables.put(question2.getPosition(), table);
		} else
			table = tables.get(question2.getPosition());

		if (!table.matchesQuestion(question2))
			table.updateLabels(question2);

		return new Table2(this, table);
	}

}
