/*
 * Page listing the exam participants in a table, with a toolbar for creating, importing,
 * bulk-editing, deleting and configuring them. onLeave builds the table model lazily from the
 * database's participants; getHeaderText reloads its rows and refresh rebuilds its columns. Each
 * toolbar dialog gets its own ParticipantsRefreshListener, which runs after the dialog's action:
 * it rebuilds the columns, reloads the rows, shows the selection again and refreshes the other
 * views. reset queues the deletion of all participants, and isSkipped may ask the user for
 * confirmation.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;
import de.talvano.common.gui.AbstractDialog;
import de.talvano.common.gui.dialogs.ActionDialog;
import de.talvano.zensus.Initializer;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.border.Border;

import org.jetbrains.annotations.NotNull;

public class ParticipantsView extends AbstractFeaturePage implements PageStatusSource {

    private static final Logger LOG = Logger.getLogger(ParticipantsView.class.getName());
    private ParticipantsTableModel tableModel;
    private ParticipantsTab owner;

    public ParticipantsView(ParticipantsTab owner) {
        super(DetailLevel.FULL);
        this.owner = owner;
    }

    @Override
    protected String isShowErrorDialog() {
        return Messages.getString("participantsview.ti.text");
    }

    @Override
    public String getFinishError() {
        return Messages.getString("participantsview.short.title");
    }

    @Override
    public String getAction() {
        return isShowErrorDialog();
    }

    @Override
    public String getIconName() {
        return "participants";
    }

    @Override
    protected Border createBorder() {
        return null;
    }

    @Override
    public AbstractModelEditor<Course> getTitle() {
        return null;
    }

    @Override
    public List<ObservableTab<Course>> onEnter() {
        return null;
    }

    @Override
    protected boolean hasActionGroup() {
        return false;
    }

    @Override
    public AbstractDataTableModel<Course> onLeave() {
        // The model is built lazily on first access. getHeaderText and refresh dereference
        // tableModel directly, so onLeave must run before either of them.
        if (tableModel == null) {
            tableModel = new ParticipantsTableModel(Application.getDatabase().getParticipants());
        }
        return tableModel;
    }

    @Override
    public FormField[] getActions() {
        // Toolbar order: new participant, new pseudo participant, import, a gap, then bulk
        // properties with its own gap, then delete, then the properties button preceded by a gap.
        // Each optional button adds its gap only together with itself.
        List<FormField> list = new LinkedList<>();
        list.add(createNewExamineeAction());
        list.add(createNewPseudoExamineeAction());
        list.add(createImportAction());
        list.add(FormField.SMALL_GAP);

        FormField assignPropertiesAction = createAssignPropertiesAction();
        if (assignPropertiesAction != null) {
            list.add(assignPropertiesAction);
            list.add(FormField.SMALL_GAP);
        }
        list.add(createClearAction());
        FormField formField = createPropertiesAction();
        if (formField != null) {
            list.add(FormField.SMALL_GAP);
            list.add(formField);
        }
        return list.toArray(new FormField[0]);
    }

    @Override
    protected boolean supportsSearch() {
        return false;
    }

    @Override
    protected boolean hasExtraActions() {
        return true;
    }


    FormField createNewExamineeAction() {
        return createToolbarButton(new CreateParticipantsDialog(new ParticipantForm(), new ParticipantsRefreshListener(this)), "tb_new_examinee");
    }

    FormField createNewPseudoExamineeAction() {
        return createToolbarButton(new GenPseudoParticipantDialog(new ParticipantsRefreshListener(this)), "tb_new_pseudo_examinee");
    }

    FormField createImportAction() {
        ActionDialog dialog = new ParticipantImportWizard();
        dialog.setActionFinishedListener(new ParticipantsRefreshListener(this));
        return createToolbarButton(dialog, "tb_import_examinee_data");
    }

    FormField createAssignPropertiesAction() {
        // Thirteen operations: alias, referee, permutation, and free values 1 to 10, each a
        // MassChangeFreeValue of its own.
        MassChangeDialog propertiesDialog = new ParticipantPropertiesAction(this,
                new MassChangeParticipantAlias(),
                new MassChangeKlauseReferee(),
                new MassChangeKlausPermutation(),
                new MassChangeFreeValue(1),
                new MassChangeFreeValue(2),
                new MassChangeFreeValue(3),
                new MassChangeFreeValue(4),
                new MassChangeFreeValue(5),
                new MassChangeFreeValue(6),
                new MassChangeFreeValue(7),
                new MassChangeFreeValue(8),
                new MassChangeFreeValue(9),
                new MassChangeFreeValue(10)
        );
        propertiesDialog.setActionFinishedListener(new ParticipantsRefreshListener(this));
        IconButton2 assignButton = createToolbarButton(propertiesDialog, "tb_assign_properties");
        // The checker returns a message for a null or empty selection and null otherwise.
        assignButton.setChecker(collection -> (null == collection || collection.isEmpty()) ? Messages.getString("klausparttable.er.no.participant.selected") : null);
        return assignButton;
    }

    private FormField createClearAction() {
        DeleteParticipantsDialog deleteDialog = new DeleteParticipantsDialog();
        deleteDialog.setActionFinishedListener(new ParticipantsRefreshListener(this));
        IconButton2 clearButton = createToolbarButton(deleteDialog, "tb_clear");
        // Applies the same empty-selection rule through NoParticipantSelectedRule.
        clearButton.setChecker(new NoParticipantSelectedRule());
        return clearButton;
    }

    /**
     * A toolbar button that opens the dialog; the dialog's title is the tooltip. A data dialog is
     * handed the selected participants, as BasePanel's action buttons do.
     */
    private IconButton2 createToolbarButton(final ActionDialog dialog, final String iconName) {
        IconButton2 button = new IconButton2(iconName, dialog.getTitle());
        button.addActionListener(e -> {
            // A DataDialog runs with the rows that are selected at click time, read anew on each
            // click; any other ActionDialog runs without data.
            if (dialog instanceof DataDialog) {
                ActionRunner.runWith((DataDialog<List<Course>>) dialog, getSelectedItems());
            } else {
                ActionRunner.execute(dialog);
            }
        });
        return button;
    }

    /**
     * Overload for plain AbstractDialog instances: the dialog runs without selection data.
     */
    private static IconButton2 createToolbarButton(final AbstractDialog dialog, final String iconName) {
        IconButton2 button = new IconButton2(iconName, dialog.getTitle());
        button.addActionListener(e -> ActionRunner.execute(dialog));
        return button;
    }

    FormField createPropertiesAction() {
        ParticipantPreferencesDialog preferencesDialog = new ParticipantPreferencesDialog(Messages.getString("participantpreferencesdialog.title"));
        preferencesDialog.setActionFinishedListener(new ParticipantsRefreshListener(this));
        return createToolbarButton(preferencesDialog, "tb_examinee_properties");
    }

    @Override
    public boolean hasFilterBar() {
        return true;
    }

    public void onParticipantSelected(@NotNull Course participant) {

    }

    public void onParticipantDeselected(@NotNull Course participant) {

    }

    @Override
    public void getHeaderText() {
        // Replaces the table rows with the database's current participants; tableModel must
        // already exist, see onLeave.
        tableModel.setRows(Application.getDatabase().getParticipants());
    }

    @Override
    public void refresh() {
        // Columns are rebuilt first, so the reloaded rows and the selection shown again use the
        // current column set.
        tableModel.rebuildColumns();
        refreshAll();
        updateSelection();
        // Only with the online-portal feature: mode is set linked exactly when the exam phase is
        // LINKED. Without the feature, mode is left untouched.
        if (Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
            mode.setLinked(KlausApplication.getExamState() == ExamPhase.LINKED);
        }
    }

    @Override
    public void reload() {
        super.reload();
        // After the base reload, each participant and then its lecturer get refresh().
        for (Course candidate : Application.getDatabase().getParticipants()) {
            candidate.refresh();
            candidate.getLecturer().refresh();
        }
    }

    @Override
    public boolean isRecognized() {
        return false;
    }

    @Override
    public boolean isComplete() {
        return false;
    }

    @Override
    public boolean isSkipped() {
        // Short-circuit: with no participants the page is skipped without asking; otherwise the
        // user's answer to the switch-strategy confirmation decides.
        return Application.getDatabase().getParticipants().isEmpty() ||
                ComponentFactory.showConfirmDialog(Messages.getString("participantsview.ti.switch.strategy"),
                        Messages.getString("participantsview.qu.switch.strategy"));
    }

    @Override
    public void finish() {

    }

    @Override
    public void reset() {
        // Deletion is queued only when at least one participant exists, so resetting an empty
        // database queues nothing; the action runs later through ActionRunner.
        if (Application.getDatabase().countParticipants() > 0) {
            ActionRunner.enqueueAction(new DeleteAllParticipantsAction(owner));
        }
    }

    protected void reloadParticipants() {
        // Rebuilds only the columns. The rows are reloaded by refreshAll, which
        // ParticipantsRefreshListener calls right after this.
        tableModel.rebuildColumns();
    }

    /**
     * Reloads all rows from the database, keeping the selection, see {@link #reload2()}.
     */
    public void refreshAll() {
        reload2();
    }

    /**
     * Shows the current selection in the detail area again, see {@link #onSelectionChanged2()}.
     */
    public void updateSelection() {
        onSelectionChanged2();
    }

    @Override
    public void setData(@NotNull Object candidate) {
        // setData routes to onParticipantDeselected and showItem routes to onParticipantSelected;
        // both handlers have empty bodies, so neither call changes the page.
        this.onParticipantDeselected((Course) candidate);
    }

    @Override
    public void showItem(@NotNull Object candidate) {
        this.onParticipantSelected((Course) candidate);
    }


}
