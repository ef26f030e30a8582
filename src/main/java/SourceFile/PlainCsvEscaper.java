/*
 * Formatter that normalizes text via Stuff.normalize and allows neither quoting nor breaks.
 */
package SourceFile;

import de.talvano.common.Stuff;

public class PlainCsvEscaper extends TextFormatter
{

	@Override
	protected String normalizeText(String idAsString)
	{
		return Stuff.normalize(idAsString);
	}
	
	@Override
	protected String encodeText(String s) {
		return qualifier + format(s,true).replace(String.valueOf(qualifier), "") + qualifier;
	}
	
	@Override
	protected boolean isQuoting()
	{
		return false;
	}
	
	@Override
	protected boolean allowsBreaks() {
		return false;
	}
	
}
