/*
 * Pushes the editor's intro text into the KlausurView preview header on each change and clears the
 * preview footer.
 */
package SourceFile;

class IntroListener implements ValueChangeListener {

    final QbEditor editor;

    IntroListener(final QbEditor editor) {
        this.editor = editor;
    }

    @Override
    public void valueChanged() {
        KlausurView.setPreviewHeader(editor.intro.getText());
        KlausurView.setPreviewFooter("");
    }

}
