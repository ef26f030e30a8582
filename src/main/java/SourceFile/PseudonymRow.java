/*
 * Synthetic participant built from default data with a negative ID. It reports "Pseudonym" as its
 * text, succeeds on load, is never closed, and reads nothing from result sets.
 */
package SourceFile;

/**
 * Synthetische Zeile für ein Pseudonym.
 */
@SuppressWarnings ("serial")
class PseudonymRow extends Participant
{
	public PseudonymRow (Evaluation pt)
	{
		ParticipantData data = createDefaultData (pt);
		// Negated evaluation ID; for example, evaluation 12 gives -12.
		data.id = -pt.getId ();
		this.data = data;
	}

	@Override
	public String getPseudonymText ()
	{
		return "Pseudonym";
	}

	@Override
	public boolean load ()
	{
		return true;
	}

	@Override
	public boolean isClosed ()
	{
		return false;
	}

	@Override
	protected void fillFromRow (ResultSetWrapper rs)
	{
	}
}
