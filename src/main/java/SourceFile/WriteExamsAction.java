/*
 * Task run from CheatDialog that reports progress in steps of 20 and optionally redraws the exam
 * structure view. It fails when no exam questions are active, then ensures the course count chosen
 * in the dialog and resets exam data.
 */
package SourceFile;

class WriteExamsAction extends ActionTask {
    final CheatDialog dialog;

    WriteExamsAction(CheatDialog cheatDialog) {
        super();
        dialog = cheatDialog;
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.SINGLE;
    }

    @Override
    public String getName() {
        return "Klausuren schreiben";
    }

    @Override
    public void execute() throws ImportException {
        fireProgress(20, "Klausurdaten füllen", "Start");
        if (dialog.createNewCheckBox.isSelected()) {
            fireProgress(40, "Klausurdaten füllen", "Klausur anlegen"); 
            ExamStructurePerspective.redrawView();
        }

        // Checked after the optional creation step, so with the box cleared and no active
        // questions the task fails with ImportException.
        if (KlausApplication.getActiveQuestions().isEmpty()) throw new ImportException("Keine Klausur vorhanden");

        fireProgress(60, "Klausurdaten füllen", "Klausuren ausfüllen");       
        // The spinner value is read from the dialog only now, when the task runs.
        ScoreCache.ensureCourseCount(dialog.amountField.getInt());

        KlausApplication.resetExamData();
    }
}
