/*
 * Icon button whose URL is read from the editor's short-link field on each call, so it follows the
 * latest refreshStatus.
 */
package SourceFile;

import javax.swing.ImageIcon;

class OpenInBrowserButton extends Button {

    final QuestionnaireOnlineEditor editor;

    OpenInBrowserButton(QuestionnaireOnlineEditor editor, ImageIcon openIcon) {
        super(openIcon);
        this.editor = editor;
    }

    @Override
    protected String getUrl() {
        return editor.shortLinkField.getText();
    }
}
