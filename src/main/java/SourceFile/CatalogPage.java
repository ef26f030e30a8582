/*
 * Lays out a catalog page from top to bottom: a title label, a scrolling table on the subclass's
 * model, and a row of buttons. Construction takes two steps: the constructor only sets the layout
 * and the catalog, and initPage, called by the subclass, builds the widgets and does the first
 * fill through onSelectionChanged. The apply button and every extra action end by calling
 * onSelectionChanged, so the table is reloaded after each of them.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

/**
 * The page of one catalog in a {@link CatalogModel}: a titled table of the catalog's rows, a button
 * that applies the edits, and one button per extra action. Subclasses give the table model, fill it
 * from the catalog in {@link #onSelectionChanged()} and name the page.
 */
public abstract class CatalogPage<T> extends JPanel {

    protected final Survey catalog;
    protected JTable table;

    protected CatalogPage(Survey catalog) {
        // fill lets the page take all the space it is given, the insets are 5 on every side, and
        // wrapAfter(1) puts each added component on its own row.
        super(new MigLayout(new LC().fill().insetsAll("5").wrapAfter(1)));
        this.catalog = catalog;
    }

    /**
     * Builds the page and fills its table; subclasses call it at the end of their constructor, once
     * their own fields are set.
     */
    protected void initPage() {
        setBackground(Application.getConfig().getPanelBackground());
        JLabel title = GuiFactory.createLabel2(getTitle(), getDescription());
        add(title, new CC().growX());
        // getModel is called here, so the subclass's model must already exist; until this line
        // table is null and getSelectedItems answers an empty list.
        table = new JTable(getModel());
        add(GuiFactory.createScrollPane(table), new CC().grow().push());

        JPanel buttons = new JPanel(new MigLayout(new LC().insetsAll("0")));
        buttons.setOpaque(false);
        JButton apply = new JButton(getTitleKey());
        apply.setToolTipText(getDescription());
        // Ends a running cell edit, so its value reaches the model, then reloads the rows.
        apply.addActionListener(event -> {
            TableCellEditor editor = table.getCellEditor();
            if (editor != null) {
                editor.stopCellEditing();
            }
            onSelectionChanged();
        });
        buttons.add(apply);
        List<DataSection<List<T>>> sections = getExtraActions();
        if (sections != null) {
            for (DataSection<List<T>> section : sections) {
                for (DataDialog<List<T>> dialog : section.getItems()) {
                    JButton button = new JButton(dialog.getDetails());
                    // Each dialog of each section gets its own button, which runs the dialog on
                    // the rows selected at click time and then reloads the table.
                    button.addActionListener(event -> {
                        ActionRunner.runWith(dialog, getSelectedItems());
                        onSelectionChanged();
                    });
                    buttons.add(button);
                }
            }
        }
        add(buttons, new CC().growX());
        onSelectionChanged();
    }

    /**
     * The rows selected in the table, in view order.
     */
    public List<T> getSelectedItems() {
        List<T> selected = new ArrayList<>();
        if (table == null) {
            return selected;
        }
        for (int row : table.getSelectedRows()) {
            // Selected rows come as view indexes, and converting them keeps the right objects when
            // the table is sorted; for example, view row 0 may be model row 3.
            selected.add(getModel().getRowObject(table.convertRowIndexToModel(row)));
        }
        return selected;
    }

    /**
     * All rows of the page's table.
     */
    public List<T> getItems() {
        AbstractDataTableModel<T> model = getModel();
        // Walks the model rather than the view, so the rows come in model order.
        List<T> items = new ArrayList<>(model.getRowCount());
        for (int row = 0; row < model.getRowCount(); row++) {
            items.add(model.getRowObject(row));
        }
        return items;
    }

    /**
     * Fills the table from the catalog.
     */
    public abstract void onSelectionChanged();

    public abstract AbstractDataTableModel<T> getModel();

    protected abstract String getTitle();

    /**
     * The text of the button that applies the edits of the page.
     */
    public abstract String getTitleKey();

    /**
     * The tooltip of the page's title and apply button.
     */
    public abstract String getDescription();

    /**
     * Null adds no extra buttons, the same as an empty list.
     */
    protected List<DataSection<List<T>>> getExtraActions() {
        return null;
    }
}
