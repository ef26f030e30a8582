/*
 * Lists the keys of survey configuration entries. Each entry has its stored key text, a German
 * description and a visibility flag. The six visible entries are exactly those whose key ends in
 * an underscore; no other key ends that way. The constructor only stores the three values, and
 * getters expose the key and the flag.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;

public enum SurveyConfigKey {
    SURVEY_MODE("survey_mode",
        "Wellenmodus eines Befragungsprojekts. Werte aus SurveyMode", false),
    PARTICIPANT_TYPE("participant_type",
        "Art der Befragten eines Befragungsprojekts. Werte aus ParticipantType", false),
    PARTICIPANT_COLUMN_INACTIVE("partcol_", "Aktive Spalten f\u00fcr Befragte", true),
    PARTICIPANT_FREE_N_NAME("partfree_", "Feldbezeichnung f\u00fcr freie Befragtenspalten", true),
    PARTICIPANT_FREE_N_DESCRIPTION("partfreedesc_", "Feldbeschreibung f\u00fcr freie Befragtenspalten", true),
    /**
     * The key "partfree_exp_" starts with "partfree_", the key of PARTICIPANT_FREE_N_NAME. Any
     * matching by key prefix therefore finds both.
     */
    PARTICIPANT_FREE_N_EXPORT("partfree_exp_", "Export der freien Befragtenspalten", true),
    SURVEY_FREE_N_NAME("survfree_", "Feldbezeichnung f\u00fcr freie Wellenspalten", true),
    SURVEY_FREE_N_DESCRIPTION("survfreedesc_", "Feldbeschreibung f\u00fcr freie Wellenspalten", true),
    REQUIRED_SURVEY_PARTICIPANT_FREE_NAME("reqspfreename", "Name der freien Spalten,"
      + " die identisch sein m\u00fcssen, damit Onlinewelle angezeigt wird", false),
    PARTICIPANTS_FILE("participants", "csv-file zum import von Teilnehmenden einer Klausur", false),
    PAPERQUEST_PER_LMS_ALLOWED("lms_paper_quest", "Zugriff auf Papierfrageb\u00f6gen per LMS", false),
    WEB_DEBUG("web_debug", "Schl\u00fcssel der Texte im Web anzeigen", false),
    EXTERNAL_ID("external_id", "Externe ID", false),
    IS_PUBLISHED_IN_APP("visible_in_app", "In der App sichtbar", false),
    CUSTOM_MESSAGE_FOR_APP("status_in_app", "Statusmeldung f\u00fcr die App", false),
    IMMEDIATE_RESULT_CONFIGS("ir_config", "Einstellungen f\u00fcr Sofortauswertungsdiagramme", false);

    @NonNls
    private String key;
    private String description;
    /**
     * True only for the six entries whose key ends in an underscore.
     */
    private boolean visible;

    SurveyConfigKey(@NonNls String key, String description, boolean visible) {
      this.key = key;
      this.description = description;
      this.visible = visible;
    }

    public String getKey() {
      return key;
    }

  public boolean isVisible() {
    return visible;
  }
}
