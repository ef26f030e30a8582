/*
 * List view of internal error entries, shown by ErrorLogPage. Its table model is created lazily in
 * onLeave and filled in getHeaderText with the entries returned by
 * InternalErrorEntry.findBetween(null, null). The single Details tab reads the current selection
 * from this view, and one export action is offered.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

class ErrorLogView
extends BasePanel {
    private ErrorLogTableModel model;
    private List<DataSection<List<InternalErrorEntry>>> exports;

    @Override
    protected AbstractModelEditor<InternalErrorEntry> getTitle() {
        return null;
    }

    @Override
    protected List<ObservableTab<InternalErrorEntry>> onEnter() {
        // A fresh DetailsPanel is built on each call and bound to this view for its selection.
        return List.of(new DetailsPanel(this));
    }

    @Override
    protected List<DataSection<List<InternalErrorEntry>>> getExtraActions() {
        // Created on first use and reused, so the same export action list is returned each time.
        if (this.exports == null) {
            this.exports = new ArrayList<DataSection<List<InternalErrorEntry>>>();
            this.exports.add(new SectionGroup(ActionType.EXPORT, List.of(new ErrorLogExportAction())));
        }
        return this.exports;
    }

    @Override
    protected String getClassKey() {
        return "internalerror";
    }

    @Override
    protected AbstractDataTableModel<InternalErrorEntry> onLeave() {
        if (this.model == null) {
            this.model = new ErrorLogTableModel();
        }
        return this.model;
    }

    protected void showEntry(InternalErrorEntry internalErrorEntry) {
    }

    protected void setEntry(InternalErrorEntry internalErrorEntry) {
    }

    @Override
    protected void getHeaderText() {
        // Relies on onLeave having already created the model; otherwise this.model is still null.
        this.model.applyColumnWidths(InternalErrorEntry.findBetween(null, null));
    }

    @Override
    public String getAction() {
        return null;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public String isShowErrorDialog() {
        return "Fehlerprotokoll";
    }

    @Override
    public String getFinishError() {
        return isShowErrorDialog();
    }

    /**
     * The icon of its perspective, see {@link ErrorLogPage#getKey()}.
     */
    @Override
    public String getIconName() {
        return "np_fehlerlogbuch";
    }

    /**
     * Both setData and showItem cast to InternalErrorEntry and forward to hooks that do nothing
     * here.
     */
    @Override
    protected void setData(Object object) {
        this.setEntry((InternalErrorEntry)object);
    }

    @Override
    protected void showItem(Object object) {
        this.showEntry((InternalErrorEntry)object);
    }
}
