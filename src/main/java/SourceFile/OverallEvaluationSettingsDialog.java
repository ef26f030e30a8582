/*
 * Settings dialog for the overall evaluation. It shows the panel of a ParamSetEditor handed in by
 * the caller and, before accepting, has the overall evaluation exporter check that editor's values
 * for the given context and courses. The editor is referenced, not copied, so the dialog and the
 * panel that opens it work on the same instance.
 */
package SourceFile;

import de.talvano.common.gui.AbstractDialog;

import java.util.List;

import javax.swing.JComponent;

class OverallEvaluationSettingsDialog extends AbstractDialog {

 private final ParamSetEditor editor;
 private final ProjectContext context;
 private final List<Course> courses;

 public OverallEvaluationSettingsDialog(ParamSetEditor editor, ProjectContext context, List<Course> courses) {
  super("Einstellungen für die Detailauswertung", Application.getMainFrame());
  this.editor = editor;
  this.context = context;
  this.courses = courses;
 }

 @Override // de.talvano.common.gui.AbstractDialog
 public boolean validateInput() {
  // The editor is wrapped in a LanguageOverlayStore, and the temp directory is set as output
  // directory, a column the panel removes from the table, so that getFileName has a directory to
  // resolve against. A non-null result is shown as an error and fails validation.
  LanguageOverlayStore store = new LanguageOverlayStore(this.editor);
  OverallEvaluationSettings.outputDirectory.setValue(store, TempFiles.getTempDirPath());
  String error = OverallEvaluationExporter.getInstance().getFileName(this.context, this.courses, store);
  if (error != null) {
   SwingHelpers.showErrorMessage(error);
   return false;
  }
  return true;
 }

 @Override // de.talvano.common.gui.AbstractDialog
 public JComponent createContent() {
  return this.editor.createPanel();
 }

 @Override // de.talvano.common.gui.AbstractDialog
 public void onShow() {
  pack();
 }
}
