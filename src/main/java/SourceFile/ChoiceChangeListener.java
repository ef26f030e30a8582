/*
 * Reacts to a new date-type choice: unless the editor isn't listening, it copies the type's
 * pattern into the format field, notifies the editor's change listener, redraws the date fields
 * and reapplies the read-only state.
 */
package SourceFile;

class ChoiceChangeListener implements ValueChangeListener {
    final DateQuestionEditor editor;

    ChoiceChangeListener(DateQuestionEditor editor) {

        this.editor = editor;
    }

    @Override
    public void valueChanged() {
        if (!editor.listening) {
            return;
        }

        // adapt formatField
        String format = editor.getSelectedType().getPattern();
        // A null pattern, as for the custom type, leaves whatever format is already typed.
        if (format != null) {
            editor.formatField.setText(format);
        }

        if (editor.changeListener != null) {
            editor.changeListener.valueChanged();
        }

        editor.updateDateFields();

        editor.setReadOnly(editor.isEditable());
    }
}
