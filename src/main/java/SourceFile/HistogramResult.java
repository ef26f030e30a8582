/*
 * Builds histogram data from the total points of the checked participants. Without grouping, it
 * counts the exact points for the min/max statistics and counts rounded points at every labelled
 * step. With grouping, it counts participants per grade, labels each grade and places it at the
 * middle of its point range. In both modes the bounds come from the full per-point distribution.
 * The getters hand out the label, count and position vectors the constructor filled.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Quelle für ein Histogramm.
 */
public class HistogramResult extends DataSet {
    private static final Integer ZERO = 0;
    private static final Integer ONE = 1;
    private Vector<String> labels = new Vector<>();
    private Vector<Integer> values = new Vector<>();
    private Vector<Integer> counts = new Vector<>();
    private double[] bounds;

    /**
     * Erzeugt ein Histogramm der Punkte und deren Häufigkeit.
     *
     * @param aggregateGroups Gibt an, ob die Häufigkeiten nach Noten zusammengefasst werden
     * @param customLabels the optional custom labels
     */
    public HistogramResult(boolean aggregateGroups, List<String> customLabels) {
        List<Course> courses = KlausApplication.getCheckedParticipants();
        Map<Object, Integer> frequency = new HashMap<>();
        Map<Integer, Integer> grouped = new HashMap<>();
        // Starting at 0 makes the axis loop below cover at least the value 0, even without
        // participants.
        int maxValue = 0;
        ExamCourse markModel = KlausApplication.getExamModel().getPointsInterval();
        for (Course course : courses) {
            int value = ScoreCache.getTotalPoints(course);
            Integer relativeFrequency = frequency.get(value);
            if (relativeFrequency == null) {
                relativeFrequency = 0;
            }
            // The keys are boxed Integers, so the later get(i) with an int finds them. The grouped
            // branch clears this map and reuses it with GradeRow keys.
            frequency.put(value, relativeFrequency + 1);
            maxValue = Math.max(maxValue, value);
            // when not grouped, count the rounded points as well
            if (!aggregateGroups) {
                int relPoints = markModel.roundTo(value);
                relativeFrequency = grouped.get(relPoints);
                if (relativeFrequency == null) {
                    relativeFrequency = 0;
                }
                // The rounded counts are read back only at multiples of thousandths, so a rounded
                // value between those steps is never shown.
                grouped.put(relPoints, relativeFrequency + 1);
            }
        }
        // The axis ends at the larger of the summed maximum points and the best score, so a score
        // above the maximum still gets a bin.
        int maxValue2 = Math.max(ScoreCache.sumMaxPoints(), maxValue);
        Vector<Integer> frequencies = new Vector<>();
        Vector<Integer> fullValues = new Vector<>();
        int digits = markModel.getDecimalPlaces();
        // populate the labels, etc
        for (int i = 0; i <= maxValue2; i++) {
            fullValues.add(i);
            Integer freq = frequency.get(i);
            freq = freq == null ? ZERO : freq;
            frequencies.add(freq);
            if (!aggregateGroups) {
                // Labels and rounded counts appear only every thousandths points, each formatted
                // with the model's decimal places.
                if (i % markModel.thousandths == 0) {
                    labels.add(
                            Stuff.formatDecimal(ExamCourse.thousandthsToDouble(Integer.valueOf(i)), digits));
                    values.add(i);
                    freq = grouped.get(i);
                    freq = freq == null ? ZERO : freq;
                    this.counts.add(freq);
                }
            }
        }
        // These bounds are computed before the grouped branch replaces the vectors, so both modes
        // share the same min/max.
        bounds = computeStats(frequencies, fullValues);
        if (aggregateGroups) {
            labels.clear();
            values.clear();
            counts.clear();
            FragenkatalogQuestionCatalog model = KlausApplication.getExamModel();
            frequency.clear();
            // collect the grades used as keys
            List<GradeRow> keys = new ArrayList<>();
            // The key order is fixed grades, then the optional not-present grade, then the model
            // grades; controlKeys counts the leading ones.
            keys.addAll(model.getFixedGrades());
            // optional extra grade
            GradeRow notPresent = GradingSchema.getNotPresentGrade();
            if (notPresent != null) {
                keys.add(notPresent);
            }

            int controlKeys = keys.size();
            int gradeCount = model.getGradeCount();
            // append the grades of the model
            for (int i = 0; i < gradeCount; i++) {
                keys.add(model.getGrade(i));
            }
            // -------------------------------------------------------------
            // count the courses per grade
            for (Course course : courses) {
                GradeRow grade = model.getGradeFor(course);
                Integer n = frequency.get(grade);
                int freq = n == null ? 1 : n + 1;
                frequency.put(grade, freq);
            }
            //now populate the vectors
            int len = keys.size();
            // Keys are walked from last to first. customLabels is indexed as len-1-i so that its
            // first entry names the first output row, and it needs at least len entries.
            for (int i = len - 1; i >= 0; i--) {
                GradeRow key = keys.get(i);
                String label;
                if (customLabels != null) {
                    label = customLabels.get(len - 1 - i);
                } else {
                    label = key.getName();
                }
                labels.add(Stuff.abbreviate(label, 50));
                Integer freq = frequency.get(key);
                freq = freq == null ? ZERO : freq;
                this.counts.add(freq);
                int forceX;
                // The second half of the test can never hold, so this branch covers i <=
                // controlKeys, including the first model grade, and places it at half its points,
                // e.g. 40 gives 20.
                if (i == 0 || (i-1-controlKeys < 0 || i-1-controlKeys >= gradeCount)) {
                    forceX = key.getPoints() / 2;
                } else {
                    // The last model grade sits between the previous grade's points+1 and the axis
                    // end; for example, 80 and 100 give (100+81)/2 = 90.
                    if (i - controlKeys == gradeCount - 1) {
                        forceX = (maxValue2 + model.getGrade(i - 1 - controlKeys).getPoints() + 1) / 2;
                    } else {
                        int hi = key.getPoints();
                        int lo = model.getGrade(i - 1 - controlKeys).getPoints() + 1;
                        // For example, a grade at 50 after one at 40 is placed at (50+41)/2 = 45.
                        forceX = (hi + lo) / 2;
                    }
                }
                values.add(forceX);
            }
        }
    }

    public Vector<String> getLabels2() {
        return labels;
    }

    @Override
    public List<? extends Number> getNumbers() {
        return counts;
    }

    @Override
    public List<Integer> getIntegers() {
        return values;
    }

    @Override
    public double getMin() {
        return bounds[0];
    }

    @Override
    public double getMax() {
        return bounds[1];
    }

    @Override
    public int getScale() {
        return 0;
    }

    @Override
    public int getMinIndex() {
        return 1;
    }

    @Override
    public int getMaxIndex() {
        // Together with getMinIndex returning 1, this forms a one-based range over the labels.
        return labels.size();
    }

    @Override
    public double[] getStats() {
        return bounds;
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
    public boolean isSelectable() {
        return true;
    }

    @Override
    public List getItems() {
        // Returns the label vector itself rather than a copy.
        return getLabels2();
    }
}
