package SourceFile;

/**
 * Forwards current, total and message unchanged to the secondary action.
 */
class ProgressForwarder implements ProgressListener {
    final PrintExamTask owner;

    ProgressForwarder(PrintExamTask printExamTask) {
        owner = printExamTask;
    }

    @Override
    public void progress(ProgressMessage m) {
        owner.secondaryAction.fireProgress(m.getCurrent(), m.getTotal(), m.getMessage());

    }
}
