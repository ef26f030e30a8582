package SourceFile;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A negative point value marks a floating-clause row, which sorts after all scored rows.
 */
public class GradeRow implements Comparable {
    private static final Logger LOGGER = Logger.getLogger(GradeRow.class.getName());

    public static final Formatter FORMATTER = new GradeRowFormatter();
    /**
     * Both sentinels use -1 points so compareWith places them last and orders them by text.
     */
    public static final GradeRow FLOATING_CLAUSE = new GradeRow(-1, "<Gleitklausel wurde möglicherweise verändert. Bitte überprüfen Sie diese in der Notenstufenperspektive.>");
    public static final GradeRow NO_GRADE = new GradeRow(-1, Messages.getString("klausgrade.no.grade"));
    /**
     * The grade of an exam that has not been graded yet.
     */
    public static final GradeRow NOT_GRADED = NO_GRADE;
    /**
     * The level found in an empty grading key: no grade.
     */
    public static final GradeRow EMPTY = NO_GRADE;
    /**
     * The grade shown while grading is turned off: no grade.
     */
    public static final GradeRow NOT_CALCULATED = NO_GRADE;
    private Integer points;
    private String text;
    private GradingKey key;
    private boolean flagged;

    /**
     * Rows built without a key never trigger re-sorting or modification marks on an owner.
     */
    public GradeRow(Integer points, String text) {
        this(points, text, null);
    }

    public GradeRow(Integer points, String text, GradingKey key) {
        this.points = points;
        this.text = text;
        this.key = key;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        LOGGER.log(Level.FINE, "cache.setModified");
        if (key != null) {
            key.markModified();
        }
    }

    /**
     * The label of the grade, see {@link #getText()}.
     */
    public String getLabel() {
        return getText();
    }

    public String getName() {
        return getText();
    }

    /**
     * The grade as stored in the grading key, see {@link #getText()}.
     */
    public String getGrade() {
        return getText();
    }

    public String getGradeText() {
        return getText();
    }

    public String getDisplayName() {
        return getText();
    }

    public void setLabel(String text) {
        setText(text);
    }

    public void setName(String text) {
        setText(text);
    }

    /**
     * Whether the row dropped out of the shown grades and has been reported, see
     * {@link #isFlagged()}.
     */
    public boolean isDropped() {
        return isFlagged();
    }

    public void setDropped(boolean dropped) {
        setFlagged(dropped);
    }

    /**
     * The points from which the grade applies, see {@link #getPoints()}.
     */
    public Integer getLowerBound() {
        return getPoints();
    }

    public Integer getUptoPoints() {
        return getPoints();
    }

    public void setThreshold(int points) {
        setPoints(points);
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public Integer getPoints() {
        return points;
    }

    /**
     * Points are one more than the preceding grade's points in the exam model; the first or an
     * absent row gives 0. Example: predecessor at 40 gives 41.
     */
    public Integer computePoints() {
        FragenkatalogQuestionCatalog exam = KlausApplication.getExamModel();
        int index = exam.indexOfGrade(this);
        if (index <= 0) {
            return 0;
        }
        return exam.getGradeAt(index - 1).getPoints() + 1;
    }

    public void setPoints(Integer points) {
        setPoints(points, true);
    }

    /**
     * Pass resort=false during bulk edits to skip re-sorting the owning key; the key is then also
     * not marked modified.
     */
    public void setPoints(Integer points, boolean resort) {
        this.points = points;
        LOGGER.log(Level.FINE, "cache.setModified");
        if (resort && key != null) {
            //auch sortieren
            key.sortLevels();
            key.markModified();
        }
    }

    /**
     * Assumes both points are non-null; a null value would throw on unboxing.
     */
    public int compareWith(GradeRow gr) {
        //prüfen, ob beide negativ (Gleitklausel)
        //dann alphabetisch
        //wenn nur this negativ, größer
        //wenn nur gr negativ, kleiner, sonst nach Punkten
        if (this.points < 0) {
            if (gr.points < 0) {
                return Messages.compareCollated(this.text, gr.text);
            }
            return 1;
        } else if (gr.points < 0) {
            return -1;
        }
        // Subtraction is fine for realistic point ranges but could overflow near Integer limits.
        return this.points - gr.points;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GradeRow)) {
            return false;
        }

        final GradeRow row = (GradeRow) o;

        // Text equality uses collation, yet hashCode uses plain String hashes, so collation-equal
        // texts may hash differently.
        if (text != null ? !Messages.equalsCollated(text, row.text) : row.text != null) {
            return false;
        }
        if (points != null ? !(points.equals(row.points)) : row.points != null) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        int result;
        result = (points != null ? points.hashCode() : 0);
        result = 29 * result + (text != null ? text.hashCode() : 0);
        return result;
    }

    public String toString() {
        return text + " (" + points + ")";
    }

    public GradeRow copy() {
        // The copy has no key, so edits to it never touch the original owner.
        return new GradeRow(points, text, null);
    }

    public int compareTo(Object o) {
        return compareWith((GradeRow) o);
    }
}
