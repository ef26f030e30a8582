/*
 * Renders table cells as text. A DelegateSwitch can hand the whole call to another renderer;
 * otherwise a Formatter or built-in rules turn the value into text before the standard label
 * rendering. Numbers are right-aligned, dates are formatted through Stuff, and colors, an optional
 * font size and tooltips are applied afterwards. Constructors chain into the five-argument one,
 * and a tooltip set through setTooltip serves the next rendered cell only.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Color;
import java.awt.Component;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Verwendet {@link Stuff#formatDate(Date)} fuer Datumsanzeige,
 * sowie {@link Stuff#formatNumber(double)} fuer Zahlen, die rechtsbuendig angezeigt werden.
 * <p/>
 * Rest wie die {@link DefaultTableCellRenderer}
 */
@SuppressWarnings({"SerializableHasSerializationMethods"})
public class FormattingCellRenderer extends DefaultTableCellRenderer {
    /**
     * Schriftart der Zelle
     **/

    private Integer fontSize;
    /**
     * ToolTip wird nur dann angezeigt, wenn die Inhalte der Zeilen zu lang sind
     */
    private boolean tooltipOnTruncate;

    // Override colors: unselected cells use them whenever they are set, selected cells only when
    // useColors is true.
    private Color foreground;
    private Color background;
    private boolean useColors;

    // One-shot tooltip, taken and cleared by the next render call.
    private String tooltip;

    // Used only when both switch and delegate are non-null, and useDelegate is asked again for
    // each cell.
    private DelegateSwitch delegateSwitch;

    private TableCellRenderer delegate;

    private Formatter formatter;

    public FormattingCellRenderer(DelegateSwitch delegateSwitch, TableCellRenderer delegate) {
        this.delegateSwitch = delegateSwitch;
        this.delegate = delegate;
    }

    /**
     * Erzeugt einen Renderer mit diesen Parametern
     *
     * @if tooltipOnTruncate true, dann wird letztendlich bestimmt, ob wirklcih ein tooltip gesetzt wird
     */
    @SuppressWarnings({"SameParameterValue"})
    public FormattingCellRenderer(Color foreground, Integer fonstSize, boolean tooltipOnTruncate) {
        this(foreground, null, fonstSize, tooltipOnTruncate);
    }

    public FormattingCellRenderer(boolean tooltipOnTruncate) {
        this(null, null, null, tooltipOnTruncate);
    }

    public FormattingCellRenderer(boolean tooltipOnTruncate, Formatter formatter) {
        this(null, null, null, tooltipOnTruncate, formatter);
    }

    /**
     * Erzeugt einen Renderer mit diesen Parametern
     *
     * @if tooltipOnTruncate true, dann wird letztendlich bestimmt, ob wirklcih ein tooltip gesetzt wird
     */
    @SuppressWarnings({"SameParameterValue"})
    public FormattingCellRenderer(Color foreground, Color background, Integer fonstSize, boolean tooltipOnTruncate) {
        this(foreground, background, fonstSize, tooltipOnTruncate, null);
    }

    public FormattingCellRenderer(Color foreground, Color background, boolean useColors) {
        // Only this constructor sets useColors, so renderers built any other way keep selected
        // cells in the table's selection colors.
        this(foreground, background, null, false, null);
        this.useColors = useColors;
    }

    public FormattingCellRenderer(Color foreground, Color background, Integer fonstSize, boolean tooltipOnTruncate,
                                   Formatter formatter) {
        this.foreground = foreground;
        this.background = background;
        this.fontSize = fonstSize;
        this.tooltipOnTruncate = tooltipOnTruncate;
        this.formatter = formatter;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        if (delegateSwitch != null && delegate != null) {
            if (delegateSwitch.useDelegate()) {
                return delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            }
        }

        int align = SwingConstants.LEFT;

        String textValue;

        // A formatter takes precedence, also receives null values, and leaves the alignment at
        // left.
        if (formatter != null) {
            textValue = formatter.format(value);
        } else if (value == null) {
            textValue = null;
        } else if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                // NaN and infinite values show an en dash instead of a number.
                textValue = "\u2013";
            } else {
                textValue = Stuff.formatNumber(d);
            }
            align = SwingConstants.RIGHT;
        } else if (value instanceof Date) {
            textValue = Stuff.formatDate((Date) value);
        } else {
            textValue = String.valueOf(value);
        }

        Component c = super.getTableCellRendererComponent(table, textValue, isSelected, hasFocus, row, column);
        if (fontSize != null) {
            // The font is derived from the table's font size and fontSize through SwingHelpers.
            c.setFont(SwingHelpers.deriveFontStyleAndSize(c.getFont(), (float) table.getFont().getSize(), fontSize));
        }

        // Selected cells use the table's selection colors unless useColors is set and an override
        // color exists.
        if (isSelected) {
            Color selectionForeground = table.getSelectionForeground();
            Color selectionBackground = table.getSelectionBackground();
            c.setForeground(useColors && foreground != null ? foreground : selectionForeground);
            c.setBackground(useColors && background != null ? background : selectionBackground);
        } else {
            c.setForeground(foreground != null ? foreground : table.getForeground());
            c.setBackground(background != null ? background : table.getBackground());
        }

        // The component returned is the renderer itself and is reused for every cell, so alignment
        // must be set on each call; otherwise a right-aligned number would leave later text cells
        // right-aligned.
        setHorizontalAlignment(align);

        String tt = null;

        // A pending tooltip wins and is cleared. Otherwise, with tooltipOnTruncate, the full text
        // becomes the tooltip when the label's preferred width exceeds the column width, e.g. 180
        // px of text in a 120 px column.
        if (tooltip != null) {
            tt = tooltip;
            tooltip = null;
        } else if (tooltipOnTruncate && (c instanceof JComponent) && textValue != null) {
            TableColumnModel cm = table.getColumnModel();
            if (cm != null) {
                TableColumn tableColumn = cm.getColumn(column);
                if (tableColumn == null || c.getPreferredSize().width > tableColumn.getWidth()) {
                    tt = textValue;
                }
            }
        }

        // Setting null removes a tooltip left over from an earlier cell on the shared component.
        if (c instanceof JComponent) {
            ((JComponent) c).setToolTipText(tt);
        }

        return c;

    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }
}
