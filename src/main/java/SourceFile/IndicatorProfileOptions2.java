/*
 * Declares the indicator-profile settings as shared static fields and serves them through a single
 * eagerly created instance. getItems always returns the full array of all 21 settings. getItemsFor
 * returns nothing while the profile is switched off. Otherwise it returns the heading, end text,
 * arrow text and indicator column header, plus each further column header whose display setting
 * puts a value into the value table, followed by whatever EvalMode.addIndicatorItems adds. Several
 * help texts are assembled at class load from the label of EventScope.INDICATOR_REFERENCE.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Options for the indicator profile.
 */
public class IndicatorProfileOptions2 extends ItemCollector {
    private static final Logger LOGGER = Logger.getLogger(IndicatorProfileOptions2.class.getName());

    /**
     * Master switch: getItemsFor consults it first and returns an empty set when it is off for the
     * given context, so none of the dependent options are offered.
     */
    public static final YesNoSetting2 showIndicatorProfile = new YesNoSetting2("details_indicator:indicator_profile_show",
            "Indikatorprofil: Indikatorprofil anzeigen", false,
            "<html><h2>Indikatorprofil anzeigen</h2><p>Wenn diese Option gewählt ist, wird das Indikatorprofil angezeigt.</p><p>Zu diesem Zweck müssen in dieser Evaluation Indikatoren erstellt und gruppiert werden, indem ein gemeinsamer Gruppierungsschlüssel vergeben wird.</p></html>",
            Initializer.compactTextProvider);

    /**
     * getItemsFor never reads this setting, so its value changes no item selection in this class.
     */
    protected static final YesNoSetting2 groupByComparisonKey = new YesNoSetting2("details_indicator:indicator_profile_group_by_key",
            "Indikatorprofil: Nach Gruppierungsschlüssel zusammenfassen", true, "<html><p>Wenn diese Option gewählt ist, werden Indikatoren mit dem identischen " +
            "Gruppierungsschlüssel in einer Zeile des Profils zusammengefasst.</p><p>Wenn diese Option gewählt ist, Sie \"" + EventScope.INDICATOR_REFERENCE.getLabel() + "\" als Referenzwert verwenden und bei Indikatoren mit identischem Gruppierungsschlüssel Referenzwerte gesetzt sind, die unterschiedlich sind, werden diese " +
            "Indikatoren nicht zusammengefasst.</p>", Initializer.compactTextProvider);

    /**
     * Holds a label string, not an EventScope value. The default is the INDICATOR_REFERENCE label,
     * and the choices come from EventScope.getLabels given that same label.
     */
    protected static final ConfigSetting comparisonScope = new ConfigSetting("details_indicator:indicator_profile_comparison_scope",
            "Indikatorprofil: Referenzwert", EventScope.INDICATOR_REFERENCE.getLabel(), EventScope.getLabels(EventScope.INDICATOR_REFERENCE.getLabel()),
            "<html>Stellen Sie hier ein, welcher Wert als Referenzwert verwendet wird.</p><p>Wenn Sie \"" + EventScope.INDICATOR_REFERENCE.getLabel() + "\" verwenden und für den Indikator kein Referenzwert eingestellt ist, kann keine Abweichung berechnet werden.", Initializer.compactTextProvider);

    /**
     * Display style of the mean value.
     */
    protected static final EnumSetting2<ChartStyle> meanDisplay = new EnumSetting2<>("details_indicator:indicator_profile_mean_display",
            "Indikatorprofil: Darstellung des Mittelwertes", ChartStyle.LINE, Collections.singletonList(ChartStyle.NONE),
            ChartStyle.class, null, Initializer.compactTextProvider);

    /**
     * Display style of the comparison value.
     */
    protected static final EnumSetting2<ChartStyle> comparisonDisplay = new EnumSetting2<>("details_indicator:indicator_profile_comparison_display",
            "Indikatorprofil: Darstellung des Referenzwertes", ChartStyle.LINE, ChartStyle.class,
            null, Initializer.compactTextProvider);

    /**
     * As with the other ValueDisplay settings below, getItemsFor calls showsTable on its value to
     * decide whether the matching column header, here columnHeaderMean, is offered.
     */
    protected static final EnumSetting2<ValueDisplay> meanValueDisplay = new EnumSetting2<>("details_indicator:indicator_profile_mean_value_display",
            "Indikatorprofil: Zahl zum Mittelwert einblenden", ValueDisplay.GRAPH, ValueDisplay.class,
            "<html><h2>Zahl zum Mittelwert im Indikatorprofil einblenden</h2><p>Wählen Sie, ob der Zahlenwert des " +
                    "Mittelwerts in der Grafik und/oder in der Wertetabelle eingeblendet werden soll.</p></html>",
            Initializer.compactTextProvider);

    protected static final EnumSetting2<ValueDisplay> comparisonValueDisplay = new EnumSetting2<>("details_indicator:indicator_profile_comparison_value_display",
            "Indikatorprofil: Zahl zum Referenzwert einblenden", ValueDisplay.GRAPH, ValueDisplay.class,
            "<html><h2>Zahl zum Referenzwert im Indikatorprofil einblenden</h2><p>Wählen Sie, ob der Zahlenwert des " +
                    "Referenzwertes in der Grafik und/oder in der Wertetabelle eingeblendet werden soll.</p></html>",
            Initializer.compactTextProvider);

    /**
     * Show the stddev of the mean in the graph.
     */
    protected static final YesNoSetting2 showStddev = new YesNoSetting2("details_indicator:indicator_profile_show_stddev",
            "Indikatorprofil: Standardabweichung anzeigen", false, "<html><h2>Standardabweichung zum Mittelwert " +
            "im Indikatorprofil einblenden</h2><p>Wählen Sie, ob in der Grafik die Standardabweichung zum Mittelwert " +
            "als Antennen des Mittelwertes angezeigt werden sollen.</p>" + HtmlTags.wrapParagraph(Messages.getString("indikator.he.stddev")) + "</html>", Initializer.compactTextProvider);

    /**
     * Show the stddev of the comparison value in the graph.
     */
    protected static final YesNoSetting2 showComparisonStddev = new YesNoSetting2("details_indicator:indicator_profile_show_comparison_stddev",
            "Indikatorprofil: Referenzwertstandardabweichung anzeigen", false, "<html><h2>Standardabweichung zum Referenzwert " +
            "im Indikatorprofil einblenden</h2><p>Wählen Sie, ob in der Grafik die Standardabweichung zum Referenzwert " +
            "als Antennen des Mittelwertes angezeigt werden sollen.</p>" + HtmlTags.wrapParagraph(Messages.getString("indikator.he.stddev")) +
            "<p>Wenn Sie \"" + EventScope.INDICATOR_REFERENCE.getLabel() + "\" als Referenzwert verwenden ist die Standardabweichung " +
            "immer 0 und wird nicht angezeigt.</p></html>", Initializer.compactTextProvider);

    /**
     * getItemsFor checks this setting, not showStddev, when deciding whether to offer
     * columnHeaderStddev; showStddev affects no item selection here.
     */
    protected static final EnumSetting2<ValueDisplay> stddevDisplay = new EnumSetting2<>("details_indicator:indicator_profile_stddev_display",
            "Indikatorprofil: Zahl zur Standardabweichung einblenden", ValueDisplay.NONE, ValueDisplay.class,
            "<html><h2>Zahl zur Standardabweichung im Indikatorprofil einblenden</h2><p>Wählen Sie, ob der Zahlenwert " +
                    "der Standardabweichung in der Grafik und/oder in der Wertetabelle eingeblendet werden soll.</p></html>",
            Initializer.compactTextProvider);

    protected static final EnumSetting2<ValueDisplay> comparisonStddevValueDisplay = new EnumSetting2<>("details_indicator:indicator_profile_comparison_stddev_value_display",
            "Indikatorprofil: Zahl zur Referenzwertstandardabweichung einblenden", ValueDisplay.NONE, ValueDisplay.class,
            "<html><h2>Zahl zur Referenzwertabweichung im Indikatorprofil einblenden</h2><p>Wählen Sie, ob der Zahlenwert " +
                    "der Referenzwertstandardabweichung in der Grafik und/oder in der Wertetabelle eingeblendet werden soll.</p><p>Wenn Sie \"" + EventScope.INDICATOR_REFERENCE.getLabel() + "\" als " +
                    "Referenzwert verwenden ist die Standardabweichung immer 0 und wird nicht angezeigt.</p></html>", Initializer.compactTextProvider);

    /**
     * In getItemsFor this setting is tested with isActive rather than showsTable, so
     * columnHeaderDeviation is offered only when this value reports itself active.
     */
    protected static final EnumSetting2<DeviationDisplay> comparisonDeviationDisplay = new EnumSetting2<>("details_indicator:indicator_profile_comparison_deviation_display",
            "Indikatorprofil: Visualisierung der Abweichung zum Referenzwert", DeviationDisplay.NONE, DeviationDisplay.class,
            "<html><h2>Visualisierung der Abweichung zum Referenzwert in der Wertetabelle einblenden</h2><p>Wählen " +
                    "Sie, ob und wie die Abweichung zum Referenzwert in der Wertetabelle eingeblendet werden soll.</p><p>" +
                    "Wenn Sie \"" + EventScope.INDICATOR_REFERENCE.getLabel() + "\" als " +
                    "Referenzwert verwenden und für den Indikator kein Referenzwert eingestellt ist, kann keine Abweichung " +
                    "berechnet werden.</p></html>", Initializer.compactTextProvider);

    /**
     * Empty default text and no help text; getItemsFor adds it whenever the profile is shown.
     */
    protected static final TextOption headingText = new TextOption("details_indicator:indicator_profile_heading_text",
            "Indikatorprofil: Überschrift", "", null, Initializer.compactTextProvider);

    /**
     * Its help text is computed by buildEndText while the class initializes, so that method runs
     * before any instance exists.
     */
    protected static final TextOption endText = new TextOption("details_indicator:indicator_profile_end_text",
            "Indikatorprofil: Legende nach dem Profil",
            "", buildEndText(), Initializer.compactTextProvider);

    /**
     * The column header defaults come from LocalizedDefaultProvider keys rather than fixed
     * strings. Each header is offered only alongside its column, except this one, which is offered
     * whenever the profile is shown.
     */
    public static final TextOption columnHeaderIndicator = new TextOption("details_indicator:indicator_profile_column_header_indicator",
            "Indikatorprofil: Überschrift der Indikatorspalte", new LocalizedDefaultProvider("indiprofile.de.indicator"), Initializer.compactTextProvider);

    public static final TextOption columnHeaderMean = new TextOption("details_indicator:indicator_profile_column_header_mean",
            "Indikatorprofil: Überschrift der Mittelwertspalte", new LocalizedDefaultProvider("indiprofile.de.value"), Initializer.compactTextProvider);

    public static final TextOption columnHeaderStddev = new TextOption("details_indicator:indicator_profile_column_header_stddev",
            "Indikatorprofil: Überschrift der Standardabweichungsspalte", new LocalizedDefaultProvider("indiprofile.de.stddev"), Initializer.compactTextProvider);

    public static final TextOption columnHeaderComparisonMean = new TextOption("details_indicator:indicator_profile_column_header_comparison_mean",
            "Indikatorprofil: Überschrift der Referenzwertspalte", new LocalizedDefaultProvider("indiprofile.de.ref.value"), Initializer.compactTextProvider);

    public static final TextOption columnHeaderComparisonStddev = new TextOption("details_indicator:indicator_profile_column_header_comparison_stddev",
            "Indikatorprofil: Überschrift der Referenzwertstandardabweichungsspalte", new LocalizedDefaultProvider("indiprofile.de.ref.stddev"), Initializer.compactTextProvider);

    public static final TextOption columnHeaderDeviation = new TextOption("details_indicator:indicator_profile_column_header_deviation",
            "Indikatorprofil: Überschrift der visuellen Abweichungsspalte", new LocalizedDefaultProvider("indiprofile.de.dev"), Initializer.compactTextProvider);

    /**
     * Added by getItemsFor whenever the profile is on, independent of any display setting.
     */
    public static final TextOption betterArrowText = new TextOption("details_indicator:indicator_profile_better_arrow_text",
            "Indikatorprofil: Text für den \"Besser\"-Pfeil", new LocalizedDefaultProvider("indiprofile.de.better"),
            "Wenn dieser Text leer ist, wird kein Pfeil in das Diagramm gezeichnet", Initializer.compactTextProvider);

    /**
     * Declared after every setting it lists, since static fields initialize in textual order and
     * an earlier array would hold nulls. getItems reports settings in this order, while
     * getItemsFor returns an unordered HashSet.
     */
    private static Setting2[] allOptions = {showIndicatorProfile, groupByComparisonKey, comparisonScope, meanDisplay, comparisonDisplay, meanValueDisplay,
            comparisonValueDisplay, showStddev, showComparisonStddev, stddevDisplay, comparisonStddevValueDisplay, comparisonDeviationDisplay,
            headingText, endText, columnHeaderIndicator, columnHeaderMean, columnHeaderStddev, columnHeaderComparisonMean, columnHeaderComparisonStddev,
            columnHeaderDeviation, betterArrowText};

    /**
     * Sole instance, created at class load after allOptions; getInstance hands out this object.
     */
    private static IndicatorProfileOptions2 instance = new IndicatorProfileOptions2();

    private IndicatorProfileOptions2() {
    }

    @Override
    public Setting2[] getItems() {
        return allOptions;
    }

    @Override
    public Set<Setting2> getItemsFor(TextStore context) {
        // Checked first so that, with the profile off, no other setting is read. The returned
        // empty set is immutable, unlike the HashSet built below.
        if (!showIndicatorProfile.getBoolean(context)) {
            return Collections.emptySet();
        }

        HashSet<Setting2> s = new HashSet<>();
        // The indicator column exists in every shown profile, so its header is offered without a
        // condition.
        s.add(columnHeaderIndicator);

        // Each of the next four checks ties one value-table column to its header. The header is
        // offered only when the display value's showsTable returns true, so a value shown only in
        // the graph leaves its header out.
        if (meanValueDisplay.getEnum(context).showsTable()) {
            s.add(columnHeaderMean);
        }

        if (stddevDisplay.getEnum(context).showsTable()) {
            s.add(columnHeaderStddev);
        }

        if (comparisonValueDisplay.getEnum(context).showsTable()) {
            s.add(columnHeaderComparisonMean);
        }

        if (comparisonStddevValueDisplay.getEnum(context).showsTable()) {
            s.add(columnHeaderComparisonStddev);
        }

        if (comparisonDeviationDisplay.getEnum(context).isActive()) {
            s.add(columnHeaderDeviation);
        }

        s.add(betterArrowText);

        // Heading and end text are offered whenever the profile is on.
        s.add(headingText);
        s.add(endText);
        // EvalMode.addIndicatorItems receives the set last and can add further items to it. Worked
        // case: with the profile on, meanValueDisplay showing in the table and every other display
        // setting off, the set is columnHeaderIndicator, columnHeaderMean, betterArrowText,
        // headingText and endText, plus what EvalMode adds.
        EvalMode.addIndicatorItems(s);

        return s;
    }

    public static IndicatorProfileOptions2 getInstance() {
        return instance;
    }

    /**
     * Passes three parts to ComponentFactory.buildHelpText to form the endText help text: a fixed
     * paragraph, PdfDocumentUtils.paragraphAndTextFormatting, and an HTML block built by
     * SettingSupport.buildHtml from four names. It is static because it runs inside a static field
     * initializer.
     */
    private static String buildEndText() {
        return ComponentFactory.buildHelpText("<p>Dieser Text wird im Anschluss an das Profil eingeblendet.</p>",
                PdfDocumentUtils.paragraphAndTextFormatting, SettingSupport.buildHtml(Arrays.asList("indicatorlegend",
                        "graphicallegend", "colorcount", "arrowposcount")));
    }
}
