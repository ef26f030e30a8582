/*
 * Decides significance by building the exact null distribution of U for the two group sizes with a
 * counting recursion. It then accumulates the lower tail and takes the largest U whose doubled
 * tail probability stays within the threshold. The table is rebuilt on every call and nothing is
 * cached.
 */
package SourceFile;

/**
 * Critical values of the Mann-Whitney U statistic for small groups (up to 20 members each). They
 * come from the exact distribution of U when both groups stem from the same population and are
 * two-sided, like the t values of {@link CriticalValues}.
 */
public abstract class UCriticalValues {

    /**
     * Whether U, the smaller of the two groups' U statistics, is significant at the level: U must
     * not exceed the largest value whose two-sided probability is at most the level's threshold.
     */
    public static boolean isSignificant(Significance level, double u, int n1, int n2) {
        // Only the levels with a column in the critical value tables can be tested.
        if (level.getSeverity() < 0) {
            return false;
        }
        int critical = criticalValue(level.getThreshold(), n1, n2);
        // The result -1 means no U is rare enough, so such group sizes are never significant. u is
        // compared as a double against the whole-number critical value.
        return critical >= 0 && u <= critical;
    }

    /**
     * The largest c with 2 * P(U <= c) <= alpha, or -1 when even U = 0 is not rare enough.
     */
    static int criticalValue(double alpha, int n1, int n2) {
        long[] counts = distribution(n1, n2);
        double total = 0;
        for (long count : counts) {
            total += count;
        }
        double cumulative = 0;
        int critical = -1;
        for (int c = 0; c < counts.length; c++) {
            cumulative += counts[c];
            // Doubling makes the tail two-sided. For groups of 4 and 4 there are 70 orderings. U =
            // 0 has 1, giving 2/70 ≈ 0.029, which passes 0.05. U ≤ 1 has 2, giving 4/70 ≈ 0.057,
            // so the loop stops with critical 0.
            if (2 * cumulative / total > alpha) {
                break;
            }
            critical = c;
        }
        // If the first count already fails, the result stays -1. This happens for groups of 3 and
        // 3 (2/20 = 0.1 > 0.05) and for an empty group (2/1 = 2).
        return critical;
    }

    /**
     * counts[u] is the number of orderings of the two groups with U = u. The largest value of all
     * lies either in the first group, where it exceeds all n members of the second group, or in
     * the second group, where it adds nothing: f(u; m, n) = f(u - n; m - 1, n) + f(u; m, n - 1).
     */
    private static long[] distribution(int n1, int n2) {
        // Filled in increasing m and n, so both terms of the recursion exist when they are needed.
        long[][][] f = new long[n1 + 1][n2 + 1][];
        for (int m = 0; m <= n1; m++) {
            for (int n = 0; n <= n2; n++) {
                // U runs from 0 to m * n, which needs that many slots plus one.
                long[] counts = new long[m * n + 1];
                if (m == 0 || n == 0) {
                    // With an empty group there is a single ordering, and its U is 0.
                    counts[0] = 1;
                } else {
                    long[] largestInFirst = f[m - 1][n];
                    long[] largestInSecond = f[m][n - 1];
                    for (int u = 0; u < counts.length; u++) {
                        long first = (u >= n && u - n < largestInFirst.length) ? largestInFirst[u - n] : 0;
                        // f[m][n - 1] only reaches U = m(n - 1), so higher u take nothing from it.
                        // For groups of 1 and 1 this gives counts [1, 1].
                        long second = (u < largestInSecond.length) ? largestInSecond[u] : 0;
                        counts[u] = first + second;
                    }
                }
                f[m][n] = counts;
            }
        }
        return f[n1][n2];
    }
}
