package SourceFile;

/**
 * Page exception signalling an exceeded page limit.
 */
public class PageLimitException extends PageException
{

	public PageLimitException(Participant doc)
	{
		super(doc);
	}
}
