package SourceFile;

import de.talvano.zensus.paper.RecoDataFetcher;

import java.awt.Dimension;

/**
 * a panel for recognizing bubble sheets, with options for correcting
 * recognition errors
 */
public class RecognizePanel extends RecognitionView
{

    /**
     * create a new RecognizePanel with the given view registry
     *
     * @param reg the ViewRegistry for this panel
     */
    public RecognizePanel(ViewRegistry reg) {
        super(reg);
    }

    @Override
    public boolean isEnabled() {
        // Recognition is disabled in PDF-form mode; otherwise the base class decides.
        if (KlausApplication.hasPdfFormFirstParticipant())
            return false;
        return super.isEnabled();
    }

    @Override
    protected RecoTypePanel createExtraPanel() {
        // Created with no data fetcher and in live mode, so checklist changes are saved to the
        // database.
        return CorrectionOptionsPanel.create((RecoDataFetcher) null);
    }

    @Override
    public IconButton createRecognizeButton() {
        return GuiFactory.createButton2(Messages.getString("reco.bt.recognize"),
                ImageLoader.loadIconSized("start_detecting_normal", new Dimension(40, 28)));
    }

}
