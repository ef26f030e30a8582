/*
 * Recognition step whose extra panel is a RecoOptionsPanel built with a null data fetcher.
 */
package SourceFile;

public class RecoOptionsView extends RecognitionView {

    public RecoOptionsView(final ViewRegistry owner) {
        super(owner);
    }

    @Override
    protected RecoTypePanel createExtraPanel() {
        return new RecoOptionsPanel(null);
    }

}
