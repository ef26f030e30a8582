/*
 * Decides a significance level for a test statistic by comparing it with fixed rows of critical
 * values chosen by degrees of freedom. significanceFor supplies the strongest-first level list
 * from Significance. lookupSignificance picks one row, then walks the levels, using each level's
 * getSeverity as the column index into that row. The first level whose column value the statistic
 * strictly exceeds wins, and the result comes from the shared PValue cache through forLevel. The
 * tables are static and only read here, and the class keeps no other state.
 */
package SourceFile;

import java.util.List;

public abstract class CriticalValues {
    /**
     * Row df - 1 serves degrees of freedom 1 to 120. The three columns are indexed by
     * Significance.getSeverity: 0 for SIGNIFICANT, 1 for VERY_SIGNIFICANT and 2 for
     * HIGHLY_SIGNIFICANT, so values grow from left to right within a row.
     */
    private static final double[][] tTableSmall = {new double[]{12.706d, 63.657d, 636.619d}, new double[]{4.303d, 9.925d, 31.599d}, new double[]{3.182d, 5.841d, 12.924d}, new double[]{2.776d, 4.604d, 8.61d}, new double[]{2.571d, 4.032d, 6.869d}, new double[]{2.447d, 3.707d, 5.959d}, new double[]{2.365d, 3.499d, 5.408d}, new double[]{2.306d, 3.355d, 5.041d}, new double[]{2.262d, 3.25d, 4.781d}, new double[]{2.228d, 3.169d, 4.587d}, new double[]{2.201d, 3.106d, 4.437d}, new double[]{2.179d, 3.055d, 4.318d}, new double[]{2.16d, 3.012d, 4.221d}, new double[]{2.145d, 2.977d, 4.14d}, new double[]{2.131d, 2.947d, 4.073d}, new double[]{2.12d, 2.921d, 4.015d}, new double[]{2.11d, 2.898d, 3.965d}, new double[]{2.101d, 2.878d, 3.922d}, new double[]{2.093d, 2.861d, 3.883d}, new double[]{2.086d, 2.845d, 3.85d}, new double[]{2.08d, 2.831d, 3.819d}, new double[]{2.074d, 2.819d, 3.792d}, new double[]{2.069d, 2.807d, 3.768d}, new double[]{2.064d, 2.797d, 3.745d}, new double[]{2.06d, 2.787d, 3.725d}, new double[]{2.056d, 2.779d, 3.707d}, new double[]{2.052d, 2.771d, 3.69d}, new double[]{2.048d, 2.763d, 3.674d}, new double[]{2.045d, 2.756d, 3.659d}, new double[]{2.042d, 2.75d, 3.646d}, new double[]{2.04d, 2.744d, 3.633d}, new double[]{2.037d, 2.738d, 3.622d}, new double[]{2.035d, 2.733d, 3.611d}, new double[]{2.032d, 2.728d, 3.601d}, new double[]{2.03d, 2.724d, 3.591d}, new double[]{2.028d, 2.719d, 3.582d}, new double[]{2.026d, 2.715d, 3.574d}, new double[]{2.024d, 2.711d, 3.566d}, new double[]{2.023d, 2.708d, 3.558d}, new double[]{2.021d, 2.704d, 3.551d}, new double[]{2.02d, 2.701d, 3.544d}, new double[]{2.018d, 2.698d, 3.538d}, new double[]{2.017d, 2.695d, 3.532d}, new double[]{2.015d, 2.692d, 3.526d}, new double[]{2.014d, 2.689d, 3.52d}, new double[]{2.013d, 2.687d, 3.515d}, new double[]{2.012d, 2.684d, 3.51d}, new double[]{2.011d, 2.682d, 3.505d}, new double[]{2.01d, 2.68d, 3.5d}, new double[]{2.009d, 2.678d, 3.496d}, new double[]{2.008d, 2.676d, 3.492d}, new double[]{2.007d, 2.674d, 3.488d}, new double[]{2.006d, 2.672d, 3.484d}, new double[]{2.005d, 2.67d, 3.48d}, new double[]{2.004d, 2.668d, 3.476d}, new double[]{2.003d, 2.666d, 3.473d}, new double[]{2.002d, 2.665d, 3.469d}, new double[]{2.002d, 2.663d, 3.466d}, new double[]{2.001d, 2.662d, 3.463d}, new double[]{2.0d, 2.66d, 3.46d}, new double[]{2.0d, 2.659d, 3.457d}, new double[]{1.999d, 2.657d, 3.454d}, new double[]{1.998d, 2.656d, 3.452d}, new double[]{1.998d, 2.655d, 3.449d}, new double[]{1.997d, 2.654d, 3.446d}, new double[]{1.997d, 2.652d, 3.444d}, new double[]{1.996d, 2.651d, 3.442d}, new double[]{1.995d, 2.65d, 3.439d}, new double[]{1.995d, 2.649d, 3.437d}, new double[]{1.994d, 2.648d, 3.435d}, new double[]{1.994d, 2.647d, 3.433d}, new double[]{1.993d, 2.646d, 3.431d}, new double[]{1.993d, 2.645d, 3.429d}, new double[]{1.993d, 2.644d, 3.427d}, new double[]{1.992d, 2.643d, 3.425d}, new double[]{1.992d, 2.642d, 3.423d}, new double[]{1.991d, 2.641d, 3.421d}, new double[]{1.991d, 2.64d, 3.42d}, new double[]{1.99d, 2.639d, 3.418d}, new double[]{1.99d, 2.639d, 3.416d}, new double[]{1.99d, 2.638d, 3.415d}, new double[]{1.989d, 2.637d, 3.413d}, new double[]{1.989d, 2.636d, 3.412d}, new double[]{1.989d, 2.636d, 3.41d}, new double[]{1.988d, 2.635d, 3.409d}, new double[]{1.988d, 2.634d, 3.407d}, new double[]{1.988d, 2.633d, 3.406d}, new double[]{1.987d, 2.633d, 3.404d}, new double[]{1.987d, 2.632d, 3.403d}, new double[]{1.987d, 2.631d, 3.402d}, new double[]{1.986d, 2.631d, 3.401d}, new double[]{1.986d, 2.63d, 3.399d}, new double[]{1.986d, 2.63d, 3.398d}, new double[]{1.986d, 2.629d, 3.397d}, new double[]{1.985d, 2.628d, 3.396d}, new double[]{1.985d, 2.628d, 3.395d}, new double[]{1.985d, 2.627d, 3.394d}, new double[]{1.984d, 2.627d, 3.392d}, new double[]{1.984d, 2.626d, 3.391d}, new double[]{1.984d, 2.626d, 3.39d}, new double[]{1.984d, 2.625d, 3.389d}, new double[]{1.983d, 2.625d, 3.388d}, new double[]{1.983d, 2.624d, 3.387d}, new double[]{1.983d, 2.624d, 3.386d}, new double[]{1.983d, 2.623d, 3.386d}, new double[]{1.983d, 2.623d, 3.385d}, new double[]{1.982d, 2.622d, 3.384d}, new double[]{1.982d, 2.622d, 3.383d}, new double[]{1.982d, 2.622d, 3.382d}, new double[]{1.982d, 2.621d, 3.381d}, new double[]{1.982d, 2.621d, 3.38d}, new double[]{1.981d, 2.62d, 3.379d}, new double[]{1.981d, 2.62d, 3.379d}, new double[]{1.981d, 2.62d, 3.378d}, new double[]{1.981d, 2.619d, 3.377d}, new double[]{1.981d, 2.619d, 3.376d}, new double[]{1.98d, 2.618d, 3.376d}, new double[]{1.98d, 2.618d, 3.375d}, new double[]{1.98d, 2.618d, 3.374d}, new double[]{1.98d, 2.617d, 3.373d}};
    /**
     * Coarse rows for degrees of freedom 121 to 500, one row per hundred as lookupSignificance
     * selects them, with the same column order as tTableSmall.
     */
    private static final double[][] tTableMedium = {new double[]{1.984d, 2.626d, 3.39d}, new double[]{1.972d, 2.601d, 3.34d}, new double[]{1.968d, 2.592d, 3.323d}, new double[]{1.966d, 2.588d, 3.315d}, new double[]{1.965d, 2.586d, 3.31d}};
    /**
     * Row used for every df above 500, with the same column order.
     */
    private static final double[] tCriticalInfinite = {1.96d, 2.576d, 3.291d};

    /**
     * The levels come strongest first, so the strongest level the statistic passes is the one
     * returned.
     */
    public static PValue significanceFor(double statistic, int df) {
        return lookupSignificance(Significance.getSignificantLevels(), statistic, df);
    }

    public static PValue lookupSignificance(List<Significance> levels, double tValue, int df) {
        double[] table;
        // df must be at least 1, because df 0 would index row -1 and throw
        // ArrayIndexOutOfBoundsException. The Spearman caller keeps df = n - 2 at 1 or more.
        if (df <= 120) {
            table = tTableSmall[df - 1];
        } else if (df <= 500) {
            // Integer division groups df by hundreds. Values 121 to 199 give row 0, 250 gives 2 -
            // 1 = row 1, 400 to 499 give row 3, and exactly 500 gives row 4.
            int index = (df / 100) - 1;
            table = tTableMedium[index];
        } else {
            table = tCriticalInfinite;
        }
        // The loop returns at the first match, so a weaker level listed first would hide a
        // stronger one. Example: df 10 uses row {2.228, 3.169, 4.587}. t = 3.5 fails 4.587 for
        // HIGHLY_SIGNIFICANT, passes 3.169 for VERY_SIGNIFICANT, and that level is returned.
        for (Significance level : levels) {
            int idx = level.getSeverity();
            // Severity -1 marks NOT_SIGNIFICANT and NOT_COMPARABLE, which have no column and are
            // skipped. The comparison is strict, so a statistic equal to the table value does not
            // pass. A negative statistic never passes, so callers hand in a magnitude.
            if (idx >= 0 && tValue > table[idx]) {
                return PValue.forLevel(level);
            }
        }
        // Reached when no level passes, including when the level list is empty.
        return PValue.forLevel(Significance.NOT_SIGNIFICANT);
    }
}
