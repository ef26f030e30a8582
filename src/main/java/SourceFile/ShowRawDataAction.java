/*
 * Action that passes the selected raw participation records to an evaluation exporter and queues
 * that exporter to run, refusing a null or empty selection with a message.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.util.List;

class ShowRawDataAction extends ParameterizedAction {
    ShowRawDataAction(RawDataPage2 page) {
    }

    @Override
    public String getDescription() {

        return null;
    }

    private EvaluationExporter dialog;

    @Override
    public void execute() {
        // The exporter is created on the first run and reused; each run replaces its raw data with
        // the current selection.
        if (dialog == null) dialog = new EvaluationExporter();
        dialog.setRawData((List<SurveyParticipation>) value);
        ActionRunner.enqueueAction(dialog);
    }

    @Override
    public String getName() {
        return "Rohdaten ansehen";
    }

    @Override
    public String getImageIconName() {
        return "tb_show";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.DELAYED;
    }

    public String checkSelection(List<SurveyParticipation> answerRecords) {
        if (answerRecords == null || answerRecords.isEmpty()) return "Es sind keine Bewertungen ausgewählt.";
        return null;
    }

    @Override
    public String check(Object answerRecords) {
        // The checked value must be a list of participation records or null, or the cast throws.
        return checkSelection((List<SurveyParticipation>) answerRecords);
    }
}
