/*
 * Lists the review tabs, each with a title resolved through Messages when the enum loads and the
 * zoom state the tab targets. Each tab is mapped to its RecognizedPageView through the editor's
 * componentsByTab map. findComponent and findPanel return null for a tab with no registered view,
 * while updatePage expects registerPanel to have run for that tab.
 */
package SourceFile;

import de.talvano.zensus.paper.AbstractRecognizedPage;

import java.awt.Component;

public enum ReviewTab {
    ECKEN(Messages.getString("reco.ti.corner.tab"), ZoomState.PSEUDO_CORNER),
    ID(Messages.getString("reco.ti.id.tab"), ZoomState.ID),
    BARCODE(Messages.getString("reco.ti.bc128.tab"), ZoomState.BARCODE128),
    /**
     * FRAGEN, KALIBRIERUNG and INVALID_ECKEN_ID all target ZOOMED_OUT.
     */
    FRAGEN(Messages.getString("reco.ti.questions.tab"), ZoomState.ZOOMED_OUT),
    KALIBRIERUNG(Messages.getString("reco.ti.calibration.tab"), ZoomState.ZOOMED_OUT),
    INVALID_ECKEN_ID(Messages.getString("reco.ti.invalidCornerId.tab"), ZoomState.ZOOMED_OUT);

    private final String title;
    private final ZoomState target;

    ReviewTab(String title, ZoomState target) {
        this.title = title;
        this.target = target;
    }

    public String getTitle() {
        return this.title;
    }

    public ZoomState getTarget() {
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
        // A second registration for the same tab replaces the earlier view.
        recoPanel.componentsByTab.put(this, recognizedPageView);
    }

    public void updatePage(AbstractRecognizedPage abstractRecognizedPage, RecoPanel recoPanel) {
        recoPanel.componentsByTab.get(this).showPage(abstractRecognizedPage);
    }
}
