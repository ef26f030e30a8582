/*
 * Declares the settings shared by profile-line reports as public static objects, gathers them in
 * one array returned by getItems, and exposes a single instance through getInstance. getItemsFor
 * contributes at most one item, EvalMode.FREETEXT_COMMENTS_HEADING, and only when the free-text
 * visibility chosen in includeFTA reports showsImages for the given context.
 */
package SourceFile;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Special report options valid for all Profilelines
 */
public class LineProfileOptions extends ItemCollector {

	@SuppressWarnings("unused")
	private static final Logger logger = Logger.getLogger(LineProfileOptions.class.getName());


	/***Darstellung des Mittelwerts*/
	public static final EnumSetting2<ChartStyle> lineMeanDisplay = new EnumSetting2<>(
			"ausProPrim", "Profillinie: Darstellung des Mittelwerts", ChartStyle.LINE,    
			Collections.singletonList(ChartStyle.NONE), ChartStyle.class, null, null);

	/**
	 * Both line settings default to LINE and pass null for their last two arguments; only
	 * lineMeanDisplay also receives a one-element list holding ChartStyle.NONE.
	 */
	public static final EnumSetting2<ChartStyle> lineComparisonDisplay = new EnumSetting2<>(
			"ausProSec", "Profillinie: Darstellung des Vergleichsmittelwerts", ChartStyle.LINE, ChartStyle.class,
			null, null);


	
	/**
	 * numberDisplay, forkStdDev and stdDevNumberDisplay all use ComparisonMode and all default to
	 * NONE.
	 */
	public static final EnumSetting2<ComparisonMode> numberDisplay = new EnumSetting2<>(
			"ausDisNum", "Profillinie: Zahl zu Mittelwerten anzeigen", ComparisonMode.NONE, ComparisonMode.class,
			"<html><h2>Zahl zu Mittelwerten anzeigen</h2>" +
					"<p>Wählen Sie, ob die exakten Zahlenwerte in der Grafik eingezeichnet werden sollen. " +
					"Sie können die Zahlwerte ausblenden, für jeden Wert einzeln einblenden oder für beide einblenden.</html>");

	/**
	 * forkStdDev this setting decides if the lines should have attached forks
	 * displaying the standard deviation values.
	 */
	public static final EnumSetting2<ComparisonMode> forkStdDev = new EnumSetting2<>(
			"ausProFork", "Profillinie: Standardabweichung anzeigen", ComparisonMode.NONE,
			List.of(ComparisonMode.BOTH),
			ComparisonMode.class, "");

	/** Whether the standard deviation values are printed as numbers. */
	public static final EnumSetting2<ComparisonMode> stdDevNumberDisplay = new EnumSetting2<>(
			"ausProStddev", "Profillinie: Zahl zur Standardabweichung anzeigen", ComparisonMode.NONE,
			List.of(ComparisonMode.BOTH),
			ComparisonMode.class, "Hinweis: Wenn die Standardabweichung nicht eingeblendet wird, wird auch keine Zahl angezeigt.");

	
	/**
	 * The help text comes from LecturerDetailReport.explanationHelpText and is read once when the
	 * class initialises.
	 */
	public static final YesNoSetting2 explanationsShow = new YesNoSetting2("ausProExpl", "Profillinie: Erläuterungen anzeigen", false, LecturerDetailReport.explanationHelpText());

	/**
	 * Label and help text both derive from FreeTextVisibility2.getParameterLabel("Profillinie"),
	 * called twice, and the attached rule comes from FreeTextVisibility2.createRule; getItemsFor
	 * reads this setting.
	 */
	public static final EnumSetting2<FreeTextVisibility2> includeFTA = new EnumSetting2<>(
			"ausProInclFTA", FreeTextVisibility2.getParameterLabel("Profillinie"), FreeTextVisibility2.ONLY_PUBLIC_WITH_IMAGES,
			FreeTextVisibility2.class,
			FreeTextVisibility2.getHelpText(FreeTextVisibility2.getParameterLabel("Profillinie")),
			FreeTextVisibility2.createRule());

	public static final YesNoSetting2 subheadingsComments = new YesNoSetting2("ausProTxtTxts", "Profillinie: Zwischenüberschriften bei Kommentaren", true,
			"<html><h2>Zwischenüberschriften bei Kommentaren</h2>In der Profillinie wird, " +
					"wenn Sie es hier entsprechend einstellen, nach der "
					+ "Auswertung für jede Frage ein Abschnitt mit den freien Textkommentaren eingefügt. "
					+ "Wenn diese Option an ist, so werden im Kommentarabschnitt "
					+ "Zwischenüberschriften für Kataloge und in den Katalogen definierte Überschriften "
					+ "eingeblendet. Wenn sie aus ist, so erscheinen diese nicht.");

	/**
	 * Defaults to off; the two header settings below name the table's columns and fetch their help
	 * texts from Messages when the class initialises.
	 */
	public static final YesNoSetting2 valueTableShow = new YesNoSetting2("ausDisTab", "Profillinie: Wertetabelle anzeigen", false,
			"<html><h2>Wertetabelle anzeigen</h2>" +
					"<p>Die exakten Zahlenwerte (Mittelwert und Standardabweichung), bezogen auf diese Veranstaltung " +
					"werden neben der grafische Darstellung in Form einer Wertetabelle angezeigt.</html>");

	public static final FlagSetting2 valueTableAvgHeader = new FlagSetting2("ausAvgTxt", "Profillinie: Wertetabelle: Überschrift Spalte Mittelwert",
			new LocalizedDefaultProvider("profile.valuetable.avg.text"),
			Messages.getString("profile.valuetable.avg.he"));

	public static final FlagSetting2 valueTableStdDevHeader = new FlagSetting2("ausStdDTxt", "Profillinie: Wertetabelle: Überschrift Spalte Standardabweichung",
			new LocalizedDefaultProvider("profile.valuetable.stddev.text"),
			Messages.getString("profile.valuetable.stddev.he"));
			
	
	public static final YesNoSetting2 catalogHeadings = new YesNoSetting2("ausPrCaHd", "Profillinie: Katalogüberschriften anzeigen", false,
			"<html><h2>Katalogüberschriften im Profil</h2>"
					+ "Wenn diese Option an ist, so werden in der Profildarstellung "
					+ "die Namen der Fragenkataloge als Zwischenüberschriften angezeigt.");

	public static final YesNoSetting2 subHeadings = new YesNoSetting2("ausProfSub", "Profillinie: Zwischenüberschriften anzeigen", false,
			"<html><h2>Zwischenüberschriften im Profil</h2>"
					+ "Wenn diese Option an ist, so werden in der Profildarstellung "
					+ "die im Fragenkatalog definierten Zwischenüberschriften angezeigt."
					+ "<br>Dadurch wird die Darstellung der Linien unterbrochen und das Profil benötigt mehr Platz, aber abhängig "
					+ "von der Fragenformulierung ist sonst das Profil möglicherweise nicht verständlich.</html>");


	/**
	 * Must follow every setting it lists, since static fields initialise in textual order; it
	 * holds all thirteen settings declared above.
	 */
	private static Setting2[] allOptions = new Setting2[] {
			lineMeanDisplay, lineComparisonDisplay,
			numberDisplay,
			forkStdDev, stdDevNumberDisplay,
			explanationsShow, includeFTA,
			subheadingsComments, valueTableShow, valueTableAvgHeader, valueTableStdDevHeader,
			catalogHeadings, subHeadings
	};


	/**
	 * Created eagerly during class initialisation; the private constructor leaves getInstance as
	 * the only access.
	 */
	private static LineProfileOptions instance = new LineProfileOptions();

	private LineProfileOptions() {
	}
	

	/**
	 * Returns the shared array itself, so writes by a caller affect every later call.
	 */
	@Override
	public Setting2[] getItems() {
		return allOptions;
	}

	
	/**
	 * Returns a new set each call; when includeFTA's choice for this context does not report
	 * showsImages, the set is empty rather than null.
	 */
	@Override
	public Set<Setting2> getItemsFor(TextStore context) {
		HashSet<Setting2> result = new HashSet<>();
		
		if (includeFTA.getEnum(context).showsImages()) {
			result.add(EvalMode.FREETEXT_COMMENTS_HEADING);
		}
		
		return result;
	}





	public static LineProfileOptions getInstance() {
		return instance;
	}

}
