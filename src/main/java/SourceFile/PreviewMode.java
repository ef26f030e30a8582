/*
 * Preview modes, each labeled with a localized text that is looked up once when the enum is
 * initialized.
 */
package SourceFile;

/**
 * Mode to display the PDF Preview.
 */
public enum PreviewMode {
  REGULAR(Messages.getString("questionnairegenerator.preview", new Object[0])),
  SAMPLE_SOLUTION(Messages.getString("questionnairegenerator.samplesolution", new Object[0]));

  private String label;

  private PreviewMode(String label) {
    this.label = label;
  }

  public String getLabel() {
    return label;
  }
}
