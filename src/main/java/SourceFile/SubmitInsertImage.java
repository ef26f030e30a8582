/*
 * On submit of the image dialog, replaces the text area's selection with the dialog's image HTML
 * and returns focus to the text area.
 */
package SourceFile;

class SubmitInsertImage implements SubmitListener3 {
    final CustomPageEditor editor;
    final InsertImageDialog dialog;

    SubmitInsertImage(CustomPageEditor editor, InsertImageDialog dialog) {
        this.editor = editor;
        this.dialog = dialog;
    }

    @Override
    public void submitted() {
        editor.textArea.replaceSelection(dialog.getImageHtml());
        editor.textArea.requestFocusInWindow();
    }
}
