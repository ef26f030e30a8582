/*
 * Pushes the editor's outro text into the KlausurView preview header on each change and clears the
 * preview footer.
 */
package SourceFile;

class OutroListener implements ValueChangeListener {

    final QbEditor editor;

    OutroListener(final QbEditor editor) {
        this.editor = editor;
    }

    @Override
    public void valueChanged() {
        KlausurView.setPreviewHeader(editor.outro.getText());
        KlausurView.setPreviewFooter("");
    }

}
