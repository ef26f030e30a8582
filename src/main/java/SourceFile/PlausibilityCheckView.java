/*
 * Panel that shows survey records in a table for a plausibility check. The table model reads its
 * rows and values straight from the PreparePlausibilityTask passed in as context, so the view
 * loads nothing itself and its data hooks are empty. A selection listener keeps selectedRow up to
 * date, and getExtraActions offers a single CHECK group holding a ShowScanAction.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;

import org.jetbrains.annotations.NotNull;

public class PlausibilityCheckView extends BasePanel<SurveyParticipation> {
    @Override
    protected String isShowErrorDialog() {
        return "Daten plausibilisieren";
    }

    @Override
    public String getFinishError() {
        // The finish error text and the action text are both the fixed title returned by
        // isShowErrorDialog.
        return isShowErrorDialog();
    }

    @Override
    public String getAction() {
        return isShowErrorDialog();
    }

    /** The icon of the plausibility check that opens this view. */
    @Override
    public String getIconName() {
        return "tb_plausibility_check";
    }

    @Override
    protected String getClassKey() {
        return "de.talvano.zensus.gui.views.ChangeRawdataView";
    }

    public PlausibilityCheckView(PreparePlausibilityTask context) {
        super(DetailLevel.SIMPLE_ONLY_ACTIONS);
        // context must be set before the table model is built, because the RecordTableModel
        // constructor reads the records through owner.context.
        this.context = context;
        tableModel = new RecordTableModel(this);
        cellRenderer = new ScanPreviewPanel(true);
        corrections = new HashMap<>();
        initView();

        // Only final selection events count: while getValueIsAdjusting is true, the event is
        // ignored. The stored index is the lead index of the column model's selection model.
        table.getColumnModel().getSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                selectedRow = table.getColumnModel().getSelectionModel().getLeadSelectionIndex();
                onSelectionChanged2();
            }
        });

        new TableClipboardHandler(table, true);
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    public String getSubtitleKey() {
        return "";
    }

    protected void init() {

    }

    /**
     * The table model reads the records straight from the task, so a data change needs no
     * loading here.
     */
    @Override
    protected void getHeaderText() {
    }

    @Override
    protected int getHeaderHeight() {
        return 30;
    }

    @Override
    protected void setData(@NotNull SurveyParticipation data) {

    }

    @Override
    protected void showItem(@NotNull SurveyParticipation data) {

    }

    @Override
    protected int getAutoResizeMode() {
        return JTable.AUTO_RESIZE_OFF;
    }

    @Override
    protected List<DataSection<List<SurveyParticipation>>> getExtraActions() {
        // The action list is built on the first call and cached, so every later call returns the
        // same list.
        if (actions == null) {
            actions = new ArrayList<>();
            actions.add(new SectionGroup<>(ActionType.CHECK, List.of(
                            new ActionWrapper<>(new ShowScanAction(this))
                    )
            ));
        }
        return actions;
    }

    @Override
    protected AbstractModelEditor<SurveyParticipation> getTitle() {
        return null;
    }

    @Override
    protected List<ObservableTab<SurveyParticipation>> onEnter() {
        return null;
    }

    @Override
    protected AbstractDataTableModel<SurveyParticipation> onLeave() {
        return tableModel;
    }

    final RecordTableModel tableModel;
    final PreparePlausibilityTask context;
    private List<DataSection<List<SurveyParticipation>>> actions;
    final ScanPreviewPanel cellRenderer;
    final Map<Integer, Map<Integer, Integer>> corrections;
    /**
     * Stays -1 until the first non-adjusting selection event arrives.
     */
    int selectedRow = -1;
}
