/*
 * Defines the settings for the profile line display and exposes them through one shared instance.
 * getItems always returns all eight settings in a fixed order. getItemsFor depends only on whether
 * the value table is switched on: if it is, the two column-heading settings are offered, otherwise
 * the result is empty.
 */
package SourceFile;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Parameter für die Darstellung der Profillinie.
 */
public class ProfileLineSettings extends ItemCollector
{
	/**
	 * Debugger-Logger.
	 */
	@SuppressWarnings("unused")
	private static final Logger LOGGER = Logger.getLogger(ProfileLineSettings.class.getName());

	/**
	 * The label and the help heading put no-break spaces between the words, which keeps the phrase
	 * together.
	 */
	public static final EnumSetting2<NumberDisplay> showMeanValue = new EnumSetting2<>(
			"eval_wide_detail_profile:show_mean_value", "Profillinie: Zahl\u00a0zu\u00a0Mittelwerten\u00a0anzeigen", NumberDisplay.NONE, NumberDisplay.class, "<html><h2>Zahl\u00a0zu\u00a0Mittelwerten\u00a0anzeigen</h2><p>Wählen Sie, ob die exakten Zahlenwerte in der Grafik eingezeichnet werden sollen. " +
			"Sie können die Zahlwerte ausblenden, für jeden Wert einzeln einblenden oder für beide einblenden.</html>"
	);

	/**
	 * Defaults to NONE and has no help text. An extra list holding NumberDisplay.BOTH is passed as
	 * an argument.
	 */
	public static final EnumSetting2<NumberDisplay> showStandardDev = new EnumSetting2<>(
			"eval_wide_detail_profile:show_standard_dev", "Profillinie: Standardabweichung anzeigen", NumberDisplay.NONE, List.of(NumberDisplay.BOTH), NumberDisplay.class, (String) null
	);

	/**
	 * Passes the same extra list holding ChartStyle.NONE as the indicator profile's mean style,
	 * but gives no text provider.
	 */
	protected static final EnumSetting2<ChartStyle> meanStyle = new EnumSetting2<>("eval_wide_detail_profile:mean_style", "Profillinie: Darstellung des Mittelwerts", ChartStyle.LINE, Collections.singletonList(ChartStyle.NONE), ChartStyle.class, null, null
	);

	protected static final EnumSetting2<ChartStyle> comparisonScopeStyle = new EnumSetting2<>("eval_wide_detail_profile:comparison_scope_style", "Profillinie: Darstellung des Vergleichsmittelwerts", ChartStyle.LINE, ChartStyle.class, null, null
	);

	protected static final YesNoSetting2 showSubheadings = new YesNoSetting2(
			"eval_wide_detail_profile:show_subheadings", "Profillinie: Zwischenüberschriften anzeigen", false, "<html><h2>Zwischenüberschriften im Profil</h2>"
					+ "Wenn diese Option an ist, so werden in der Profildarstellung die im Fragenkatalog definierten Zwischenüberschriften angezeigt.<br>Dadurch wird die Darstellung der Linien unterbrochen und das Profil benötigt mehr Platz, aber abhängig von der Fragenformulierung ist sonst das Profil möglicherweise nicht verständlich.</html>"
	);

	protected static final YesNoSetting2 showTable = new YesNoSetting2(
			"eval_wide_detail_profile:show_table", "Profillinie: Wertetabelle anzeigen", false, "<html><h2>Wertetabelle anzeigen</h2>"
					+ "<p>Die exakten Zahlenwerte (Mittelwert und Standardabweichung), bezogen auf diese Veranstaltung werden neben der grafischen Darstellung in Form einer Wertetabelle angezeigt.</html>"
	);

	/**
	 * The help text is read from Messages once, when the class is initialized.
	 */
	protected static final FlagSetting2 tableColHeadingMean = new FlagSetting2(
			"eval_wide_detail_profile:table_col_heading_mean", "Profillinie: Wertetabelle: Überschrift Spalte Mittelwert", new LocalizedDefaultProvider("profile.valuetable.avg.text"), Messages.getString("profile.valuetable.avg.he")
	);

	protected static final FlagSetting2 tableColHeadingStandardDev = new FlagSetting2(
			"eval_wide_detail_profile:table_col_heading_standard_dev", "Profillinie: Wertetabelle: Überschrift Spalte Standardabweichung", new LocalizedDefaultProvider("profile.valuetable.stddev.text"), Messages.getString("profile.valuetable.stddev.he")
	);

	/**
	 * The array getItems returns, holding all eight settings in this order.
	 */
	private static Setting2[] ITEMS = new Setting2[] {
			showMeanValue,
			meanStyle,
			comparisonScopeStyle,
			showStandardDev,
			showSubheadings,
			showTable,
			tableColHeadingMean,
			tableColHeadingStandardDev
	};

	/**
	 * Created after ITEMS in textual order, so the array is set before the instance exists.
	 */
	private static ProfileLineSettings INSTANCE = new ProfileLineSettings();

	@Override
	public Setting2[] getItems() {
		return ITEMS;
	}

	@Override
	public Set<Setting2> getItemsFor(TextStore context) {
		// A new set on each call. With the value table off, it stays empty.
		final HashSet<Setting2> ret = new HashSet<>();
		if (ProfileLineSettings.showTable.getBoolean(context)) {
			ret.add(ProfileLineSettings.tableColHeadingMean);
			ret.add(ProfileLineSettings.tableColHeadingStandardDev);
		}
		return ret;
	}

	public static ProfileLineSettings getInstance() {
		return INSTANCE;
	}

	private ProfileLineSettings() {
	}
}
