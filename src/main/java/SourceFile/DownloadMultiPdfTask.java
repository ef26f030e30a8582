/*
 * Downloads each selected guide entry into the directory chosen in DownloadMultiPdfPage under the
 * entry's own file name. Each file is opened after its download only when the number of downloads
 * does not exceed the configured limit "user.autoopen.limit".
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

class DownloadMultiPdfTask extends ParameterizedAction {

    /**
     * A private copy that setDownloads replaces, so later changes to the caller's list do not
     * affect it.
     */
    private final List<GuideEntry> selectedDownloads = new ArrayList<>();

    @Override
    public void execute() throws DataException {
        for (GuideEntry g : selectedDownloads) {
            File targetFile = new File(DownloadMultiPdfPage.targetDirChooser.getSelectedPath(), g.getFileName());
            GuideEntry.download(g, targetFile);
            // With a limit of 5, three downloads are all opened, while six are saved but none is
            // opened.
            if (selectedDownloads.size() <= Integer.parseInt(Config.get("user.autoopen.limit"))) {
                Stuff.openFile(targetFile.getAbsolutePath());
            }
        }
    }

    void setDownloads(List<GuideEntry> downloads) {
        selectedDownloads.clear();
        selectedDownloads.addAll(downloads);
    }

    @Override
    public String getName() {
        return Messages.getString("downloadmultipdfdialog.name");
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.DELAYED;
    }

    @Override
    public String getDescription() {
        return Messages.getString("downloadmultipdfdialog.tt");
    }

    @Nullable
    public String checkDownloads(List<GuideEntry> value) {
        if (!DownloadMultiPdfPage.targetDirChooser.isValidDirectory()) {
            return Messages.getString("downloadmultipdfdialog.er.notapplicable");
        }
        return null;
    }

    @Override
    @Nullable
    public String check(Object value) {
        return checkDownloads((List<GuideEntry>) value);
    }
}
