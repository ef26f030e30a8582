/*
 * Both base sizes are clamped once in the constructor so that neither drops below one. Every
 * derived count then follows by integer division, which rounds down before the min and max bounds
 * apply. Instance getters expose the two bases and some fixed counts. The static helpers turn a
 * base, plus an evaluation state where needed, into per-evaluation amounts, and draw random ranges
 * from Random2 with an exclusive upper bound.
 */
package SourceFile;

/**
 * The amounts of test data that {@link TestDataGenerator} creates. An instance holds the sizes of
 * one {@link TestDataGenerator#populate} run, chosen in the fill-database dialog: a base size (the
 * number of students, from which persons, ratings and tokens are derived) and the number of years
 * (periods and evaluations per unit). The static methods give the amounts inside one evaluation,
 * which vary from evaluation to evaluation.
 */
public class TestDataConfig {

	/**
	 * Share of the question types in percent, indexed by {@link QuestionType3#getCode()}: multiple
	 * choice, free text, number, scaled. The shares add up to 100.
	 */
	private static final int[] TYPE_DISTRIBUTION = {20, 10, 10, 60};

	/**
	 * Students per lecturer, and students per sub-unit.
	 */
	private static final int STUDENTS_PER_PERSON = 40;
	private static final int STUDENTS_PER_UNIT = 5000;
	private static final int MAX_UNITS = 10;

	/**
	 * A course is rated by at most 40 students, the cap that the generator applies as well.
	 */
	private static final int MAX_RATINGS = 40;

	private final int studentCount;
	private final int yearCount;

	private TestDataConfig(int studentCount, int yearCount) {
		// Zero or negative inputs become 1, so create(0, -3) behaves like create(1, 1).
		this.studentCount = Math.max(1, studentCount);
		this.yearCount = Math.max(1, yearCount);
	}

	/**
	 * @param studentCount the base size: the number of students of the generated organisation
	 * @param yearCount the number of years (periods) to generate
	 */
	public static TestDataConfig create(int studentCount, int yearCount) {
		return new TestDataConfig(studentCount, yearCount);
	}

	/**
	 * @return one period per year
	 */
	public int getPeriodCount() {
		return yearCount;
	}

	/**
	 * @return one sub-unit per 5000 students, at least one and at most ten
	 */
	public int getUnitCount() {
		// Example: 12000 students give 12000 / 5000 = 2 units; 3000 give 0, raised to 1; 80000
		// give 16, capped at 10.
		return Math.min(MAX_UNITS, Math.max(1, studentCount / STUDENTS_PER_UNIT));
	}

	/**
	 * @return the number of answer texts for multiple choice questions
	 */
	public int getAnswerCount() {
		return 20;
	}

	/**
	 * @return the number of scale templates
	 */
	public int getTemplateCount() {
		return 2;
	}

	/**
	 * @return the number of catalogs on the second template evaluation of each unit
	 */
	public int getUnbalancedGroupCount() {
		return 2;
	}

	/**
	 * @return the base size, passed on to {@link #personsFor}, {@link #ratingsFor} and
	 *         {@link #tokensFor}
	 */
	public int getEvaluationCount() {
		return studentCount;
	}

	/**
	 * @return the number of years, passed on to {@link #evaluationsFor}
	 */
	public int getEvaluationKinds() {
		return yearCount;
	}

	/**
	 * @return the number of catalogs of one evaluation, 1 to 3
	 */
	public static int getCatalogCount() {
		// The upper bound passed to between is exclusive, so between(1, 4) yields 1, 2 or 3.
		return Random2.between(1, 4);
	}

	/**
	 * @return the number of question groups of one catalog, 2 to 5
	 */
	public static int getGroupCount() {
		return Random2.between(2, 6);
	}

	/**
	 * @return the base for the number of questions of one group, 5 to 10
	 */
	public static int getQuestionCount() {
		return Random2.between(5, 11);
	}

	/**
	 * @return the number of course categories of one evaluation, 2 to 5
	 */
	public static int getCategoryCount() {
		return Random2.between(2, 6);
	}

	/**
	 * @return the number of courses of one evaluation, 5 to 30
	 */
	public static int getCourseCount() {
		return Random2.between(5, 31);
	}

	/**
	 * @return the share of the question types in percent, indexed by {@link QuestionType3#getCode()}
	 */
	public static int[] getTypeDistribution() {
		// A copy is returned, so a caller that changes its array leaves the shared shares
		// untouched.
		return TYPE_DISTRIBUTION.clone();
	}

	/**
	 * @return the chance in percent that a question gets a comment field
	 */
	public static int getCommentPercent() {
		return 10;
	}

	/**
	 * @return the chance in percent that a question must be answered
	 */
	public static int getMandatoryPercent() {
		return 20;
	}

	/**
	 * @return the chance in percent for the flag of a generated person
	 */
	public static int getPersonFlagPercent() {
		return 30;
	}

	/**
	 * @param studentCount the base size
	 * @return the number of lecturers: one per 40 students, at least one
	 */
	public static int personsFor(int studentCount) {
		// Example: 100 students give 100 / 40 = 2 lecturers; 30 give 0, raised to 1. A zero or
		// negative base also gives 1, because static callers bypass the constructor's clamping.
		return Math.max(1, studentCount / STUDENTS_PER_PERSON);
	}

	/**
	 * @param yearCount the number of years
	 * @return the number of evaluations of one unit: two terms per year
	 */
	public static int evaluationsFor(int yearCount) {
		// The input is clamped again because static callers can pass any value: 0 years still
		// gives 2 evaluations, and 3 years give 6.
		return 2 * Math.max(1, yearCount);
	}

	/**
	 * @param state the state of the evaluation
	 * @param studentCount the base size
	 * @return the mean number of ratings per course: none before the evaluation runs, half while it
	 *         runs, all once it is finished; one per 100 students, at most 40
	 */
	public static int ratingsFor(EvaluationState state, int studentCount) {
		// Example: 2500 students give 25 full ratings, 5000 give 50 capped to 40, and 50 give 0
		// raised to 1.
		int full = Math.min(MAX_RATINGS, Math.max(1, studentCount / 100));
		// OFFLINE counts like FINISHED, so both get the full number.
		if (state == EvaluationState.FINISHED || state == EvaluationState.OFFLINE) {
			return full;
		}
		if (state == EvaluationState.RUN) {
			// While the evaluation runs, half the full number is used, rounded down but at least
			// one: 25 gives 12, and 1 gives 1.
			return Math.max(1, full / 2);
		}
		// Every other state, including PREPARE and null, gets no ratings.
		return 0;
	}

	/**
	 * @param state the state of the evaluation
	 * @param studentCount the base size
	 * @return the number of access tokens of one evaluation: one per student while the evaluation
	 *         is prepared or runs, a tenth left unused once it is over
	 */
	public static int tokensFor(EvaluationState state, int studentCount) {
		// Example for 1000 students: 1000 tokens while preparing or running, and 100 in any other
		// state; fewer than 10 students give 0 there.
		if (state == EvaluationState.PREPARE || state == EvaluationState.RUN) {
			return studentCount;
		}
		return studentCount / 10;
	}
}
