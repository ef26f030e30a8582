/*
 * On submit of the link dialog, replaces the text area's selection with the dialog's link HTML and
 * returns focus to the text area.
 */
package SourceFile;

class SubmitInsertLink implements SubmitListener3 {
    final CustomPageEditor editor;
    final WebLinkDialog dialog;

    SubmitInsertLink(CustomPageEditor editor, WebLinkDialog dialog) {
        this.editor = editor;
        this.dialog = dialog;
    }

    @Override
    public void submitted() {
        editor.textArea.replaceSelection(dialog.getLinkHtml());
        editor.textArea.requestFocusInWindow();
    }
}
