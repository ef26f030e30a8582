/*
 * Wraps a parameter editor for a single internationalized setting, loading its texts per language
 * from the application database. It registers itself as the editor's data listener, so every
 * change writes the full language-to-text map back into the setting.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.Map;

import javax.swing.JComponent;

public class TranslationEditorPanel implements EditorDataListener2 {
    private DefaultableSetting source;

    private ParamEditorPanel editor = new ParamEditorPanel( true );

    public TranslationEditorPanel(DefaultableSetting source) {
        // Settings that are not internationalized are rejected up front.
        if ( !source.isInternationalized() ) {
            throw new IllegalArgumentException("Das wird nicht funktionieren, wenn es nicht internationalisiert ist");
        }

        this.source = source;
        initEditor();
    }

    private void initEditor() {
        editor.load( source, Application.getDatabase(), Application.getDatabase() );
        editor.addListener( this );
    }

    public void setLanguage(Language language ) {
        editor.languageCombo.setSelectedItem( language );
    }

    /**
     * Loads the stored text for the language into the editor before selecting that language in the
     * combo.
     */
    public void showLanguage( Language language ) {
        editor.setValue( language, source.getText(Application.getDatabase(), language ));
        setLanguage(language);
    }

    @Override
    public void editorDataChanged() {
        Map<Language, String> text = editor.getAllValues();

        // A null map from the editor skips the write.
        if ( text != null) {
            source.setStringValues( Application.getDatabase(), 0, text );
        }
    }

    public JComponent getComponent() {
        return editor.getPanel();
    }

    /**
     * Builds the editor's values against the database and returns the entry for the given
     * language.
     */
    public String getValue(Language language) {
        return editor.buildValues(Application.getDatabase()).get(language);
    }

    /**
     * Same as {@link #showLanguage(Language)}.
     */
    public void updateLanguage( Language language ) {
        showLanguage( language );
    }

    /**
     * Same as {@link #getValue(Language)}: the pattern entered for the language.
     */
    public String getPattern( Language language ) {
        return getValue( language );
    }
}
