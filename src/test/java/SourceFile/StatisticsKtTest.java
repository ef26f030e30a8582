/*
 * Checks the statistics helpers on answer counts per scale position, where the count at index i
 * stands for answers of value i + 1: mean, spread, median and distribution shape.
 */
package SourceFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Rating-scale statistics of the evaluation: answer counts per scale position. */
class StatisticsKtTest {

    @Test
    void meanAndSpreadOfScaleCounts() {
        // (3·1 + 0·2 + 2·3) / 5 = 9 / 5 = 1.8; with no answers the mean is 0 / 0, hence NaN.
        assertEquals(1.8, StatisticsKt.meanRank(List.of(3, 0, 2)), 1e-9);
        assertTrue(Double.isNaN(StatisticsKt.meanRank(List.of(0, 0, 0))));
        // Values 1, 2, 3 give 1.0 only with the n − 1 divisor: (1 + 0 + 1) / 2 = 1.
        assertEquals(1.0, StatisticsKt.stdDev(List.of(1.0, 2.0, 3.0)), 1e-9);
        // Counts [1, 1, 1] are the values 1, 2, 3.
        assertEquals(1.0, StatisticsKt.rankStdDev(List.of(1, 1, 1)), 1e-9);
        assertEquals(0.0, StatisticsKt.rankStdDev(List.of(0, 1, 0)), 1e-9);
        assertThrows(IllegalArgumentException.class,
                () -> StatisticsKt.weightedMean(List.of(1, 2), List.of(1)));
    }

    @Test
    void medianIsInterpolatedInsideItsBucket() {
        // Half of the ten answers is 5; the cumulative counts 2, 5, 10 first pass it at index 2,
        // and the median sits at that bucket's lower edge, 2.5.
        assertEquals(2, StatisticsKt.medianIndex(List.of(2, 3, 5)));
        assertEquals(2.5, StatisticsKt.medianRank(List.of(2, 3, 5)), 1e-9);
        assertEquals(-1, StatisticsKt.medianIndex(List.of(0, 0)));
        assertEquals(0.0, StatisticsKt.medianRank(List.of(0, 0)), 1e-9);
    }

    @Test
    void monotonicAndSymmetricDistributions() {
        assertTrue(StatisticsKt.isMonotonic(List.of(1, 2, 5)));
        // A tie fails, while 1, 4, 1 passes as a strict rise then fall; its centre comes back as
        // the middle count, 4.
        assertFalse(StatisticsKt.isMonotonic(List.of(1, 1, 5)));
        assertTrue(StatisticsKt.isMonotonic(List.of(1, 4, 1)));
        assertEquals(Integer.valueOf(4), StatisticsKt.findSymmetricCenter(List.of(1, 4, 1)));
    }
}
