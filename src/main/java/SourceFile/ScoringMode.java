/*
 * Fixed ids of built-in scoring rules, in single-choice and multiple-choice groups; MAX_NUMBER is
 * the bound, since Scoring.isValid accepts only ids below 100.
 */
package SourceFile;

public enum ScoringMode {
    //@formatter:off
    SCORING_SC_ALL_CORRECT(1),
    SCORING_SC_ANY_WRONG_ONE_MALUS(2),
    SCORING_SC_ANY_WRONG_FULL_MALUS(3),
   
    SCORING_MC_ALL_OR_NOTHING(4),
    SCORING_MC_HALF_POINTS_IF_ONE_WRONG(5),
    SCORING_MC_HALF_POINTS_IF_HALF_CORRECT(6),
    SCORING_MC_ONE_POINT_EACH_CORRECT(7),
    MAX_NUMBER(100);
    //@formatter:on

    private int value;

    ScoringMode(int v) {
        value = v;
    }

    public int getValue() {
        return value;
    }
}
