/*
 * Action that does nothing when executed and has no name. PrintExamTask exposes it as its
 * secondary action, and progress is forwarded to it.
 */
package SourceFile;

class IdleSecondaryAction extends ActionTask {
    IdleSecondaryAction(PrintExamTask printExamTask) {
    }

    @Override
    public void execute() {
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.SINGLE;
    }
}
