/*
 * Generates PDF files for each combination of questionnaire, language and participant supplied by
 * the providers, reporting progress and checking for cancellation at each step. Each combination
 * either configures and runs the cover-page renderer, optionally followed by a calibration sheet,
 * or runs the reprint action. Finished files go to one of three places: a list merged into the
 * duplex file, per-permutation lists merged into one file each, or the plain result list. execute
 * needs the questionnaires set, plus an output directory unless a duplex path is set.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Basic support for generating PDF files. 
 */
public class PdfGenerationTask extends ActionTask {
  private static final Logger LOG = Logger.getLogger(PdfGenerationTask.class.getName());
  /**
   * Shared with SecondaryAction, which hands its progress listener on to this renderer and to the
   * reprint action.
   */
  CoverPageBase renderer;
  ReprintQuestionnaireAction reprintAction;
  CalibrationSheetGenerator calibration;
  private String outputDir;
  /**
   * Path of the merged file; non-null switches execute into duplex mode, and setFileBase clears it
   * again.
   */
  String duplexDir;
  private Collection<Course> questionnaires;
  private PaperSettings2 paperSettings;
  private String fileBase;
  /**
   * Cleared at the start of each execute and, in duplex or grouped mode, replaced by the merged
   * files at the end.
   */
  private final List<File> resultFiles = new ArrayList<File>();
  protected PdfEncryptionSettings encryption;
  private DuplexAdjustment duplexAdjustment = DuplexAdjustment.NO_DUPLEX;
  /**
   * Naming base for reprinted result files; when null the primary namer is used for them too.
   */
  private String secondaryFileBase;
  private LanguageProvider languageProvider;
  private final ParticipantProvider participantProvider;
  private boolean anyGenerated;
  private boolean calibrate = true;
  private boolean groupByParticipant;

  public PdfGenerationTask(CoverPageBase renderer) {
    this(renderer, null, AlternateLanguageProvider.INSTANCE, NullParticipantProvider.INSTANCE);
  }

  public PdfGenerationTask(CoverPageBase renderer, ReprintQuestionnaireAction reprintAction,
      LanguageProvider languages) {
    this(renderer, reprintAction, languages, NullParticipantProvider.INSTANCE);
  }

  public PdfGenerationTask(CoverPageBase renderer, ReprintQuestionnaireAction reprintAction,
      LanguageProvider languages, @NotNull ParticipantProvider participants) {
    this.renderer = renderer;
    this.reprintAction = reprintAction;
    this.languageProvider = languages;
    this.participantProvider = participants;
    calibration = new CalibrationSheetGenerator();
  }

  private boolean hasCustomQuestionnaire(Course q, Language language) {
    return q.hasResultsFor(QuestionnaireMode.TYPE_CUSTOM, language);
  }

  /**
   * Generates the PDF files for all questionnaires, languages and participants. Progress is
   * reported while the generation takes place.
   */
  @Override
  public void execute() throws DataException {
    resultFiles.clear();
    anyGenerated = false;
    int step = 1;
    int max = 0;
    // Progress total is languages times participants, summed over questionnaires; e.g. two
    // languages and three participants give six steps.
    for (Course q : questionnaires) {
      max += languageProvider.getLanguages(q).size()
          * participantProvider.getParticipants(q).size();
    }
    List<File> docList = null;
    Map<String, List<File>> participantList = null;
    boolean withDuplex = (duplexDir != null);
    File toFile;
    if (withDuplex) {
      docList = new LinkedList<File>();
      try {
        // Single files go to a temporary directory, as only the merged duplex file is kept as a
        // result.
        toFile = TempFiles.createTempDir("paperquestionnaires");
      } catch (IOException e1) {
        LOG.log(Level.SEVERE, "Generation of questionnaires failed.", e1);
        throw new DataException(
            Messages.getString("genquestionnaires.err.generation.failed"), e1);
      }
    } else if (groupByParticipant) {
      // Files are collected per permutation name and merged at the end.
      participantList = new HashMap<>();
      toFile = new File(outputDir);
    } else {
      toFile = new File(outputDir);
    }
    FileNameBuilder builder = createNamer(fileBase);
    FileNameBuilder backupBuilder;
    if (secondaryFileBase == null) {
      backupBuilder = builder;
    } else {
      backupBuilder = createNamer(secondaryFileBase);
    }
    for (Course q : questionnaires) {
      List<Language> set = languageProvider.getLanguages(q);
      for (Language language : set) {
        for (Participant participant : participantProvider.getParticipants(q)) {
          // Cancellation is checked before each combination.
          checkCanceled();
          fireProgress(step, max, Messages
              .getString("genquestionnaires.ti.gen.questionnaires"), buildTitle(q, language,
              participant));
          String file = null;
          // The renderer runs only without a custom questionnaire, and, when it groups by
          // participant, only if no results exist yet for this participant; otherwise the reprint
          // branch runs.
          if ((!hasCustomQuestionnaire(q, language)) && 
              (!renderer.isGroupByParticipant() || !q.hasResultsFor(language, participant))) {
            onQuestionnaire(q);
            String suffix = "";
            // isSampleMode is true by default; the suffix is then samplePrefix() (empty here) if
            // the renderer is in sample mode, else the localized sample prefix.
            if (isSampleMode()) {
              suffix = renderer.isSampleMode() ? samplePrefix()
                  : Messages.getString("genquestionnaires.xx.prefix.sample");
            }
            String outputFile1;
            // outputFile1 names the rendered PDF, while file keeps a base name later reused for
            // the calibration sheet.
            if (renderer.isSimpleNaming()) {
              outputFile1 = builder.buildPathForQuestionnaireWithSuffix(q, language, toFile, suffix);
              file = builder.buildPathForQuestionnaire(q, language, toFile);
            } else {
              outputFile1 = builder.buildPathForResultWithSuffix(q, q.getLecturer(), language, toFile, suffix);
              file = builder.buildSurveyPath(q, language, toFile);
            }
            // generateOne must run before renderer.execute, because it configures the renderer and
            // sets the output path and encryption.
            generateOne(q, language, participant, toFile, outputFile1 + ".pdf");
            renderer.execute();
            anyGenerated = true;
            File current = new File(renderer.getOutputPath());
            if (withDuplex) {
              docList.add(current);
            } else if (groupByParticipant) {
              // Files sharing a permutation name share one list across languages and participants;
              // computeIfAbsent creates the list on first use.
              participantList.computeIfAbsent(KlausApplication.getPermutationName(q), (key) -> new LinkedList<>()).add(current);
            } else {
              resultFiles.add(current);
            }
          } else {
            // Without a reprint action nothing is produced for this combination.
            if (reprintAction != null) {
              String outputFile2 = SettingSupport.fillQuestionnaireId(backupBuilder.buildPathForResult(q, q.getLecturer(), language,
                  toFile), q, language);
              // generateSignature only sets exam, language and path; the reprint action writes the
              // file in execute.
              File signFile = generateSignature(q, language, toFile, outputFile2 + ".pdf");
              reprintAction.execute();
              if (withDuplex) {
                docList.add(signFile);
              } else {
                resultFiles.add(signFile);
              }
            }
          }
          if (file != null) {
            // A calibration sheet follows only a rendered questionnaire when the renderer is in
            // sample mode and calibrate is set; one sheet per participant is rejected with a
            // DataException.
            if (renderer.isSampleMode() && calibrate) {
              if (participant != null) {
                throw new DataException("Selbstgestaltete Bögen können nicht pro befragter Person unterschiedlich sein.");
              }
              // The sheet is named from the base name, e.g. "Exam" becomes
              // "Exam_Kalibrierungsbogen.pdf".
              file += "_Kalibrierungsbogen.pdf";
              File calibrationFile = new File(toFile, file);
              if (withDuplex) {
                docList.add(calibrationFile);
              } else {
                resultFiles.add(calibrationFile);
              }
              calibration.createEvaluationSheet(q, language, calibrationFile, null);
              calibration.execute();
            }
          }
          // The step counts every combination, skipped ones included, so progress reaches the
          // precomputed total.
          step++;
        }
      }
    }
    if (withDuplex) {
      // The single files are merged in generation order, and the merged file becomes the only
      // result.
      resultFiles.clear();
      resultFiles.add(new File(duplexDir));
      PdfDocumentUtils.mergePdfFiles(docList.toArray(new File[0]), duplexDir,
          encryption, duplexAdjustment);
    } else if (groupByParticipant) {
      resultFiles.clear();
      for (String name : participantList.keySet()) {
        // Each permutation name gives one merged file "Pruefung_<name>.pdf" in the output
        // directory.
        String absolutePath = new File(outputDir, "Pruefung_" + name + ".pdf").getAbsolutePath();
        resultFiles.add(new File(absolutePath));
        PdfDocumentUtils.mergePdfFilesMove(participantList.get(name).toArray(new File[0]), absolutePath,
            encryption, duplexAdjustment, true);
      }
    }
    setResultFiles(resultFiles.stream().map(ResultFile::new).toList());
  }

  public void setCalibrate(boolean calibrate) {
    this.calibrate = calibrate;
  }

  protected void onQuestionnaire(Course q) {}

  FileNameBuilder createNamer(String base) {
    return new FileNameBuilder(base);
  }

  protected void generateOne(Course q, Language l, Participant participant, File toFile, String outputFile1)
      throws DataException {
    renderer.configure(q, participant, l, paperSettings);
    File file = new File(toFile, outputFile1);
    renderer.setOutputPath(file.getAbsolutePath());
    // With a duplex path the default encryption is used for each part, and the configured
    // encryption is passed to the merge instead.
    renderer.setEncryption(duplexDir == null ? encryption : PdfEncryptionSettings.DEFAULT);
  }

  protected File generateSignature(Course q, Language l, File dir, String outputFile) {
    reprintAction.setExamAndLanguage(q, l);
    File file = new File(dir, outputFile);
    reprintAction.setPdfPath(file.getAbsolutePath());
    return file;
  }

  protected boolean isSampleMode() {
    return true;
  }

  String samplePrefix() {
    return "";
  }

  /**
   * E.g. exam "Statistik", no participant, two languages gives "Statistik - German"; the language
   * is added only when the exam has other than exactly one language.
   */
  String buildTitle(Course examAccess, Language l, Participant participant) {
    StringBuilder sampleTitle = new StringBuilder();
    sampleTitle.append(examAccess.getName15());
    if (participant != null) {
      sampleTitle.append(" - ");
      sampleTitle.append(participant.toString());
    }
    if (examAccess.getLanguages().size() != 1) {
      sampleTitle.append(" - ");
      sampleTitle.append(l.getDisplayName());
    }
    return sampleTitle.toString();
  }

  @Override
  public String getName() {
    return Messages.getString("genquestionnaires.ti.generate.questionnaires");
  }

  @Override
  public DuplexMode progressDialogLevel() {
    return DuplexMode.DOUBLE;
  }

  public void setOutputDir(String outputDir) {
    // Rejects a path that is not a writable folder with an IllegalArgumentException.
    if (!Stuff.isWritableFolder(outputDir)) {
      throw new IllegalArgumentException(
          "Der übergebene String ist kein gültiger Ziel-Ordner: " + outputDir);
    }
    this.outputDir = outputDir;
  }

  public void setQuestionnaires(Collection<Course> questionnaires, PaperSettings2 paper) {
    this.questionnaires = questionnaires;
    this.paperSettings = paper;
  }

  public Collection<Course> getQuestionnaires() {
    return questionnaires;
  }

  @Override
  public ActionTask getSecondaryAction() {
    return new SecondaryAction(this);
  }

  /**
   * Clears the file base and sets the encryption; setFileBase clears the duplex path, so whichever
   * of the two runs last decides the mode.
   */
  public void setDuplexDir(String duplexDir, PdfEncryptionSettings encryption) {
    this.duplexDir = duplexDir;
    fileBase = "";
    this.encryption = encryption;
  }

  public void setGroupByParticipant(boolean groupByParticipant) {
    this.groupByParticipant = groupByParticipant;
  }

  public void setFileBase(String fileBase, String efficientPrefix, PdfEncryptionSettings encryption) {
    duplexDir = null;
    // With a prefix, e.g. "E_" and "Exam", rendered files use "E_Exam" and reprints use "Exam".
    if (efficientPrefix == null) {
      secondaryFileBase = null;
      this.fileBase = fileBase;
    } else {
      secondaryFileBase = fileBase;
      this.fileBase = efficientPrefix + fileBase;
    }
    this.encryption = encryption;
  }

  public void setDuplexMode(DuplexAdjustment mode) {
    this.duplexAdjustment = mode;
  }

  /**
   * Replaces the language provider that lists the languages of each questionnaire.
   */
  public void setNameBuilder(LanguageProvider languages) {
    this.languageProvider = languages;
  }

  @Override
  public boolean cancelable() {
    return true;
  }
  
}
