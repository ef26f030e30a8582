/*
 * Builds a spacious status grid: a steel-blue header row spanning the width, then one cell per
 * status item from StatusPanel.createItems. Updating the grid calls each item's onUpdate directly,
 * without going through their own updateIfActive.
 */
package SourceFile;

import java.awt.Color;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class StatusGroupPanel extends ActivatableView {

    private JComponent content;
    private JPanel headerPanel;

    /**
     * Initialized before the constructor body runs, which needs the item count for the column spec
     * and the wrap.
     */
    private List<ActivatableView> items = StatusPanel.createItems(LayoutMode.SPACIOUS);

    public StatusGroupPanel() {
        content = new JPanel();
        content.setOpaque(false);
        AC colspec = new AC();
        for (int i = 0; i < items.size(); i++) {
            colspec = colspec.sizeGroup("onecol").fill();
        }
        // Wrapping after items.size() cells puts all items on one row under the spanning header.
        content.setLayout(new MigLayout(new LC().wrapAfter(items.size()).insetsAll("0").gridGap("5", "0"), colspec));

        JLabel headerLabel = GuiFactory.createLabel(Messages.getString("klausmainstatus.ti"), UiConstants.SUBHEADING_FONT);
        headerLabel.setForeground(Color.WHITE);
        headerPanel = new JPanel(new MigLayout());
        headerPanel.setBackground(UiConstants.STEEL_BLUE);
        headerPanel.add(headerLabel, new CC().gapLeft("3").alignX("l").push());
        content.add(headerPanel, new CC().span().height("40").grow());
        for (ActivatableView activatableView : items) {
            JComponent itemComponent = activatableView.createComponent();
            itemComponent.setBackground(Color.WHITE);
            itemComponent.setOpaque(true);
            // Removes any fixed maximum so each tile can grow with its cell.
            itemComponent.setMaximumSize(null);
            content.add(itemComponent, new CC().grow().push());
        }
        // Runs the first refresh through the base class once all tiles are added.
        this.updateIfActive();
    }

    @Override
    public JComponent createComponent() {
        return content;
    }

    @Override
    public void onUpdate() {
        items.forEach(ActivatableView::onUpdate);
    }

    public JPanel getHeaderPanel() {
        return headerPanel;
    }
}
