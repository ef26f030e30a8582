package SourceFile;

/**
 * Generic exception in context of a critical page.
 */
public class PageException extends DataException
{
	/**
	 * The participant.
	 */
	private Participant participant;
	/**
	 * Page number, 0 if not set.
	 */
	private int page;

	public PageException(Participant participant)
	{
		this.participant = participant;
	}

	public PageException(Participant participant, int page)
	{
		this.participant = participant;
		this.page = page;
	}

	@Override
	public String getMessage()
	{
		String message = participant.getDisplayName(participant.getProject());
		if(page > 0)
		{
			message += " (Seite " + page + ")";
		}
		return message;
	}

	public Participant getDocument()
	{
		return participant;
	}

	public Participant getCourse()
	{
		return getDocument();
	}

}
