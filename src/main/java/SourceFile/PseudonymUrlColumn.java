/*
 * Hidden, output-only column that shows each participant's shortlink URL built from the pseudonym.
 * setValue and getValue throw UnsupportedOperationException, so the column takes no part in
 * import.
 */
package SourceFile;

import java.util.List;

public class PseudonymUrlColumn extends DataColumn<ActionKind, Participant>
{
	@Override
	public String getValueFromRow (final Participant v)
	{
		return ShortlinkService.shortlinkUrl (v.getPseudonym ());
	}

	@Override
	public String setValue (final String value, final ActionKind act, final List<ActionKind> inputData)
	{
		throw new UnsupportedOperationException ();
	}

	@Override
	public String getValue (final ActionKind act)
	{
		throw new UnsupportedOperationException ();
	}

	@Override
	public boolean isDisplayed ()
	{
		return false;
	}

	@Override
	public String getTitle ()
	{
		// A fixed title, not a Messages key.
		return "Pseudonym-URL";
	}
}
