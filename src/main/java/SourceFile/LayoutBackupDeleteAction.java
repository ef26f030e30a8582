/*
 * Deletes the backup rows of the owning dialog's evaluation through LayoutBackup.deleteBackups and
 * ignores whether any rows were removed. The dialog runs it only after confirmation.
 */
package SourceFile;

class LayoutBackupDeleteAction extends ParameterizedAction<Void> {
    final LayoutBackupAction owner;

    LayoutBackupDeleteAction(LayoutBackupAction owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void execute() {
        LayoutBackup.deleteBackups(owner.getLayoutEvaluation());
    }

    @Override
    public String getName() {
        return "Sicherung Löschen";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.DELAYED;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public String check(Void object) {
        return null;
    }
}
