/*
 * Manages projects in a read-only table, with a participant-type editor and cleanup and special
 * actions. getHeaderText clears the Evaluation cache and loads rows from loadProjects, which
 * subclasses override to choose the projects shown. showItem loads the selected project into the
 * editor. setData validates the editor; on an error it shows a dialog and selects the row again
 * instead of saving.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.List;

public class ProjectsView extends BasePanel {

    private List<SectionGroup<List<Evaluation>>> actionGroups;
    private CoordProjectTableModel tableModel;
    private ParticipantTypeEditPanel editor;

    @Override
    public AbstractModelEditor<Evaluation> getTitle() {
        if (editor == null) {
            editor = new ParticipantTypeEditPanel();
        }
        return editor;
    }

    /**
     * Needs getTitle() to have been called first, because the editor field stays null until then.
     */
    public void loadEditorFrom(Evaluation evaluation) {
        editor.applyValue(evaluation);
        evaluation.loadDetails();
    }

    public void applyEditorTo(Evaluation evaluation) {
        String error = editor.getErrorMessage();
        if (error != null) {
            ComponentFactory.showErrorDialog(error);
            // The message took the click's release: the click ends, and the row edited is selected again.
            table.getSelectionModel().setValueIsAdjusting(false);
            restoreSelection(List.of(evaluation));
            return;
        }
        // Runs only when getErrorMessage returned null, so an invalid edit is neither applied nor
        // persisted.
        editor.applyTo(evaluation);
        evaluation.persist();
    }

    @Override
    public List<ObservableTab<Evaluation>> onEnter() {
        return null;
    }

    @Override
    protected List<SectionGroup<List<Evaluation>>> getExtraActions() {
        if (actionGroups == null) {
            actionGroups = new ArrayList<>();

            List list = new ArrayList<>();
            list.add(new DeleteEvaluationsDialog(new DeleteOpenEvaluationJob()));

            List list1 = new ArrayList<>();
            list1.add(new ListDialog(
                    new ArchiveEvaluationAction(),
                    "<html>Folgende Projekte wirklich ins Archiv verschieben?<br>Diese sind dann nur noch dort sichtbar.</html>",
                    "Bestätigen"));

            list1.add(new MoveProjectAction());

            // Load-test actions are added only with the ONLINE_PORTAL feature. The docker dialog
            // also needs SystemInfo to report docker and the docker version command to exit with
            // 0.
            if (Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
                list1.add(new ExportLoadTestDialog());
                list1.add(new LoadTestCheckStep());

                // Because actionGroups is cached, this availability check and the external command
                // run only on the first call.
                if (SystemInfo.isDockerAvailable() && ProcessRunner.runCommand("docker version") == 0) {
                    list1.add(new DockerLoadTestDialog());
                }
            }

            // CLEANUP holds only the delete dialog. SPECIAL holds archive, move and any load-test
            // actions, in that order.
            actionGroups.add(new SectionGroup(ActionType.CLEANUP, list));
            actionGroups.add(new SectionGroup(ActionType.SPECIAL, list1));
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

    protected List<Evaluation> loadProjects() {
        // SpecialProjectsView overrides this to search under the special projects root instead.
        return Evaluation.findProjects(false);
    }

    @Override
    public void getHeaderText() {
        // The cache is cleared first so loadProjects reads fresh data; tableModel must already
        // exist from onLeave().
        Evaluation.clearCache();
        tableModel.setData(loadProjects());
    }

    @Override
    public void refresh() {
        resetSelection();
        super.refresh();
    }

    @Override
    protected String isShowErrorDialog() {
        return "Projektverwaltung";
    }

    @Override
    public String getFinishError() {
        return "Projekte";
    }

    @Override
    public String getIconName() {
        return "projects";
    }

    @Override
    public String getAction() {
        return isShowErrorDialog();
    }

    @Override
    public String getTitleKey() {
        return "Projektverwaltung";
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
