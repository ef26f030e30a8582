/*
 * Upload step that delegates its content, refresh and reload to an UploadTilePanel created lazily,
 * and shows how many images are ready for upload.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import javax.swing.JComponent;

public class UploadView2 extends HelpTextItem {

    private UploadTilePanel uploader;

    public UploadView2(ViewRegistry owner) {
        super(owner);
    }

    @Override
    protected String isShowErrorDialog() {
        return "Daten hochladen";
    }

    @Override
    protected JComponent createContent() {
        // Created once, so repeated calls reuse the same panel while asking it for fresh content
        // each time.
        if (uploader == null) {
            uploader = createUploader();
        }
        return uploader.createContent();
    }

    protected UploadTilePanel createUploader() {
        // With Initializer.isUnizensusMode() true no size limit applies, otherwise COMPRESSED;
        // owner::refresh3 is handed in as the panel's callback.
        ImageSizeLimit mode = Initializer.isUnizensusMode() ? ImageSizeLimit.NONE : ImageSizeLimit.COMPRESSED;
        return new UploadTilePanel(mode, owner::refresh3);
    }

    @Override
    public String getFinishError() {
        return "Hochladen";
    }

    @Override
    public String getTitleKey() {
        return isShowErrorDialog();
    }

    @Override
    public String getIconName() {
        return "upload";
    }

    @Override
    public String getAction() {
		return Messages.getString("recouploadview.tt");
	}

    @Override
    public void refresh() {
        // Requires createContent to have run first, because uploader stays null until then.
        super.refresh();
        uploader.refresh();
    }

    @Override
    public void reload() {
        uploader.reload();
    }

    @Override
    public String[] getLines() {
        return new String[]{Messages.getString("recouploadview.numimagesleft.lb", getReadyCount())};
    }

    private int getReadyCount() {
        return Application.getScanDirectories().getCount(ProcessingStage.READY_FOR_UPLOAD);
    }

    @Override
    public boolean isEnabled() {
        final ScanDirectories dirs = Application.getScanDirectories();
        // Enabled only after analysis and while at least one page is ready or uploaded. It also
        // requires that none is waiting for correction, has an invalid ID, or needs verification
        // or clustering. Example: 3 ready and 1 in char verification gives false.
        return dirs.isAnalysed()
            && dirs.sumCounts(ProcessingStage.READY_FOR_UPLOAD, ProcessingStage.UPLOADED) > 0
            && dirs.sumCounts(
                ProcessingStage.NEED_CORRECTION,
                ProcessingStage.ID_INVALID,
                ProcessingStage.DIGIT_VERIFICATION,
                ProcessingStage.CHAR_VERIFICATION,
                ProcessingStage.CROSSES_VERIFICATION
                    , ProcessingStage.NEED_CLUSTER
            ) == 0;
    }
}
