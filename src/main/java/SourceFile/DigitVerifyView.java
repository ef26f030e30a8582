/*
 * Adapts the generic verification view to digit images. It supplies the digit classes to page
 * through, the special not-sure, empty and wrongly-classified classes, and a digit image
 * calculator. It also supplies the message texts for titles, buttons and help. The number of
 * images still to verify is read from the scan directories at the DIGIT_VERIFICATION stage.
 */
package SourceFile;

import de.talvano.zensus.model.RecoDigitClass;
import de.talvano.zensus.paper.decider.CalculateDigitImages;
import de.talvano.zensus.paper.decider.CalculateDigitOrCharImages;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class DigitVerifyView extends VerifyView {

    public DigitVerifyView(ViewRegistry registry) {
        super(registry);
    }

    @Override
    @NotNull
    protected CalculateDigitOrCharImages createCalculator() {
        return new CalculateDigitImages();
    }

    @Override
    protected List<AnswerCodeInfo> getClasses() {
        // Only the correctable values are returned, and LoadDataTask builds the pages of the grid
        // from exactly this list.
        return RecoDigitClass.correctableValues();
    }

    @Override
    protected AnswerCodeInfo getNotSureClass() {
        return RecoDigitClass.NOT_SURE;
    }

    @Override
    protected AnswerCodeInfo getEmptyClass() {
        return RecoDigitClass.EMPTY;
    }

    @Override
    protected AnswerCodeInfo getWrongClass() {
        // SaveDataTask copies images marked WRONG into the classify directory of this class.
        return RecoDigitClass.WRONGLY_CLASSIFIED;
    }

    /**
     * Queried from the scan directories on every call, so getLines and checkPrerequisites always
     * see the current count.
     */
    @Override
    protected int getVerifyCount() {
        return Application.getScanDirectories().getCount(ProcessingStage.DIGIT_VERIFICATION);
    }

    /**
     * Returns an error message, or null when the view can run. The image directory is checked
     * first, so a missing directory is reported even if the count is also zero.
     */
    @Override
    public String checkPrerequisites() {
        if (Application.getScanDirectories().getDir(ProcessingStage.IMAGE) == null) {
            return Messages.getString("reco.er.choose.valid.dir");
        }
        if (getVerifyCount() == 0) {
            return Messages.getString("recodigitsview.er.no.files.for.verification");
        }
        return null;
    }

    @Override
    public String getIconName() {
        return "check_numbers";
    }

    @Override
    public String getFinishError() {
        return Messages.getString("recodigitsview.ti");
    }

    @Override
    protected String isShowErrorDialog() {
        return Messages.getString("recodigitsview.ti");
    }

    @Override
    public String getTitleKey() {
        return Messages.getString("recodigitsview.ti");
    }

    @Override
    public String getAction() {
        return Messages.getString("recodigitsview.tt");
    }

    @Override
    protected String getItemName() {
        return Messages.getString("recodigitsview.type");
    }

    @Override
    protected String getLoadingText() {
        return Messages.getString("reco.ti.digits.loading");
    }

    @Override
    protected String getNothingToVerifyText() {
        return Messages.getString("recodigitsview.nothing.to.verify");
    }

    @Override
    protected String getSendButtonText() {
        return Messages.getString("recodigitsview.send.images.bt");
    }

    @Override
    @NonNls
    protected String getImageDirName() {
        return "numrecoimg";
    }

    /**
     * A single status line, with the remaining count passed as the message argument.
     */
    @Override
    public String[] getLines() {
        return new String[]{
                Messages.getString("recodigitsview.numleft.lb", getVerifyCount())
        };
    }

    @Override
    protected String getHelpText() {
        return Messages.getString("recodigitsview.help");
    }
}
