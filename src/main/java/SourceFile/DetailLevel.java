package SourceFile;

/**
 * How much of a view is shown; every value other than FULL counts as reduced.
 */
public enum DetailLevel
{
	FULL,
	SIMPLE_ONLY_ACTIONS,
    SIMPLE_ONLY_INSPECTOR;

	/**
	 * Whether the exam shown at this level is linked with the online portal, see
	 * {@link #setLinked(boolean)}.
	 */
	private boolean linked;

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

	/**
	 * Notes whether the exam is linked with the online portal (its phase is LINKED).
	 */
	public void setLinked(boolean linked)
	{
		this.linked = linked;
	}
	
}
