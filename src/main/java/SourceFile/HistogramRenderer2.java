package SourceFile;

/**
 * Base of the bar renderers of result charts; they draw with the label, legend and scale helpers of
 * {@link AbstractHistogramRenderer}.
 */
public abstract class HistogramRenderer2 extends AbstractHistogramRenderer {

    protected HistogramRenderer2(SettingsMap settings, FontSpec fonts) {
        super(settings, fonts);
    }
}
