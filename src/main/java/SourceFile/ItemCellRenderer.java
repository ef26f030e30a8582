/*
 * Renders each Survey of a list with one shared DefaultListCellRenderer. Colours follow selection
 * and an active drop target. Hidden entries appear in italics with a brighter colour, and trashed
 * ones get a black top line. The display name is turned into HTML for the label.
 */
package SourceFile;

import java.awt.Color;
import java.awt.Component;
import java.util.logging.Logger;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

/**
 * Renderer für Listeneinträge.
 */
public class ItemCellRenderer implements ListCellRenderer {
  private static final Logger LOGGER = Logger.getLogger(ItemCellRenderer.class.getName());
  /**
   * One renderer component serves all cells, so every property set for one cell must be set again
   * for the next.
   */
  DefaultListCellRenderer renderer = new DefaultListCellRenderer();
  private final Border defaultBorder = renderer.getBorder();

  public ItemCellRenderer() {
    renderer.setOpaque(true);
  }

  public Component render(JList<? extends Survey> list, Survey item, int index, boolean isSelected, boolean cellHasFocus) {
    renderer.setComponentOrientation(list.getComponentOrientation());
    Color bg = null;
    Color fg = null;
    JList.DropLocation dropLocation = list.getDropLocation();
    // A drop onto an existing cell, not an insert between cells, shows that cell with the list's
    // drop colours and counts it as selected.
    if (dropLocation != null
        && !dropLocation.isInsert()
        && dropLocation.getIndex() == index) {
      bg = UIManager.getColor("List.dropCellBackground");
      fg = UIManager.getColor("List.dropCellForeground");
      isSelected = true;
    }
    if (isSelected) {
      // The drop colours set above take precedence over the selection colours.
      if (bg == null) {
        bg = list.getSelectionBackground();
      }
      if (fg == null) {
        fg = list.getSelectionForeground();
      }
    } else {
      bg = list.getBackground();
      fg = list.getForeground();
    }
    String html;
    String pqtitle;
    // The font and border are reset on every call because the renderer is shared between cells.
    renderer.setFont(UiConstants.PLAIN_FONT_12);
    renderer.setBorder(defaultBorder);
    if (item != null) {
      pqtitle = item.getDisplayName2();
      // Hidden is checked first, so an entry that is both hidden and trashed gets italics but no
      // top line.
      if (item.isHidden()) {
        renderer.setFont(UiConstants.ITALIC_FONT_12);
        fg = fg.brighter();
      } else if (item.isTrashed()) {
        renderer.setBorder(new MatteBorder(1, 0, 0, 0, Color.BLACK));
      }

    } else {
      // A null entry is shown with the text "NULL" and the plain style.
      pqtitle = "NULL";
    }
    renderer.setBackground(bg);
    renderer.setForeground(fg);
    renderer.setIcon(null);

    // Wrapping in html tags makes the label render the markup that MarkupFormatter produced.
    html = "<html>" + MarkupFormatter.toHtml(pqtitle) + "</html>";
    renderer.setText(html);
    renderer.setEnabled(list.isEnabled());
    return renderer;
  }

  @Override
  public Component getListCellRendererComponent(JList list, Object obj, int index, boolean isSelected, boolean cellHasFocus) {
    return render(list, (Survey) obj, index, isSelected, cellHasFocus);
  }
}
