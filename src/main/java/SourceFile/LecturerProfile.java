/*
 * Defines the configurable parameters of the lecturer profile, one static setting per option with
 * its stored key, label, default and, for most, an HTML help text. The singleton from getInstance
 * exposes them all through getParams. The options cover free-text visibility, how the mean and the
 * comparison mean are drawn, numbers, the value table, deviation, the explanation text and its
 * position, and colours. An indicator profile section adds its own grouping, reference value and
 * chart styles.
 */
package SourceFile;

import java.util.List;

/**
 * Stellt sozusagen die &quot;Parameterdefaultsammlung&quot; fuer das
 * Dozentenprofil dar.
 */
public class LecturerProfile extends BaseParamGroup {

	/**
	 * Stored key of the visibility setting below; the other settings pass their keys inline. In
	 * the text-block help texts, each trailing backslash joins the next line without a newline, so
	 * each help text is one line of HTML. The concatenated texts embed ReportType2.AUSHANG and the
	 * label of EventScope.INDICATOR_REFERENCE, and they take those values when the class is
	 * initialised. Defaults: the four chart styles use LINE, numbers and deviation use NONE, the
	 * table and the indicator profile are off, grouping by key is on, and the explanation comes
	 * AFTER.
	 */
	private static final String PARAMKEY_VISIBILITY = "webShIProCom";

	/**
	 * Private, so INSTANCE stays the only object; all the settings are static and shared.
	 */
	private LecturerProfile() {}

	/** Sichtbarkeit der Freitexte */
	public static final EnumSetting2<FreeTextVisibility2> visibilitySetting = new EnumSetting2<FreeTextVisibility2>(
			PARAMKEY_VISIBILITY, FreeTextVisibility2.getSettingLabel(),
			FreeTextVisibility2.ONLY_PUBLIC_WITH_IMAGES,
			List.of(FreeTextVisibility2.ALL_WITH_IMAGES,
					FreeTextVisibility2.ALL_ONLY_ANONYMIZED),
			FreeTextVisibility2.class,
			FreeTextVisibility2.createHelpText(FreeTextVisibility2.getSettingLabel()),
			FreeTextVisibility2.getSettingCondition());

	/** Option: Darstellung Mittelwert */
	private static final EnumSetting2<ChartStyle> meanDisplay = new EnumSetting2<>(
			"webProPrim", "Darstellung des Mittelwerts", //$NON-NLS-1$ //$NON-NLS-2$
			ChartStyle.LINE, List.of(ChartStyle.NONE), ChartStyle.class,
			"""
					<html><h2>Darstellung des Mittelwerts</h2>\
					<p>Der Mittelwert zu dieser Frage, bezogen auf diese \
					Veranstaltung kann auf folgende Arten dargestellt werden:\
					<ul>\
					<li>Profillinie: der Wert wird in Form einer vertikalen \
					Profilline abgetragen</li>\
					<li>Balken: der Wert wird als horizontaler Balken neben \
					dem Fragetext dargestellt</li>\
					<li>Punkt: der Wert wird als Punkt gezeichnet</li>\
					</ul></html>""");

	/** Option: Darstellung Vergleichsmittelwert */
	private static final EnumSetting2<ChartStyle> comparisonDisplay = new EnumSetting2<>(
			"webProSec", "Darstellung des Vergleichsmittelwerts", //$NON-NLS-1$ //$NON-NLS-2$
			ChartStyle.LINE, ChartStyle.class,
			"""
					<html><h2>Darstellung des Vergleichsmittelswerts</h2>\
					<p>Der Vergleichsmittelwert zu dieser Frage, bezogen auf \
					die Vergleichsgruppe (im Regelfall: alle Veranstaltung \
					dieser Evaluation) kann auf folgende Arten dargestellt werden:\
					<ul>\
					<li>Profillinie: der Wert wird in Form einer vertikalen \
					Profilline abgetragen</li>\
					<li>Balken: der Wert wird als horizontaler Balken neben \
					dem Fragetext dargestellt</li>\
					<li>Punkt: der Wert wird als Punkt gezeichnet</li>\
					</ul></html>""");

	/** Option: Zahlenwerte eintragen bei */
	private static final EnumSetting2<ComparisonMode> numberDisplay = new EnumSetting2<>(
			"webDisNum", "Mittelwerte angeben bei", ComparisonMode.NONE, //$NON-NLS-1$ //$NON-NLS-2$
			ComparisonMode.class,
			"""
					<html><h2>Mittelwerte angeben bei</h2>\
					<p>Wählen Sie, ob die exakten Zahlenwerte in der Grafik \
					eingezeichnet werden sollen. Sie können die Zahlwerte \
					ausblenden, für jeden Wert einzeln einblenden oder für \
					beide einblenden.</html>""");

	/** Auswahlbuttons fuer die Wertetabelle */
	public static final YesNoSetting2 showTable = new YesNoSetting2(
			"webDisTab", "Wertetabelle anzeigen", false, //$NON-NLS-1$ //$NON-NLS-2$
			"""
					<html><h2>Wertetabelle anzeigen</h2>\
					<p>Die exakten Zahlenwerte (Mittelwert und Standardabweichung), \
					bezogen auf diese Veranstaltung werden neben der grafischen Darstellung \
					in Form einer Wertetabelle angezeigt.</html>""");

	/** Option: Abweichung darstellen bei */
	private static final EnumSetting2<ComparisonMode> forkDisplay = new EnumSetting2<>(
			"webDisFork", "Standardabweichung anzeigen", ComparisonMode.NONE, //$NON-NLS-1$ //$NON-NLS-2$
			List.of(ComparisonMode.BOTH), ComparisonMode.class,
			"""
					<html><h2>Standardabweichung anzeigen</h2>\
					<p>Die Standardabweichung wird für den Mittelwert, für den \
					Vergleichmittelwert oder für keinen der beiden Werte angezeigt.</html>""");

	/** Erlaeuterung fuer ein Profil */
	public static final ExtendedStringSetting explanationSetting = new ExtendedStringSetting(
			"explProfil", "Erläuterung zur Profildarstellung", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			new LocalizedDefaultProvider("webresultprofile.explProfil"), //$NON-NLS-1$
			"""
					<html><h2>Erläuterung zur Profildarstellung</h2>\
					<p>Legen Sie hier den Erläuterungstext zur Auswertung fest. \
					Er erscheint unten, am Ende der Auswertung.</html>""",
			null);

	/** Farbe des Mittelwerts */
	public static final ColorSetting primaryColor = new ColorSetting(
			"proColPrim", "Farbe des Mittelwertes", UiColors.accentColor); //$NON-NLS-1$ //$NON-NLS-2$

	/** Farbe des Vergleichsmittelwerts */
	private static final ColorSetting secondaryColor = new ColorSetting(
			"proColSec", "Farbe des Vergleichsmittelwertes", UiColors.greyColor); //$NON-NLS-1$ //$NON-NLS-2$

	/** Position der Erlaeuterung */
	public static final EnumSetting2<EvaluationPlacement> explanationPosition = new EnumSetting2<>(
			"webProPos", "Position der Erläuterungen", EvaluationPlacement.AFTER, //$NON-NLS-1$ //$NON-NLS-2$
			EvaluationPlacement.class, null);

	/** Indikatorzusammenfassung einblenden */
	public static final YesNoSetting2 showProfileIndicators = new YesNoSetting2(
			"profShwInd", "Indikatorprofil einblenden", false, //$NON-NLS-1$ //$NON-NLS-2$
			"<html><h2>Indikatorprofil einblenden</h2>"
					+ "<p>Aktivieren Sie diese Option, damit die Auswertung der "
					+ "Indikatoren mit der Ebene \""
					+ ReportType2.AUSHANG
					+ "\"ebenfalls eingeblendet wird.</html>");

	/** Gruppierungsoption fuer die Indikatorzusammenfassung */
	public static final YesNoSetting2 groupByKey = new YesNoSetting2(
			"webIPGroup", //$NON-NLS-1$
			"Indikatorprofil: Nach Gruppierungsschlüssel zusammenfassen", //$NON-NLS-1$
			true,
			"<html><p>Wenn diese Option gewählt ist, werden Indikatoren "
					+ "mit dem identischen Gruppierungsschlüssel in einer Zeile "
					+ "des Profils zusammengefasst.</p>"
					+ "<p>Wenn diese Option gewählt ist, Sie \""
					+ EventScope.INDICATOR_REFERENCE.getLabel()
					+ "\" als Referenzwert verwenden und bei Indikatoren mit "
					+ "identischem Gruppierungsschlüssel Referenzwerte gesetzt "
					+ "sind, die unterschiedlich sind, werden diese Indikatoren "
					+ "nicht zusammengefasst.</p>"); //$NON-NLS-1$

	/** Referenzwert */
	public static final ConfigSetting referenceValueSetting = new ConfigSetting(
			"webPIndScop", "Indikatorprofil: Referenzwert", //$NON-NLS-1$ //$NON-NLS-2$
			EventScope.INDICATOR_REFERENCE.getLabel(),
			EventScope.createChoices(EventScope.INDICATOR_REFERENCE.getLabel()),
			"<html>Stellen Sie hier ein, welcher Wert als Referenzwert verwendet wird."); //$NON-NLS-1$

	/** Darstellung des Indikatormittelwerts */
	private static final EnumSetting2<ChartStyle> indicatorMeanDisplay = new EnumSetting2<>(
			"webPIndiProPrim", "Indikatorprofil: Darstellung des Mittelwerts", //$NON-NLS-1$ //$NON-NLS-2$
			ChartStyle.LINE, List.of(ChartStyle.NONE), ChartStyle.class,
			"""
					<html><h2>Darstellung des Mittelwerts</h2>\
					<p>Der Mittelwert zu diesem Indikator kann auf folgende \
					Arten dargestellt werden:\
					<ul>\
					<li>Profillinie: der Wert wird in Form einer vertikalen \
					Profilline abgetragen</li>\
					<li>Balken: der Wert wird als horizontaler Balken neben \
					dem Fragetext dargestellt</li>\
					<li>Punkt: der Wert wird als Punkt gezeichnet</li>\
					</ul></html>""");

	/** Darstellung des Indikatorreferenzwerts */
	private static final EnumSetting2<ChartStyle> indicatorReferenceDisplay = new EnumSetting2<>(
			"webPIndiProSec", "Indikatorprofil: Darstellung des Referenzwerts", //$NON-NLS-1$ //$NON-NLS-2$
			ChartStyle.LINE, ChartStyle.class,
			"""
					<html><h2>Darstellung des Referenzwerts</h2>\
					<p>Der Referenzwert zu diesem Indikator kann auf folgende \
					Arten dargestellt werden:\
					<ul>\
					<li>Profillinie: der Wert wird in Form einer vertikalen \
					Profilline abgetragen</li>\
					<li>Balken: der Wert wird als horizontaler Balken neben \
					dem Fragetext dargestellt</li>\
					<li>Punkt: der Wert wird als Punkt gezeichnet</li>\
					</ul></html>""");

	/**
	 * Declared after every setting it lists. Static fields initialise top to bottom, so a setting
	 * declared below this array would be stored here as null. The order differs from declaration
	 * order, with visibilitySetting last. Private settings such as meanDisplay and secondaryColor
	 * are reachable from outside only through this array.
	 */
	private static final Setting2[] ITEMS = { meanDisplay, comparisonDisplay,
			numberDisplay, showTable, forkDisplay, explanationSetting,
			primaryColor, secondaryColor, explanationPosition,
			showProfileIndicators, groupByKey, referenceValueSetting,
			indicatorMeanDisplay, indicatorReferenceDisplay, visibilitySetting };

	/**
	 * Description and short title both return the same German name of the profile.
	 */
	@Override
	public String getDescription() {
		return "Lehrendenprofil";
	}

	@Override
	public String shortTitle() {
		return "Lehrendenprofil";
	}

	/**
	 * Created after ITEMS, and the constructor reads no fields, so the singleton is complete once
	 * class initialisation ends.
	 */
	private static final LecturerProfile INSTANCE = new LecturerProfile();

	public static LecturerProfile getInstance() {
		return INSTANCE;
	}

	@Override
	public Setting2[] getParams() {
		// Returns the shared array itself, so every caller sees the same fifteen settings, and a
		// change made through one caller is seen by all.
		return ITEMS;
	}
}
