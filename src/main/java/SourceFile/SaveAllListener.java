/*
 * Handles the save-all button by calling saveCatalogs with null; saveCatalogs does not read its
 * argument.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SaveAllListener implements ActionListener {

  final CatalogListPanel catalogPanel;

  SaveAllListener(CatalogListPanel catalogListPanel) {
    this.catalogPanel = catalogListPanel;
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    catalogPanel.saveAction.saveCatalogs(null);
  }
}
