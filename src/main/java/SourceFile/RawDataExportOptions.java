/*
 * Declares the settings that steer raw data export as public static constants and gathers them
 * into one fixed array, which getParams returns. Each setting gets a config key, a label, a
 * default and German help text, and several help texts embed export file names taken from
 * AbstractRawDataExport. Other code reads an option through its public constant rather than
 * through the array. getDescription reuses shortTitle, so the group has one title for both.
 */
package SourceFile;

import java.util.List;

/**
 * Options for raw data export
 */
public class RawDataExportOptions extends ParamGroup2
{
	/**
	 * Defaults to SPSS_CSV, and the list argument marks SPREADSHEET_CSV as deprecated. The help
	 * text is looked up with the current term name from Course.getTermName filled in.
	 */
	public static final EnumSetting2<RawDataExportFormat> exportFormat = new EnumSetting2<RawDataExportFormat>("exportFormat",
		"Export-Format",
		RawDataExportFormat.SPSS_CSV, //default
		List.of(RawDataExportFormat.SPREADSHEET_CSV), //deprecated
		RawDataExportFormat.class, //enum class
		Messages.getString("rawdataexport.format.help", Course.getTermName())); //help text
	
	/**
	 * Off by default; when switched on, person code answers are added as a column of the data file
	 * named in the help text.
	 */
	public static final YesNoSetting2 exportPersonCode = new YesNoSetting2("exportPersoncode",
		"Personenkodes exportieren",
		false,
		"Wenn Sie diese Option anschalten, werden die Antworten auf die Personenkodefrage in den Rohdaten mit exportiert, als Spalte in der Datendatei " + HtmlUtils.wrapItalic(AbstractRawDataExport.dataFileName) + ".");
	
	public static final YesNoSetting2 exportIncludePending = new YesNoSetting2("exportIncludePending",
		"Unvollständige Bewertungen exportieren",
		false,
		"Wenn Sie diese Option anschalten, werden auch unvollständige Online-Bewertungen exportiert.");
	
	/**
	 * Off by default because, as the help text states, computing the ranking value makes the
	 * export noticeably slower.
	 */
	public static final YesNoSetting2 exportRanking = new YesNoSetting2("exportRanking",
		"Ranglistendaten mit exportieren",
		false,
		"Wenn Sie diese Option anschalten, wird der Ranglistenwert jeder Veranstaltung mit exportiert, in die Datei " + HtmlUtils.wrapItalic(AbstractRawDataExport.avgFileName) + ".<br/>Die Berechnung des Ranglistenwerts ist aufwendig, der Export dauert dann etwas länger.");
	
	public static final YesNoSetting2 exportFreetextInDataFile = new YesNoSetting2("exportIncludeFreetext",
		"Freitextantworten in der Datendatei",
		false,
		"Wenn Sie diese Option anschalten, werden alle Freitextantworten auch in der Datendatei " + HtmlUtils.wrapItalic(AbstractRawDataExport.dataFileName) + " eingefügt.");
	
	public static final YesNoSetting2 exportFreetextImages = new YesNoSetting2("exportFreetextImages",
		"Bilder von Freitextfragen exportieren",
		false,
		"Wenn Sie die Option \"Bilder von Freitextfragen exportieren\" wählen, werden die Bilder von nicht abgetippten Antworten auf Freitextfragen und Sonstiges-Antworten als Bilddatei in das Unterverzeichnis \"freitextbilder\" gespeichert. " +
			"In den Dateien " + HtmlUtils.wrapItalic(AbstractRawDataExport.dataFileName) + " und " + HtmlUtils.wrapItalic(AbstractRawDataExport.commentsFileName) + " wird dann in der Spalte zur Freitextfrage/Sonstiges-Antwort der Dateiname des zugehörigen Bildes angegeben.");
	
	public static final YesNoSetting2 exportAlternativeAnswers = new YesNoSetting2("exportIncludeAlternativeAnswer",
		"Sonstiges-Antworten in der Datendatei",
		false,
		"Wenn Sie diese Option anschalten, werden alle Antworten auf Sonstiges-Optionen auch in der Datendatei " + HtmlUtils.wrapItalic(AbstractRawDataExport.dataFileName) + " eingefügt.");
	
	/**
	 * On by default; adds a source column holding online, paper, online_pending or online_shown,
	 * left empty for ratings submitted before the source was recorded.
	 */
	public static final YesNoSetting2 exportSource = new YesNoSetting2("exportIncludeSource",
		"Quelle der Bewertung in der Datendatei",
		true,
		"Wenn Sie diese Option anschalten, wird eine zusätzliche Spalte \"source\" exportiert. " +
			"Hier steht für jede Bewertung \"online\", \"paper\", \"online_pending\" oder \"online_shown\", " +
			"abhängig über welches Medium sie einging. Wenn die Spalte leer ist, weiß das System nicht, " +
			"von wo die Bewertung kam, weil sie abgegeben wurde, " +
			"bevor die Quelle erfasst wurde.");
	
	public static final YesNoSetting2 exportLanguage = new YesNoSetting2("exportIncludeLanguage",
		"Sprache der Bewertung speichern",
		true,
		"Mit dieser Option steuern Sie, ob die Sprache, in der die Bewertung abgegeben wurde, in der Datendatei "	+ HtmlUtils.wrapItalic(AbstractRawDataExport.dataFileName) + " gespeichert wird.");

	public static final YesNoSetting2 exportAbsolutePaths = new YesNoSetting2("exportPathAbsolute",
			"Pfade in Syntaxdateien absolut speichern",
			false,
			"Wenn Sie diese Option anschalten, werden die Pfade in Syntaxdateien absolut gespeichert. Andernfalls werden relative Pfade hinterlegt.");

	/**
	 * When on, an unanswered item is written as -42 instead of an empty cell; the help of
	 * exportMultiselAs01 refers back to this value.
	 */
	public static final YesNoSetting2 exportExplicitMissingCode = new YesNoSetting2("exportCodeMissingExplicitly",
			"Explizit kodieren, wenn keine Antwort gegeben wurde",
			false,
			"Wenn Sie diese Option anschalten, wird die Tatsache, dass keine Antwort gegeben wurde, mit dem Wert \"-42\" kodiert. Ist diese Option abgeschaltet, wird in diesem Fall gar kein Wert eingetragen.");

	/**
	 * On by default: a chosen option exports 1, and an unchosen one exports 0 only if another
	 * option of that question was chosen. A question with nothing chosen leaves all its columns
	 * empty, or -42 with the explicit missing code. When off, unchosen options are always empty or
	 * -42.
	 */
	public static final YesNoSetting2 exportMultiselAs01 = new YesNoSetting2("exportMultiselChoicesAs01",
			"Mehrfachwahlfragen als 0 und 1 kodieren",
			true,
			"Wenn Sie diese Option anschalten, wird für jede Antwortoption einer Mehrfachwahlfrage " +
					"eine 1 exportiert, wenn die Antwortoption gewählt wurde und 0, wenn nicht, aber " +
					"eine andere Antwortoption gewählt wurde. Wurde bei einer Frage nichts gewählt, sind alle Spalten leer " +
					"(oder -42, wenn die vorige Option an ist). " +
					"Ist diese Option abgeschaltet, wird für nicht gewählte Antwortoptionen immer eine leere Spalte (oder -42) exportiert.");

	/**
	 * Order here is the order getParams hands out. The help of exportMultiselAs01 calls
	 * exportExplicitMissingCode the previous option, so these two should stay adjacent and in this
	 * order.
	 */
	private static final Setting2[] options = {
		exportFormat,
		exportPersonCode,
		exportIncludePending,
		exportRanking,
		exportFreetextInDataFile,
		exportFreetextImages,
		exportAlternativeAnswers,
		exportSource,
		exportLanguage,
		exportAbsolutePaths,
		exportExplicitMissingCode,
		exportMultiselAs01
	};

	public Setting2[] getParams()
	{
		return options;
	}
	
	public String getDescription()
	{
		return shortTitle();
	}
	
	public String shortTitle()
	{
		return "Rohdatenexport-Optionen";
	}
	
	/**
	 * Created once when the class loads.
	 */
	private static final RawDataExportOptions instance = new RawDataExportOptions();
	
}
