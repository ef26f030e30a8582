/*
 * Bar renderer that gives its settings a second name and supplies the percentage texts per bar.
 * All drawing and formatting come from RowRenderer2, and subclasses override only the parts they
 * paint differently.
 */
package SourceFile;

import java.util.List;

/**
 * Bar renderer of result charts and base of the others; they draw their bars, ticks, labels and forks with the
 * helpers of {@link RowRenderer2} and override the parts they paint differently.
 */
public class HistogramRenderer2 extends RowRenderer2 {

    /**
     * The chart's settings, the same map as {@link #settings}, under the name the bar renderers use
     * for its colours and switches.
     */
    protected final SettingsMap palette;

    public HistogramRenderer2(SettingsMap settings, FontSpec fonts) {
        super(settings, fonts);
        this.palette = settings;
    }

    /**
     * The percentage texts stacked on the bars, see {@link #formatPercentages(DataSet)}.
     */
    protected List<String> barDetails(DataSet dataSet) {
        // Delegates unchanged, so a subclass that overrides this method changes the bar texts
        // without touching how percentages are formatted.
        return formatPercentages(dataSet);
    }
}
