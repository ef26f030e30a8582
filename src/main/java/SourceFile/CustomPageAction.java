/*
 * URL button whose target is the editor's online URL; before proceeding, prepare stores the
 * editor's state for its current language via applyLanguage and then returns true.
 */
package SourceFile;

/**
 * Button für die Online-URL der CustomPage.
 */
class CustomPageAction extends Button {

    final CustomPageEditor editor;

    CustomPageAction(CustomPageEditor editor) {
        this.editor = editor;
    }

    @Override
    protected String getUrl() {
        return editor.getOnlineUrl();
    }

    @Override
    protected boolean prepare() {
        editor.applyLanguage(editor.getCurrentLanguage());
        return true;
    }
}
