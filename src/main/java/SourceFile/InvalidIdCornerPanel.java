/*
 * Offers three ways to give up on a page: invalidate its corners, invalidate its id, or mark its
 * Code 128 barcode invalid. Each action reads the page's current stage and alters the page. It
 * then moves the page from that stage to ID_INVALID through Application.changeStage and tells the
 * editor's listener the page is done. The barcode action exists only when the editor has a
 * barcode.
 */
package SourceFile;

import de.talvano.zensus.paper.AbstractRecognizedPage;

import java.awt.Component;

import javax.swing.JButton;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

class InvalidIdCornerPanel extends ScrollablePanel implements RecognizedPageView {
    private JButton markButton;
    private JButton invalidIdButton;
    private JButton barcodeButton;
    final RecoPanel editor;

    public InvalidIdCornerPanel(RecoPanel recoPanel) {
        super(new LC().wrapAfter(2).hideMode(3));
        this.editor = recoPanel;
        add(GuiFactory.createLabel2(Messages.getString("reco.invalidIdCorner.tab.title")), new CC().spanX().wrap());
        this.markButton = GuiFactory.createButton(Messages.getString("reco.invalidIdCorner.button.mark"));
        add(this.markButton, new CC().spanX());
        // Questions are reset along with the corners, so no recognized answers remain for the
        // page.
        this.markButton.addActionListener(actionEvent -> {
            ProcessingStage stateOf = ScanDirectories.stateOf(recoPanel.currentPage);
            recoPanel.currentPage.resetQuestions();
            recoPanel.currentPage.invalidateCorners();
            Application.getInstance().changeStage(stateOf, ProcessingStage.ID_INVALID);
            recoPanel.listener.pageDone();
        });
        this.invalidIdButton = GuiFactory.createButton(Messages.getString("reco.invalidIdCorner.button.id"));
        add(this.invalidIdButton, new CC().spanX());
        this.invalidIdButton.addActionListener(actionEvent2 -> {
            ProcessingStage stateOf = ScanDirectories.stateOf(recoPanel.currentPage);
            recoPanel.currentPage.resetQuestions();
            // The id becomes -1 and the corners are kept.
            recoPanel.currentPage.setId(-1);
            Application.getInstance().changeStage(stateOf, ProcessingStage.ID_INVALID);
            recoPanel.listener.pageDone();
        });
        this.barcodeButton = GuiFactory.createButton(Messages.getString("reco.invalidIdCorner.button.bc128"));
        // Without a barcode the button is still created, and setEnabled still reaches it, but it
        // is neither placed nor wired.
        if (recoPanel.hasBarcode()) {
            this.barcodeButton.addActionListener(actionEvent3 -> {
                ProcessingStage stateOf = ScanDirectories.stateOf(recoPanel.currentPage);
                recoPanel.currentPage.setBarcode128("Invalid barcode 128");
                Application.getInstance().changeStage(stateOf, ProcessingStage.ID_INVALID);
                recoPanel.listener.pageDone();
            });
            // The barcode button follows isRecognitionEnabled here and again on each showPage.
            this.barcodeButton.setEnabled(recoPanel.isRecognitionEnabled());
            add(this.barcodeButton, new CC().spanX());
        }
    }

    @Override
    public void showPage(AbstractRecognizedPage abstractRecognizedPage) {
        this.barcodeButton.setEnabled(this.editor.isRecognitionEnabled());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.markButton.setEnabled(enabled);
        this.invalidIdButton.setEnabled(enabled);
        this.barcodeButton.setEnabled(enabled);
    }

    @Override // SourceFile.RecognizedPageView
    public Component getComponent() {
        return this;
    }
}
