/*
 * Forwards setText to a MenuAction stored earlier through setTextField; calling setText before
 * that dereferences null.
 */
package SourceFile;

public class TextFieldHolder {
    private MenuAction<?> textField;

    public void setText(String text) {
        textField.setText(text);
    }

    public void setTextField(MenuAction<?> textField) {
        this.textField = textField;
    }
}
