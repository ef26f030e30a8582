/*
 * Mail form whose extra check passes the body and the formatted qptokenlink and qptoken
 * placeholders to Stuff.checkContainsAny.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;

class AccessPasswordForm extends EmailPanel
{
	@Override
	public String getExtraError()
	{
		return Stuff.checkContainsAny(getBody(), List.of(Messages.getDdValueFormatted("qptokenlink", false), Messages.getDdValueFormatted("qptoken", false)));
	}
}
