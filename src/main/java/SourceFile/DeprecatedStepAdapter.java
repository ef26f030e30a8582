/*
 * No-op ImportStep adapter: reload, close, reset and finish do nothing, the completeness, validity
 * and change checks answer false, and the summary is null.
 */
package SourceFile;

@Deprecated(forRemoval = true)
public abstract class DeprecatedStepAdapter
		implements ImportStep
{

	@Override
	public void reload()
	{
		// ignored
	}

	@Override
	public boolean isComplete()
	{
		return false;
	}

	@Override
	public boolean isValid()
	{
		return false;
	}

	@Override
	public void close()
	{
	}

	@Override
	public String getSummary()
	{
		return null;
	}

	@Override
	public boolean hasChanges()
	{
		return false;
	}

	@Override
	public void reset()
	{
	}

	@Override
	public void finish()
	{
	}
}
