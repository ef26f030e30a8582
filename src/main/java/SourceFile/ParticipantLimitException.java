/*
 * Exception whose message is built on each getMessage call from Course.getTermName and the stored
 * session's name, so the session must be non-null by then.
 */
package SourceFile;

/**
 * Die Teilnahmebegrenzung ist bereits erreicht.
 */
public class ParticipantLimitException extends DataException
{
	private Course session;

	public ParticipantLimitException(Course session)
	{
		this.session = session;
	}

	@Override
	public String getMessage()
	{
		return "Teilnahmebegrenzung für " + Course.getTermName() + " " + session.getName() + " bereits erreicht.";
	}

	public Course getSession()
	{
		return session;
	}
}
