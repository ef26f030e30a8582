package SourceFile;

/**
 * Holds a single string value.
 */
public class ValueHolder
{
	/**
	 * Set only in the constructor and never changed afterwards.
	 */
	private String value;

	ValueHolder(String value)
	{
		this.value = value;
	}

	/**
	 * @return the value
	 */
	public String getValue()
	{
		return value;
	}
}
