package SourceFile;

/**
 * Generic exception in context of a critical page.
 */
public class PageException extends DataException
{
	/**
	 * The participant.
	 */
	private Participant document;
	/**
	 * Page number, 0 if not set.
	 */
	private int page;

	public PageException(Participant document)
	{
		this.document = document;
	}

	public PageException(Participant doc, int page)
	{
		this.document = doc;
		this.page = page;
	}

	@Override
	public String getMessage()
	{
		String message = document.getDisplayName(document.getProject());
		if(page > 0)
		{
			message += " (Seite " + page + ")";
		}
		return message;
	}

	public Participant getDocument()
	{
		return document;
	}

	public Participant getCourse()
	{
		return getDocument();
	}

}
