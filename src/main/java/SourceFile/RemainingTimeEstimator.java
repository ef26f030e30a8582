/*
 * Estimates remaining time from the average time per processed item. A total not above minTotal
 * turns the estimator off, and it then returns an empty string. Otherwise it recomputes every
 * interval-th count once more than minCount items are done. The text changes only when the
 * estimate moves by more than a second. Until the first estimate exists, it reports that the time
 * is still being calculated.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.logging.Logger;

public class RemainingTimeEstimator {


    private static final Logger LOGGER = Logger.getLogger(RemainingTimeEstimator.class.getName());
    private long startTime;
    private int total;
    private int minCount;
    private int interval;
    private long lastEstimate;
    private String cachedText;

    public RemainingTimeEstimator(int total) {
        // With these defaults, totals of 100 or fewer are not estimated, and estimates start after
        // 10 items and refresh every 10.
        this(total, 100, 10, 10);

    }

    public RemainingTimeEstimator(int total, int minTotal, int minCount, int interval) {
        if (minTotal >= total) {
            this.total = -1;
            return;
        }

        this.total = total;
        this.minCount = minCount;
        this.interval = interval;
        startTime = System.currentTimeMillis();
    }

    public String estimateRemaining(int processed) {
        if (total == -1)
            return "";
        if (processed > minCount && processed % interval == 0) {
            long now = System.currentTimeMillis();
            // Remaining time is remaining items times elapsed time over processed items. For a
            // total of 1000 with 200 done after 40000 ms, that gives 800 × 40000 / 200 = 160000
            // ms.
            long estimatedDuration = (long) (((total - processed) * (now - startTime))
                    / ((float) processed));
            if (estimatedDuration > 0 && Math.abs(estimatedDuration - lastEstimate) > 1000) {
                lastEstimate = estimatedDuration;
                // Estimates above ten seconds are shown as a formatted duration in seconds;
                // shorter ones show a fixed few-seconds text.
                if (estimatedDuration > 10000)
                    cachedText = ", Restdauer ca. " + Stuff.formatDuration(estimatedDuration / 1000);
                else
                    cachedText = ", Restdauer: wenige Sekunden";
            }
        }
        if (lastEstimate == 0)
            return ", Restdauer wird berechnet";
        return cachedText;
    }

}
