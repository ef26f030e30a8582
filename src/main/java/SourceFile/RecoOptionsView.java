package SourceFile;

/**
 * Recognition view with the options panel as its extra panel.
 */
public class RecoOptionsView extends RecognitionView {

    public RecoOptionsView(final ReloadListener owner) {
        super(owner);
    }

    @Override
    protected RecoTypePanel createExtraPanel() {
        return new RecoOptionsPanel(null);
    }

}
