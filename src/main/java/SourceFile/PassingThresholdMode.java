package SourceFile;

/**
 * In welcher Art existiert eine Bestehensgrenze?
 */
enum PassingThresholdMode {
  NONE("Inaktiv"),
  PERCENT("Prozentual"),
  ABSOLUTE("Absolut");

  private String label;

  PassingThresholdMode(String label) {
    this.label = label;
  }

  @Override
  public String toString() {
    return label;
  }
}
