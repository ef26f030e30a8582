/*
 * Mail form whose extra check passes the body and the formatted pseudonymurl and pseudonym
 * placeholders to Stuff.checkContainsAny.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;

class PseudonymForm extends EmailPanel
{
	@Override
	public String getExtraError()
	{
		return Stuff.checkContainsAny(getBody(), List.of(Messages.getDdValueFormatted("pseudonymurl", false), Messages.getDdValueFormatted("pseudonym", false)));
	}
}
