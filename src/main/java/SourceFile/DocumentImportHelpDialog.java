/*
 * Document edit panel for the import dialog; it supplies the help heading and the shared import
 * help text.
 */
package SourceFile;

class DocumentImportHelpDialog extends DocumentEditPanel {

  DocumentImportHelpDialog(boolean noFileUpload, boolean noDocumentDate) {
    super(noFileUpload, noDocumentDate);
  }

  @Override
  public String getLabelText() {
    return "Hilfe zum Dokumente importieren";
  }

  @Override
  public String getHelpText() {
    return DocumentImportDialog.HELP_TEXT;
  }
}
