package SourceFile;

/**
 * enum to abstract answer number in scale to element in scaled answer list. ids are hard coded. distinct elements in
 * polarity profiles and scaled answers are itemized as {@code SCALE_0} - {@code SCALE_11}.
 * 
 */
public enum ScaleAnswer
{
    /** answer field "Verweigerung" */
    REFUSE(0, "Verweigerung"),
    /** answer field "Sonstiges" with text */
    ENTER_OTHER(1, "Sonstiges mit Textfeld"),
    /** normal range answer, i. e. from the scaled or profile answers */
    NORMAL(2, "Normale Antwort"),
    /** hard-coded scale answer choices */
    SCALE_0(3, "Skala: 0/11"), SCALE_1(4, "Skala: 1/11"), SCALE_2(5, "Skala: 2/11"), SCALE_3(6, "Skala: 3/11"),
    /**
     * Scale answer ids run from scale index plus 3: SCALE_0 is 3 and SCALE_10 is 13. SCALE_11
     * breaks the pattern with id 15, not 14.
     */
    SCALE_4(7, "Skala: 4/11"), SCALE_5(8, "Skala: 5/11"), SCALE_6(9, "Skala: 6/11"), SCALE_7(10, "Skala: 7/11"),
    SCALE_8(11, "Skala: 8/11"), SCALE_9(12, "Skala: 9/11"), SCALE_10(13, "Skala: 10/11"),

    /**
     * option for answers that are coded and always shown in histograms.
     */
    OPTION_CODED_HISTOGRAM_ANSWERS(14, "Option: A,B,C ... immer in Histogrammen"),

    SCALE_11(15, "Skala: 11/11");

    private int id;
    private String label;

    /**
     * The ids are written to the answer table, so changing one would misread rows that are already
     * stored.
     */
    private ScaleAnswer(int id, String label) {
        this.id = id;
        this.label = label;
    }

    /**
     * the id to use in the answertable.
     * 
     * @return id
     */
    public int getId() {
        return id;
    }

    /**
     * find a scale element from this enum by its id.
     * 
     * @param id
     *            id to search
     * @return the found element if found
     * @throws IllegalArgumentException
     *             if NOT found
     */
    public static ScaleAnswer fromId(int id) {
        // No duplicate ids exist, so the first match is the only one. An unknown id throws
        // IllegalArgumentException with no message.
        for (ScaleAnswer s : ScaleAnswer.values()) {
            if (s.id == id) {
                return s;
            }
        }
        throw new IllegalArgumentException();
    }

    /**
     * find enum element from zero based scale number.
     * 
     * @param nr
     *            zero numbered scale element number
     * @return found scale element
     * @throws IllegalArgumentException
     *             if not a legal, i. e. supported nr
     */
    public static ScaleAnswer fromIndex(int nr) {
        return fromScaleIndex(nr);
    }

    public static ScaleAnswer forIndex(int nr) {
        return fromScaleIndex(nr);
    }

    public static ScaleAnswer fromScaleIndex(int nr) {
        // Valid indices are 0 to 11, which is twelve scale points. An explicit switch is used
        // because SCALE_11's id cannot be computed as index plus 3.
        switch (nr) {
            case 0:
                return SCALE_0;
            case 1:
                return SCALE_1;
            case 2:
                return SCALE_2;
            case 3:
                return SCALE_3;
            case 4:
                return SCALE_4;
            case 5:
                return SCALE_5;
            case 6:
                return SCALE_6;
            case 7:
                return SCALE_7;
            case 8:
                return SCALE_8;
            case 9:
                return SCALE_9;
            case 10:
                return SCALE_10;
            case 11:
                return SCALE_11;
            default:
                throw new IllegalArgumentException("unknown scale answer index " + nr);
        }
    }
}
