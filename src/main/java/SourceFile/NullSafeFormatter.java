/*
 * Formats objects via String.valueOf, mapping null to an empty string.
 */
package SourceFile;

class NullSafeFormatter implements Formatter
{

	@Override
	public String format(Object element)
	{
		return element == null ? "" : String.valueOf(element);

	}

}
