/*
 * Declares the raw-data export settings as shared constants, each with a storage key, a display
 * name prefixed by its group, a default and, for some, a help text that is either fixed or built
 * per course. PARAMETERS gathers them for getParams, and INSTANCE is the single section object,
 * built once all constants exist.
 */
package SourceFile;

import com.github.openjson.JSONArray;

import java.util.List;

public class RawDataExportSettings
  extends SettingsSection
{
  /**
   * No default value and no help text.
   */
  public static final FileSetting OUTPUT_DIRECTORY = new FileSetting("export_raw:output_directory", "Ausgabe: Zielverzeichnis", null, null);

  /**
   * The help text is built for the course and depends on Application.hasDatabase(), which picks
   * between two FileNameBuilder help texts; the default is the placeholder string shown.
   */
  public static final TextSetting2 BROWSER_FILENAME_PATTERN = new TextSetting2("export_raw:browser_filename_pattern", "Ausgabe: Dateinamensmuster",
      "$$wellenpraefix$$", course->Application.hasDatabase()?FileNameBuilder.buildObjectHelpNoExtras(course, false):FileNameBuilder.buildObjectListHelp(course, false));

  /**
   * Defaults to ONE_DIR; the help HTML uses the course's plural term name and the display names of
   * both modes.
   */
  public static final EnumSetting2<MergeMode> MERGE_MODE = new EnumSetting2<>("export_raw:merge_mode", "Ausgabe: Art", MergeMode.ONE_DIR, null,
      MergeMode.class, course->{
    // CONSOLIDATION_MODE is read inside the lambda through the class name, so its short name is
    // looked up when the help is built, after all constants have been set.
    String n = Course.getTermNamePlural(course);
    return "<p>Hier kann eingestellt werden, ob die Rohdaten der " +n+" gemeinsam oder einzeln exportiert werden sollen.</p>"+
        "<ul><li><b>"+MergeMode.ONE_DIR.getDisplayName()+"</b><br>"+
        "Die Rohdaten aller " + n + " werden zusammengeführt und gemeinsam exportiert. Das Aufklappmenü \"" + RawDataExportSettings.CONSOLIDATION_MODE.getShortName()
        + "\" bietet weitere Optionen zur Art der Zusammenfassung an.</li>"+
        "<li><b>"+MergeMode.SUBDIRS.getDisplayName()+"</b><br>" +
        "</li>Die Rohdaten der einzelnen " + n + " werden in separate Unterverzeichnisse exportiert.</ul>";
  });

  /**
   * Starts as NONE; the MERGE_MODE help points to this menu for further options.
   */
  public static final EnumSetting2<ConsolidationMode> CONSOLIDATION_MODE = new EnumSetting2<>("export_raw:consolidation_mode", "Ausgabe: Zusammenführung nach Befragten", ConsolidationMode.NONE, ConsolidationMode.class);

  /**
   * Same default and help text source as BROWSER_FILENAME_PATTERN, under its own key.
   */
  public static final TextSetting2 SUBDIR_FILENAME_PATTERN = new TextSetting2("export_raw:filename_pattern", "Ausgabe: Namensmuster der Unterverzeichnisse",
      "$$wellenpraefix$$", course->Application.hasDatabase()?FileNameBuilder.buildObjectHelpNoExtras(course, false):FileNameBuilder.buildObjectListHelp(course, false));

  /**
   * Defaults to SPREADSHEET_CSV, and the list passed after the default holds only that value; the
   * help comes from the message bundle with the course's term name filled in.
   */
  public static final EnumSetting2<RawDataExportFormat> FORMAT = new EnumSetting2<>("export_raw:format", "Format: Exportformat", RawDataExportFormat.SPREADSHEET_CSV, List.of(RawDataExportFormat.SPREADSHEET_CSV), RawDataExportFormat.class,
      course->Messages.getString("rawdataexport.format.help", Course.getTermName(course)));

  /**
   * Line endings default to CRLF; RSyntaxWriter takes a LineSeparator2 of this type and ends each
   * line with its separator.
   */
  public static final EnumSetting2<LineSeparator2> LINE_SEPARATOR = new EnumSetting2<>("export_raw:line_separator", "Format: Zeilenende", LineSeparator2.CRLF, LineSeparator2.class);

  public static final EnumSetting2<TextEncoding> ENCODING = new EnumSetting2<>("export_raw:encoding", "Format: Zeichensatz", TextEncoding.UTF_8, TextEncoding.class);

  /**
   * The three delimiter settings default to semicolon, double quote and dot; new Object[0]
   * supplies no arguments to the message lookup.
   */
  public static final CharSetting COLUMN_DELIMITER = new CharSetting("export_raw:delimiter_column", "Format: Spaltentrennzeichen", ";",
      Messages.getString("csvdelimiter.columndelimiter.help", new Object[0]));

  public static final CharSetting TEXT_DELIMITER = new CharSetting("export_raw:delimiter_text", "Format: Texttrennzeichen", "\"",
      Messages.getString("csvdelimiter.textdelimiter.help", new Object[0]));

  public static final CharSetting DECIMAL_DELIMITER = new CharSetting("export_raw:delimiter_decimal", "Format: Dezimaltrennzeichen", ".",
      Messages.getString("csvdelimiter.decimalseparator.help", new Object[0]));

  public static final YesNoSetting2 ORIGINAL_DATA_ONLY = new YesNoSetting2("export_raw:original_data", "Daten: Nur Originaldaten", false,
      "Gibt an, ob nur Originaldaten oder plausibilisierte Daten verwendet werden sollen.");

  /**
   * Per its help text, switches the paths written into the R or SPSS file between absolute and
   * relative.
   */
  public static final YesNoSetting2 ABSOLUTE_PATH = new YesNoSetting2("export_raw:absolute_path", "Format: Absoluten Pfad verwenden", false,
      "Wenn Sie diese Option anschalten, werden die Pfade in der R- oder SPSS-Datei absolut gespeichert. Andernfalls werden die Pfade relativ hinterlegt.");

  /**
   * -42 is the code that RSyntaxWriter.writeNoAnswer turns into NA and that
   * ExportColumn.isValidAnswer accepts alongside empty text.
   */
  public static final YesNoSetting2 CODE_MISSING = new YesNoSetting2("export_raw:code_missing", "Format: Explizit kodieren, wenn keine Antwort gegeben wurde", false,
      "Wenn Sie diese Option anschalten, wird die Tatsache, dass keine Antwort gegeben wurde, mit dem Wert \"-42\" kodiert. "
          + "Ist diese Option abgeschaltet, wird in diesem Fall gar kein Wert eingetragen.");

  public static final YesNoSetting2 INCLUDE_TIME = new YesNoSetting2("export_raw:include_time", "Spaltenauswahl: Abgabe-/Erfassungszeitpunkt der Bewertung exportieren", true);

  public static final YesNoSetting2 INCLUDE_LANGUAGE = new YesNoSetting2("export_raw:include_language", "Spaltenauswahl: Sprache der Bewertung exportieren", true);

  public static final YesNoSetting2 INCLUDE_PENDING = new YesNoSetting2("export_raw:include_pending", "Daten: Unvollständige Bewertungen exportieren", true);

  public static final YesNoSetting2 INCLUDE_ONLINE_SHOWN = new YesNoSetting2("export_raw:include_online_shown", "Daten: Angezeigte Onlinebögen ohne Bewertung exportieren", false);

  public static final YesNoSetting2 INCLUDE_SCAN_FILENAMES = new YesNoSetting2("export_raw:include_scan_filenames", "Spaltenauswahl: Scan-Dateinamen exportieren", false);

  /**
   * Per its help text, when on, a chosen option gives 1 and the others 0 if another option was
   * chosen, and a question with nothing chosen gives empty cells or -42; when off, unchosen
   * options stay empty or -42.
   */
  public static final YesNoSetting2 MC_MULTISEL_AS_01 = new YesNoSetting2("export_raw:mc_multisel_as_01", "Format: Mehrfachwahlfragen als 0 und 1 kodieren", false,
      "Wenn Sie diese Option anschalten, wird für jede Antwortoption einer Mehrfachwahlfrage eine 1 exportiert, wenn die Antwortoption gewählt wurde "
          + "und 0, wenn nicht, aber eine andere Antwortoption gewählt wurde. Wurde bei einer Frage nichts gewählt, sind alle Spalten leer (oder -42, wenn die vorige Option an ist). "
          + "Ist diese Option abgeschaltet, wird für nicht gewählte Antwortoptionen immer eine leere Spalte (oder -42) exportiert.");

  public static final YesNoSetting2 EXPORT_FREETEXT_IMAGES = new YesNoSetting2("export_raw:export_freetext_images", "Daten: Hochgeladene Bilddateien exportieren", false,
      "Wenn Sie diese Option wählen, werden die Bilder von nicht abgetippten Antworten auf Freitextfragen als Bilddatei in das Unterverzeichnis "
          + "\"freitextbilder\" gespeichert. In den Rohdaten wird dann in der Spalte zur Freitextfrage der Dateiname des zugehörigen Bildes angegeben.\n"
          + "Diese Option steuert auch den Export von Dateien, die bei der Hochlademöglichkeit für Bilder von den Befragten hochgeladen wurden. Diese werden genauso behandelt."
          + "\n");

  public static final VoteCountFilterSetting VOTE_FILTERS = new VoteCountFilterSetting("export_raw:vote_filters", "Daten: Filterung");

  /**
   * Stored as a JSON array string: ["a","b"] is read through JSONArray into the list a, b, and a
   * list is written back with new JSONArray(list).toString(); the default is an empty list.
   */
  public static final ConvertedSetting<List<String>> COLUMN_FILTERS = new ConvertedSetting<>("export_raw:column_filters", "Daten: Spaltenfilter", "list", course->"Zur Filterung kann eine Liste der Spaltenname \"List<String>\" angegeben werden", (s, course)->JsonArrayUtils.toStringList(new JSONArray(s)), list->new JSONArray(list).toString(), (course, language)->List.of(), null);

  public static final CatalogListSetting CATALOG_FILTER = new CatalogListSetting("export_raw:catalog_filter", "Daten: Katalogfilter");

  /**
   * Lists each of the 24 constants exactly once, in the order getParams returns them, which
   * differs from declaration order; it has to stay below them because static fields are set in
   * textual order.
   */
  private static final Setting2[] PARAMETERS	= { OUTPUT_DIRECTORY, BROWSER_FILENAME_PATTERN,
    MERGE_MODE, CONSOLIDATION_MODE, SUBDIR_FILENAME_PATTERN,
    FORMAT, LINE_SEPARATOR, ENCODING, COLUMN_DELIMITER, TEXT_DELIMITER, DECIMAL_DELIMITER, ABSOLUTE_PATH, CODE_MISSING,
    MC_MULTISEL_AS_01, ORIGINAL_DATA_ONLY, INCLUDE_PENDING, INCLUDE_ONLINE_SHOWN, EXPORT_FREETEXT_IMAGES, VOTE_FILTERS, CATALOG_FILTER , INCLUDE_TIME, INCLUDE_LANGUAGE, INCLUDE_SCAN_FILENAMES, COLUMN_FILTERS };

  @Override
  public Setting2[] getParams() {
    // Returns the shared array itself rather than a copy.
    return PARAMETERS;
  }

  @Override
	public String getDescription()
  {
    return "Rohdaten-Einstellungen";
  }

  @Override
	public String shortTitle()
  {
    return "Rohdaten";
  }

  /**
   * Declared last so that all settings and PARAMETERS exist when this instance is constructed.
   */
  static final RawDataExportSettings INSTANCE = new RawDataExportSettings();
}
