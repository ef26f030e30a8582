/*
 * Lists the projects Evaluation.findProjectsUnder returns below the current project, in a
 * read-only table with delete and unarchive actions. onLeave creates the table model on first use,
 * and getHeaderText fills it, so onLeave must run first. refresh clears the selection before the
 * base refresh. The view has no editor: getTitle and onEnter return null, and setData and showItem
 * forward to empty methods.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

public class ProjectArchiveView extends BasePanel {

    private CoordProjectTableModel tableModel;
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
        if (actionGroups == null) {
            // Built once and cached. Unlike ArchiveView, the delete dialog is added here without
            // checking isDeletionAllowed.
            actionGroups = new ArrayList<>();

            actionGroups.add(new SectionGroup(ActionType.CLEANUP, List.of(
                    new DeleteEvaluationsDialog(new DeleteOpenEvaluationJob()),
                    new ListDialog(new UnarchiveEvaluationAction(false), "<html>Folgende Projekte wirklich aus dem Archiv holen?</html>", "Bestätigen")
            )));
        }
        return actionGroups;
    }

    @Override
    public AbstractDataTableModel<Evaluation> onLeave() {
        if (tableModel == null) {
            tableModel = new CoordProjectTableModel();
            tableModel.setEditable(false);
        }
        return tableModel;
    }

    @Override
    public void getHeaderText() {
        tableModel.setData(Evaluation.findProjectsUnder(true, Application.getCurrentProject(), true));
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
        return "Projekte";
    }

    @Override
    public String getAction() {
        return isShowErrorDialog();
    }

    @Override
    public String getIconName() {
        return "projects";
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
