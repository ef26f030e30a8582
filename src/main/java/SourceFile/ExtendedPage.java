package SourceFile;

/**
 * Document page that reports itself as extended.
 */
public class ExtendedPage extends AbstractDocumentPage
{
    @Override
    public boolean isExtended()
    {
        return true;
    }
}
