/*
 * Holds the histogram rendering settings as shared static fields and exposes them through one
 * singleton instance. getItems returns the fixed list of all eight settings. getItemsFor builds a
 * subset for a given context by handing an empty set and the two count settings to
 * EvalMode.addHistogramLegends.
 */
package SourceFile;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Options to render histograms.
 */
public class HistogramOptions extends ItemCollector {
    private static final Logger LOGGER = Logger.getLogger(HistogramOptions.class.getName());


    public static final ColorSetting fillColor = new ColorSetting("eval_wide_detail_detail:histogram_fill_color",
            "Histogramm: Füllfarbe der Balken bzw. Kreise", UiColors.highlightColor);

    public static final YesNoSetting2 useHatchFilling = new YesNoSetting2("eval_wide_detail_detail:histogram_use_hatch_filling",
            "Histogramm: Balken bzw. Kreise schraffieren", false);

    public static final YesNoSetting2 drawOutlines = new YesNoSetting2("eval_wide_detail_detail:histogram_draw_outlines",
            "Histogramm: Rahmen um Balken zeichnen", true);

    public static final YesNoSetting2 showNumAnswers = new YesNoSetting2("eval_wide_detail_detail:histogram_show_num_answers",
            "Histogramm: Anzahl N (Grundmenge) einblenden", false);

    public static final YesNoSetting2 showNumRefuses = new YesNoSetting2("eval_wide_detail_detail:histogram_show_num_refuses",
            "Histogramm: Anzahl Nz (Verweigerungen) einblenden", false);

    public static final YesNoSetting2 showPercent = new YesNoSetting2("eval_wide_detail_detail:histogram_show_percent",
            "Histogramm: Prozentwerte zusätzlich einblenden", false);

    public static final YesNoSetting2 showImages = new YesNoSetting2("eval_wide_detail_detail:histogram_show_images",
            "Histogramm: Abbildungen aus dem Fragebogen anzeigen", true,
            "<html><h2>Abbildungen aus dem Fragebogen anzeigen</h2><p>Abbildungen, die im Fragebogen verwendet wurden, erscheinen auch in der Auswertung.</html>");

    /**
     * The list holding BOTH is passed next to the NONE default. The explicit (String) cast on the
     * null help text selects the constructor overload that takes a String.
     */
    public static final EnumSetting2<NumberDisplay> showStandardDev = new EnumSetting2<>("eval_wide_detail_detail:histogram_show_standard_dev",
            "Histogramm: Standardabweichung anzeigen", NumberDisplay.NONE, List.of(NumberDisplay.BOTH), NumberDisplay.class,
            (String)null);

    /**
     * Built after every setting above because static fields initialize in textual order; placed
     * higher, it would hold nulls. getItems returns this same array object on each call.
     */
    private static Setting2[] allOptions = {fillColor, useHatchFilling, drawOutlines, showNumAnswers, showNumRefuses, showPercent, showStandardDev, showImages};

    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to obtain it.
     */
    private static HistogramOptions instance = new HistogramOptions();

    private HistogramOptions() {
    }

    @Override
    public Setting2[] getItems() {
        return allOptions;
    }

    @Override
    public Set<Setting2> getItemsFor(TextStore context) {
        // A fresh set is built for each call and filled only by the EvalMode call below, so that
        // call alone decides whether the N and Nz settings appear for a given context.
        HashSet<Setting2> s = new HashSet<>();

        EvalMode.addHistogramLegends(WideDetailSettings.renderer, context, s, showNumAnswers, showNumRefuses);

        return s;
    }

    public static HistogramOptions getInstance() {
        return instance;
    }
}
