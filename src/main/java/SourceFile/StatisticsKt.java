/*
 * Static helpers for descriptive statistics over frequency distributions. A weights list holds
 * counts per ordered category, and ranks default to 1..n from rankSequence. The helpers compute
 * weighted means and sample standard deviations, and find the category that holds a quantile by
 * cumulative counts. They then interpolate a fractional rank inside that category. Two further
 * checks test whether a count profile is strictly monotonic or mirror-symmetric. No state is
 * shared: each method works only on its arguments.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StatisticsKt {
    /**
     * Takes counts per category and uses ranks 1..n. For example, [2,0,2] gives (1·2 + 3·2)/4 =
     * 2.0.
     */
    public static double meanRank(List<Integer> list) {
        return weightedMean(rankSequence(list.size()), list);
    }

    public static double weightedMean(List<Integer> ranks, List<Integer> weights) {
        // Null or empty inputs and a zero total weight give NaN rather than an exception; only a
        // size mismatch throws.
        if (ranks == null || ranks.isEmpty() || weights == null || weights.isEmpty()) {
            return Double.NaN;
        }
        if (ranks.size() != weights.size()) {
            throw new IllegalArgumentException("Weights and incidences must match in size");
        }
        int weightSum = 0;
        Iterator<Integer> it = weights.iterator();
        while (it.hasNext()) {
            weightSum += it.next().intValue();
        }
        if (weightSum == 0) {
            return Double.NaN;
        }
        double numerator = 0.0d;
        for (int i = 0; i < weights.size(); i++) {
            Integer rank = ranks.get(i);
            double weight = weights.get(i).doubleValue();
            // Each term is divided by the total as it is added, so the sum is already the weighted
            // mean.
            numerator += rank.intValue() * weight / weightSum;
        }
        return numerator;
    }

    /**
     * Sample standard deviation from the running sum (kept in denominator) and the sum of squares
     * (kept in numerator): √((nΣx² - (Σx)²)/(n(n-1))). Example: [1,3] gives (2·10 - 16)/2 = 2, so
     * the result is √2. Fewer than two values give 0.
     */
    public static double stdDev(List<Double> list) {
        int num = list.size();
        if (num < 2) {
            return 0.0d;
        }
        double denominator = 0.0d;
        double numerator = 0.0d;
        for (Double d : list) {
            denominator += d.doubleValue();
            numerator += d.doubleValue() * d.doubleValue();
        }
        return Math.sqrt(((num * numerator) - (denominator * denominator)) / (num * (num - 1)));
    }

    public static double rankStdDev(List<Integer> list) {
        return weightedStdDev(rankSequence(list.size()), list);
    }

    /**
     * Same formula, with counts used as frequencies; weights must be at least as long as ranks.
     * Example: ranks [1,2,3] with weights [1,0,1] give total 2, Σwr = 4 and Σwr² = 10, so (20 -
     * 16)/2 = 2 and the result is √2. A total below 2 gives 0.
     */
    public static double weightedStdDev(List<Integer> ranks, List<Integer> weights) {
        double numerator = 0.0d;
        double weightSum = 0.0d;
        int weightTotal = 0;
        for (int i = 0; i < ranks.size(); i++) {
            int rank = ranks.get(i).intValue();
            int weight = weights.get(i).intValue();
            weightTotal += weight;
            double weighted = rank * weight;
            numerator += weighted * rank;
            weightSum += weighted;
        }
        if (weightTotal < 2) {
            return 0.0d;
        }
        return Math.sqrt(((weightTotal * numerator) - (weightSum * weightSum)) / (weightTotal * (weightTotal - 1)));
    }

    public static <T> T weightedMedian(List<T> items, List<Integer> weights) {
        return weightedQuantile(items, weights, 0.5d);
    }

    private static <T> T weightedQuantile(List<T> items, List<Integer> weights, double quantile) {
        int lowerIdx = cumulativeIndex(weights, quantile);
        // Returns null when no category holds the quantile or when its index lies beyond items.
        if (lowerIdx < 0 || lowerIdx >= items.size()) {
            return null;
        }
        return items.get(lowerIdx);
    }

    private static int cumulativeIndex(List<Integer> weights, double quantile) {
        int weightSum = 0;
        Iterator<Integer> it = weights.iterator();
        while (it.hasNext()) {
            weightSum += it.next().intValue();
        }
        // The method returns the first index whose running count exceeds floor(total × quantile).
        // Example: weights [1,2,1] with quantile 0.5 give a threshold of 2 and running counts 1
        // then 3, so the index is 1. Empty or all-zero weights never exceed 0 and give -1.
        int halfCumulative = (int) Math.floor(weightSum * quantile);
        int cumulative = 0;
        for (int i = 0; i < weights.size(); i++) {
            cumulative += weights.get(i).intValue();
            if (cumulative > halfCumulative) {
                return i;
            }
        }
        return -1;
    }

    public static int medianIndex(List<Integer> weights) {
        return cumulativeIndex(weights, 0.5d);
    }

    public static double medianRank(List<Integer> weights) {
        return quantileRank(weights, 0.5d);
    }

    public static double weightedMedianRank(List<Integer> ranks, List<Integer> weights) {
        return weightedQuantileRank(ranks, weights, 0.5d);
    }

    public static double weightedLowerQuartileRank(List<Integer> ranks, List<Integer> weights) {
        return weightedQuantileRank(ranks, weights, 0.25d);
    }

    public static double lowerQuartileRank(List<Integer> weights) {
        return quantileRank(weights, 0.25d);
    }

    public static double weightedUpperQuartileRank(List<Integer> ranks, List<Integer> weights) {
        return weightedQuantileRank(ranks, weights, 0.75d);
    }

    public static double upperQuartileRank(List<Integer> weights) {
        return quantileRank(weights, 0.75d);
    }

    /**
     * The first argument is passed on as the rank list and the second as the weights.
     */
    public static double weightedMedianRankAlt(List<Integer> weights, List<Integer> ranks) {
        return weightedQuantileRank(weights, ranks, 0.5d);
    }

    public static double weightedLowerQuartileRankAlt(List<Integer> weights, List<Integer> ranks) {
        return weightedQuantileRank(weights, ranks, 0.25d);
    }

    public static double weightedUpperQuartileRankAlt(List<Integer> weights, List<Integer> ranks) {
        return weightedQuantileRank(weights, ranks, 0.75d);
    }

    private static double quantileRank(List<Integer> weights, double quantile) {
        return weightedQuantileRank(rankSequence(weights.size()), weights, quantile);
    }

    public static List<Integer> rankSequence(int size) {
        List<Integer> ranks = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            ranks.add(Integer.valueOf(i + 1));
        }
        return ranks;
    }

    /**
     * Treats the category with rank r as spanning r - 0.5 to r + 0.5, with its responses spread
     * evenly, and interpolates the quantile position inside it.
     */
    private static double weightedQuantileRank(List<Integer> ranks, List<Integer> weights, double quantile) {
        Integer lowerRank = weightedQuantile(ranks, weights, quantile);
        if (lowerRank == null) {
            return 0.0d;
        }
        // indexOf finds the first equal rank, so the ranks are expected to be distinct.
        int indexOfLowerPercentile = ranks.indexOf(lowerRank);
        if (indexOfLowerPercentile == -1) {
            return 0.0d;
        }
        // With distinct ranks and non-negative weights, the weight found here is positive, because
        // the running count crossed the threshold at this category.
        double fraction = 1.0d / weights.get(indexOfLowerPercentile).intValue();
        int totalResponses = 0;
        int passedResponses = 0;
        for (int i = 0; i < weights.size(); i++) {
            int weight = weights.get(i).intValue();
            totalResponses += weight;
            if (i < indexOfLowerPercentile) {
                passedResponses += weight;
            }
        }
        double percentilePosition = totalResponses * quantile;
        // Example: weights [1,2,1] and ranks [1,2,3] at quantile 0.5 give rank 2, fraction 1/2,
        // position 2 and passed 1, so -0.5 + 2 + 0.5 = 2.0. At quantile 0.25 the position is 1,
        // which gives 1.5.
        return (-0.5d) + lowerRank.doubleValue() + (fraction * (percentilePosition - passedResponses));
    }

    /**
     * Returns true for a strictly rising or strictly falling list, and also for any list
     * findSymmetricCenter accepts, such as [1,3,1]. Lists shorter than 2, or whose first two
     * values are equal, give false.
     */
    public static boolean isMonotonic(List<Integer> toCheck) {
        int length = toCheck.size();
        boolean rising = false;
        if (length < 2) {
            return false;
        }
        Integer symCenter = findSymmetricCenter(toCheck);
        if (symCenter != null) {
            return true;
        }
        int x1 = toCheck.get(0).intValue();
        int x2 = toCheck.get(1).intValue();
        if (x1 == x2) {
            return false;
        }
        if (x1 < x2) {
            rising = true;
        }
        for (int i = 2; i < length; i++) {
            int xn = toCheck.get(i).intValue();
            if (rising) {
                // Each element must strictly continue the direction set by the first two, so
                // [1,2,2] fails at its third element.
                if (xn <= x2) {
                    return false;
                }
            } else if (xn >= x2) {
                return false;
            }
            x2 = xn;
        }
        return true;
    }

    /**
     * Returns the middle value of a list that mirrors around its center and steps strictly in one
     * direction from the ends to the middle; otherwise it returns null. The list must not be
     * empty. Examples: [1,3,5,3,1] gives 5, [1,2,2,1] gives 2, and [1,3,3,3,1] gives null.
     */
    public static Integer findSymmetricCenter(List<Integer> toCheck) {
        int length = toCheck.size();
        int x1 = toCheck.get(0).intValue();
        if (x1 != toCheck.get(length - 1).intValue()) {
            return null;
        }
        // Two equal ends count only when non-zero: [4,4] gives 4 and [0,0] gives null.
        if (length == 2) {
            if (x1 != 0) {
                return Integer.valueOf(x1);
            }
            return null;
        }
        Boolean rising = null;
        int x2 = x1;
        // Walks mirrored pairs inward. Each value must equal its mirror, differ from the previous
        // value, and step in the same direction as the first step.
        for (int i = 1; i < length / 2; i++) {
            int iEnd = (length - i) - 1;
            int xn = toCheck.get(i).intValue();
            int xnEnd = toCheck.get(iEnd).intValue();
            if (xn == x2) {
                return null;
            }
            if (xn != xnEnd) {
                return null;
            }
            if (rising == null) {
                rising = Boolean.valueOf(x2 < xn);
            }
            if ((x2 < xn) != rising.booleanValue()) {
                return null;
            }
            x2 = xn;
        }
        Integer center = toCheck.get(length / 2);
        int c = center.intValue();
        // For odd lengths the middle must strictly continue the same direction. When there was no
        // earlier step, as with length 1 or 3, only equality with the ends is rejected, e.g.
        // [1,1,1] gives null.
        if (length % 2 == 1 && (c == x2 || (rising != null && (x2 < c) != rising.booleanValue()))) {
            return null;
        }
        if (center.intValue() != x1) {
            return center;
        }
        return null;
    }
}
