/*
 * Deletes the results of the selected participants. execute passes the action's value, as a List,
 * to a confirmation dialog that ResultsView2.createDeleteDialog builds anew each time, so the
 * deletion runs inside that dialog. check lets a caller validate a selection first: it returns a
 * blocking message, or null when the action may run.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.util.List;

import one.util.streamex.StreamEx;

class DeleteResultsAction extends ParameterizedAction {

    final ResultsView2 view;

    DeleteResultsAction(ResultsView2 view) {
        super();
        this.view = view;
    }

    @Override
    public String getDescription() {
        return getName();
    }

    @Override
    public void execute() {
        ActionRunner.runWithSelection(view.createDeleteDialog(), (List) value);
    }

    /**
     * Only opens the confirmation dialog, so no progress dialog is shown.
     */
    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.NONE;
    }

    @Override
    public String getImageIconName() {
        return "tb_clear_results_normal";
    }

    @Override
    public String getName() {
        return Messages.getString("klausresult.bt.delete.result.from.participant");
    }

    /**
     * Checks run in order: no participants at all, then a null or empty selection, then none of
     * the selected having results. For example, two selected participants without results give the
     * third message.
     */
    public String getValidationError(List<Course> data1) {
        if (KlausApplication.getParticipants().isEmpty()) {
            return "Es sind keine Prüflinge vorhanden";
        }
        if (data1 == null || data1.isEmpty()) {
            return "Es sind keine Prüflinge ausgewählt";
        }
        return StreamEx.of(data1).noneMatch(Course::hasResults) ? "Bei den ausgewählten Prüflingen sind keine Ergebnisse vorhanden." : null;
    }

    @Override
    public String check(Object o) {
        return getValidationError((List<Course>) o);
    }
}
