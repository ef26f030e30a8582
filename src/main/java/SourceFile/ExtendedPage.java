/*
 * Documents panel variant whose isExtended always returns true.
 */
package SourceFile;

public class ExtendedPage extends DocumentsPanel
{
    public boolean isExtended()
    {
        return true;
    }
}
