/*
 * A documents panel whose isReadOnly always answers true.
 */
package SourceFile;

/**
 * Document page that shows the documents read-only.
 */
public class ReadOnlyPage extends DocumentsPanel
{
    @Override
    public boolean isReadOnly()
    {
        return true;
    }
}
