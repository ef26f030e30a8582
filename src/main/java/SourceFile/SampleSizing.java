/*
 * Derives sizes for generated test data from a student count and a year span, and offers static
 * counts and random ranges for other generators. create validates its input, then computes
 * batches, slots, rounds, capacity and page size in that order, clamping each into its range.
 */
package SourceFile;

/**
 * Decides on sizes and distributions for test data.
 */
public class SampleSizing {

    private int studentCount;
    private int yearCount;
    private int batchCount;
    private int slotCount;
    private int roundCount;
    private int capacity;
    private int pageSize;

    private SampleSizing() {
    }

    public static SampleSizing create(int students, int yearSpan) {
        return create(students, yearSpan, true);
    }

    /**
     * Example: 5000 students over 3 years give 5 batches, 6 slots, 30 evaluations, a capacity of
     * 30000 clamped to 2000, and a page size of 333. Fewer than 100 students or under 1 year
     * throws IllegalArgumentException.
     */
    public static SampleSizing create(int students, int yearSpan, boolean useSlots) {

        if (students < 100 || yearSpan < 1)
            throw new IllegalArgumentException("Es müssen mindestens 100 studenten und 1 jahre sein");

        SampleSizing sizing = new SampleSizing();
        sizing.yearCount = yearSpan;
        sizing.studentCount = students;
        sizing.batchCount = students / 1000;
        if (sizing.batchCount < 1)
            sizing.batchCount = 1;
        sizing.slotCount = yearSpan * 2;
        if (sizing.slotCount < 1)
            sizing.slotCount = 1;
        int evals = sizing.slotCount * sizing.batchCount;

        // Integer division twice: 5000 students give 1, and fewer than 5000 give 0, which is
        // raised to 1.
        sizing.roundCount = students / 50 / 100;
        if (sizing.roundCount < 1)
            sizing.roundCount = 1;

        sizing.capacity = (evals) * students / 5;
        if (sizing.capacity < 20) sizing.capacity = 20;
        if (sizing.capacity > 2000) sizing.capacity = 2000;

        sizing.pageSize = sizing.capacity / 6;
        if (sizing.pageSize < 100)
            sizing.pageSize = 100;
        if (sizing.pageSize > 1000)
            sizing.pageSize = 1000;

        // Zeroed last, so capacity and page size were still computed from the doubled year count.
        if (!useSlots)
            sizing.slotCount = 0;

        return sizing;
    }

    public static int largeCount() {
        return 80;
    }

    public static int mediumCount() {
        return 15;
    }

    public static int smallCount() {
        return 5;
    }

    /**
     * While RUN, a tenth of the students plus RandomUtil.randomBetween(8, 12); any other state
     * yields 0.
     */
    public static int roundsForBatch(EvaluationState state, int students) {
        if (state == EvaluationState.RUN)
            return students / 10 + RandomUtil.randomBetween(8, 12);
        else
            return 0;
    }

    /**
     * Eight rounds per full thousand students, at least 8 while RUN and at least 5 when FINISHED;
     * for example, 500 students give 8 or 5, and 3500 give 24.
     */
    public static int roundsFor(EvaluationState state, int students) {
        if (state == EvaluationState.RUN) {
            int rounds = (students / 1000) * 8;
            if (rounds < 8)
                rounds = 8;
            return rounds;
        } else if (state == EvaluationState.FINISHED) {
            int rounds = (students / 1000) * 8;
            if (rounds < 5)
                rounds = 5;
            return rounds;
        } else
            return 0;
    }

    public static int randomSlotCount() {
        return RandomUtil.randomBetween(10, 20);
    }

    public static int doubled(int i) {
        return i * 2;
    }

    /**
     * For example, 900 students give 900/300 + 5 = 8 batches.
     */
    public static int batchesFor(int students) {
        return (students / 300) + 5;
    }

    public static int randomCount5to8() {
        return RandomUtil.randomBetween(5, 8);
    }

    public static int randomCount3to4() {
        return RandomUtil.randomBetween(3, 4);
    }

    public static int randomCount4to7() {
        return RandomUtil.randomBetween(4, 7);
    }

    public int getMinimumSpread() {
        return 40;
    }

    public int getMinimumGroups() {
        return 3;
    }

    public static int getMinimumYears() {
        return 7;
    }

    private static int[] typeWeights;

    /**
     * Returns an array that can be used to determine the ratio of question types, by
     * using <code>QuestionType3</code> codes as indices.
     */
    public static int[] getTypeWeights() {
        // Built once and cached, so every caller gets the same array; its entries sum to 100, and
        // each QuestionType3 code used must lie in 0..3.
        if (typeWeights == null) {
            int[] weights = new int[4];
            weights[QuestionType3.SCALED.getCode()] = 25;
            weights[QuestionType3.MCHOICE.getCode()] = 35;
            weights[QuestionType3.FREETEXT.getCode()] = 15;
            weights[QuestionType3.NUMBER.getCode()] = 25;
            typeWeights = weights;
        }
        return typeWeights;
    }

    /**
     * @return gets a number of rounds that results in 2 rounds per year.
     */
    public int getMaxRounds() {
        // For example, 3 years give 4 rounds and 1 year gives 0.
        return (yearCount - 1) * 2;
    }

    public int getBatchCount() {
        return batchCount;
    }

    public int getSlotCount() {
        return slotCount;
    }

    public int getStudentCount() {
        return studentCount;
    }

    public int getYearCount() {
        return yearCount;
    }
}
