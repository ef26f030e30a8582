/*
 * Opens the catalog context menu on a right-click, ignoring every click while the panel's hasFile
 * flag is set or its trash is open.
 */
package SourceFile;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class CatalogListMouseAdapter extends MouseAdapter {

  final CatalogListPanel catalogPanel;

  CatalogListMouseAdapter(CatalogListPanel catalogListPanel) {
    this.catalogPanel = catalogListPanel;
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    if (catalogPanel.hasFile || catalogPanel.trashOpen) {
      return;
    }

    if (e.getButton() == MouseEvent.BUTTON3) {
      // Keeps a multi-selection when the clicked row is already part of it.
      if (!catalogPanel.isIndexSelected(e)) {
        catalogPanel.selectIndexAt(e);
      }
      catalogPanel.showPopupMenu(new Point(e.getX(), e.getY()));
    }
  }

}
