/*
 * Handles edits to the format text: it always redraws the min and max date fields, notifies the
 * editor's change listener only while listening, then reapplies read-only state.
 */
package SourceFile;

class FormatChangeListener implements ValueChangeListener {
    final DateQuestionEditor editor;

    FormatChangeListener(DateQuestionEditor editor) {
        this.editor = editor;
    }

    @Override
    public void valueChanged() {
        // format changed, so display minDate and maxDate appropriate
        editor.updateDateFields();

        if (editor.listening && editor.changeListener != null) {
            editor.changeListener.valueChanged();
        }

        editor.setReadOnly(editor.isEditable());
    }
}
