/*
 * Shows the dispatch log table and keeps the table model that DispatchLogTable reads. The model is
 * created lazily by refreshModel, which both this tab and the table call when it is still null.
 * Running the action reloads it. The check validator refuses while the exam is still in phase NEW.
 */
package SourceFile;

import java.util.List;

import javax.swing.JComponent;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.Nullable;

public class DispatchLogTab extends DataDialog {

    /**
     * Package-visible because DispatchLogTable reads it directly; it stays null until refreshModel
     * first runs.
     */
    AllEmailLogTableModel model;
    private DispatchLogTable logTable;

    private final String name;

    @Nullable
    public String getUploadError(List<Course> courses)
    {
        // The courses argument is not used: the result depends only on the exam phase, giving a
        // German error text for NEW and null otherwise.
        if (KlausApplication.getExamState() == ExamPhase.NEW)
        {
            return "Prüfung wurde noch nicht hochgeladen";
        }

        return null;
    }

    public DispatchLogTab(String name){
        super("Versandprotokoll");
        this.name = name;
    }

    public DispatchLogTab(){
        this("Versandprotokoll");
    }

    @Override
    public String getActionText() {
        return "Versandprotokoll";
    }

    @Override
    public boolean isScrollable() {
        return false;
    }

    @Override
    public boolean validateInput() {
        return true;
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    public String getTitle() {
        return "Versandprotokoll";
    }

    @Override
    public JComponent createContent() {
        // The listener is attached to the model by DispatchLogTable's constructor, so every change
        // event the model fires, including the one from refreshModel, makes the table reload.
        logTable = new DispatchLogTable(this, event -> logTable.reload());
        ScrollablePanel panel = new ScrollablePanel(new LC().fill().minWidth("500").minHeight("300").hideMode(3));
        panel.add(logTable, new CC().grow().pushX());
        return panel;
    }

    public void refreshModel(){
        // Lazy creation lets either this tab or the table be first to need the model.
        if(model == null) model = new AllEmailLogTableModel();
        model.reload();
        // Fired after reload so that listeners, here the table's reload listener, see the new
        // rows.
        model.fireTableDataChanged();
    }

    @Override
    public String getSubtitle() {
       return "tb_dispatch_log";
    }

    @Override
    public String getErrorMessage() {
        return null;
    }

    @Override
    public ActionTask getAction() {
        return null;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void doAction() {
      refreshModel();
    }

    @Override
    @Nullable
    public String check(Object o) {
        // The cast is unchecked as to element type, but an argument that is not a List at all
        // throws ClassCastException before getUploadError runs.
        return getUploadError((List<Course>) o);
    }
}
