/*
 * Results page: a table of the participants' results per question, a ResultEditor for the selected
 * participant and cell, and a PermutationPanel for choosing the permutation order. getTitle and
 * onLeave create the editor and the table model lazily; initView then wires row and column
 * selection listeners that pass the selected participant and question to both. refresh rebuilds
 * the columns, updates the permutation panel, clears ScoreCache and reloads the rows. Cleanup
 * actions delete results or participants through confirmation dialogs whose finished listeners
 * clear the cache and reload.
 */
package SourceFile;

import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.border.Border;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ResultsView2 extends AbstractFeaturePage {

    private static final Logger LOG8 = Logger.getLogger(ResultsView2.class.getName());

    /**
     * Texts of the two fixed first entries in PermutationPanel's combo box; that panel reads them
     * to fill and size the box.
     */
    public static final String SHOW_PERMUTATIONS_TEXT = Messages.getString("klausresult.cb.show.permutation.of.each.participant.on.selection");
    public static final String EXAM_DESIGN_ORDER_TEXT = Messages.getString("klausresulttableview.exam.design.order");

    ResultEditor resultPanel;
    KlausResultTableModel resultModel;
    private PermutationPanel permutationPanel;

    private List<DataSection<List<Course>>> actionGroups;

    /**
     * Initialisiere die View.
     */
    @Override
    protected synchronized void initView() {
        super.initView();
        setBackground(Application.getConfig().getBackgroundColor());
        table.getColumnModel().addColumnModelListener(new ResultColumnSelectionListener(this));
        // Row-selection counterpart of ResultColumnSelectionListener. Unlike that listener, this
        // one sets the looked-up question in the model even when it is null or a number question.
        table.getSelectionModel().addListSelectionListener(e -> {
                    if (table.getSelectedRow() != -1) {
                        if (e.getValueIsAdjusting()) {
                            resultPanel.reloadFreeText();
                        } else {
                            Frage selectedFrage = resultModel.getFrageAt(table.convertRowIndexToModel(table.getSelectedRow()), table.convertColumnIndexToModel(table.getSelectedColumn()));
                            resultPanel.setCandidate((Course) getSelected());
                            resultPanel.setQuestion(selectedFrage);
                            resultModel.setSelectedFrage(selectedFrage);
                            table.repaint();
                        }
                    }
                }
        );
        // In online-portal mode, onEnter does not list the permutation panel as a tab, so its
        // components are built here. updateState in refresh reads the combo box and label that
        // getComponent creates.
        if (Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
            permutationPanel.getComponent();
        }
        // resultPanel must already exist here, since showParticipant dereferences it.
        showParticipant((Course) getSelected());
    }

    @Override
    public boolean hasFilterBar() {
        return true;
    }

    @Override
    protected boolean supportsSearch() {
        return false;
    }

    @Override
    protected boolean hasExtraActions() {
        return true;
    }

    @Override
    protected boolean isEditable() {
        // Editing is turned off under a demo licence.
        return !Initializer.isDemoLicence();
    }

    @Override
    protected List<JMenuItem> getMenuItems() {
        List<JMenuItem> result = new ArrayList<>();
        JMenuItem item = new JCheckBoxMenuItem(Messages.getString("klausresulttableview.show.question.columns"));
        // Each checkbox starts from the stored setting. When toggled, it saves the new value and
        // applies it to the model at once. The meta-question item exists only when that feature is
        // allowed.
        item.setSelected(isShowQuestions());
        item.addActionListener(e -> {
            boolean selected = item.isSelected();
            Settings.setValue("klausresult.showquestions", selected, true);
            resultModel.setShowQuestionNumbers(selected);
            resultPanel.setNoQuestionSelected(selected);
        });
        result.add(item);

        if (Initializer.isFeatureAllowed(Feature.KLAUS_META_QUESTIONS)) {
            JMenuItem item1 = new JCheckBoxMenuItem(Messages.getString("klausresulttableview.show.metaquestion.columns"));
            item1.setSelected(isShowMetaQuestions());
            item1.addActionListener(e -> {
                boolean selected = item1.isSelected();
                Settings.setValue("klausresult.showmetaquestions", selected, true);
                resultModel.setShowQuestionLabels(selected);
            });
            result.add(item1);
        }
        return result;
    }


    @Override
    protected Border createBorder() {
        return null;
    }

    @Override
    public AbstractModelEditor<Course> getTitle() {
        if (resultPanel == null) {
            // Created once, with the show-questions setting as its no-question-selected flag.
            resultPanel = new ResultEditor();
            resultPanel.setNoQuestionSelected(isShowQuestions());
        }
        return resultPanel;
    }

    @Override
    public List<ObservableTab<Course>> onEnter() {
        // A new panel replaces the previous one on every call, and it is offered as a tab only
        // when the online-portal feature is not allowed.
        permutationPanel = new PermutationPanel(this);
        List<ObservableTab<Course>> list = new ArrayList<>();
        if (!Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
            list.add(permutationPanel);
        }
        return list;
    }



    @Override
    public AbstractDataTableModel<Course> onLeave() {
        if (resultModel == null) {
            resultModel = new KlausResultTableModel(KlausApplication.getParticipants(), isShowQuestions(), isShowMetaQuestions());
        }
        return resultModel;
    }

    private static boolean isShowQuestions() {
        String setting = Settings.getValue("klausresult.showquestions");
        // A missing setting counts as true. Any stored text other than "true", in any letter case,
        // counts as false; for example, "yes" gives false.
        return (setting == null) || Boolean.parseBoolean(setting);
    }

    private static boolean isShowMetaQuestions() {
        var setting = Settings.getValue("klausresult.showmetaquestions");
        return (setting == null) || Boolean.parseBoolean(setting);
    }

    public void onParticipantChanged(@NotNull Course newParticipant) {

    }

    public void showParticipant(@Nullable Course selectedParticipant) {
        resultPanel.setCandidate(selectedParticipant);
    }

    /**
     * Reloads the participants' rows and repaints the table; the columns stay as they are.
     */
    public void refreshAll() {
        reload2();
    }

    /**
     * Shows the participant that is selected after a change in the result editor.
     */
    public void updateSelection() {
        showParticipant((Course) getSelected());
    }

    @Override
    protected String isShowErrorDialog() {
        return Messages.getString("klausresult.ti.table");
    }

    @Override
    public String getFinishError() {
        return Messages.getString("klausresult.in.category.title");
    }

    @Override
    public String getAction() {
        return Messages.getString("klausresult.ti.table");
    }

    @Override
    public String getIconName() {
        return "view_results";
    }


    @Override
    public void getHeaderText() {
        List<Course> candidates = KlausApplication.getParticipants();
        // Replaces the rows with the current participants and shows the selected one in the editor
        // again.
        resultModel.setRows(candidates);
        showParticipant((Course) getSelected());
    }

    @Override
    public void refresh() {
        // Order: clear the editor, set it permuted only when the exam has permutations and the
        // online portal is off, rebuild the columns, update the permutation box, clear cached
        // scores, reload the rows, then run the base refresh. For example, two permutations with
        // the portal allowed give setPermuted(false).
        resultPanel.setCandidate(null);
        resultPanel.setPermuted(KlausApplication.getExamModel().getPermutationCount() > 0 && !Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL));

        resultModel.rebuildColumns();
        // permutationPanel is set by onEnter, which must have run before refresh.
        permutationPanel.updateState();
        ScoreCache.clearCache();
        refreshAll();

        super.refresh();
    }

    @Override
    protected List<DataSection<List<Course>>> getExtraActions() {
        // Built once and cached: one CLEANUP group holding the results deletion, a participant
        // deletion dialog with a 28 by 28 icon that refreshes this page when finished, and a
        // participant name import step.
        if (actionGroups == null) {
            actionGroups = new ArrayList<>();
            List items = new ArrayList<>();
            items.add(new ActionWrapper(new DeleteResultsAction(this)));
            final DeleteParticipantsDialog deleteDialog = new DeleteParticipantsDialog();
            deleteDialog.setIconImage(IconLoader.loadIconSized("tb_clear_examinees_normal", new Dimension(28, 28)).getImage());
            deleteDialog.setActionFinishedListener(new ResultsRefreshListener(this));
            items.add(deleteDialog);
            items.add(ItemFactory.createItem(new ParticipantNameImportStep()));
            actionGroups.add(new SectionGroup(ActionType.CLEANUP, items));
        }
        return actionGroups;
    }

    DataDialog<List<Course>> createDeleteDialog() {
        // Built anew on each call. The results reset is wrapped in MultiItemAction so that it
        // applies to the items of the selection. When the application deletes participants
        // together with their results, a SequentialAction follows the reset with deleting the
        // participants themselves, under a different confirmation text.
        ResetExamAction2 resetAction = new ResetExamAction2();
        resetAction.setDeleteOptions(true, true);
        resetAction.setTitle(Messages.getString("klausresult.bt.delete.result.from.participant"));

        ParameterizedAction resultAction;
        ConfirmDialog confirmDialog;

        resultAction = new MultiItemAction<>(resetAction);

        if (KlausApplication.deletesParticipantsWithResults()) {
            DeleteObjectAction<Course> deleteAction = new DeleteObjectAction<>(
                    Messages.getString("klausresult.xx.participant"),
                    Messages.getString("klausresult.er.could.not.delete.participant"));
            final ParameterizedAction deleteParticipants = new MultiItemAction<>(deleteAction);
            final ParameterizedAction combinedAction = new SequentialAction<>(resultAction, deleteParticipants);
            confirmDialog = new ConfirmDialog<>(combinedAction, Messages.getString("klausdelparticipantresult.qu.really.delete.participants"),
                    Messages.getString("klausresult.bt.delete.participants"), KlausApplication.PARTICIPANT_NAME_FUNCTION);
            // The listener sits on the combined action, so the cache is cleared and the rows are
            // reloaded once, after both steps.
            combinedAction.setFinishedListener(() -> {
                ScoreCache.clearCache();
                reload2();
            });
            return confirmDialog;
        }

        confirmDialog = new ConfirmDialog<>(resultAction, Messages.getString("klausdelparticipantresult.qu.really.delete.result"),
                Messages.getString("klausresult.bt.delete.result.from.participant"), KlausApplication.PARTICIPANT_NAME_FUNCTION);
        // Same cleanup for the results-only branch: cached scores are dropped first, then the rows
        // are reloaded.
        resultAction.setFinishedListener(() -> {
            ScoreCache.clearCache();
            reload2();
        });
        return confirmDialog;
    }

    /**
     * AUTO_RESIZE_OFF keeps the column widths as they are instead of stretching them to the table
     * width.
     */
    @Override
    protected int getAutoResizeMode() { return JTable.AUTO_RESIZE_OFF; }

    @Override
    protected int getHeaderHeight() {
        return 30;
    }

    @Override
    public void showItem(@Nullable Object item) {
        showParticipant((Course) item);
    }

    @Override
    public void setData(@NotNull Object selection) {
        // Routes to onParticipantChanged, whose body is empty.
        onParticipantChanged((Course) selection);
    }
}
