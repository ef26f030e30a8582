/*
 * Table panel listing the dialog's evaluations, with a sub-area filter when the user has more than
 * one sub-area. The model is built lazily in onLeave and reads its rows from the dialog's
 * ProjectList, which getHeaderText sorts. After building the view, the constructor preselects the
 * last used evaluation if it is still allowed. It then wires double-click and Enter to submit and
 * lets the dialog set its buttons.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * Tabellensicht der auswählbaren Projekte.
 *
 *
 */
class ProjectTable extends BasePanel {

    /**
     * Modell für Projektdaten.
     */
    private ProjectTableModel model;

    final ProjectSelectionDialog dialog;

    /**
     * Erzeugen der Tabellensicht.
     *
     * @param dialog Selektionsdialog.
     */
    public ProjectTable(ProjectSelectionDialog dialog) {
        // The view is built once the dialog is set, which its model and sub-views read.
        super(DetailLevel.SIMPLE_ONLY_INSPECTOR, false);
        this.dialog = dialog;
        initView();
        this.fireDataChanged();
        createTable();
        table.addMouseListener(new ProjectTableMouseListener(this, dialog));
        SwingHelpers.addKeyListenerRecursive(table, dialog.createKeyListener());
    }

    /**
     * Wählt die zuletzt verwendete Auswertung aus, sonst die erste Zeile.
     */
    private void createTable() {
        // The saved id is used only if the evaluation still exists, has that same id and belongs
        // to a sub-area the user has; otherwise the first row, if any, drives the buttons.
        final Integer lastId = Config.getInteger("uz.eval.last");
        if (lastId != null) {
            final Evaluation lastEval = Evaluation.getById(lastId);
            if (lastEval != null && lastId.equals(lastEval.getId()) && dialog.currentUser.hasFach(lastEval.getArea())) {
                restoreSelection(List.of(lastEval));
                dialog.updateButtons(lastEval);
                return;
            }
        }
        // For row 0 only the buttons are updated; no row is selected here.
        if (this.onLeave().getRowCount() > 0) {
            final Evaluation area = this.onLeave().getRowObject(0);
            dialog.updateButtons(area);
        }
    }

    @Override
    protected List createSubViews(BasePanel tm) {
        ArrayList subViews = new ArrayList<>();
        // The filter is added only when there are several sub-areas, since with one it would have
        // nothing to choose.
        if (dialog.projectList.hasMultipleSubAreas()) {
            subViews.add(new SubAreaFilter(this));
        }
        return subViews;
    }

    @Override
    protected AbstractModelEditor<Evaluation> getTitle() {
        return null;
    }

    @Override
    protected List<ObservableTab<Evaluation>> onEnter() {
        return null;
    }

    @Override
    protected boolean isSubViewFirst() {
        // Several sub-areas force false; otherwise the base class decides.
        return dialog.projectList.hasMultipleSubAreas() ? false : super.isSubViewFirst();
    }

    protected String getHeaderTitle() {
        return "Projekte";
    }

    @Override
    public String isShowErrorDialog() {
        return this.getHeaderTitle();
    }

    @Override
    public String getAction() {
        return this.getHeaderTitle();
    }

    @Override
    public String getFinishError() {
        return this.getHeaderTitle();
    }

    @Override
    public String getIconName() {
        return "projects";
    }

    @Override
    protected AbstractDataTableModel<Evaluation> onLeave() {
        // The model is created once on first use and made read-only, and every later call returns
        // that same instance.
        if (model == null) {
            model = new ProjectTableModel(dialog);
            model.setEditable(false);
        }
        return model;
    }

    protected void onAreaSelected(Evaluation area) {
        // do nothing
    }

    protected void onAreaActivated(Evaluation area) {
        // do nothing
    }

    @Override
    protected void getHeaderText() {
        dialog.projectList.sortAreas();
    }

    @Override
    public FormField[] getActions() {
        return null;
    }

    public JComponent getComponent() {
        return table;
    }

    /**
     * Reselects the dialog's remembered evaluation, as the lock request does after reloading the
     * data.
     */
    public void refreshSelection() {
        if (dialog.selectedArea != null) {
            restoreSelection(List.of(dialog.selectedArea));
        }
    }

    @Override
    protected void setData(Object obj) {
        this.onAreaActivated((Evaluation) obj);
    }

    @Override
    protected void showItem(Object obj) {
        this.onAreaSelected((Evaluation) obj);
    }
}
