/*
 * A DefaultCellEditor around a text field that empties the field each time editing starts, in a
 * table or a tree, so the editor opens blank whatever the cell held.
 */
package SourceFile;

import java.awt.Component;
import java.util.logging.Level;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;

public class TextFieldCellEditor<T extends JTextField> extends DefaultCellEditor {

    public TextFieldCellEditor(T component) {
        super(component);
    }

    /**
     * When the component is not a JTextField, a severe message is logged and the text is left as
     * it is.
     */
    private void clearText() {
        if (editorComponent instanceof JTextField) {
            ((JTextField) editorComponent).setText("");
        } else {
            TextColumn2.logger.log(Level.SEVERE, "The editor component must be of type 'JTextField'.");
        }
    }

    @Override
    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
        clearText();
        return editorComponent;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        clearText();
        return editorComponent;
    }
}
