/*
 * Task behind the save button. It exports the owner's evaluation backup to the owner's chosen
 * saveFile and rethrows any IOException as an ImportException with the same message and cause.
 */
package SourceFile;

import java.io.IOException;

class LayoutBackupSaveTask extends ActionTask {
    final LayoutBackupAction owner;

    LayoutBackupSaveTask(LayoutBackupAction owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void execute() throws ImportException, DataException {
        try {
            LayoutBackup.exportBackup(owner.saveFile, owner.getLayoutEvaluation());
        } catch (IOException e) {
            throw new ImportException(e.getMessage(), e);
        }
    }

    @Override
    public String getName() {
        return "Komplexes Layout sichern";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.DELAYED;
    }
}
