/*
 * Renders each AutoSizeComboBox entry by turning the value into text with the box's item
 * formatter, or String.valueOf when there is none, and passing that text to the shared default
 * renderer. The result is decorated with a tooltip. Popup rows get the tooltip directly; the
 * closed box's display (index -1) hands it to the box through the event queue.
 */
package SourceFile;

import java.awt.Component;
import java.awt.EventQueue;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

class ComboItemRenderer extends BasicComboBoxRenderer {
    final AutoSizeComboBox combo;

    ComboItemRenderer(final AutoSizeComboBox box) {
        combo = box;
    }

    @Override
    public Component getListCellRendererComponent(final JList list, Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
        // Identity comparison, so only the exact separator object is swapped for the separator
        // component.
        if (combo.separatorItem != null && value == combo.separatorItem)
            return combo.separator;

        final String row;

        if (combo.itemFormatter != null) {
            row = combo.itemFormatter.format(value);
        } else {
            // A null value shows as empty text, not as "null".
            row = value == null ? "" : String.valueOf(value);
        }

        final JComponent comp = (JComponent) AutoSizeComboBox.defaultRenderer.getListCellRendererComponent(list, row, index, isSelected, cellHasFocus);

        String tipText = null;
        if (combo.showTooltips || combo.prototypeTruncated) {
            // Tooltip priority: the box's fixed tooltip, then the tooltip formatter, then the row
            // text.
            if (combo.toolTip != null) {
                tipText = combo.toolTip;
            } else if (combo.tooltipFormatter != null) {
                tipText = combo.tooltipFormatter.format(value);
            } else {
                tipText = row;
            }

            if (index == -1) {//Selectedindex
                final String finalToolTip = tipText;
                EventQueue.invokeLater(() -> combo.setToolTipTextDirectly(finalToolTip));
            }
        }
        // Only popup rows get their tooltip here, and with neither flag set it is cleared to null.
        if (index >= 0) {
            list.setToolTipText(tipText);
            comp.setToolTipText(tipText);
        }

        // The default renderer component is shared, so any icon is cleared on each call.
        if (comp instanceof JLabel)
            ((JLabel) comp).setIcon(null);
        return comp;
    }
}
