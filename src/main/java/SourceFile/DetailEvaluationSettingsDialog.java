/*
 * Settings dialog for the detail evaluation. It shows the panel of a ParamSetEditor handed in by
 * the caller and, before accepting, has the detail evaluation exporter check that editor's values
 * for the given context and courses. The editor is referenced, not copied, so the dialog and its
 * caller work on the same instance.
 */
package SourceFile;

import de.talvano.common.gui.AbstractDialog;

import java.util.List;

import javax.swing.JComponent;

class DetailEvaluationSettingsDialog extends AbstractDialog {

 private final ParamSetEditor editor;
 private final ProjectContext context;
 private final List<Course> courses;

 public DetailEvaluationSettingsDialog(ParamSetEditor editor, ProjectContext context, List<Course> courses) {
  super("Einstellungen für die Detailauswertung", Application.getMainFrame());
  this.editor = editor;
  this.context = context;
  this.courses = courses;
 }

 @Override // de.talvano.common.gui.AbstractDialog
 public boolean validateInput() {
  // The editor is wrapped in a LanguageOverlayStore, and the temp directory is filled in as output
  // directory so that getFileName has a directory to resolve against. A non-null result is an
  // error message: it is shown and validation fails.
  LanguageOverlayStore store = new LanguageOverlayStore(this.editor);
  DetailEvaluationSettings.outputDirectory.setValue(store, TempFiles.getTempDirPath());
  String error = DetailEvaluationExporter.getInstance().getFileName(this.context, this.courses, store);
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
