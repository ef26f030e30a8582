/*
 * Defines one shared group of paper-print settings: cover letter layout and text, how many
 * questionnaire copies to print, duplex, logo and page-layout flags, and file-name patterns for
 * generated questionnaires, previews and cover letters. Each setting is a static constant built
 * from a key, a German label and a default value. Many defaults are lambdas taking a participant
 * and a language, and they build text from Messages.getDdValueFormatted placeholders. The
 * allSettings array gathers the constants, and getParams hands that array to the ParamGroup2 base
 * through the single instance.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

public class PaperPrintSettings extends ParamGroup2 {

    public static final AbstractSetting coverLetterFont = new TextSetting2("coverLetterFont", "Anschreiben: Schriftart", "Helvetica");
    public static final IntegerSetting2 coverLetterFontSize = new IntegerSetting2("coverLetterFontSize", "Anschreiben: Schriftgröße", 10);
    /**
     * The default greeting is built from salutation, first name and last name, in that order, and
     * only from the fields the participant has. For example, a participant with salutation and
     * last name gives the salutation placeholder, a space, the last-name placeholder and a comma.
     */
    public static final AbstractSetting coverLetterText = new StringSetting2("coverLetterText", "Anschreiben: Text",
      (participant, language) -> {
          // With no participant there are no fields to check, so the default is an empty string.
          if (participant == null) {
              return "";
          }
          StringBuilder text = new StringBuilder();
          if (participant.hasField(ParticipantField.SALUTATION)) {
              text.append(Messages.getDdValueFormatted(SettingSupport.salutationVar, true)).append(" ");
          }
          if (participant.hasField(ParticipantField.FIRSTNAME)) {
              text.append(Messages.getDdValueFormatted(SettingSupport.firstNameVar, true)).append(" ");
          }
          if (participant.hasField(ParticipantField.LASTNAME)) {
              text.append(Messages.getDdValueFormatted(SettingSupport.lastNameVar, true));
          }
          // The comma is added only if at least one name part was appended, so a participant with
          // none of the three fields gets an empty string rather than a lone ",".
          if (text.length() > 0) {
              text.append(",");
          }
          return text.toString();
      });
    /**
     * The allowed range is 1 to 200 mm with a default of 85. The help text repeats these as
     * separate literals, so a change to the range or default must also be made in the
     * String.format arguments.
     */
    public static final IntegerSetting2 coverLetterTopMargin = new IntegerSetting2("coverLetterTopMargin", "Anschreiben: Abstand zum oberen Seitenrand", 85, 1, 200,
      String.format("Der Abstand darf einen Wert zwischen %s mm und  %s mm annehmen.\nStandardwert: %s", 1, 200, 85));
    /**
     * Unlike the top margin, this integer setting is given no range or help text.
     */
    public static final IntegerSetting2 coverLetterMargin = new IntegerSetting2("coverLetterMargin", "Cover Letter Margin", 15);
    public static final YesNoSetting2 coverLetterActive = new YesNoSetting2("coverLetterActive", "Anschreiben benutzen", false);
    public static final YesNoSetting2 coverLetterAdjustDuplex = new YesNoSetting2("coverLetterAdjustDuplex", "Anschreiben: Für Duplex-Druck anpassen", false);
    public static final YesNoSetting2 coverLetterUseLogo = new YesNoSetting2("coverLetterUseLogo", "Anschreiben: Logo benutzen", false);
    public static final AbstractSetting printOrder = new TextSetting2("printOrder", "Druckreihenfolge", "");

    /**
     * This and the next four settings control how many questionnaire sheets are printed. The
     * reserve is given both as an absolute count (default 5) and as a percentage (default 0), and
     * a fixed sheet count (default 20) is also stored.
     */
    public static final YesNoSetting2 multiQuestsDynamic = new YesNoSetting2("multiQuestsDynamic", "Eingetragene Teilnehmendenanzahlen verwenden", false);
    public static final YesNoSetting2 multiQuestsDuplex = new YesNoSetting2("multiQuestsDuplex", "Für Duplexdruck anpassen", false);
    public static final IntegerSetting2 multiQuestsDynamicAbsolute = new IntegerSetting2("multiQuestsDynamicAbsolute", "Reservebögen absolut", 5);
    public static final IntegerSetting2 multiQuestsDynamicPercent = new IntegerSetting2("multiQuestsDynamicPercent", "Reservebögen in Prozent", 0);
    public static final IntegerSetting2 multiQuestsStaticAbsolute = new IntegerSetting2("multiQuestsStaticAbsolute", "Anzahl Bögen", 20);

    public static final AbstractSetting cpqReturnSheetString = new TextSetting2("cpqReturnSheetString", "Rücksendehinweis", "");
    /**
     * The key string "pg2on1" differs from the field name, so search for the key when tracing
     * where this value is read or stored.
     */
    public static final YesNoSetting2 twoPagesOnOneSheet = new YesNoSetting2("pg2on1", "2 Seiten pro A4 Seite drucken", false);
    public static final YesNoSetting2 questMultiPerPdf = new YesNoSetting2("questMultiPerPd", "PDF mit mehreren Bögen hintereinander", false);
    /**
     * This is the only YesNoSetting2 here built with a fourth argument, an empty string.
     */
    public static final YesNoSetting2 questionnaireUseLogo = new YesNoSetting2("questionnaireUseLogo", "Logo benutzen", false, "");

    /**
     * These three patterns use literal $$...$$ placeholders in their defaults, while the patterns
     * below build their defaults from Messages.getDdValueFormatted.
     */
    public static final AbstractSetting cpqFileNamePattern = new TextSetting2("cpqFileNamePattern", "Muster für Dateinamen", "Fragebogen_$$nummer$$_$$nachname$$");
    public static final AbstractSetting cpqFileNamePatternCoverSheet = new TextSetting2("cpqFileNamePatternCoverSheet", "Muster für Dateinamen", "Deckblatt_$$nummer$$_$$nachname$$");
    public static final AbstractSetting cpqFileNamePatternGeneric = new TextSetting2("cpqFileNamePatternGeneric", "Muster für Dateinamen", "Generischer_Fragebogen_$$fragebogenname$$");

    /**
     * The first lambda ignores its participant and language arguments and returns "Fragebogen_"
     * plus the formatted survey placeholder plus the language suffix. The second lambda supplies
     * the help text from a Messages key.
     */
    public static final AbstractSetting cpqSurveyFilenamePattern = new TextSetting2("cpqSurveyFilenamePattern", "Muster für Dateinamen",
      (participant, language) -> "Fragebogen_" + Messages.getDdValueFormatted("survey", true) + getLanguageSuffix(),
      o -> Messages.getString("paperquestoptions.pattern.he"));

    /**
     * The suffix is "_" plus the formatted language placeholder only when the QUESTIONNAIRE_I18N
     * feature is allowed, and empty otherwise. The default lambdas call this method, so the
     * feature is checked each time a default is computed, not once at class load.
     */
    private static String getLanguageSuffix() {
        return Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N) ? "_" + Messages.getDdValueFormatted("language", true) : "";
    }

    /**
     * The stored key "cpqFileNamePatternParti" is shorter than the field name. The default joins
     * the pseudonym and survey placeholders with "_".
     */
    public static final AbstractSetting cpqFileNamePatternParticipant = new TextSetting2("cpqFileNamePatternParti", "Muster für Dateinamen",
      (participant, language) -> "Fragebogen_" + Messages.getDdValueFormatted("pseudonym", true) + "_" + Messages.getDdValueFormatted("survey", true)
        + getLanguageSuffix(),
      o -> Messages.getString("paperquestoptions.pattern.he"));

    /**
     * The group-name variant has the same structure as the participant pattern, with the groupname
     * placeholder in place of pseudonym.
     */
    public static final AbstractSetting cpqParticipantGroupsFileNamePattern = new TextSetting2("cpqParticipantGroupsFileNamePattern", "Muster für Dateinamen",
      (participant, language) -> "Fragebogen_" + Messages.getDdValueFormatted("groupname", true) + "_" + Messages.getDdValueFormatted("survey", true)
        + getLanguageSuffix(),
      o -> Messages.getString("paperquestoptions.pattern.he"));

    /**
     * The category patterns mirror the survey patterns above, with the category placeholder in
     * place of survey.
     */
    public static final AbstractSetting cpqCategoryFilenamePattern = new TextSetting2("cpqCategoryFilenamePattern", "Muster für Dateinamen",
      (participant, language) -> "Fragebogen_" + Messages.getDdValueFormatted("category", true) + getLanguageSuffix(),
      o -> Messages.getString("paperquestoptions.pattern.he"));

    public static final AbstractSetting cpqParticipantsCategoryFilenamePattern = new TextSetting2("cpqParticipantsCategoryFilenamePattern", "Muster für Dateinamen",
      (participant, language) -> "Fragebogen_" + Messages.getDdValueFormatted("pseudonym", true) + "_" + Messages.getDdValueFormatted("category", true)
        + getLanguageSuffix(),
      o -> Messages.getString("paperquestoptions.pattern.he"));

    public static final AbstractSetting cpqParticipantGroupsCategoryFilenamePattern = new TextSetting2("cpqParticipantGroupsCategoryFilenamePattern", "Muster für Dateinamen",
      (participant, language) -> "Fragebogen_" + Messages.getDdValueFormatted("groupname", true) + "_" + Messages.getDdValueFormatted("category", true)
        + getLanguageSuffix(),
      o -> Messages.getString("paperquestoptions.pattern.he"));

    /**
     * The preview patterns use the prefix "Musterfragebogen_" instead of "Fragebogen_" and carry
     * their own label.
     */
    public static final AbstractSetting cpqPreviewSurveyFilenamePattern = new TextSetting2("cpqPreviewSurveyFilenamePattern", "Muster für Dateinamen (Vorschau)",
      (participant, language) -> "Musterfragebogen_" + Messages.getDdValueFormatted("survey", true) + getLanguageSuffix(),
      o -> Messages.getString("paperquestoptions.pattern.he"));

    public static final AbstractSetting cpqPreviewCategoryFilenamePattern = new TextSetting2("cpqPreviewCategoryFilenamePattern", "Muster für Dateinamen (Vorschau)",
      (participant, language) -> "Musterfragebogen_" + Messages.getDdValueFormatted("category", true) + getLanguageSuffix(),
      o -> Messages.getString("paperquestoptions.pattern.he"));

    /**
     * The cover-letter patterns use the prefix "Anschreiben_" and a separate help-text key ending
     * in ".coverletter".
     */
    public static final AbstractSetting coverLetterSurveyFilenamePattern = new TextSetting2("coverLetterSurveyFilenamePattern", "Muster für Dateinamen (Anschreiben)",
      (participant, language) -> "Anschreiben_" + Messages.getDdValueFormatted("survey", true) + getLanguageSuffix(),
      o -> Messages.getString("paperquestoptions.pattern.he.coverletter"));

    public static final AbstractSetting coverLetterParticipantsFileNamePattern = new TextSetting2("coverLetterParticipantsFileNamePattern", "Muster für Dateinamen (Anschreiben)",
      (participant, language) -> "Anschreiben_" + Messages.getDdValueFormatted("pseudonym", true) + "_" + Messages
        .getDdValueFormatted("survey", true) + getLanguageSuffix(),
      o -> Messages.getString("paperquestoptions.pattern.he.coverletter"));

    public static final AbstractSetting cpqCoverLetterParticipantGroupsFileNamePattern = new TextSetting2("cpqCoverLetterParticipantGroupsFileNamePattern",
      "Muster für Dateinamen (Anschreiben)",
      (participant, language) -> "Anschreiben_" + Messages.getDdValueFormatted("groupname", true) + "_" + Messages
        .getDdValueFormatted("survey", true) + getLanguageSuffix(),
      o -> Messages.getString("paperquestoptions.pattern.he.coverletter"));

    public static final AbstractSetting coverLetterCategoryFileNamePattern = new TextSetting2("coverLetterCategoryFileNamePattern", "Muster für Dateinamen (Anschreiben)",
      (participant, language) -> "Anschreiben_" + Messages.getDdValueFormatted("category", true) + getLanguageSuffix(),
      o -> Messages.getString("paperquestoptions.pattern.he.coverletter"));

    public static final AbstractSetting coverLetterParticipantsCategoryFileNamePattern = new TextSetting2("coverLetterParticipantsCategoryFileNamePattern", "Muster für Dateinamen (Anschreiben)",
      (participant, language) -> "Anschreiben_" + Messages.getDdValueFormatted("pseudonym", true) + "_" + Messages
        .getDdValueFormatted("category", true) + getLanguageSuffix(),
      o -> Messages.getString("paperquestoptions.pattern.he.coverletter"));

    public static final AbstractSetting coverLetterParticipantGroupsCategoryFileNamePattern = new TextSetting2("coverLetterParticipantGroupsCategoryFileNamePattern",
      "Muster für Dateinamen (Anschreiben)",
      (participant, language) -> "Anschreiben_" + Messages.getDdValueFormatted("groupname", true) + "_" + Messages
        .getDdValueFormatted("category", true) + getLanguageSuffix(),
      o -> Messages.getString("paperquestoptions.pattern.he.coverletter"));


    /**
     * The array refers to the constants declared above it. Java runs static initializers in
     * textual order, so a setting declared below this array would appear here as null. The
     * multiQuests settings are declared early but listed last.
     */
    private static final Setting2[] allSettings = new Setting2[]{
      coverLetterFont, coverLetterFontSize, coverLetterMargin, coverLetterTopMargin, coverLetterText, coverLetterActive, coverLetterAdjustDuplex, coverLetterUseLogo, printOrder,
      cpqReturnSheetString, twoPagesOnOneSheet, questMultiPerPdf, questionnaireUseLogo, cpqFileNamePattern, cpqFileNamePatternCoverSheet, cpqFileNamePatternGeneric, cpqSurveyFilenamePattern, cpqFileNamePatternParticipant,
      cpqParticipantGroupsFileNamePattern, cpqCategoryFilenamePattern, cpqParticipantsCategoryFilenamePattern, cpqParticipantGroupsCategoryFilenamePattern,
      cpqPreviewSurveyFilenamePattern, cpqPreviewCategoryFilenamePattern, coverLetterSurveyFilenamePattern, coverLetterParticipantsFileNamePattern,
      cpqCoverLetterParticipantGroupsFileNamePattern, coverLetterCategoryFileNamePattern, coverLetterParticipantsCategoryFileNamePattern, coverLetterParticipantGroupsCategoryFileNamePattern,
      multiQuestsDynamic, multiQuestsDuplex, multiQuestsDynamicAbsolute, multiQuestsDynamicPercent, multiQuestsStaticAbsolute
    };

    /**
     * The instance is declared after allSettings, so the array is already filled when it is
     * constructed.
     */
    private static final PaperPrintSettings INSTANCE = new PaperPrintSettings();

    /**
     * A private constructor means getInstance is the only way to reach the group.
     */
    private PaperPrintSettings() {
    }

    @Override
    public Setting2[] getParams() {
        // The shared static array is returned directly, so any change a caller makes to it is seen
        // by every other user of this group.
        return allSettings;
    }

    public static PaperPrintSettings getInstance() {
        return INSTANCE;
    }

    @Override
    public String getDescription() {
        // The description and the short title return the same text, so a wording change must be
        // made in both methods.
        return "Papierdruckeinstellungen";
    }

    @Override
    public String shortTitle() {
        return "Papierdruckeinstellungen";
    }

}
