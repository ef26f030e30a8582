/*
 * Produces a detail evaluation report, one file per selected course, in a chosen output format and
 * directory. getFileName checks the directory and the name pattern, getExportFiles predicts the
 * file names, and createTask builds an EvaluationReportTask. That task runs LecturerDetailReport
 * on evaluation data loaded for the selection. Both file-naming paths use createSurveyFormatter,
 * which reads the report's name pattern in the project language, so both follow one pattern.
 * getValidations ties report settings to the output format and to the display modes for other and
 * free-text answers.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DetailEvaluationExporter
    implements ExportSpec<Course> {
  private static final Logger LOG = Logger.getLogger(DetailEvaluationExporter.class.getName());

  private static DetailEvaluationExporter instance;

  private DetailEvaluationExporter() {
  }

  /**
   * Lazily creates the one instance; the method is synchronized so concurrent first calls still
   * get the same object.
   */
  public static synchronized ExportSpec<Course> getInstance() {
    if (instance == null) {
      instance = new DetailEvaluationExporter();
    }
    return instance;
  }

  @Override
  public String getName() {
    return "export_detail_result";
  }

  @Override
  public Collection<String> getWarnings() {
    // A fixed list of seven labels, independent of the project and the selection.
    return List.of("Layout", "Histogramm",
        "Grafiklegende", "Grafiklegende Detail",
        "Grafiklegende Indikatorprofil",
        "Filter", "Datumsfrage");
  }

  @Override
  public FileResult getExportFiles(ProjectContext projectContext, List<Course> selectedCourses, TextStore pc) {
    ResultFormat outputFormat = DetailEvaluationSettings.outputFormat.getEnum(pc);
    File outputFolder = DetailEvaluationSettings.outputDirectory.getFile(pc);
    FileNameBuilder fileNameFormat = createSurveyFormatter(projectContext, pc);

    List<String> fileNames = new ArrayList<>();
    // Each name is the pattern applied to the course and its lecturer in the project language,
    // plus a dot and the format's extension. A DataException stops the loop and is logged, yet the
    // names built before it are still returned, so the list can be shorter than the selection. Any
    // other exception is rethrown.
    try {
      for (Course id : selectedCourses) {
        String name = fileNameFormat.buildPathForResult(id, id.getLecturer(),
            projectContext.getLanguage(), outputFolder);
        name += "." + outputFormat.getExtension();
        fileNames.add(name);
      }
    } catch (Exception e1) {
      // ensureParentDirectory throws its DataException undeclared; any other exception goes on
      if (!(e1 instanceof DataException)) {
        throw e1;
      }
      LOG.log(Level.SEVERE, "in ufg", e1);
    }
    return new FileResult(outputFolder, fileNames);
  }

  @Override
  public ActionTask createTask(ProjectContext projectContext, List<Course> selectedCourses, TextStore pc) {
    LanguageOverlayStore textStore = new LanguageOverlayStore(pc);

    File outputFolder = DetailEvaluationSettings.outputDirectory.getFile(textStore);
    ResultFormat outputFormat = DetailEvaluationSettings.outputFormat.getEnum(textStore);
    boolean hasPendings = DetailEvaluationSettings.includePending.getBoolean(textStore);
    // The original-data flag picks the data mode: original data when set, data after plausibility
    // checks otherwise.
    DataSourceType source = DetailEvaluationSettings.originalData.getBoolean(textStore) ?
        DataVariant.ORIGINAL_DATA.getDataMode() : DataVariant.AFTER_PLAUSI_DATA.getDataMode();

    EvaluationReportTask result = new EvaluationReportTask(textStore);
    Vector<ReportType> reports = new Vector<>();

    LecturerDetailReport detailReport = LecturerDetailReport.getInstance();
    reports.add(detailReport);

    FilterSet filters = DetailEvaluationSettings.voteFilters.getFilter(textStore);
    // Loads evaluation data for all courses with the pending state, vote filters and data mode. A
    // null result means no task is created and null is returned.
    BaseEvalData catalogResult = BaseEvalData.createChecked(selectedCourses,
        PendingState.fromPending(hasPendings), filters.getFilters(), filters.isMatchAll(),
        false, source, ReportType3.REPORT);
    if (catalogResult == null) {
      return null;
    }

    // A single course is evaluated without a comparison scope, several against the whole
    // evaluation. The label is written into the overlay store that was given to the task.
    String mode = selectedCourses.size() == 1 ? EventScope.NONE.getLabel() : EventScope.EVAL.getLabel();
    EvalMode.COMPARISON_SCOPE.writeValue(textStore, mode);

    HashMap<ReportType, FileNameBuilder> outputLocation = new HashMap<>();
    // Only the detail report is registered, with a formatter built from the overlay store and the
    // same pattern setting that getExportFiles uses.
    outputLocation.put(detailReport, createSurveyFormatter(projectContext, textStore));

    ExportFileNamer name = new ExportFileNamer(projectContext.getCurrentProject(), outputFormat.getExtension());

    result.configure(outputFolder.getAbsolutePath(), reports, false, false, false,
        false, false,
        outputLocation, selectedCourses, null, name,
        null, null, null, outputFormat, projectContext.getLanguage(),
        false, catalogResult, null);
    return result;
  }

  private FileNameBuilder createSurveyFormatter(ProjectContext projectContext, TextStore parameters) {
    // Reads the name pattern in the project's language and builds survey-mode paths from it.
    String format = LecturerDetailReport.filenamePattern.readValue(parameters, projectContext.getLanguage());
    return new FileNameBuilder(format, PathMode.SURVEY);
  }

  @Override
  public String getHint(ProjectContext projectContext, List<Course> selectedCourses) {
    return RawDataExporter.checkResults(selectedCourses);
  }

  @Override
  public String getFileName(ProjectContext projectContext, List<Course> selectedCourses, TextStore pc) {
    // Returns the message of the first failed check, or null. The directory must exist and be
    // usable according to Stuff.isUsableDirectory, and the name pattern must not be null or empty.
    File outputFolder = DetailEvaluationSettings.outputDirectory.getFile(pc);
    if (outputFolder == null || !outputFolder.isDirectory()) {
      return "Es muss ein g\u00fcltiges " + DetailEvaluationSettings.outputDirectory.getShortName() + " gesetzt sein.";
    }
    if (!Stuff.isUsableDirectory(outputFolder)) {
      return "Zielverzeichnis nicht benutzbar.";
    }
    String format = LecturerDetailReport.filenamePattern.readValue(pc, projectContext.getLanguage());
    if (Stuff.isNullOrEmpty(format)) {
      return "Bitte geben Sie ein " + LecturerDetailReport.filenamePattern.getShortName() + " an.";
    }
    return null;
  }

  @Override
  public List<Setting2> getColumns(ProjectContext projectContext2, List<Course> selectedCourses) {
    // Settings come from DetailEvaluationSettings for the current project, whatever the selection.
    return DetailEvaluationSettings.getInstance().collectSettings(projectContext2.getCurrentProject());
  }

  @Override
  public HashMap<Setting2, ValidationResult> getValidations(ProjectContext projectContext2,
      List<Course> selectedCourses, TextStore ps) {
    HashMap<Setting2, ValidationResult> result = new HashMap<>();
    // The PDF lock applies only with PDF output; the other-answers heading applies only when other
    // answers are shown at some position.
    result.put(LecturerDetailReport.lockPdf,
        ValidationResult.of(DetailEvaluationSettings.outputFormat.getEnum(ps) == ResultFormat.PDF,
            "Nur bei Ausgabeformat PDF-Datei verf\u00fcgbar."));
    result.put(EvalMode.OTHER_ANSWERS_HEADING,
        ValidationResult.of(!LecturerDetailReport.mcOtherAnswersMode.getEnum(ps).equals(SummaryPosition.NONE),
            "Bei \"Sonstiges-Antworten anzeigen\" ist \"nicht anzeigen\" ausgew\u00e4hlt"));
    // One result, built from the free-text display mode, is shared by seven settings, so all of
    // them switch together when that mode is NONE.
    ValidationResult freetext =
        ValidationResult.of(!LecturerDetailReport.freetextAnswersMode.getEnum(ps).equals(SummaryPosition.NONE),
            "Bei \"Antworten auf Freitextfragen anzeigen\" ist \"nicht anzeigen\" ausgew\u00e4hlt");
    result.put(LecturerDetailReport.freetextHeadings, freetext);
    result.put(EvalMode.FREETEXT_COMMENTS_HEADING, freetext);
    result.put(EvalMode.FREETEXT_ENUMERATE, freetext);
    result.put(EvalMode.FREETEXT_UNITE, freetext);
    result.put(EvalMode.FREETEXT_HINT_NON_ANSWERED, freetext);
    result.put(EvalMode.COMMENTS_TEMPLATE, freetext);
    result.put(EvalMode.COMMENTS_EMPTY_TEMPLATE, freetext);
    return result;
  }

  @Override
  public String getFileExtension() {
    return "tb_create_detail_evaluation";
  }

  @Override
  public String getFolderName() {
    return "Detailauswertung erzeugen";
  }
}
