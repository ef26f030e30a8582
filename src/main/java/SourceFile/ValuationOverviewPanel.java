/*
 * Table panel of the valuation overview dialog. Its constructor creates the ValuationDetailModel
 * and stores it on the dialog before initView, and onLeave returns that same model, so panel and
 * dialog share it; the row hooks do nothing.
 */
package SourceFile;

import java.util.List;

/**
 * Tabellenansicht fuer die Bewertungsuebersicht
 */
class ValuationOverviewPanel extends BasePanel {

    final ValuationOverviewDialog owner;

    @Override
    protected boolean hasColumnMenu() {
        return false;
    }

    public ValuationOverviewPanel(ValuationOverviewDialog owner) {
        super(DetailLevel.SIMPLE_ONLY_INSPECTOR);
        this.owner = owner;
        owner.model = new ValuationDetailModel(owner);
        initView();
    }

    @Override
    protected AbstractModelEditor<Course> getTitle() {
        return null;
    }

    @Override
    protected List<ObservableTab<Course>> onEnter() {
        return null;
    }

    @Override
    protected AbstractDataTableModel<Course> onLeave() {
        // Returns the model that the dialog fills in doAction.
        return owner.model;
    }

    protected void onRowAdded(Course object) {
        // do nothing
    }

    protected void onRowRemoved(Course object) {
        // do nothing
    }

    @Override
    protected void getHeaderText() {
        // do nothing
    }

    @Override
    protected String isShowErrorDialog() {
        return "Bewertungen im Überblick";
    }

    @Override
    public String getFinishError() {
        return "Bewertungen im Überblick";
    }

    @Override
    public String getAction() {
        // Delegates so that both methods return the same title.
        return isShowErrorDialog();
    }

    /**
     * No icon: the panel sits inside the overview dialog and has no button of its own.
     */
    @Override
    public String getIconName() {
        return null;
    }


    @Override
    protected void showItem(Object row) {
        // Casts the row to Course before reaching a hook that does nothing, so a row of any other
        // type throws here.
        onRowRemoved((Course) row);
    }

    @Override
    protected void setData(Object row) {
        onRowAdded((Course) row);
    }
}
