package SourceFile;

/**
 * Language tab for waves; table changes update this pane through TableChangeListener.
 */
class LanguageTable extends LanguageSelectionPane
{
    LanguageTable(BasePanel<Course> view)
    {
        super(null, view);
        listPanel = new LanguagePage(new TableChangeListener(this));
    }
}
