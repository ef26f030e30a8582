package SourceFile;

import java.util.Comparator;

/**
 * Compares two summaries with respect to the given indicator group.
 */
class SummaryComparator implements Comparator {

    /**
     * The indicator group to compare on.
     */
    private IndicatorGroup indicatorGroup;

    /**
     * The ordering depends entirely on this group; sorting with different groups gives different
     * orders.
     */
    SummaryComparator(IndicatorGroup indicatorGroup) {
        this.indicatorGroup = indicatorGroup;
    }

    /**
     * Compares its two arguments for order.  Returns a negative integer,
     * zero, or a positive integer as the first argument is less than, equal
     * to, or greater than the second.
     * @param summary1 the first object to be compared.
     * @param summary2 the second object to be compared.
     * @return a negative integer, zero, or a positive integer as the
     * first argument is less than, equal to, or greater than the
     * second.
     */
    public int compareSummaries(AggregatedScore summary1, AggregatedScore summary2) {
        // Comparison is left to the summaries themselves, for the fixed group.
        return summary1.compareByQuestion(summary2, indicatorGroup);
    }

    @Override
    public int compare(final Object o1, final Object o2) {
        // Raw comparator: any element that is not an AggregatedScore throws a ClassCastException.
        return compareSummaries((AggregatedScore) o1, (AggregatedScore) o2);
    }
}
