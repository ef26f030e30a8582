package SourceFile;

/**
 * Forwards percent, title and message unchanged to the secondary action.
 */
class ProgressForwarder implements ProgressListener {
    final PrintExamTask owner;

    ProgressForwarder(PrintExamTask printExamTask) {
        owner = printExamTask;
    }

    @Override
    public void progress(ProgressMessage m) {
        owner.secondaryAction.fireProgress(m.getPercent(), m.getTitle(), m.getMessage());

    }
}
