/*
 * Shows the right-hand table of an ElementPanel in a non-cancelable dialog, with a toolbar for
 * inserting, deleting, moving and sorting its rows. Each button forwards to a method or listener
 * of the panel, and the panel's validators are attached to the buttons. Building the content
 * stores the toolbar back in panel.rightToolbar. The first time the dialog is shown, it is packed
 * and centered.
 */
package SourceFile;

import de.talvano.zensus.gui.dialogs.ZensusDialog;

import javax.swing.JComponent;
import javax.swing.table.TableCellEditor;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class ElementDialog extends ZensusDialog {

    final ElementPanel panel;
    /**
     * Stays true until the first onShow, so pack and centering happen only once and later shows
     * keep the user's size and position.
     */
    private boolean packed = true;
    private final String title;

    /**
     * panel and title are set before build(), because the overrides createTitle and createContent
     * read these fields.
     */
    ElementDialog(ElementPanel panel, String title) {
        super();
        this.panel = panel;
        this.title = title;
        build();
    }

    @Override
    public String createTitle() {
        return title;
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    public boolean validateInput() {
        // Stopping an active cell edit commits the edited value to the table model before the
        // dialog closes. Validation itself always succeeds.
        if (panel.rightTable != null) {
            final TableCellEditor cellEditor = panel.rightTable.getCellEditor();
            if (cellEditor != null) {
                cellEditor.stopCellEditing();
            }
        }
        return true;
    }

    @Override
    public boolean isScrollable() {
        return false;
    }

    @Override
    public JComponent createContent() {
        // The two insert buttons differ only in the count passed to createMoveListener, 1 or 10.
        // They share panel.sizeValidator, while delete, move and sort buttons use
        // panel.emptyValidator.
        final IconButton2 insertEmptyButton = new IconButton2("tb_add_element", panel.getInsertEmptyLabel());
        insertEmptyButton.addActionListener(panel.createMoveListener(panel.rightTable, 1));
        insertEmptyButton.addValidator(panel.sizeValidator);

        final IconButton2 insertTenEmptyButton =
                new IconButton2("tb_add_10_empty_lines", panel.getInsertTenLabel());
        insertTenEmptyButton.addActionListener(panel.createMoveListener(panel.rightTable, 10));
        insertTenEmptyButton.addValidator(panel.sizeValidator);

        final IconButton2 deleteButton = new IconButton2("tb_remove_element", panel.getDeleteLabel());
        deleteButton.addActionListener(panel.createRemoveListener(panel.rightTable));
        deleteButton.addValidator(panel.emptyValidator);

        final IconButton2 rightUpButton =
                new IconButton2("tb_up", Messages.getString("delementpanel.bt.up"));//$NON-NLS-1$
        rightUpButton.addActionListener(e -> panel.moveUp(panel.rightTable));
        rightUpButton.addValidator(panel.emptyValidator);

        final IconButton2 rightDownButton =
                new IconButton2("tb_down", Messages.getString("delementpanel.bt.down"));//$NON-NLS-1$
        rightDownButton.addActionListener(e -> panel.moveDown(panel.rightTable));
        rightDownButton.addValidator(panel.emptyValidator);

        final IconButton2 rightSortAlphaButton =
                new IconButton2("tb_sort_alphabetically", panel.getAlphaSortLabel());
        rightSortAlphaButton.addActionListener(e -> panel.sortAlphabetically(panel.rightTable));
        rightSortAlphaButton.addValidator(panel.emptyValidator);

        final IconButton2 rightSortNumericallyButton =
                new IconButton2("tb_sort_numerically", panel.getNumericSortLabel());
        rightSortNumericallyButton.addActionListener(e -> panel.sortNumerically(panel.rightTable));
        rightSortNumericallyButton.addValidator(panel.emptyValidator);

        final FormField[] actions = new FormField[]{
                insertEmptyButton,
                insertTenEmptyButton,
                deleteButton,
                FormField.SMALL_GAP,
                rightUpButton,
                rightDownButton,
                rightSortAlphaButton,
                rightSortNumericallyButton,
        };

        // Stored on the panel, not only in this dialog, so the panel can reach the toolbar built
        // here.
        panel.rightToolbar = new ComponentBarBuilder(panel.rightScrollPane, actions);

        // MigLayout constraints make the content fill the dialog with a 300 by 300 minimum, and
        // the toolbar panel grows to take all the space.
        final ScrollablePanel content = new ScrollablePanel(new LC().fill().minWidth("300").minHeight("300"));
        content.add(panel.rightToolbar.getPanel(), new CC().grow().push());
        return content;
    }

    @Override
    public void onShow() {
        if (packed) {
            pack();
            SwingHelpers.centerWindow(this);
            packed = false;
        }
    }
}
