package SourceFile;

/**
 * Language tab for waves; table changes update this pane through TableChangeListener.
 */
class LanguageTable extends LanguageTab
{
    LanguageTable(BasePanel<Course> view)
    {
        super(null, view);
        this.view = new LanguagePage(new TableChangeListener(this));
    }

    /**
     * Reports a table change as a data change of this tab.
     */
    void updateView()
    {
        fireDataChanged();
    }
}
