/*
 * Declares the "Lehrendendetails" settings group as static setting objects and exposes them
 * through one shared instance, whose getParams returns them in the order of allSettings. Each
 * setting gets a storage key, a German title and a default value, and most also get HTML help
 * text.
 */
package SourceFile;

import java.util.List;

public class TeacherDetailsPage extends BaseParamGroup {

	/**
	 * Title and help text come from FreeTextVisibility2, and the default is
	 * ONLY_PUBLIC_WITH_IMAGES. The setting also receives a list of two further values and the rule
	 * from createRule.
	 */
	public static final EnumSetting2<FreeTextVisibility2> commentImages = new EnumSetting2<>("webShICom",
			FreeTextVisibility2.getTitle(), FreeTextVisibility2.ONLY_PUBLIC_WITH_IMAGES,
			List.of(FreeTextVisibility2.ALL_WITH_IMAGES, FreeTextVisibility2.ALL_ONLY_ANONYMIZED),
			FreeTextVisibility2.class, FreeTextVisibility2.getHelpText(FreeTextVisibility2.getTitle()),
			FreeTextVisibility2.createRule());

	/**
	 * Defaults to BLUBBER. The help text describes the circle and bar variants.
	 */
	public static final EnumSetting2<ChartType3> detailVisualization = new EnumSetting2<>("webRend", "Visualisierung",
			ChartType3.BLUBBER, List.of(ChartType3.PROFILE_LINE),
			ChartType3.class, "<html><h2>Detailvisualisierung</h2>"

					+ "<p>Folgende Darstellungsarten der Ergebnisse sind w\u00e4hlbar:<ul>"
					+ "<li><b>Kreise:</b> die Anzahl der abgegebenen Stimmen wird in Form von verschieden gro\u00dfen Kreisen dargestellt</li>"
					+ "<li><b>Balken:</b> die Anzahl der abgegebenen Stimmen wird in Form von verschieden hohen Balken dargestellt</li>"
					+ "</ul></html>");

	/**
	 * The default text comes from a localized key filled with the formatted nvaluetext and
	 * nzvaluetext placeholders. The help text builds the same placeholders through the same call,
	 * so the documented variables match what the default uses.
	 */
	private static final ExtendedStringSetting explanationDetail = new ExtendedStringSetting("explDetail",
			"Erl\u00e4uterung zur Detaildarstellung",
			new LocalizedDefaultProvider("webresultdetail.explText",
					new String[] {Messages.getDdValueFormatted("nvaluetext", true),
							Messages.getDdValueFormatted("nzvaluetext", true)}),
			"<html><h2>Erl\u00e4uterung zur Detaildarstellung</h2>"
					+ "<p>Legen Sie hier den Erl\u00e4uterungstext zur Auswertung fest. Er erscheint unten, am Ende der Auswertung. "
					+ "<p>Folgende Variablen k\u00f6nnen Sie dabei einsetzen:<ul>" + "<li>"
					+ Messages.getDdValueFormatted("nvaluetext", true)
					+ ": wird ersetzt durch die Summe der Nennungen</li>" + "<li>"
					+ Messages.getDdValueFormatted("nzvaluetext", true)
					+ ": wird ersetzt durch die Summe der Verweigerungen</li>" + "</ul></html>",
			null);

	/**
	 * Defaults to UiColors.highlightColor. The primary and secondary colors below default to the
	 * accent and grey colors.
	 */
	public static final ColorSetting detailFillColor = new ColorSetting("detFillCol", "Farbe der Balken/Kreise",
			UiColors.highlightColor);
	protected static final YesNoSetting2 detailHatchFill = new YesNoSetting2("detHatchFill",
			"Detail: Balken bzw. Kreise schraffieren", false);
	private static final ColorSetting detailPrimaryColor = new ColorSetting("detColPrim", "Farbe des Mittelwertes",
			UiColors.accentColor);
	private static final ColorSetting detailSecondaryColor = new ColorSetting("detColSec",
			"Farbe des Vergleichsmittelwertes", UiColors.greyColor);
	public static final EnumSetting2<EvaluationPlacement> detailExplanationPosition = new EnumSetting2<>("webDetPos",
			"Position der Erl\u00e4uterungen", EvaluationPlacement.AFTER, EvaluationPlacement.class, null);
	/**
	 * Showing N and Nz is off by default. Their explanation texts below default to localized keys.
	 */
	private static final YesNoSetting2 showN = new YesNoSetting2("webShowN", "Anzahl N (Grundmenge) einblenden", false);
	private static final YesNoSetting2 showNz = new YesNoSetting2("webShowNz", "Anzahl Nz (Verweigerungen) einblenden",
			false);
	private static final FlagSetting2 nExplanation = new FlagSetting2("webNText",
			"Erl\u00e4uterung zur Gesamtantwortzahl", new LocalizedDefaultProvider("grp.de.n.value.text"));
	private static final FlagSetting2 nzExplanation = new FlagSetting2("webNzText",
			"Erl\u00e4uterung zur Anzahl der Verweigerungen", new LocalizedDefaultProvider("grp.de.nz.value.text"));

	public static final YesNoSetting2 showIndicatorProfile = new YesNoSetting2("webDShwInd",
			"Indikatorprofil einblenden", false, "<html><h2>Indikatorprofil einblenden</h2>"
					+ "<p>Aktivieren Sie diese Option, damit die Auswertung der Indikatoren mit der "
					+ "Ebene \"" + ReportType2.DOZENT + "\" ebenfalls eingeblendet wird. Die Darstellung "
					+ "k\u00f6nnen Sie unter \"Lehrendenprofil\" konfigurieren." + "</html>");
	/**
	 * Defaults to on. The help text names the exception: indicators with the same grouping key but
	 * different reference values are not merged when INDICATOR_REFERENCE is the reference.
	 */
	public static final YesNoSetting2 groupIndicatorProfile = new YesNoSetting2("webDGroup",
			"Indikatorprofil: Nach Gruppierungsschl\u00fcssel zusammenfassen", true,
			"<html>" + "<p>Wenn diese Option gew\u00e4hlt ist, werden Indikatoren mit dem identischen Gruppierungsschl\u00fcssel in "
					+ "einer Zeile des Profils zusammengefasst.</p>"
					+ "<p>Wenn diese Option gew\u00e4hlt ist, Sie \"" + EventScope.INDICATOR_REFERENCE.getTitle() + "\" als Referenzwert "
					+ "verwenden und bei Indikatoren mit identischem Gruppierungsschl\u00fcssel Referenzwerte gesetzt sind, die "
					+ "unterschiedlich sind, werden diese Indikatoren nicht zusammengefasst.</p>");
	/**
	 * On by default, and its help text is built through GuiFactory.buildHelpText with no extra
	 * sections.
	 */
	private static final YesNoSetting2 showStdDev = new YesNoSetting2("webDStdDev",
			"Histogramm: Standardabweichung/Quartile anzeigen", true, GuiFactory.buildHelpText(
					"Wenn diese Option aktiviert ist, so wird unter der detaillierten Visualisierung neben dem "
					+ "Mittelwert bzw. Sch\u00e4tzmedian auch die Standardabweichung bzw. die ersten und dritten "
					+ "Quartile visualisiert. Schalten Sie diese Option ab, wenn Ihnen die Darstellung dadurch zu "
					+ "kompliziert wird.",
					(String) null, (String) null));

	public static final YesNoSetting2 showExplanations = new YesNoSetting2("webDShowExplanations",
			"Histogramm: Erl\u00e4uterungen anzeigen", false, "<html><h2>Erl\u00e4uterungen anzeigen</h2>"
					+ "<p>Wenn diese Option an ist, so werden auch die in den Fragenkatalogen definierte Erl\u00e4uterungen "
					+ "angezeigt. Dies betrifft auch den Einleitungstext von MC-Batterien.</p>" + "</html>");

	/**
	 * Defaults to UNITE_CASE_SENSITIVE.
	 */
	public static final EnumSetting2<UniteMode> uniteFreeText = new EnumSetting2<>(
			"webUniAns", "Freitextantworten zusammenfassen", UniteMode.UNITE_CASE_SENSITIVE, UniteMode.class,
			"Mit dieser Einstellung k\u00f6nnen identische oder \u00e4hnliche Freitextantworten zusammengefasst werden.", null);

	/**
	 * The default pattern is a localized key filled with the formatted comment and count
	 * placeholders. The help text lists the same two names through SettingSupport.buildHtml.
	 */
	public static final FlagSetting2 commentTemplate = new FlagSetting2("webComTem",
			"Muster f\u00fcr Textkommentareintr\u00e4ge",
			new LocalizedDefaultProvider("grp.de.comments.template",
					new String[] {Messages.getDdValueFormatted("comment", true),
							Messages.getDdValueFormatted("count", true)}),
			GuiFactory.buildHelpText(
					"Dieses Muster wird verwendet, um Eintr\u00e4ge f\u00fcr Textkommentare (Freitextfragen und Sonstiges-Antworten) darzustellen.",
					PdfDocumentUtils.paragraphRulesHelp,
					SettingSupport.buildHtml(new String[] {"comment", "count"})),
			null);

	/**
	 * getParams exposes exactly this array, private settings included, so a setting left out of it
	 * is never offered. The array order is the order callers receive.
	 */
	private static final Setting2[] allSettings = new Setting2[] {detailVisualization, explanationDetail,
			detailFillColor, detailHatchFill, detailPrimaryColor, detailSecondaryColor, showStdDev, showExplanations,
			detailExplanationPosition, showN, showNz, nExplanation, nzExplanation, showIndicatorProfile,
			groupIndicatorProfile, commentImages, uniteFreeText, commentTemplate};

	/**
	 * The private constructor and the static instance make the group a singleton reached through
	 * getInstance.
	 */
	private TeacherDetailsPage() {
	}

	/**
	 * Declared after every setting, so all of them are initialized by the time the instance
	 * exists.
	 */
	private static final TeacherDetailsPage instance = new TeacherDetailsPage();

	/**
	 * Returns the shared array itself, so a write into it by any caller affects every later
	 * caller.
	 */
	@Override
	public Setting2[] getParams() {
		return allSettings;
	}

	/**
	 * getDescription and shortTitle return the same label.
	 */
	@Override
	public String getDescription() {
		return "Lehrendendetails";
	}

	@Override
	public String shortTitle() {
		return "Lehrendendetails";
	}

	public static TeacherDetailsPage getInstance() {
		return instance;
	}

}
