/*
 * Lists the current project's archived projects in a read-only table and offers cleanup actions on
 * the selected rows. onLeave creates the table model on first use, and getHeaderText fills it from
 * Evaluation.findProjectsIn. refresh clears the selection before the base refresh runs. The view
 * has no editor and no tabs: getTitle and onEnter return null, and setData and showItem cast to
 * Evaluation and hand it to empty methods.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.List;

/**
 * Table to list all archived projects. Offers a delete button, only if allowed though.
 */
public class ArchiveView extends BasePanel {

    private ProjectsTableModel tableModel;
    private List<SectionGroup<List<Evaluation>>> actionGroups;

    @Override
    public AbstractModelEditor<Evaluation> getTitle() {
        return null;
    }

    public void loadEditorFrom(Evaluation evaluation) {

    }

    public void applyEditorTo(Evaluation evaluation) {

    }

    @Override
    public List<ObservableTab<Evaluation>> onEnter() {
        return null;
    }

    @Override
    protected List<SectionGroup<List<Evaluation>>> getExtraActions() {
        // The group is built once and cached, so isDeletionAllowed is read only on the first call.
        // A later change to that permission neither adds nor removes the delete dialog.
        if (actionGroups == null) {
            actionGroups = new ArrayList<>();

            List actions = new ArrayList<>();
            if (Initializer.getCurrent().isDeletionAllowed()) {
                actions.add(new DeleteEvaluationsDialog(new DeleteOpenEvaluationJob()));
            }
            // The unarchive dialog is always added after the optional delete dialog, so without
            // deletion rights the CLEANUP group holds only this one entry.
            actions.add(new ListDialog(new UnarchiveEvaluationAction(false), "<html>Folgende Projekte wirklich aus dem Archiv holen?</html>", "Bestätigen"));

            actionGroups.add(new SectionGroup(ActionType.CLEANUP, actions));
        }
        return actionGroups;
    }

    @Override
    public AbstractDataTableModel<Evaluation> onLeave() {
        if (tableModel == null) {
            tableModel = new ProjectsTableModel();
            tableModel.setEditable(false);
        }
        return tableModel;
    }

    @Override
    public void getHeaderText() {
        // Needs onLeave to have created tableModel first; before that the field is null.
        tableModel.setData(Evaluation.findProjectsIn(true, Application.getCurrentProject()));
    }

    @Override
    public void refresh() {
        resetSelection();
        super.refresh();
    }

    @Override
    protected String isShowErrorDialog() {
        return "Projektarchiv";
    }

    @Override
    public String getFinishError() {
        return "Archiv";
    }

    @Override
    public String getIconName() {
        return "archive";
    }

    @Override
    public String getAction() {
        return isShowErrorDialog();
    }

    @Override
    public String getTitleKey() {
        return "Projektarchiv";
    }

    @Override
    public void setData(Object value) {
        applyEditorTo((Evaluation) value);
    }

    @Override
    public void showItem(Object value) {
        loadEditorFrom((Evaluation) value);
    }
}
