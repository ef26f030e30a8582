/*
 * A typing page without an owner view that is always in distributed mode.
 */
package SourceFile;

public class DistributedOnlyTypingPage extends TypingPage
{
    public DistributedOnlyTypingPage()
    {
       super(null);
    }

    @Override
    protected boolean isDistributedOnly()
    {
       return true;
    }
}
