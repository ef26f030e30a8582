/*
 * Shows a Statement2's title and text next to a "next" button inside a bordered panel. setItem
 * swaps the displayed item and rewires the button to the action listener the item supplies for the
 * given main window. The button starts disabled and is enabled only while a non-null item is
 * shown.
 */
package SourceFile;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class HintPanel extends JPanel {
    private Statement2 item;
    private ActionListener nextListener;
    private JButton nextButton;
    private JLabel titleLabel;
    private JLabel textLabel;

    public HintPanel() {
        super(new GridBagLayout());

        setOpaque(true);
        setBackground(ChartStyles.colorOf("schlauberger.text.bg"));
        setBorder(BorderFactory.createLineBorder(ChartStyles.colorOf("schlauberger.border"), 1));

        // One constraints object is reused for all three components; GridBagLayout copies the
        // constraints on each add, so only the values set before each add apply to that component.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.FIRST_LINE_START;

        titleLabel = WidgetFactory.getInstance().createLabel();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = new Insets(2, 5, 2, 5);
        add(titleLabel, gbc);

        textLabel = WidgetFactory.getInstance().createPlainLabel();
        gbc.gridx = 0;
        gbc.gridy = 1;
        // The text label takes all extra width, while the button column gets none because weightx
        // is reset to 0 below.
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 5, 5, 5);
        add(textLabel, gbc);

        nextButton = WidgetFactory.getInstance().createBaseButton();
        nextButton.setIcon(ImageLoader.loadIconSized("dd_pfeil_weiter", SwingHelpers.TINY_ICON_SIZE));
        nextButton.setRolloverEnabled(true);
        nextButton.setRolloverIcon(ImageLoader.loadIconSized("dd_pfeil_weiter_filled", SwingHelpers.TINY_ICON_SIZE));
        nextButton.setPressedIcon(ImageLoader.loadIconSized("dd_pfeil_weiter_filled", SwingHelpers.TINY_ICON_SIZE));
        nextButton.setHorizontalTextPosition(SwingConstants.LEADING);
        nextButton.setEnabled(false);
        gbc.gridx = 1;
        gbc.gridy = 0;
        // The button spans both rows in the second column and sits at the bottom of that cell.
        gbc.gridheight = 2;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.LAST_LINE_START;
        gbc.insets = new Insets(0, 5, 5, 5);
        add(nextButton, gbc);
    }

    public void setItem(Statement2 currentItem, MainWindow2 mainWindow2) {
        item = currentItem;
        if (item != null) {
            titleLabel.setText(item.getTitle());
            // The fixed-width div makes Swing's HTML rendering wrap long text at 420 pixels.
            textLabel.setText("<html><div width='420px'>" + item.getText() + "</div></html>");
            // The listener of the previous item is removed before the new one is added, so one
            // click runs only the current item's listener.
            nextButton.removeActionListener(nextListener);
            nextListener = item.getActionListener(mainWindow2);
            nextButton.addActionListener(nextListener);
            nextButton.setText(item.getButtonText());
        } else {
            titleLabel.setText("");
            textLabel.setText("");
        }
        nextButton.setEnabled(item != null);
    }

}
