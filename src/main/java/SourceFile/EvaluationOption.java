/*
 * Lists the options that an evaluation can carry. Each option has a label shown by toString, a
 * stored number, an optional flag and a rule. A negative number ties an option to an extension
 * setting from Initializer: -1 maps to the first setting. The static block builds the list of
 * offered options from six fixed constants and adds CUSTOM_1 when the first extension setting is
 * editable. isEnabled uses the validity of the linked setting when there is one, and otherwise the
 * optional flag. Both the constructor and the static block read Initializer's extensions, so these
 * must be available when the enum is first used.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Optionen, die für eine {@link Evaluation} gesetzt werden können. */
public enum EvaluationOption {
  /**
   * Number -1 ties this constant to the first extension setting; its empty label is what toString
   * returns.
   */
  CUSTOM_1("", -1, false),
  AUSWERTUNG_SUPPLEMENTAL_TEXT("Zus\u00e4tzlicher Auswertungstext", 0, true),
  PARALLEL_VERANST("Parallele Veranstaltungen", 1, false),

  STUDIP_VL_ID("StudIp Veranstaltungskennung", 2, false),
  KLAUS_PERMUTATION_NUM("Permutationsnummer", 4, false),
  STUDIP_SEM_ID("StudIp Semesterkennung", 5, false),
  LSF_VL_ID("LSF Veranstaltungskennung", 6, false),
  TC_MANAGER_VL_ID("TC-Manager Veranstaltungskennung", 7, false),
  CODEPLAN_PREFIX("SPSS-Codeplan-Pr\u00e4fix f\u00fcr Fragen", 10, false),
  /**
   * Only these two constants pass NoOpOptionRule; every other constant gets DefaultOptionRule
   * through the three-argument constructor.
   */
  ONLINE_START_DATE("Online gestellt ab", 11, false, new NoOpOptionRule()),
  ONLINE_FINISH_DATE("Online gestellt bis", 12, false, new NoOpOptionRule()),
  CAMPUS_NET_VL_ID("CampusNet Veranstaltungskennung", 13, false),
  ONLINE_TITLE("Titel \u00fcber dem Fragebogen", 14, true),
  AA_CLAUSE_REFEREE("VA wird f\u00fcr Referenz der Gleitklausel in Klaus verwendet", 15, false),
  ACTIONS_ID("aCTIons Veranstaltungskennung", 16, false),
  EVENTO_ID("Evento Veranstaltungskennung", 17, false),
  EENA_EXT_ID("Musterhochschule Veranstaltungskennung", 18, false),
  PAPERQUEST_PER_LMS_ALLOWED("Zugriff auf Papierfrageb\u00f6gen per LMS", 20, false),
  MOODLE_ID("Moodle-ID", 21, false),
  SEMIRO_ID("Semiro Veranstaltungs ID", 22, false),
  CAMPUS_DUAL_ID("Campus Dual Veranstaltungs ID", 23, false),
  VOTERS_CHOOSE_ITERATING_DOZ("Online-Teilnehmende w\u00e4hlen die zu bewertenden iterierenden Lehrenden", 24, false),
  ORBIS_ID("Orbis-ID", 25, false),
  EWFB_ID("ID des Musterinstituts", 26, false),
  ESBW_ID("Seminar-ID des Musterverbands", 28, false),
  EIGM_ID("Seminarnummer der Musterorganisation", 29, false),
  PAPER_QUEST_TEMPLATE_SPEC("Template f\u00fcr Papierfrageb\u00f6gen", 30, false),
  OVERRIDE_COMPARISON_SCOPE("Vergleichs-Mittelwert f\u00fcr Einzelauswertungen dieser VA", 35, false),
  UMANTIS_ID("Umantis-ID", 36, false),
  EKPU_ID("Externe ID", 37, false),
  FINISH_TOKEN("Abschlusstoken", 38, false),
  IS_PREVIEW("Fragebogenvorschau", 39, false),
  KLOPS_TOKEN("Onlinepr\u00fcfungstoken", 40, false),
  KLOPS_STATUS("Status der Onlinepr\u00fcfung", 41, false),
  KLAUS_FORM_VERIFIER("Validierung f\u00fcr Integrierte Formulare", 42, false),
  KLAUS_PARTICIPANT_BLOCKED("Pr\u00fcfling ist gesperrt", 43, false),
  KLAUS_ADDITIONAL_MINUTES("Individuelle Zusatzzeit", 44, false),
  KLAUS_LAST_KLOPS_UPDATE("Letzte \u00c4nderung", 45, false),
  KLOPS_BEGIN_TIME("Beginnzeit des Ausf\u00fcllens", 46, false),
  CUSTOM_MESSAGE_FOR_APP("Statusmeldung in der App", 47, false),
  BOOKINTIME_ID("bookingtime Veranstaltungskennung", 49, false);

  /**
   * Set only for negative numbers, and only when the settings list is long enough; otherwise it
   * stays null.
   */
  private ValidatableOption setting;
  private String label;
  private OptionRule rule;
  /** Nummer der Option; negativ für benutzerdefinierte Optionen */
  private int number;
  /**
   * Decides isEnabled only when no extension setting is attached.
   */
  boolean optional;
  /**
   * Built once in the static block; both getters hand out this same array instance.
   */
  private static EvaluationOption[] activeOptions;

  EvaluationOption(String label, int number, boolean optional) {
    this(label, number, optional, new DefaultOptionRule());
  }

  static {
    // Enum constants are created before this block runs, so all of them can be listed here.
    List<EvaluationOption> options = new ArrayList<>();
    Collections.addAll(options, AUSWERTUNG_SUPPLEMENTAL_TEXT, PARALLEL_VERANST,
      ONLINE_START_DATE, ONLINE_FINISH_DATE, ONLINE_TITLE, VOTERS_CHOOSE_ITERATING_DOZ);
    List<ValidatableOption> settings = Initializer.getExtensions().getSettings();
    if (!settings.isEmpty()) {
      // Only the first setting is checked, which matches CUSTOM_1's number -1.
      if (settings.get(0).isEditable())
        options.add(CUSTOM_1);
    }
    activeOptions = options.toArray(new EvaluationOption[0]);
  }

  EvaluationOption(String label, int number, boolean optional, OptionRule rule) {
    this.label = label;
    this.number = number;
    this.optional = optional;
    if (number < 0) {
      List<ValidatableOption> settings = Initializer.getExtensions().getSettings();
      // Maps -1 to index 0, -2 to index 1 and so on; if the list is too short, setting stays null.
      int index = (-number) - 1;
      if (settings.size() > index) {
        setting = settings.get(index);
      }
    }
    this.rule = rule;
  }

  public int getNumber() {
    return number;
  }

  /**
   * Same as {@link #getNumber()}: the id under which the option is stored.
   */
  public int getId() {
    return number;
  }

  public boolean isEnabled() {

    if (setting != null) {
      // When a setting is attached, its validity takes the place of the optional flag.
      return setting.isValid();
    }

    return optional;
  }

  @Override
  public String toString() {
    return label;
  }

  public static EvaluationOption[] getActiveOptions() {
    return activeOptions;
  }

  /**
   * The options that are offered and so copied along with a course; see {@link #getActiveOptions()}.
   */
  public static EvaluationOption[] getCopyableOptions() {
    return activeOptions;
  }

}
