/*
 * Lets the user type the participant part of a barcode128 by hand for the page shown in the owning
 * BarcodeRecoPanel. The constructor stacks a label, a seven-column text field and two buttons.
 * Pressing Apply, or Enter in the field, looks up the page's evaluation and builds a pseudonym
 * from the evaluation id and the typed text. On a match it writes the encoded participant id onto
 * the current page, saves the status and refreshes the owner's selection. showPage refills the
 * field from the page's participant, and the owner reads the field through getBarcodeField to
 * focus it.
 */
package SourceFile;

import de.talvano.zensus.paper.AbstractRecognizedPage;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JTextField;

public class BarcodeEntryPanel extends AbstractLayoutPanel {

    private JTextField barcodeField;
    final BarcodeRecoPanel owner;

    public BarcodeEntryPanel(final BarcodeRecoPanel owner) {
        super(owner);
        this.owner = owner;

        Box b = ComponentFactory.createBox(
                ComponentFactory.createLabel(Messages.getString("reco.id.tab.enter.bc128.manually")));
        add(b);

        barcodeField = new JTextField(7);
        // Caps the maximum size at the preferred size so the box layout does not stretch the field
        // across the panel.
        barcodeField.setMaximumSize(barcodeField.getPreferredSize());
        b = ComponentFactory.createBox(
                barcodeField);
        add(b);

        JButton applyTNButton = ComponentFactory.createButton(Messages.getString("generic.bt.apply"));
        // Shared by the button and the field, so pressing Enter in the field applies exactly like
        // clicking Apply.
        ActionListener action = e -> {
            Evaluation eval = RecFile.findEvaluation(owner.currentPage);
            // A page without an evaluation, and an anonymous evaluation without groups, both end
            // in an error dialog and leave the page unchanged.
            if (eval == null) {
                ComponentFactory.showErrorDialog(Messages.getString("reco.id.tab.enter.bc128.not.valid"));
                return;
            } else if (eval.getParticipantType() == ParticipantType.ANONYMOUS_NOGROUPS) {
                ComponentFactory.showErrorDialog(Messages.getString("reco.id.tab.enter.bc128.notforanonymous", ParticipantType.ANONYMOUS_NOGROUPS.getHierarchyLabel()));
                return;
            }
            // The pseudonym is looked up as evaluation id, underscore, typed text; for example,
            // evaluation 12 and input 4711 search for 12_4711.
            Participant p = Participant.findByPseudonymString(eval.getId() + "_" + barcodeField.getText());
            if (p == null) {
                ComponentFactory.showErrorDialog(Messages.getString("reco.id.tab.enter.bc128.not.valid"));
                return;
            }
            // The stage is read before the barcode is written, and that stage is what gets saved.
            ProcessingStage newState = RecoData.stateOf(owner.currentPage);
            owner.currentPage.setBarcode128(BarcodeUtil.encode(p.getParticipantId()));
            owner.saveFileStatus(newState);
            owner.refreshSelection();

        };
        applyTNButton.addActionListener(action);
        barcodeField.addActionListener(action);

        JButton showBarcodeButton = ComponentFactory.createButton(Messages.getString("reco.bt.show.bc128"));
        showBarcodeButton.addActionListener(e -> {
            // Zooms the owner's view to the barcode region of the current question and selects the
            // zoom toggle so the button matches the view.
            owner.showZoomed(owner.questionIndex, ZoomState.BARCODE128, true);
            owner.zoomIncreaseButton.setSelected(true);
            owner.updateQuestionView();
        });
        add(ComponentFactory.createBox(applyTNButton));
        add(ComponentFactory.createBox(showBarcodeButton));
        add(Box.createVerticalGlue());
    }

    @Override
    public void showPage(AbstractRecognizedPage page) {
        // Shows the pseudonym text of the page's participant; a null page or a page without a
        // participant clears the field.
        if (page != null) {
            Participant p = page.getQuestorParticipant();
            if (p != null) {
                barcodeField.setText(p.getPseudonymText());
                return ;
            }
        }
        barcodeField.setText("");
    }

    @Override
    public Component getComponent() {
        return this;
    }

    public JTextField getBarcodeField() {
        return barcodeField;
    }
}
