package SourceFile;

/**
 * Compact extended document page without an editor.
 */
public class SimplePage extends ExtendedPage
{
    @Override
    public AbstractModelEditor<DocumentEntry> createEditor()
    {
        return null;
    }

    @Override
    protected boolean isCompact()
    {
        return true;
    }

}
