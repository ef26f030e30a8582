/*
 * Forwards value changes of the editor's use-custom checkbox to onCustomToggled.
 */
package SourceFile;

class ValueChangeHandler implements ValueChangeListener {

    final CustomPageEditor editor;

    ValueChangeHandler(CustomPageEditor editor) {
        this.editor = editor;
    }

    @Override
    public void valueChanged() {
        editor.onCustomToggled();
    }
}
