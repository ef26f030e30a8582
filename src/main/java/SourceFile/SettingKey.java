/*
 * Lists the setting keys; each constant pairs a key string, returned by getKey, with a German
 * label, returned by getLabel. The key strings differ from the constant names, so code matching
 * stored keys has to use getKey, not name().
 */
package SourceFile;

public enum SettingKey {
  KLOPS_API_KEY("klopsApiKey", "Server-Schlüssel"),
  PROCTORIO_KEY("klopsProcKey", "Proctorio-Schlüssel"),
  PROCTORIO_SECRET("klopsProcSecret", "Proctorio-Geheimnis"),
  NOTIFY_SETTING("notifySetting", "Benachrichtigungs-Einstellung"),
  LDAP_GROUP("ldapGroup", "LDAP-Gruppe mit Zugriff"), FACH_FREE1("free_1", "Freie Spalte"),
  FRIDA_REVIEW("fridaReview", "Review-Prozesse aktiviert"),
  FRIDA_POOLLIST_VIEW_CONFIG("fridaPoolViewConf", "Anzeigeeinstellungen Aufgabenliste"),
  FRIDA_INSPECTOR_VIEW_CONFIG("fridaInspViewConf", "Anzeigeeinstellungen Aufgaben"),
  TIME_LIMIT("timeLimit", "Ablaufdatum des Schulungsteilbereichs");
  private final String key;
  private final String label;

  SettingKey(String key, String label) {
    this.key = key;
    this.label = label;
  }

  public String getKey() {
    return key;
  }

  public String getLabel() {
    return label;
  }
}
