/*
 * Table panel inside DispatchLogTab that shows mail log rows from the owner's model. It takes its
 * texts and icon name from the owner. Whenever it needs the model, it makes the owner create it if
 * it is still null. The constructor hooks the given listener onto that model, so model change
 * events drive the table's reloads.
 */
package SourceFile;

import java.util.List;

import javax.swing.event.TableModelListener;

import org.jetbrains.annotations.NotNull;

class DispatchLogTable extends BasePanel {

    final DispatchLogTab owner;

    DispatchLogTable(DispatchLogTab owner, final TableModelListener listener) {
        super(DetailLevel.SIMPLE_ONLY_INSPECTOR, true);
        this.owner = owner;
        // onLeave creates the owner's model if needed, so after construction owner.model is not
        // null and carries the listener.
        this.onLeave().addTableModelListener(listener);
    }

    @Override
    protected boolean hasColumnMenu() {
        return false;
    }

    @Override
    protected AbstractModelEditor<PersonMailLog> getTitle() {
        return null;
    }

    @Override
    protected List<ObservableTab<PersonMailLog>> onEnter() {
        return null;
    }

    @Override
    protected AbstractDataTableModel<PersonMailLog> onLeave() {
        // Same lazy step as in reload, so whichever runs first creates the shared model.
        if(owner.model == null) owner.refreshModel();
        return owner.model;
    }

    protected void onRowAdded(@NotNull PersonMailLog personMailLog) {

    }


    protected void onRowRemoved(@NotNull PersonMailLog personMailLog) {

    }


    @Override
    public void reload() {
        if(owner.model == null) owner.refreshModel();
        // This holds because refreshModel always assigns model before returning.
        assert owner.model != null;
        owner.model.reload();
    }

    /**
     * Loads the log rows into the model before the table is told that the data changed.
     */
    @Override
    protected void getHeaderText() {
        reload();
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public String getTooltip() {
        return null;
    }

    /**
     * The table sits inside the dispatch log dialog and has no view button: title and icon are the dialog's.
     */
    @Override
    protected String isShowErrorDialog() {
        return owner.getTitle();
    }

    @Override
    public String getFinishError() {
        // The finish error text is the owner's title, the same string isShowErrorDialog returns.
        return isShowErrorDialog();
    }

    @Override
    public String getAction() {
        return owner.getActionText();
    }

    @Override
    public String getIconName() {
        // The owner's subtitle string serves as this table's icon name.
        return owner.getSubtitle();
    }


    @Override
    protected void setData(@NotNull Object o) {
        // Sends the object to onRowRemoved, which has an empty body, so this call has no effect
        // beyond the cast; an object that is not a PersonMailLog throws ClassCastException.
        onRowRemoved((PersonMailLog) o);
    }


    @Override
    protected void showItem(@NotNull Object o) {
        // Sends the object to onRowAdded, which is also empty.
        onRowAdded((PersonMailLog) o);
    }
}
