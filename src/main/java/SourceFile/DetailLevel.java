package SourceFile;

/**
 * How much of a view is shown; every value other than FULL counts as reduced.
 */
public enum DetailLevel
{
	FULL,
	SIMPLE_ONLY_ACTIONS,
    SIMPLE_ONLY_INSPECTOR;

	public boolean isFull()
	{
		return equals(FULL);
	}
	
	public boolean isFullView()
	{
		return equals(FULL);
	}
	
	public boolean isReduced()
	{
		return !equals(FULL);
	}
	
}
