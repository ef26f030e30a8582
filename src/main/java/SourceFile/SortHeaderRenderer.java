/*
 * Header renderer that wraps the header's previous default renderer, copies the look of its label,
 * and adds the owner's sort arrow with the text to its left.
 */
package SourceFile;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

class SortHeaderRenderer implements TableCellRenderer {
  private TableCellRenderer delegate;
  final SortedTable owner;

  public SortHeaderRenderer(SortedTable owner, TableCellRenderer delegate) {
    this.owner=owner;
    this.delegate = delegate;
  }


  @Override
  // Copies the delegate's header label and adds the sort icon to the copy.
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
      boolean hasFocus, int row, int column) {
    Component component = delegate.getTableCellRendererComponent(table, value, isSelected,
        hasFocus, row, column);
    JLabel label = new JLabel();
    label.setHorizontalTextPosition(SwingConstants.LEFT);

    if ((component) instanceof JLabel) {
      JLabel original = (JLabel) component;

      // Only the insets are kept, as an empty border, so the original spacing stays but the
      // delegate's border is not painted.
      label.setBorder(new EmptyBorder(original.getBorder().getBorderInsets(original)));
      label.setFont(original.getFont());
      label.setForeground(original.getForeground());
      label.setBackground(original.getBackground());
      label.setText(original.getText());
      label.setSize(original.getSize());
      label.setHorizontalAlignment(original.getHorizontalAlignment());
    }

    else {
      // Used when the delegate returns something other than a JLabel: the value's text is centred,
      // and null shows as an empty string.
      label.setHorizontalAlignment(SwingConstants.CENTER);
      label.setText(value == null ? "" : value.toString());
    }

    // Sort keys refer to model columns, so the view index is converted; otherwise a moved column
    // would show another column's arrow.
    int modelColumnIndex = table.convertColumnIndexToModel(column);
    // The arrow is sized from the label's font so it scales with the header text.
    label.setIcon(owner.sortIcon(modelColumnIndex, label.getFont().getSize()));

    return label;
  }
}
