/*
 * Declares every setting of the indicator profile report as a shared static object, lists them in
 * one array that getItems hands out, and reaches callers through the single instance from
 * getInstance. getItemsFor narrows that list for one TextStore. It always includes the indicator
 * column header, the arrow text and the closing legend, but adds each number column's header only
 * when that column's display-mode setting reports showsTable. EvalMode.addIndicatorItems then adds
 * its own items. Help texts that quote the label of EventScope.INDICATOR_REFERENCE read it once,
 * while the class is initialised.
 */
package SourceFile;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Options Specific for Indicator Profile.
 */
public class IndicatorProfileOptions extends ItemCollector {

	@SuppressWarnings("unused")
	private static final Logger logger = Logger.getLogger(IndicatorProfileOptions.class.getName());

	/**
	 * Defaults to true; its help text is concatenated here and stays fixed from class
	 * initialisation on.
	 */
	protected static final YesNoSetting2 groupIndicatorsOption = new YesNoSetting2("ausIGroup", "Indikatorprofil: Nach Gruppierungsschlüssel zusammenfassen", true,
			"<p>Wenn diese Option gewählt ist, werden Indikatoren mit dem identischen Gruppierungsschlüssel"
					+ " in einer Zeile des Profils zusammengefasst.</p>" +
					"<p>Wenn diese Option gewählt ist, Sie \"" +
					EventScope.INDICATOR_REFERENCE.getLabel() + "\" als Referenzwert verwenden und bei Indikatoren mit identischem Gruppierungsschlüssel" +
					" Referenzwerte gesetzt sind, die unterschiedlich sind, werden diese Indikatoren " +
					"nicht zusammengefasst.</p>");

	/** The option of the lecturer profile's indicator table: same as {@link #groupIndicatorsOption}. */
	protected static final YesNoSetting2 indicatorTableOption = groupIndicatorsOption;

	/**
	 * The default value and the argument passed to EventScope.getChoices are the same
	 * INDICATOR_REFERENCE label string.
	 */
	protected static final ConfigSetting referenceValueOption = new ConfigSetting("ausIndScop", "Indikatorprofil: Referenzwert", EventScope.INDICATOR_REFERENCE.getLabel(),
			EventScope.getChoices(EventScope.INDICATOR_REFERENCE.getLabel()),
			"Stellen Sie hier ein, welcher Wert als Referenzwert verwendet wird.</p>"
					+ "<p>Wenn Sie \"" + EventScope.INDICATOR_REFERENCE.getLabel() + "\" verwenden und für den Indikator kein " +
					"Referenzwert eingestellt ist, kann keine Abweichung berechnet werden.");

	/**
	 * Besides its LINE default, this setting receives a one-element list holding ChartStyle.NONE
	 * and an evaluation rule, whereas referenceDisplayStyle below gets neither.
	 */
	protected static final EnumSetting2<ChartStyle> meanDisplayStyle = new EnumSetting2<ChartStyle>("ausIPPrim",
			"Indikatorprofil: Darstellung des Mittelwertes",
			ChartStyle.LINE, Collections.singletonList(ChartStyle.NONE), ChartStyle.class, (evaluation) -> {
		return null;
	});

	protected static final EnumSetting2<ChartStyle> referenceDisplayStyle = new EnumSetting2<ChartStyle>("ausIPSec",
			"Indikatorprofil: Darstellung des Referenzwertes",
			ChartStyle.LINE, ChartStyle.class, null);

	/**
	 * The number labels for mean and reference default to GRAPH, the two standard-deviation number
	 * labels below default to NONE; getItemsFor reads these four to decide which column headers
	 * apply.
	 */
	protected static final EnumSetting2<ContentDisplayMode> meanValueLabel = new EnumSetting2<>(
			"ausIndSMeanVal", "Indikatorprofil: Zahl zum Mittelwert einblenden", ContentDisplayMode.GRAPH, ContentDisplayMode.class,
			"<html><h2>Zahl zum Mittelwert im Indikatorprofil einblenden</h2>" +
					"<p>Wählen Sie, ob der Zahlenwert des Mittelwerts in der Grafik und/oder in der Wertetabelle eingeblendet werden soll.</html>");
	protected static final EnumSetting2<ContentDisplayMode> referenceMeanValueLabel = new EnumSetting2<>(
			"ausIndSRefMeanVal", "Indikatorprofil: Zahl zum Referenzwert einblenden", ContentDisplayMode.GRAPH, ContentDisplayMode.class,
			"<html><h2>Zahl zum Referenzwert im Indikatorprofil einblenden</h2>" +
					"<p>Wählen Sie, ob der Zahlenwert des Referenzwertes in der Grafik und/oder in der Wertetabelle eingeblendet werden soll.</html>");
	
	/**
	 * Both standard-deviation switches default to off and embed the same localized paragraph from
	 * Messages; getItemsFor does not read either of them.
	 */
	protected static final YesNoSetting2 showStdDev = new YesNoSetting2("ausIndSStdDev", "Indikatorprofil: Standardabweichung anzeigen", false,
			"<html><h2>Standardabweichung zum Mittelwert im Indikatorprofil einblenden</h2>" +
					"<p>Wählen Sie, ob in der Grafik die Standardabweichung zum Mittelwert als Antennen des Mittelwertes angezeigt werden sollen.</p>" + 
					HtmlTags.wrapParagraph(Messages.getString("indikator.he.stddev")) + "</html>");
	protected static final YesNoSetting2 showRefStdDev = new YesNoSetting2("ausIndSRefStdDev", "Indikatorprofil: Referenzwertstandardabweichung anzeigen", false,
			"<html><h2>Standardabweichung zum Referenzwert im Indikatorprofil einblenden</h2>" +
					"<p>Wählen Sie, ob in der Grafik die Standardabweichung zum Referenzwert als Antennen des Mittelwertes angezeigt werden sollen.</p>" + 
					HtmlTags.wrapParagraph(Messages.getString("indikator.he.stddev")) + 
					"<p>Wenn Sie \"" + EventScope.INDICATOR_REFERENCE.getLabel() + "\" als Referenzwert verwenden ist die Standardabweichung immer 0 und wird nicht angezeigt.</p></html>");
	
	/**
	 * getItemsFor decides on stdDevHeader from this setting alone, independently of showStdDev.
	 */
	protected static final EnumSetting2<ContentDisplayMode> stdDevValueLabel = new EnumSetting2<>(
			"ausIndSStdDevVal", "Indikatorprofil: Zahl zur Standardabweichung einblenden", ContentDisplayMode.NONE, ContentDisplayMode.class,
			"<html><h2>Zahl zur Standardabweichung im Indikatorprofil einblenden</h2>" +
					"<p>Wählen Sie, ob der Zahlenwert der Standardabweichung in der Grafik und/oder in der Wertetabelle eingeblendet werden soll.</html>");

	protected static final EnumSetting2<ContentDisplayMode> refStdDevValueLabel = new EnumSetting2<>(
			"ausIndSRefStdDevVal", "Indikatorprofil: Zahl zur Referenzwertstandardabweichung einblenden", ContentDisplayMode.NONE, ContentDisplayMode.class,
			"<html><h2>Zahl zur Referenzwertabweichung im Indikatorprofil einblenden</h2>" +
					"<p>Wählen Sie, ob der Zahlenwert der Referenzwertstandardabweichung in der Grafik und/oder in der Wertetabelle eingeblendet werden soll.<p>" + 					
					"Wenn Sie \"" + EventScope.INDICATOR_REFERENCE.getLabel() + "\" als Referenzwert verwenden ist die Standardabweichung immer 0 und wird nicht angezeigt.</p></html>");

	
	/**
	 * Defaults to IndicatorStyle.NONE; its column title is deviationHeader, which getItemsFor does
	 * not add.
	 */
	protected static final EnumSetting2<IndicatorStyle> deviationVisualization = new EnumSetting2<>( 
			"ausIndSVisDevVal", "Indikatorprofil: Visualisierung der Abweichung zum Referenzwert", IndicatorStyle.NONE, IndicatorStyle.class,
			"<html><h2>Visualisierung der Abweichung zum Referenzwert in der Wertetabelle einblenden</h2>" +
					 "<p>Wählen Sie, ob und wie die Abweichung zum Referenzwert in der Wertetabelle eingeblendet werden soll.</p><p>Wenn Sie \"" +
					EventScope.INDICATOR_REFERENCE.getLabel() + "\" als Referenzwert verwenden und für den Indikator kein " +
					"Referenzwert eingestellt ist, kann keine Abweichung berechnet werden.</p></html>");

	/**
	 * The default text comes from a localized key filled with the value from Messages.getDdValue,
	 * and the help text lists the four names passed to SettingSupport.buildHtml.
	 */
	protected static final ExtendedStringSetting afterTextLegend = new ExtendedStringSetting("ausIndAftTxt", "Indikatorprofil: Legende nach dem Profil",
			new LocalizedDefaultProvider("indiprofile.de.aus.aftertext",
					new String[] { Messages.getDdValue("graphicallegend") }),
			GuiFactory.buildHelpText("Dieser Text wird im Anschluss an das Profil eingeblendet.", PdfDocumentUtils.paragraphAndTextFormatting,
					SettingSupport.buildHtml("indicatorlegend", "graphicallegend", "colorcount", "arrowposcount")));

	
	
	/**
	 * The column titles and the arrow text are public, unlike the options above, and each takes
	 * its default from a localized key.
	 */
	public static final FlagSetting2 indicatorHeader = new FlagSetting2("ausIndIHea", "Indikatorprofil: Überschrift der Indikatorspalte",
			new LocalizedDefaultProvider("indiprofile.de.indicator"));
	public static final FlagSetting2 meanHeader = new FlagSetting2("ausIndVHea", "Indikatorprofil: Überschrift der Mittelwertspalte",
			new LocalizedDefaultProvider("indiprofile.de.value"));
	public static final FlagSetting2 stdDevHeader = new FlagSetting2("ausIndSHea", "Indikatorprofil: Überschrift der Standardabweichungsspalte",
			new LocalizedDefaultProvider("indiprofile.de.stddev"));
	public static final FlagSetting2 refMeanHeader = new FlagSetting2("ausIndRefMeanHea", "Indikatorprofil: Überschrift der Referenzwertspalte",
			new LocalizedDefaultProvider("indiprofile.de.ref.value"));
	public static final FlagSetting2 refStdDevHeader = new FlagSetting2("ausIndRefStddevHea", "Indikatorprofil: Überschrift der Referenzwertstandardabweichungsspalte",
			new LocalizedDefaultProvider("indiprofile.de.ref.stddev"));
	public static final FlagSetting2 deviationHeader = new FlagSetting2("ausIndVisDevHea", "Indikatorprofil: Überschrift der visuellen Abweichungsspalte",
			new LocalizedDefaultProvider("indiprofile.de.dev"));
	public static final FlagSetting2 betterArrowText = new FlagSetting2("ausIndBetS", "Indikatorprofil: Text für den \"Besser\"-Pfeil",
			new LocalizedDefaultProvider("indiprofile.de.better"), "Wenn dieser Text leer ist, wird kein Pfeil in das Diagramm gezeichnet");



	/**
	 * Must stay below every setting it names: static fields initialise in textual order, so placed
	 * above them this array would hold nulls. It holds nineteen entries, and indicatorTableOption
	 * appears only as groupIndicatorsOption, being the same object.
	 */
	private static Setting2[] allOptions = new Setting2[] { groupIndicatorsOption, referenceValueOption,
			meanDisplayStyle, referenceDisplayStyle,
			meanValueLabel, referenceMeanValueLabel,
			showStdDev, showRefStdDev,
			stdDevValueLabel, refStdDevValueLabel,
			deviationVisualization,
			afterTextLegend,
			indicatorHeader, meanHeader, stdDevHeader, refMeanHeader, refStdDevHeader, deviationHeader, betterArrowText };


	/**
	 * Created eagerly during class initialisation; with the private constructor below, getInstance
	 * is the only way to obtain an object.
	 */
	private static IndicatorProfileOptions instance = new IndicatorProfileOptions();

	private IndicatorProfileOptions() {
	}
	

	/**
	 * Returns the shared array itself, so a caller writing into it changes the list for every
	 * later caller.
	 */
	@Override
	public Setting2[] getItems() {
		return allOptions;
	}

	/**
	 * Builds a fresh set on each call. Example: if only meanValueLabel reports showsTable, the
	 * result holds indicatorHeader, meanHeader, betterArrowText and afterTextLegend plus what
	 * EvalMode.addIndicatorItems adds; as a HashSet it stores duplicates once and has no fixed
	 * order.
	 */
	@Override
	public Set<Setting2> getItemsFor(TextStore context) {
		HashSet<Setting2> result = new HashSet<>();
		
		result.add(indicatorHeader);
		
		if (meanValueLabel.getEnum(context).showsTable()) {
			result.add(meanHeader);
		}
		if (stdDevValueLabel.getEnum(context).showsTable()) {
			result.add(stdDevHeader);
		}
		if (referenceMeanValueLabel.getEnum(context).showsTable()) {
			result.add(refMeanHeader);
		}
		if (refStdDevValueLabel.getEnum(context).showsTable()) {
			result.add(refStdDevHeader);
		}
		
		result.add(betterArrowText);
		result.add(afterTextLegend);
		
		EvalMode.addIndicatorItems(result);
		
		return result;
	}

	public static IndicatorProfileOptions getInstance() {
		return instance;
	}

}
