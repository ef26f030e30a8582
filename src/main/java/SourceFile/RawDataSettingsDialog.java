/*
 * Settings dialog for the raw data export. It shows the panel's details table and, before
 * accepting, has the raw data exporter check it. It works directly on the panel's detailsTable and
 * projectContext, so edits land in the table that getTitle saves.
 */
package SourceFile;

import de.talvano.common.gui.AbstractDialog;

import javax.swing.JComponent;

class RawDataSettingsDialog extends AbstractDialog {

 final RawDataExportPanel panel;

 public RawDataSettingsDialog(RawDataExportPanel panel) {
  super("Einstellungen für den Export", Application.getMainFrame());
  this.panel = panel;
 }

 @Override // de.talvano.common.gui.AbstractDialog
 public boolean validateInput() {
  // The temp directory is set as output directory on an overlay store, since that column is not
  // editable in the table, and then getFileName runs. A returned message is shown and fails
  // validation.
  LanguageOverlayStore store = new LanguageOverlayStore(this.panel.detailsTable);
  RawDataExportSettings.OUTPUT_DIRECTORY.setValue(store, TempFiles.getTempDirPath());
  String error = RawDataExporter.getInstance().getFileName(this.panel.projectContext, RawDataExporter.NONE_SELECTION, store);
  if (error != null) {
   SwingHelpers.showErrorMessage(error);
   return false;
  }
  return true;
 }

 @Override // de.talvano.common.gui.AbstractDialog
 public JComponent createContent() {
  return this.panel.detailsTable.createPanel();
 }

 @Override // de.talvano.common.gui.AbstractDialog
 public void onShow() {
  pack();
 }
}
