/*
 * Read-only column of the language table that shows the display name of the Language at each row
 * of LanguageTableModel.
 */
package SourceFile;

public class LanguageNameColumn extends TableColumn2<String> {
    private final LanguageTableModel source;

    protected LanguageNameColumn(LanguageTableModel model) {
        this.source = model;
    }

    @Override
    public String getName3() {
        return "Sprache";
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    @Override
    public String getValue(int rowIndex) {
        return source.languageAt(rowIndex).getDisplayName();
    }
}
