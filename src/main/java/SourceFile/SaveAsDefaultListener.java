/*
 * Asks for confirmation, then calls saveToDraft on the page and shows a confirmation message; if
 * declined, nothing is saved or shown.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SaveAsDefaultListener implements ActionListener {
  SaveAsDefaultListener(BasicSettingsPanel page) {
    this.page = page;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (SwingHelpers.showConfirmDialog(
        "Als Vorgabe speichern",
        "Sollen die Einstellungen auf dieser Seite als Vorgabe f\u00FCr neue Projekte in diesem Teilbereich gespeichert werden?")) {
      // Saving comes before the message, so the message appears only after saveToDraft returns
      // without throwing.
      page.saveToDraft();
      SwingHelpers.showFrameDialog(
          "Als Vorgabe gespeichert",
          "Die Einstellungen wurden als Vorgabe gespeichert.",
          true,
          AppFrame.getFrame());
    }
  }

  final BasicSettingsPanel page;
}
