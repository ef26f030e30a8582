/*
 * Supplies bar chart data with one value per exam question block, in the order returned by
 * ExamStructurePerspective.deactivateView. Each value is either the block's maximum score or the
 * mean points the checked participants scored in it. Labels are generated to match the value
 * count, and the statistic getters return fixed values.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.ArrayList;
import java.util.List;

class ExamChoiceChartData extends DataSet {
    private final List<Double> values = new ArrayList<>();
    private final List<String> labels;

    /**
     * With maxChart set, the participant list is never read and stays null.
     */
    ExamChoiceChartData(boolean maxChart) {
        List<Course> chosen = null;
        if(!maxChart) {
            chosen = KlausApplication.getCheckedParticipants();
        }
        for(QuestionBlock3 qp : ExamStructurePerspective.deactivateView()) {
            if(maxChart) {
                values.add(ScoreCache.maxScore(qp));
            } else {
                double n = 0;
                if(!chosen.isEmpty()) {
                    double sum = 0;
                    for(Course ai : chosen) {
                        sum += ScoreCache.getPartPoints(ai, qp);
                    }
                    // The sum is divided by participant count times 1000; for example, two
                    // participants with 4500 and 5500 give 10000 / 2000 = 5.0. With no checked
                    // participant the value is 0.
                    n = sum / (chosen.size()*1000);
                }
                values.add(n);
            }
        }

        labels = Stuff.createLabels(values.size());
    }

    @Override
    public List<?> getItems() {
        return labels;
    }

    @Override
    public List<? extends Number> getNumbers() {
        return values;
    }

    @Override
    public List<Integer> getIntegers() {
        // Every value counts as 1, one entry per block.
        ArrayList<Integer> n = new ArrayList<>();
        for(Double ignored2 : values) {
            n.add(1);
        }
        return n;
    }

    @Override
    public double getMin() {
        return 0;
    }

    @Override
    public double getMax() {
        return 0;
    }

    @Override
    public int getScale() {
        return 0;
    }

    @Override
    public int getMinIndex() {
        return 0;
    }

    @Override
    public int getMaxIndex() {
        return 0;
    }

    @Override
    public double[] getStats() {
        return new double[] {0,0};
    }

    @Override
    public boolean isFixed() {
        return false;
    }

    @Override
    public double getMean() {
        return 1;
    }

    @Override
    public boolean hasIntegers() {
        return true;
    }
}
