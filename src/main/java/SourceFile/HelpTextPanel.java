/*
 * Shows up to three lines of help text from its HelpTextItem owner as stacked small-font labels.
 * onUpdate fills them from owner.getLines() and hides the labels that have no line.
 */
package SourceFile;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

class HelpTextPanel extends ActivatableView {

    /**
     * One column with no insets or gaps. hideMode 3 takes hidden labels out of the layout, so a
     * one-line text leaves no empty rows.
     */
    private JComponent panel = new MigPanel(new LC().wrapAfter(1).insetsAll("0").gridGap("0", "0").hideMode(3));
    private JLabel firstLabel;
    private JLabel secondLabel;
    private JLabel thirdLabel;

    final HelpTextItem owner;

    HelpTextPanel(HelpTextItem owner) {
        super();
        this.owner = owner;
        firstLabel = ComponentFactory.createLabel("", UiConstants.SMALL_FONT);
        secondLabel = ComponentFactory.createLabel("", UiConstants.SMALL_FONT);
        thirdLabel = ComponentFactory.createLabel("", UiConstants.SMALL_FONT);
        // The first two labels get a gap of 2 below them and the last gets none, so the block ends
        // flush.
        panel.add(firstLabel, new CC().alignY("center").gapY("0", "2").growX());
        panel.add(secondLabel, new CC().alignY("center").gapY("0", "2").growX());
        panel.add(thirdLabel, new CC().alignY("center").growX());
    }

    @Override
    public JComponent createComponent() {
        return panel;
    }

    @Override
    protected void onUpdate() {
        // The array needs at least one entry, because an empty one throws at lines[0]. Entries
        // past the third are ignored.
        String[] lines = owner.getLines();
        firstLabel.setText(lines[0]);
        if (lines.length > 1) {
            secondLabel.setText(lines[1]);
            secondLabel.setVisible(true);
        } else {
            secondLabel.setVisible(false);
        }
        if (lines.length > 2) {
            thirdLabel.setText(lines[2]);
            thirdLabel.setVisible(true);
        } else {
            thirdLabel.setVisible(false);
        }
        // Showing or hiding labels changes the layout, so the panel is revalidated and repainted
        // at once.
        panel.validate();
        panel.repaint();
    }
}
