/*
 * Lets the user type a page identity as "id.page" and choose a rotation, then reruns recognition
 * for the current file with that identity. The apply button and Enter in the field share one
 * listener. showPage fills the field and the rotation combo from the shown page. A separate button
 * zooms the editor to the page's ID area.
 */
package SourceFile;

import de.talvano.zensus.paper.AbstractRecognizedPage;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

class ManualIdPanel extends Box implements RecognizedPageView {
    private JTextField idField;
    private JComboBox<String> rotationCombo;
    private final String notRotatedLabel;
    private final String rotatedLabel;
    private JButton applyButton;
    private JButton showIdButton;
    final RecoPanel editor;

    public ManualIdPanel(RecoPanel recoPanel) {
        super(BoxLayout.Y_AXIS);
        this.notRotatedLabel = Messages.getString("reco.co.not.rotated");
        this.rotatedLabel = Messages.getString("reco.co.rotated180");
        this.editor = recoPanel;
        add(GuiFactory.createBox(GuiFactory.createLabel2(Messages.getString("reco.id.tab.enter.id.manually"))));
        // The field is 7 columns wide. Fixing the maximum size to the preferred size stops
        // BoxLayout from stretching it across the panel.
        this.idField = new JTextField(7);
        this.idField.setMaximumSize(this.idField.getPreferredSize());
        add(GuiFactory.createBox(this.idField));
        this.rotationCombo = new JComboBox<>();
        this.rotationCombo.addItem(this.notRotatedLabel);
        this.rotationCombo.addItem(this.rotatedLabel);
        this.rotationCombo.setMaximumSize(this.rotationCombo.getPreferredSize());
        add(GuiFactory.createBox(this.rotationCombo));
        this.applyButton = GuiFactory.createButton(Messages.getString("generic.bt.apply"));
        // The text is split at the first dot. For example, "1234.2" gives id 1234 and page 2. Text
        // with no dot, including empty text, gets the invalid-string error. "12." or "12.3.4"
        // fails parseInt on the part after the dot and gets the number-format error.
        ActionListener actionListener = actionEvent -> {
            String text = this.idField.getText();
            int id = -1;
            int pageNumber = -1;
            int indexOf = text.indexOf(".");
            if (indexOf == -1) {
                GuiFactory.showErrorDialog(Messages.getString("reco.er.id.tab.invalid.string"));
                return;
            } else {
                try {
                    id = Integer.parseInt(text.substring(0, indexOf));
                    pageNumber = Integer.parseInt(text.substring(indexOf + 1));
                } catch (NumberFormatException e) {
                    GuiFactory.showErrorDialog(Messages.getString("reco.er.id.tab.invalid.numberformat"));
                    return;
                }
            }
            // The image is loaded only after a successful parse, and a failed load ends the action
            // silently.
            if (!this.editor.loadImageFile()) {
                return;
            }
            // The combo holds the same String objects stored in the label fields, so comparing by
            // identity detects the rotated entry.
            boolean rotated = this.rotationCombo.getSelectedItem() == this.rotatedLabel;
            // Cached data for the file is invalidated first so the list shows the new recognition
            // result.
            this.editor.recoFetcher.invalidate(this.editor.currentFile);
            this.editor.recoDataProvider.recognizeWithId(id, pageNumber, rotated);
            this.editor.zoomTo(this.editor.questionIndex, ZoomState.ZOOMED_OUT);
        };
        this.applyButton.addActionListener(actionListener);
        this.idField.addActionListener(actionListener);
        this.showIdButton = GuiFactory.createButton(Messages.getString("reco.bt.show.id"));
        this.showIdButton.addActionListener(actionEvent2 -> {
            this.editor.showZoomed(this.editor.questionIndex, ZoomState.ID, true);
            // Besides zooming to the ID area, this selects the editor's zoom-increase toggle and
            // refreshes the question view.
            this.editor.zoomIncreaseButton.setSelected(true);
            this.editor.updateQuestionView();
        });
        add(GuiFactory.createBox(this.applyButton));
        add(GuiFactory.createBox(this.showIdButton));
        add(Box.createVerticalGlue());
    }

    public JTextField getIdField() {
        return this.idField;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.idField.setEnabled(enabled);
        this.rotationCombo.setEnabled(enabled);
        this.applyButton.setEnabled(enabled);
        this.showIdButton.setEnabled(enabled);
    }

    @Override
    public void showPage(AbstractRecognizedPage abstractRecognizedPage) {
        // The field is empty when no file is selected (fileIndex -1), there is no page, or the id
        // is 0. Otherwise it shows "id.page", for example "1234.2", the same form the apply
        // listener parses.
        if (this.editor.fileIndex == -1 || abstractRecognizedPage == null || abstractRecognizedPage.getId() == 0) {
            this.idField.setText("");
        } else {
            this.idField.setText(abstractRecognizedPage.getId() + "." + abstractRecognizedPage.getPage());
        }
        // A null page resets the combo to not rotated.
        if (abstractRecognizedPage == null || !abstractRecognizedPage.isRotated()) {
            this.rotationCombo.setSelectedItem(this.notRotatedLabel);
        } else {
            this.rotationCombo.setSelectedItem(this.rotatedLabel);
        }
    }

    @Override // SourceFile.RecognizedPageView
    public Component getComponent() {
        return this;
    }
}
