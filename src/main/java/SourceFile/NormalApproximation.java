/*
 * Static helper that turns a standard normal statistic into a two-sided p-value. pValue folds z to
 * its absolute value and doubles the upper tail that upperTail computes.
 */
package SourceFile;

/**
 * P-values of test statistics that follow the standard normal distribution, as the rank tests use
 * them for large groups.
 */
public final class NormalApproximation {

    private NormalApproximation() {
    }

    /**
     * Two-sided p-value of a standard normal test statistic: the probability of a value at least
     * as far from 0 as z, in either direction. For example z = 1.96 gives about 0.05.
     *
     * @param z the test statistic
     * @return the p-value, between 0 and 1
     */
    public static double pValue(double z) {
        // Worked case: z = 0 gives t = 1, a density of about 0.3989 and a polynomial of about
        // 1.2533. The tail is then 0.5, so the p-value is 1. Math.min keeps rounding from going
        // above 1, and -z gives the same result as z.
        return Math.min(1.0d, 2.0d * upperTail(Math.abs(z)));
    }

    /**
     * Probability of a standard normal value above x, for x >= 0, after Abramowitz and Stegun
     * 26.2.17 (absolute error below 7.5e-8).
     */
    private static double upperTail(double x) {
        double t = 1.0d / (1.0d + 0.2316419d * x);
        double density = Math.exp(-x * x / 2.0d) / Math.sqrt(2.0d * Math.PI);
        double polynomial = t * (0.319381530d + t * (-0.356563782d + t * (1.781477937d + t * (-1.821255978d + t * 1.330274429d))));
        return density * polynomial;
    }
}
