package SourceFile;

/**
 * Status eines Features; liefert die Beschriftung mit laufender Nummer.
 */
enum FeatureStatus {
  /**
   * Ordinals decide the label numbers, so reordering renumbers them.
   */
  NORMAL(null),
  ALWAYS_ON("Eigentlich immer AN"),
  ALWAYS_OFF("Eigentlich immer AUS"),
  KUNDENSPEZIFISCH("Kundenspezifisch"),
  WORK_IN_PROGRESS("Noch nicht fertig");

  private String description;

  FeatureStatus(String description) {
    this.description = description;
  }

  /**
   * Stellt eine Beschreibung dar.
   * <p>
   * Implementierung: Dem uebergebenen Text wird die zweistellige Nummer des Status vorangestellt, gefolgt von der Status-Beschreibung, falls vorhanden.
   * </p>
   *
   * @param txt Freie Beschreibung
   * @return formatierte Beschreibung
   */
  public String formatLabel(String txt) {
    if (description == null) {
      // Numbers start at 1 and have two digits. For example, ALWAYS_OFF gives "03 Eigentlich immer
      // AUS: txt".
      return String.format("%02d %s", this.ordinal() + 1, txt);
    } else {
      return String.format("%02d %s: %s", this.ordinal() + 1, description, txt);
    }
  }
}
