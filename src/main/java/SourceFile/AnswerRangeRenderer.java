package SourceFile;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Builds a new cell for every painted entry, carrying the owner so hint entries can show the owner
 * type's hint.
 */
class AnswerRangeRenderer implements ListCellRenderer<Object> {

  final AnswerRangeComboBox owner;

  AnswerRangeRenderer(AnswerRangeComboBox owner) {
    this.owner = owner;
  }

  /**
   * Get a renderer component to be used as the cell passed in the list
   * renderer. See <code>ListCellRenderer</code> for its use.
   *
   * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList,
   *java.lang.Object, int, boolean, boolean)
   */
  @Override
  public Component getListCellRendererComponent(JList<?> list, Object value,
          int index, boolean isSelected, boolean cellHasFocus) {
    
    // Only DAnswerRange items or the null hint entry are accepted; anything else means a foreign
    // item was added to the box.
    if (value != null && !(value instanceof DAnswerRange)) {
      throw new IllegalStateException("no valid entry for answer range combo box: " + value);
    }

    final AnswerRangeCell l = new AnswerRangeCell(owner, (DAnswerRange) value);
    l.setSelected(isSelected);
    l.setFocused(cellHasFocus);
    return l;
  }
}
