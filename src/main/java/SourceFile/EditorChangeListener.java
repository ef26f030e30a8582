/*
 * Forwards spinner changes to the editor, which commits them to the selection and notifies
 * listeners, unless updates are suspended.
 */
package SourceFile;

class EditorChangeListener implements ValueChangeListener {
    final RectangleEditor editor;

    EditorChangeListener(RectangleEditor editor) {
        this.editor = editor;
    }

    @Override
    public void valueChanged() {
        if (this.editor.listenersEnabled) {
            this.editor.commitValues();
            this.editor.fireChanged();
        }
    }
}
