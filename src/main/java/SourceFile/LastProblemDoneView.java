/*
 * Corners recognition step showing a CorrectionPageView for ID_INVALID pages, with a fixed message
 * once the last problem is done.
 */
package SourceFile;

public class LastProblemDoneView extends CornersRecoView {
    public LastProblemDoneView(ViewRegistry reloadListener) {
        super(reloadListener);
    }

    @Override
    protected RecoPanel createPanel() {
        return new CorrectionPageView(this, this.owner, null, new PageLabelCache(), new RecoQuestionTitles(), null, false, "Das war das letzte Problem bei den aktuellen Bögen. Sie können mit dem nächsten Schritt beginnen.", ProcessingStage.ID_INVALID);
    }
}
