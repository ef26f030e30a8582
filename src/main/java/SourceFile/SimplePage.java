package SourceFile;

/**
 * Compact extended document page without an editor.
 */
public class SimplePage extends ExtendedPage
{
    /**
     * No editor: the base panel shows no edit part when this is null.
     */
    @Override
    public AbstractModelEditor<DocumentEntry> getTitle()
    {
        return null;
    }

    @Override
    protected boolean isCompact()
    {
        return true;
    }

}
