/*
 * Language table with two columns, the language name and its translation status.
 */
package SourceFile;

class ProjectSetupTabs extends LanguageTableModel {

    @Override
    public TableColumn2<?>[] getColumns() {
        return new TableColumn2[]{
                new LanguageNameColumn(this),
                new TranslationStatusColumn(this, null)
        };
    }
}
