/*
 * Defines the settings of the indicator profile and exposes them through one shared instance.
 * getItems returns every setting, while getItemsFor offers only those that matter for a given
 * context. Nothing is offered while the profile is hidden, and column headings are offered only
 * for the table columns the display modes turn on. configureChart reads the same stored values
 * from a TextStore and turns them into chart flags, colors, styles and table columns. When the
 * reference scope is INDICATOR_REFERENCE, the reference standard deviation is switched off
 * whatever the user chose.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Enthält die Einstellungen für das Indikatorprofil.
 */
public class IndicatorProfileSettings extends ItemCollector {
	private static final Logger LOGGER = Logger.getLogger(IndicatorProfileSettings.class.getName());

	/**
	 * Defaults to false. Until this is switched on, getItemsFor offers no profile settings at all.
	 */
	public static final YesNoSetting2 showProfile = new YesNoSetting2("eval_wide_detail_indicator_profile:show_profile", "Indikatorprofil: Anzeigen", false, Initializer.extendedTextProvider);

	/**
	 * Defaults to true. configureChart passes the value to the chart through
	 * setGroupByGroupingKey.
	 */
	public static final YesNoSetting2 groupByGroupingKey = new YesNoSetting2("eval_wide_detail_indicator_profile:group_by_grouping_key", "Indikatorprofil: Nach Gruppierungsschlüssel zusammenfassen", true, "<p>Wenn diese Option gewählt ist, werden Indikatoren mit dem identischen Gruppierungsschlüssel in einer Zeile des Profils zusammengefasst.</p>"
			+ "<p>Wenn diese Option gewählt ist, Sie \"" + EventScope.INDICATOR_REFERENCE.getLabel() + "\" als Referenzwert verwenden und bei Indikatoren mit identischem Gruppierungsschlüssel Referenzwerte gesetzt sind, die unterschiedlich sind, werden diese Indikatoren nicht zusammengefasst.</p>", Initializer.extendedTextProvider
	);

	/**
	 * Stores the label of an EventScope rather than the constant itself. The default is the label
	 * of INDICATOR_REFERENCE, the choices come from EventScope.buildChoices, and configureChart
	 * maps the stored text back with EventScope.fromLabel.
	 */
	protected static final ConfigSetting comparisonScope = new ConfigSetting("eval_wide_detail_indicator_profile:comparison_scope", "Indikatorprofil: Referenzwert", EventScope.INDICATOR_REFERENCE.getLabel(), EventScope.buildChoices(EventScope.INDICATOR_REFERENCE.getLabel()), "Stellen Sie hier ein, welcher Wert als Referenzwert verwendet wird.</p>"
			+ "<p>Wenn Sie \"" + EventScope.INDICATOR_REFERENCE.getLabel() + "\" verwenden und für den Indikator kein Referenzwert eingestellt ist, kann keine Abweichung berechnet werden.", Initializer.extendedTextProvider
	);

	/**
	 * Unlike comparisonScopeStyle, this passes an extra single-element list holding
	 * ChartStyle.NONE. The default is LINE.
	 */
	protected static final EnumSetting2<ChartStyle> meanStyle = new EnumSetting2<>("eval_wide_detail_indicator_profile:mean_style", "Indikatorprofil: Darstellung des Mittelwertes", ChartStyle.LINE, Collections.singletonList(ChartStyle.NONE), ChartStyle.class, null, Initializer.extendedTextProvider
	);

	protected static final EnumSetting2<ChartStyle> comparisonScopeStyle = new EnumSetting2<>("eval_wide_detail_indicator_profile:comparison_scope_style", "Indikatorprofil: Darstellung des Referenzwertes", ChartStyle.LINE, ChartStyle.class, null, Initializer.extendedTextProvider
	);

	/**
	 * Each of the four ContentDisplayMode settings controls where one number appears.
	 * configureChart reads showsGraph to decide on drawing and showsTable to decide on table
	 * columns.
	 */
	protected static final EnumSetting2<ContentDisplayMode> showMeanAsValue = new EnumSetting2<>("eval_wide_detail_indicator_profile:show_mean_as_value", "Indikatorprofil: Zahl zum Mittelwert einblenden", ContentDisplayMode.GRAPH, ContentDisplayMode.class, "<html><h2>Zahl zum Mittelwert im Indikatorprofil einblenden</h2><p>Wählen Sie, ob der Zahlenwert des Mittelwerts in der Grafik und/oder in der Wertetabelle eingeblendet werden soll.</html>", Initializer.extendedTextProvider
	);

	protected static final EnumSetting2<ContentDisplayMode> showComparisonScope = new EnumSetting2<>("eval_wide_detail_indicator_profile:show_comparison_scope", "Indikatorprofil: Zahl zum Referenzwert einblenden", ContentDisplayMode.GRAPH, ContentDisplayMode.class, "<html><h2>Zahl zum Referenzwert im Indikatorprofil einblenden</h2><p>Wählen Sie, ob der Zahlenwert des Referenzwertes in der Grafik und/oder in der Wertetabelle eingeblendet werden soll.</html>", Initializer.extendedTextProvider
	);

	protected static final YesNoSetting2 showStandardDev = new YesNoSetting2("eval_wide_detail_indicator_profile:show_standard_dev", "Indikatorprofil: Standardabweichung anzeigen", false, "<html><h2>Standardabweichung zum Mittelwert im Indikatorprofil einblenden</h2><p>Wählen Sie, ob in der Grafik die Standardabweichung zum Mittelwert als Antennen des Mittelwertes angezeigt werden sollen.</p>"
			+ HtmlTags.wrapParagraph(Messages.getString("indikator.he.stddev")) + "</html>", Initializer.extendedTextProvider
	);

	protected static final YesNoSetting2 showComparisonScopeDev = new YesNoSetting2("eval_wide_detail_indicator_profile:show_comparison_scope_dev", "Indikatorprofil: Referenzwertstandardabweichung anzeigen", false, "<html><h2>Standardabweichung zum Referenzwert im Indikatorprofil einblenden</h2><p>Wählen Sie, ob in der Grafik die Standardabweichung zum Referenzwert als Antennen des Mittelwertes angezeigt werden sollen.</p>"
			+ HtmlTags.wrapParagraph(Messages.getString("indikator.he.stddev")) + "<p>Wenn Sie \"" + EventScope.INDICATOR_REFERENCE.getLabel() + "\" als Referenzwert verwenden ist die Standardabweichung immer 0 und wird nicht angezeigt.</p></html>", Initializer.extendedTextProvider
	);

	/**
	 * The two standard deviation numbers start at NONE, while the mean and reference numbers start
	 * at GRAPH.
	 */
	protected static final EnumSetting2<ContentDisplayMode> showStandardDevValue = new EnumSetting2<>("eval_wide_detail_indicator_profile:show_standard_dev_value", "Indikatorprofil: Zahl zur Standardabweichung einblenden", ContentDisplayMode.NONE, ContentDisplayMode.class, "<html><h2>Zahl zur Standardabweichung im Indikatorprofil einblenden</h2><p>Wählen Sie, ob der Zahlenwert der Standardabweichung in der Grafik und/oder in der Wertetabelle eingeblendet werden soll.</html>", Initializer.extendedTextProvider
	);

	protected static final EnumSetting2<ContentDisplayMode> showComparisonScopeDevValue = new EnumSetting2<>("eval_wide_detail_indicator_profile:show_comparison_scope_dev_value", "Indikatorprofil: Zahl zur Referenzwertstandardabweichung einblenden", ContentDisplayMode.NONE, ContentDisplayMode.class,
			"<html><h2>Zahl zur Referenzwertabweichung im Indikatorprofil einblenden</h2><p>Wählen Sie, ob der Zahlenwert der Referenzwertstandardabweichung in der Grafik und/oder in der Wertetabelle eingeblendet werden soll.<p>"
					+ "Wenn Sie \"" + EventScope.INDICATOR_REFERENCE.getLabel() + "\" als Referenzwert verwenden ist die Standardabweichung immer 0 und wird nicht angezeigt.</p></html>", Initializer.extendedTextProvider
	);

	/**
	 * The IndicatorStyle chosen here drives three chart flags in configureChart: arrow, color area
	 * and traffic light. Its isActive also decides whether getItemsFor offers the deviation column
	 * heading.
	 */
	protected static final EnumSetting2<IndicatorStyle> showComparisonScopeDevVis = new EnumSetting2<>("eval_wide_detail_indicator_profile:show_comparison_scope_dev_vis", "Indikatorprofil: Visualisierung der Abweichung zum Referenzwert", IndicatorStyle.NONE, IndicatorStyle.class,
			"<html><h2>Visualisierung der Abweichung zum Referenzwert in der Wertetabelle einblenden</h2><p>Wählen Sie, ob und wie die Abweichung zum Referenzwert in der Wertetabelle eingeblendet werden soll.</p>"
					+ "<p>Wenn Sie \"" + EventScope.INDICATOR_REFERENCE.getLabel() + "\" als Referenzwert verwenden und für den Indikator kein Referenzwert eingestellt ist, kann keine Abweichung berechnet werden.</p></html>", Initializer.extendedTextProvider
	);

	/**
	 * Empty by default. The help lists four placeholders that can be used in this text.
	 */
	protected static final TextOption legendAfterProfile = new TextOption("eval_wide_detail_indicator_profile:legend_after_profile", "Indikatorprofil: Legende nach dem Profil", "",
			GuiFactory.buildHelpText("Dieser Text wird im Anschluss an das Profil eingeblendet.", PdfDocumentUtils.paragraphAndTextFormatting, SettingSupport.buildHtml(Arrays.asList("indicatorlegend", "graphicallegend", "colorcount", "arrowposcount"))), Initializer.extendedTextProvider
	);

	/**
	 * Each column heading defaults to a localized message lookup, one per table column of the
	 * profile.
	 */
	public static final TextOption headerColIndicator = new TextOption(
			"eval_wide_detail_indicator_profile:header_col_indicator", "Indikatorprofil: Überschrift der Indikatorspalte", new LocalizedDefaultProvider("indiprofile.de.indicator"), Initializer.extendedTextProvider
	);

	public static final TextOption headerColMean = new TextOption(
			"eval_wide_detail_indicator_profile:header_col_mean", "Indikatorprofil: Überschrift der Mittelwertspalte", new LocalizedDefaultProvider("indiprofile.de.value"), Initializer.extendedTextProvider
	);

	public static final TextOption headerColStandardDev = new TextOption(
			"eval_wide_detail_indicator_profile:header_col_standard_dev", "Indikatorprofil: Überschrift der Standardabweichungsspalte", new LocalizedDefaultProvider("indiprofile.de.stddev"), Initializer.extendedTextProvider
	);

	public static final TextOption headerColComparisonScope = new TextOption(
			"eval_wide_detail_indicator_profile:header_col_comparison_scope", "Indikatorprofil: Überschrift der Referenzwertspalte", new LocalizedDefaultProvider("indiprofile.de.ref.value"), Initializer.extendedTextProvider
	);

	public static final TextOption headerColComparisonScopeDev = new TextOption(
			"eval_wide_detail_indicator_profile:header_col_comparison_scope_dev", "Indikatorprofil: Überschrift der Referenzwertstandardabweichungsspalte", new LocalizedDefaultProvider("indiprofile.de.ref.stddev"), Initializer.extendedTextProvider
	);

	public static final TextOption headerColComparisonScopeDevVis = new TextOption(
			"eval_wide_detail_indicator_profile:header_col_comparison_scope_dev_vis", "Indikatorprofil: Überschrift der visuellen Abweichungsspalte", new LocalizedDefaultProvider("indiprofile.de.dev"), Initializer.extendedTextProvider
	);

	/**
	 * The default comes from the "indiprofile.de.better" message.
	 */
	public static final TextOption betterArrow = new TextOption(
			"eval_wide_detail_indicator_profile:better_arrow", "Indikatorprofil: Text für den \"Besser\"-Pfeil", new LocalizedDefaultProvider("indiprofile.de.better"), "Wenn dieser Text leer ist, wird kein Pfeil in das Diagramm gezeichnet", Initializer.extendedTextProvider
	);

	/**
	 * The full setting list in the order getItems returns it. It holds every setting here, whether
	 * or not the current context needs it.
	 */
	private static Setting2[] ITEMS = new Setting2[] {
			showProfile,
			groupByGroupingKey,
			comparisonScope,
			meanStyle,
			comparisonScopeStyle,
			showMeanAsValue,
			showComparisonScope,
			showStandardDev,
			showComparisonScopeDev,
			showStandardDevValue,
			showComparisonScopeDevValue,
			showComparisonScopeDevVis,
			legendAfterProfile,
			headerColIndicator,
			headerColMean,
			headerColStandardDev,
			headerColComparisonScope,
			headerColComparisonScopeDev,
			headerColComparisonScopeDevVis,
			betterArrow
	};

	/**
	 * Created after ITEMS in textual order, so the array is already set when the instance exists.
	 */
	private static IndicatorProfileSettings INSTANCE = new IndicatorProfileSettings();

	@Override
	public Setting2[] getItems() {
		return ITEMS;
	}

	@Override
	public Set<Setting2> getItemsFor(TextStore context) {
		// With the profile hidden, nothing is offered, not even the indicator heading or the
		// legend.
		if (!showProfile.getBoolean(context)) {
			return Collections.emptySet();
		}
		// A new set is built on every call, so changes made to it affect only that result.
		final HashSet<Setting2> ret = new HashSet<>();
		// The indicator column heading is offered whenever the profile is shown, because no
		// display switch governs that column.
		ret.add(IndicatorProfileSettings.headerColIndicator);
		// Each numeric column heading is offered only if its display mode reports showsTable. For
		// example, a showMeanAsValue mode whose showsTable is true adds headerColMean.
		if (IndicatorProfileSettings.showMeanAsValue.getEnum(context).showsTable()) {
			ret.add(IndicatorProfileSettings.headerColMean);
		}
		if (IndicatorProfileSettings.showStandardDevValue.getEnum(context).showsTable()) {
			ret.add(IndicatorProfileSettings.headerColStandardDev);
		}
		if (IndicatorProfileSettings.showComparisonScope.getEnum(context).showsTable()) {
			ret.add(IndicatorProfileSettings.headerColComparisonScope);
		}
		if (IndicatorProfileSettings.showComparisonScopeDevValue.getEnum(context).showsTable()) {
			ret.add(IndicatorProfileSettings.headerColComparisonScopeDev);
		}
		// This check uses isActive rather than showsTable because the setting holds an
		// IndicatorStyle, not a ContentDisplayMode.
		if (IndicatorProfileSettings.showComparisonScopeDevVis.getEnum(context).isActive()) {
			ret.add(IndicatorProfileSettings.headerColComparisonScopeDevVis);
		}
		// The arrow text and the legend are offered whenever the profile is shown.
		ret.add(IndicatorProfileSettings.betterArrow);
		ret.add(IndicatorProfileSettings.legendAfterProfile);
		// EvalMode adds further settings to the same set before it is returned.
		EvalMode.addIndicatorItems(ret);

		return ret;
	}

	public static IndicatorProfileSettings getInstance() {
		return INSTANCE;
	}

	private IndicatorProfileSettings() {
	}

	/**
	 * Collects every value into one SettingsMap and hands it to the chart with applySettings.
	 * After that it sets scope, table columns, marking and grouping through direct calls. All
	 * stored values are read from context.
	 */
	public static void configureChart(TextStore context, IndicatorProfileChart chart) {
		SettingsMap settings = new SettingsMap();
		// The line colors come from WideDetailSettings, not from this class.
		settings.setValue(ColorKey.PROFILE_PRIMARY_LINE_COLOR, WideDetailSettings.meanPrimaryColor.getColor(context));
		settings.setValue(ColorKey.PROFILE_SECONDARY_LINE_COLOR, WideDetailSettings.meanComparisonColor.getColor(context));
		settings.setValue(ColorKey.PROFILE_PRIMARY_STYLE, meanStyle.getEnum(context));
		settings.setValue(ColorKey.PROFILE_SECONDARY_STYLE, comparisonScopeStyle.getEnum(context));

		ContentDisplayMode drawMean = showMeanAsValue.getEnum(context);
		ContentDisplayMode drawRef = showComparisonScope.getEnum(context);
		ContentDisplayMode drawMeanStdDev = showStandardDevValue.getEnum(context);
		ContentDisplayMode drawRefStdDev;
		// The reference fork stays false unless a scope other than INDICATOR_REFERENCE is
		// selected.
		boolean drawRefBars = false;
		// The stored label is turned back into an EventScope so it can be compared by identity.
		EventScope selectedRef = EventScope.fromLabel(comparisonScope.readValue(context));
		// With INDICATOR_REFERENCE, the stored choices of showComparisonScopeDev and
		// showComparisonScopeDevValue are ignored. The fork stays off, and the value mode becomes
		// NONE, so whatever NONE reports for graph and table is used.
		if (EventScope.INDICATOR_REFERENCE == selectedRef) {
			// Der Referenzwert des Indikators hat keine Standardabweichung
			drawRefStdDev = ContentDisplayMode.NONE;
		} else {
			drawRefBars = showComparisonScopeDev.getBoolean(context);
			drawRefStdDev = showComparisonScopeDevValue.getEnum(context);
		}
		// These four flags use only the graph half of each display mode. The table half goes to
		// setTableColumns below.
		settings.setBoolean(ColorKey.PROFILE_DRAW_PRIMARY_VALUE, drawMean.showsGraph());
		settings.setBoolean(ColorKey.PROFILE_DRAW_SECONDARY_VALUE, drawRef.showsGraph());
		settings.setBoolean(ColorKey.PROFILE_DRAW_PRIMARY_STDDEV_VALUE, drawMeanStdDev.showsGraph());
		settings.setBoolean(ColorKey.PROFILE_DRAW_SECONDARY_STDDEV_VALUE, drawRefStdDev.showsGraph());

		settings.setBoolean(ColorKey.DRAW_PRIMARY_FORK, showStandardDev.getBoolean(context));
		settings.setBoolean(ColorKey.DRAW_SECONDARY_FORK, drawRefBars);
		// Always true, independent of any setting.
		settings.setBoolean(ColorKey.DRAW_FORK_STDDEV, true);
		IndicatorStyle style = showComparisonScopeDevVis.getEnum(context);
		settings.setBoolean(ColorKey.INDI_DRAW_ARROW, style.hasArrow());
		settings.setBoolean(ColorKey.INDI_DRAW_COLOR, style.hasColorArea());
		settings.setBoolean(ColorKey.INDI_DRAW_TRAFFIC_LIGHT, style.isTrafficLight());
		// The maximum arrow angle and the number format are read from IndicatorOverview's settings
		// rather than from this class.
		settings.setValue(ColorKey.INDI_ARROW_MAX_ANGLE, Integer.valueOf(IndicatorOverview.maxArrowAngle.getEnum(context).getDegrees()));
		settings.setValue(ColorKey.NUMBER_FORMATTER, IndicatorOverview.createDecimalFormat(context, IndicatorOverview.decimalPlaces));
		chart.applySettings(settings);

		// The label is read and parsed again here. For the same context it yields the same scope
		// as selectedRef.
		chart.setComparisonScope(EventScope.fromLabel(comparisonScope.readValue(context)));
		// The arguments come in the order mean, mean standard deviation, reference, reference
		// standard deviation, which differs from the order of the flags above. The reference
		// standard deviation uses the mode that may have been forced to NONE.
		chart.setTableColumns(drawMean.showsTable(), drawMeanStdDev.showsTable(), drawRef.showsTable(), drawRefStdDev.showsTable());
		// Selected values are never marked in this profile.
		chart.setMarkSelectedValue(false);
		chart.setGroupByGroupingKey(groupByGroupingKey.getBoolean(context));
	}
}
