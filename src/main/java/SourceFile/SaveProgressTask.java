/*
 * Action task that finishes the backup, writes the given Exportable, clears the PNG directory and
 * asks for a delayed progress dialog.
 */
package SourceFile;

import java.io.IOException;
import java.util.logging.Level;

public class SaveProgressTask extends ActionTask {
    private Exportable progress;

    public SaveProgressTask(Exportable p) {
        progress = p;
    }

    @Override
    public void execute() throws DataException {
        BackupManager.finish();
        // A failed write is logged and rethrown as DataException, so the PNG directory is cleared
        // only after a successful write.
        try {
            progress.write();
        } catch (IOException e1) {
            UploadView.LOGGER.log(Level.SEVERE, "Could not move", e1);
            throw new DataException(Messages.getString("reco.er.could.not.save.progress"), e1);
        }
        Application.getScanDirectories().clearPngDir();
    }

    @Override
    public String getName() {
        return Messages.getString("reco.ti.save.progress");
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.DELAYED;
    }
}
