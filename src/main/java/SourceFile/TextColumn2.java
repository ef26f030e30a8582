package SourceFile;

import java.util.logging.Logger;

import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

/**
 * A column for {@link String} values that can use a text field editor
 * for editing cells in tables.
 */
public abstract class TextColumn2<T extends String> extends TableColumn2<T> {

    /**
     * Package-visible so that TextFieldCellEditor can log through it.
     */
    final static Logger logger = Logger.getLogger(TextColumn2.class.getName());

    /**
     * A single editor instance is shared by every text column in every table.
     */
    private static final TextFieldCellEditor<JTextField> textEditor = new TextFieldCellEditor<JTextField>(
            new JTextField());

    /**
     * Chooses the shared text editor for each row; rows returning false use the editor from the
     * superclass.
     */
    protected abstract boolean usesTextEditor(int rowIndex);

    @Override
    public TableCellEditor getEditor(int rowIndex) {
        if (usesTextEditor(rowIndex)) {
            return textEditor;
        }
        return super.getEditor(rowIndex);
    }

}
