/*
 * Lets the user correct the four corner marks of the editor's current page. Four toggles, each
 * wired to a CornerToggleListener, pick the corner to zoom to. The buttons delete the correction
 * point, accept backup corners, apply or discard temporary corners, or rerun corner detection.
 * Applying commits the temporary corners. It then either reports missing or implausible corners,
 * or reruns recognition with them. All state lives on the shared RecoPanel (currentPage,
 * currentZoom, questionIndex, recoFetcher, recoDataProvider), and most actions end with
 * refreshToggles to resync the toggles with currentZoom.
 */
package SourceFile;

import de.talvano.zensus.paper.AbstractRecognizedPage;
import de.talvano.zensus.paper.DoublePoint;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.NonNls;

class CornerPanel extends ScrollablePanel implements RecognizedPageView {
    private JButton applyButton;
    private JButton cancelButton;
    /**
     * Not private because CornerToggleListener enables and disables it to match its toggle's
     * selection.
     */
    JButton deleteButton;
    private JButton acceptAllButton;
    private JButton findCornersButton;
    private JToggleButton topLeftToggle;
    private JToggleButton topRightToggle;
    private JToggleButton bottomLeftToggle;
    private JToggleButton bottomRightToggle;
    private JLabel warningLabel;
    /**
     * CornerToggleListener reads this through its owner to reach questionIndex, ignoreStateChanges
     * and showZoomed.
     */
    final RecoPanel editor;

    CornerPanel(RecoPanel recoPanel) {
        // wrapAfter(2) places two components per row, so the four toggles form a 2x2 grid.
        // hideMode(3) makes the hidden warning label take no space.
        super(new LC().wrapAfter(2).hideMode(3));
        this.editor = recoPanel;
        add(GuiFactory.createLabel2(Messages.getString("reco.corner.tab.correct.corners")), new CC().spanX());
        this.topLeftToggle = createCornerToggle("schnittmarke_tl.png", Messages.getString("reco.bt.corner.tl.long"));
        // The left column aligns right so each left toggle sits against its right-hand partner.
        add(this.topLeftToggle, new CC().alignX("right"));
        this.topRightToggle = createCornerToggle("schnittmarke_tr.png", Messages.getString("reco.bt.corner.tr.long"));
        add(this.topRightToggle, new CC());
        this.bottomLeftToggle = createCornerToggle("schnittmarke_bl.png", Messages.getString("reco.bt.corner.bl.long"));
        add(this.bottomLeftToggle, new CC().alignX("right"));
        this.bottomRightToggle = createCornerToggle("schnittmarke_br.png", Messages.getString("reco.bt.corner.br.long"));
        add(this.bottomRightToggle, new CC());
        this.applyButton = GuiFactory.createButton(Messages.getString("generic.bt.apply"));
        this.findCornersButton = GuiFactory.createButton(Messages.getString("reco.bt.corner.action.find.corners"));
        this.cancelButton = GuiFactory.createButton(Messages.getString("generic.bt.cancel"));
        this.deleteButton = GuiFactory.createButton(Messages.getString("reco.bt.corner.action.delete"));
        // Stays disabled until a corner toggle is selected, because the listener then sets it to
        // that toggle's selection state.
        this.deleteButton.setEnabled(false);
        // Clears the correction point and the backup bottom right, then enables apply so the edit
        // can be committed. Delete is disabled again because nothing is left to delete.
        this.deleteButton.addActionListener(actionEvent -> {
            recoPanel.getCorrectionPoint().setNull();
            recoPanel.getBackupBottomRight().setNull();
            recoPanel.updateQuestionView();
            this.deleteButton.setEnabled(false);
            this.applyButton.setEnabled(true);
        });
        this.acceptAllButton = GuiFactory.createButton(Messages.getString("reco.bt.corner.action.accept.all"));
        this.acceptAllButton.setEnabled(false);
        // Accepting backups changes the page directly, so the page view is repainted before the
        // apply step runs.
        this.acceptAllButton.addActionListener(actionEvent2 -> {
            recoPanel.currentPage.acceptBackups();
            recoPanel.pageView.getPanel().repaint();
            this.acceptAllButton.setEnabled(false);
            // Calls every listener of the apply button with the same event, so accepting backups
            // ends with the same applyCorners path as clicking apply.
            for (ActionListener actionListener : this.applyButton.getActionListeners()) {
                actionListener.actionPerformed(actionEvent2);
            }
            refreshToggles();
        });
        add(this.deleteButton, new CC().spanX());
        add(this.acceptAllButton, new CC().spanX());
        // split(2) puts apply and cancel together in one cell that spans both columns.
        add(this.applyButton, new CC().spanX().split(2));
        add(this.cancelButton);
        add(this.findCornersButton, new CC().spanX());
        this.warningLabel = GuiFactory.createLabel2(Messages.getString("reco.warn.corners.edited"));
        this.warningLabel.setForeground(Color.RED);
        add(this.warningLabel, new CC().spanX());
        // Each listener gets its own toggle first and the other three after it, which it
        // deselects. This makes the toggles behave like a radio group.
        this.topLeftToggle.addActionListener(new CornerToggleListener(this, ZoomState.TL, this.topLeftToggle, this.topRightToggle, this.bottomLeftToggle, this.bottomRightToggle));
        this.topRightToggle.addActionListener(new CornerToggleListener(this, ZoomState.TR, this.topRightToggle, this.topLeftToggle, this.bottomLeftToggle, this.bottomRightToggle));
        this.bottomLeftToggle.addActionListener(new CornerToggleListener(this, ZoomState.BL, this.bottomLeftToggle, this.topLeftToggle, this.topRightToggle, this.bottomRightToggle));
        this.bottomRightToggle.addActionListener(new CornerToggleListener(this, ZoomState.BR, this.bottomRightToggle, this.topLeftToggle, this.topRightToggle, this.bottomLeftToggle));
        // Drops the uncommitted corners and returns the current question to the PSEUDO_CORNER
        // view.
        this.cancelButton.addActionListener(actionEvent3 -> {
            recoPanel.currentPage.discardTempCorners();
            recoPanel.showZoomed(recoPanel.questionIndex, ZoomState.PSEUDO_CORNER, true);
            refreshToggles();
        });
        this.applyButton.addActionListener(actionEvent4 -> {
            applyCorners();
        });
        this.findCornersButton.addActionListener(actionEvent5 -> {
            // Nothing happens unless the image file loads.
            if (!recoPanel.loadImageFile()) {
                return;
            }
            // The cached recognition data for the file is invalidated before corner finding so
            // later fetches do not return stale data.
            recoPanel.recoFetcher.invalidate(recoPanel.currentFile);
            recoPanel.recoDataProvider.findCorners();
            // Zooms out with question index -1.
            recoPanel.zoomTo(-1, ZoomState.ZOOMED_OUT);
            refreshToggles();
        });
    }

    void refreshToggles() {
        this.topLeftToggle.setSelected(false);
        this.topRightToggle.setSelected(false);
        this.bottomLeftToggle.setSelected(false);
        this.bottomRightToggle.setSelected(false);
        // The ordinals 2 to 5 are assumed to be TL, TR, BL and BR in the ZoomState declaration
        // order. Reordering that enum would select the wrong toggle.
        switch (this.editor.currentZoom.ordinal()) {
            case 2:
                this.topLeftToggle.setSelected(true);
                break;
            case 3:
                this.topRightToggle.setSelected(true);
                break;
            case 4:
                this.bottomLeftToggle.setSelected(true);
                break;
            case 5:
                this.bottomRightToggle.setSelected(true);
                break;
        }
        // These stay disabled until showPage finds uncommitted temporary corners or the delete
        // action enables apply.
        this.deleteButton.setEnabled(false);
        this.cancelButton.setEnabled(false);
        this.applyButton.setEnabled(false);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.topLeftToggle.setEnabled(enabled);
        this.topRightToggle.setEnabled(enabled);
        this.bottomLeftToggle.setEnabled(enabled);
        this.bottomRightToggle.setEnabled(enabled);
        // Apply and cancel are disabled even when enabling. Only showPage (or delete) turns them
        // on, based on the page's temporary corners.
        this.applyButton.setEnabled(false);
        this.cancelButton.setEnabled(false);
        this.findCornersButton.setEnabled(enabled);
    }

    /**
     * A null page counts as having no temporary corners. That hides the warning and disables apply
     * and cancel, while accept-all keeps its previous state.
     */
    @Override
    public void showPage(AbstractRecognizedPage abstractRecognizedPage) {
        boolean hasTempCorners = abstractRecognizedPage != null && abstractRecognizedPage.hasNonCommittedTempCorners();
        this.warningLabel.setVisible(hasTempCorners);
        this.applyButton.setEnabled(hasTempCorners);
        this.cancelButton.setEnabled(hasTempCorners);
        if (this.acceptAllButton == null || abstractRecognizedPage == null) {
            return;
        }
        this.acceptAllButton.setEnabled(abstractRecognizedPage.hasBackups());
    }

    public JPanel getPanel() {
        return this;
    }

    /**
     * Commits the temporary corners, then checks plausibility on the page's metaInformation. If
     * the check fails, it shows an error and stops. Otherwise it reruns recognition with the four
     * committed image corners.
     */
    private void applyCorners() {
        refreshToggles();
        // The stage is read before the commit, so a failed check saves the status with the stage
        // the page had beforehand.
        ProcessingStage stateOf = ScanDirectories.stateOf(this.editor.currentPage);
        this.editor.currentPage.commitTempCorners();
        DoublePoint imageTL = this.editor.currentPage.getImageTL();
        DoublePoint imageTR = this.editor.currentPage.getImageTR();
        DoublePoint imageBL = this.editor.currentPage.getImageBL();
        DoublePoint imageBR = this.editor.currentPage.getImageBR();
        // On a rotated page each missing image corner is reported by its diagonally opposite name
        // (TL as BR, TR as BL, BL as TR, BR as TL).
        boolean isRotated = this.editor.currentPage.isRotated();
        if (!this.editor.currentPage.metaInformation.checkCornerPlausibility()) {
            StringBuilder sb = new StringBuilder();
            boolean first = true;
            // setCorners starts at 4 and drops by one for each null corner, and first decides
            // whether a comma is needed. For example, an unrotated page with TL and BR null gives
            // the TL and BR short names joined by ", " and setCorners 2.
            int setCorners = 4;
            if (imageTL.isNull()) {
                if (isRotated) {
                    sb.append(Messages.getString("reco.bt.corner.br.short"));
                } else {
                    sb.append(Messages.getString("reco.bt.corner.tl.short"));
                }
                first = false;
                setCorners--;
            }
            if (imageTR.isNull()) {
                if (!first) {
                    sb.append(", ");
                }
                if (isRotated) {
                    sb.append(Messages.getString("reco.bt.corner.bl.short"));
                } else {
                    sb.append(Messages.getString("reco.bt.corner.tr.short"));
                }
                first = false;
                setCorners--;
            }
            if (imageBL.isNull()) {
                if (!first) {
                    sb.append(", ");
                }
                if (isRotated) {
                    sb.append(Messages.getString("reco.bt.corner.tr.short"));
                } else {
                    sb.append(Messages.getString("reco.bt.corner.bl.short"));
                }
                first = false;
                setCorners--;
            }
            if (imageBR.isNull()) {
                if (!first) {
                    sb.append(", ");
                }
                if (isRotated) {
                    sb.append(Messages.getString("reco.bt.corner.tl.short"));
                } else {
                    sb.append(Messages.getString("reco.bt.corner.br.short"));
                }
                setCorners--;
            }
            // All four corners set yet implausible gets the generic implausible-corners message
            // instead of a list.
            if (setCorners < 4) {
                // variant is the number of missing corners. For example, 3 corners set gives 1,
                // which picks the "one" text.
                int variant = 4 - setCorners;
                // Any variant above two, including four when no corner is set, uses the "three"
                // text.
                String countText = variant == 1 ? Messages.getString("reco.er.not.all.corners.set.one") : variant == 2 ? Messages.getString("reco.er.not.all.corners.set.two") : Messages.getString("reco.er.not.all.corners.set.three");
                GuiFactory.showErrorDialog(Messages.getString("reco.er.not.all.corners.set", new Object[]{countText, sb.toString()}));
            } else {
                GuiFactory.showErrorDialog(Messages.getString("reco.er.implausible.corners"));
            }
            // The temporary corners are already committed at this point. Only the status is saved
            // and the view refreshed, and recognition is not rerun.
            this.editor.saveFileStatus(stateOf);
            this.editor.updateQuestionView();
            return;
        }
        // If the image file cannot load, the method returns with the corners committed but not
        // recognized.
        if (!this.editor.loadImageFile()) {
            return;
        }
        // Invalidating first makes later fetches for this file reflect the new recognition.
        this.editor.recoFetcher.invalidate(this.editor.currentFile);
        this.editor.recoDataProvider.recognizeWithCorners(imageTL, imageTR, imageBL, imageBR);
        this.editor.zoomTo(this.editor.questionIndex, ZoomState.PSEUDO_CORNER);
        refreshToggles();
    }

    private JToggleButton createCornerToggle(@NonNls String iconName, String toolTip) {
        JToggleButton jToggleButton = new JToggleButton(IconLoader.loadIconSized(iconName, SwingHelpers.TINY_ICON_SIZE));
        jToggleButton.setToolTipText(toolTip);
        // A fixed 28x30 preferred size keeps the four icon toggles uniform in the grid.
        jToggleButton.setPreferredSize(new Dimension(28, 30));
        return jToggleButton;
    }

    @Override // SourceFile.RecognizedPageView
    public Component getComponent() {
        return getPanel();
    }
}
