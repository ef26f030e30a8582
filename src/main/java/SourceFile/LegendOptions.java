/*
 * Builds a fixed DataSet of five categories, labelled and valued 1 to 5, with one of two
 * hard-coded count distributions. Mean, standard deviation, median index and stats are computed
 * once in the constructor through StatisticsKt, and the getters only read them.
 */
package SourceFile;

import java.util.Arrays;
import java.util.List;

public class LegendOptions extends DataSet {


    private final List<String> labels;
    private final List<Integer> values;
    private final List<Integer> counts;
    private int medianIndex = -1;
    private double mean;
    private double stdDev;
    private double[] stats;


    public LegendOptions(boolean sample, boolean withQuartiles) {

        labels = Arrays.asList("1", "2", "3", "4", "5");
        values = Arrays.asList(1, 2, 3, 4, 5);
        // With sample the counts total 24 (4+7+9+3+1); otherwise they total 35 (3+2+12+16+2).
        if (sample) {
            counts = Arrays.asList(4, 7, 9, 3, 1);
        } else {
            counts = Arrays.asList(3, 2, 12, 16, 2);
        }
        mean = StatisticsKt.weightedMean(values, counts);
        stdDev = StatisticsKt.weightedStdDev(values, counts);
        medianIndex = StatisticsKt.medianIndex(counts);
        // getStats then returns three entries (median, lower and upper quartile rank), otherwise
        // two (mean, standard deviation), so its length depends on withQuartiles.
        if (withQuartiles) {
            stats = new double[]{
                    StatisticsKt.weightedMedianRank(values, counts),
                    StatisticsKt.weightedLowerQuartileRank(values, counts),
                    StatisticsKt.weightedUpperQuartileRank(values, counts)
            };
        } else {
            stats = new double[]{mean, stdDev};
        }
    }

    @Override
    public List<?> getItems() {
        return labels;
    }

    /**
     * Returns the counts, while getIntegers returns the category values 1 to 5.
     */
    @Override
    public List<? extends Number> getNumbers() {
        return counts;
    }

    @Override
    public List<Integer> getIntegers() {

        return values;
    }

    /**
     * Reports the median index computed in the constructor; the -1 initializer is always
     * overwritten there.
     */
    @Override
    public int getMissingValue() {
        return medianIndex;
    }

    /**
     * getMin and getMax hand out the mean and the standard deviation, not bounds of the data.
     */
    @Override
    public double getMin() {
        return mean;
    }

    @Override
    public double getMax() {
        return stdDev;
    }

    @Override
    public int getScale() {
        return 1;
    }

    @Override
    public int getMinIndex() {
        return values.get(0);
    }

    @Override
    public int getMaxIndex() {
        return values.get(values.size() - 1);
    }

    @Override
    public double[] getStats() {
        return stats;
    }

    @Override
    public boolean isFixed() {
        return true;
    }

    @Override
    public double getMean() {
        return 1.0;
    }

    @Override
    public int getExtraWidth() {
        return 7;
    }

    @Override
    public boolean isHighlighted() {
        return true;
    }
}
