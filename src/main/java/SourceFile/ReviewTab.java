package SourceFile;

import de.talvano.zensus.paper.AbstractRecognizedPage;

import java.awt.Component;

/**
 * Review tabs, each with its title and the zoom target shown when the tab is opened.
 */
public enum ReviewTab {
    ECKEN(Messages.getString("reco.ti.corner.tab"), ZoomTarget.PSEUDO_CORNER),
    ID(Messages.getString("reco.ti.id.tab"), ZoomTarget.ID),
    BARCODE(Messages.getString("reco.ti.bc128.tab"), ZoomTarget.BARCODE128),
    FRAGEN(Messages.getString("reco.ti.questions.tab"), ZoomTarget.ZOOMED_OUT),
    KALIBRIERUNG(Messages.getString("reco.ti.calibration.tab"), ZoomTarget.ZOOMED_OUT),
    INVALID_ECKEN_ID(Messages.getString("reco.ti.invalidCornerId.tab"), ZoomTarget.ZOOMED_OUT);

    private final String title;
    private final ZoomTarget target;

    ReviewTab(String title, ZoomTarget target) {
        this.title = title;
        this.target = target;
    }

    public String getTitle() {
        return this.title;
    }

    public ZoomTarget getTarget() {
        return this.target;
    }

    public Component findComponent(RecoPanel recoPanel) {
        RecognizedPageView recognizedPageView = recoPanel.componentsByTab.get(this);
        if (recognizedPageView != null) {
            return recognizedPageView.getComponent();
        }
        return null;
    }

    public RecognizedPageView findPanel(RecoPanel recoPanel) {
        return recoPanel.componentsByTab.get(this);
    }

    public void registerPanel(RecognizedPageView recognizedPageView, RecoPanel recoPanel) {
        recoPanel.componentsByTab.put(this, recognizedPageView);
    }

    /**
     * Throws NullPointerException if no panel has been registered for this tab, unlike findPanel,
     * which returns null.
     */
    public void updatePage(AbstractRecognizedPage abstractRecognizedPage, RecoPanel recoPanel) {
        recoPanel.componentsByTab.get(this).showPage(abstractRecognizedPage);
    }
}
