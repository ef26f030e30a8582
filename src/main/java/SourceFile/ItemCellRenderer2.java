/*
 * Renders AnswerState cells as a tri-state checkbox on a panel that takes on the look of the
 * default table renderer, and leaves every other value to that default renderer. The panel and
 * checkbox are built once and reused for every cell painted, so each call resets their state,
 * colours, font and border. setMarkingEnabled changes the checkbox for all cells and makes the
 * owning model repaint.
 */
package SourceFile;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * Each row gets its own instance, so the neutral setting and checkbox state are held per row.
 */
public class ItemCellRenderer2 implements TableCellRenderer {

    private final DefaultTableCellRenderer defaultRenderer;
    /**
     * One checkbox serves every cell this renderer paints, and its state is set anew on each call.
     */
    TriStateCheckBox answerView;
    private ScrollablePanel panel;
    /**
     * The table model that is told to refresh when marking is switched.
     */
    final CellModel owner;

    public ItemCellRenderer2(CellModel owner) {
        this.owner = owner;
        defaultRenderer = new DefaultTableCellRenderer();

        // Zero insets and fill make the panel take up the whole cell. On Mac, "18!" fixes the
        // height at 18.
        LC mainLayout = new LC().insetsAll("0").fill();
        if (PlatformUtils.isMac()) {
            mainLayout = mainLayout.height("18!");
        }
        panel = new ScrollablePanel(mainLayout);
        panel.setOpaque(true);
        answerView = new TriStateCheckBox();
        answerView.setOpaque(false);
        // The negative top pad of 7 shifts the checkbox up inside the cell; it is centred
        // horizontally.
        panel.add(answerView, new CC().pad(-7, 0, 0, 0).alignX("center"));
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        // The default renderer always runs first so its selection colours, font and border can be
        // copied onto the panel.
        Component defaultComp = defaultRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (value instanceof AnswerState) {
            AnswerState a = (AnswerState) value;
            // toState maps the answer onto the checkbox's three states before the panel is
            // returned.
            answerView.setState(a.toState());
            panel.setForeground(defaultComp.getForeground());
            panel.setBackground(defaultComp.getBackground());

            answerView.setFont(defaultComp.getFont());

            // Only a JComponent carries a border to copy; otherwise the panel keeps whatever
            // border it had before.
            if (defaultComp instanceof JComponent) {
                panel.setBorder(((JComponent) defaultComp).getBorder());
            }
            return panel;
        }
        // Values other than AnswerState fall back to the plain default component.
        return defaultComp;
    }
    
    /**
     * Every call fires a full data change on the model.
     */
    public void setMarkingEnabled(boolean enabled) {
        answerView.setNeutralEnabled(enabled);
        owner.fireTableDataChanged();
    }    
    
}
