/*
 * Runs a Mann-Whitney U test on two groups, each given as counts per category over the same
 * ordered categories. rankSums turns the counts into rank sums, with ties shared per category.
 * testSignificance derives U from those sums. It then either uses a tie-corrected normal
 * approximation, when either group exceeds 20 items, or checks U against critical values level by
 * level.
 */
package SourceFile;

import java.util.Iterator;
import java.util.List;

public class MannWhitneyTest extends StatisticalTest {
    public PValue testSignificance(List<Integer> ranks, List<Integer> weights, List<Integer> ranks2) {
        double[] rankSums = rankSums(weights, ranks2);
        int n1 = sum(weights);
        int n2 = sum(ranks2);
        // Each group's U is its rank sum minus n(n+1)/2, and the smaller U is kept. Example:
        // counts [2,1] and [1,2] give rank sums 9 and 12 with n = 3 each, so U = min(9 - 6, 12 -
        // 6) = 3.
        double u = Math.min(rankSums[0] - ((n1 * (n1 + 1)) / 2.0d), rankSums[1] - ((n2 * (n2 + 1)) / 2.0d));
        // Large-sample branch. The PValue returned carries the computed probability and is marked
        // exact.
        if (Math.max(n1, n2) > 20) {
            double tieTerm = tieTerm(weights, ranks2);
            double z = zScore(n1, n2, u, tieTerm);
            return new PValue(NormalApproximation.pValue(z), true);
        }
        // Levels are checked strongest first, so the first level met is the one returned.
        if (UCriticalValues.isSignificant(Significance.HIGHLY_SIGNIFICANT, u, n1, n2)) {
            return PValue.forLevel(Significance.HIGHLY_SIGNIFICANT);
        }
        if (UCriticalValues.isSignificant(Significance.VERY_SIGNIFICANT, u, n1, n2)) {
            return PValue.forLevel(Significance.VERY_SIGNIFICANT);
        }
        if (UCriticalValues.isSignificant(Significance.SIGNIFICANT, u, n1, n2)) {
            return PValue.forLevel(Significance.SIGNIFICANT);
        }
        return PValue.forLevel(Significance.NOT_SIGNIFICANT);
    }

    double zScore(int n1, int n2, double u, double tieTerm) {
        int n = n1 + n2;
        double preNumerator = n1 * n2;
        // u is the smaller U, so it is at most n1*n2/2 and this numerator is never negative.
        double numerator = (preNumerator / 2.0d) - u;
        // Tie-corrected variance of U: n1*n2/(12n(n-1)) times (n^3 - n - tie term).
        double denominator = (preNumerator * (1.0d / (12.0d * n * (n - 1)))) * ((Math.pow(n, 3.0d) - n) - tieTerm);
        return numerator / Math.sqrt(denominator);
    }

    /**
     * Each category forms one block of tied items, and a block of t items adds t^3 - t. For
     * example, 3 tied items add 24 and a single item adds 0. Both lists are read in parallel by
     * index and must have the same length.
     */
    double tieTerm(List<Integer> left, List<Integer> right) {
        double tieTerm = 0.0d;
        for (int i = 0; i < left.size(); i++) {
            int leftI = left.get(i).intValue();
            int rightI = right.get(i).intValue();
            int tied = leftI + rightI;
            if (tied > 0) {
                tieTerm = tieTerm + (Math.pow(tied, 3.0d) - tied);
            }
        }
        return tieTerm;
    }

    /**
     * Example: counts [2,1] and [1,2]. Category 0 holds 3 items on ranks 1 to 3, with mean 2.
     * Category 1 holds ranks 4 to 6, with mean 5. The sums are 2*2 + 1*5 = 9 and 1*2 + 2*5 = 12.
     */
    public double[] rankSums(List<Integer> incidences1, List<Integer> incidences2) {
        double[] result = {0.0d, 0.0d};
        int lastRank = 0;
        for (int i = 0; i < incidences1.size(); i++) {
            int frequency1 = incidences1.get(i).intValue();
            int frequency2 = incidences2.get(i).intValue();
            int frequencySum = frequency1 + frequency2;
            // tied values share the mean of the ranks they occupy
            double currentRank = ((lastRank + 1) + (lastRank + frequencySum)) / 2.0d;
            result[0] = result[0] + (frequency1 * currentRank);
            result[1] = result[1] + (frequency2 * currentRank);
            // lastRank carries over between categories so that ranks continue consecutively. A
            // category with no items leaves it unchanged.
            lastRank += frequencySum;
        }
        return result;
    }

    static int sum(List<Integer> incidences) {
        int sum = 0;
        Iterator<Integer> it = incidences.iterator();
        while (it.hasNext()) {
            sum += it.next().intValue();
        }
        return sum;
    }
}
