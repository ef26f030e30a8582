package SourceFile;

/**
 * LabelProvider that returns empty labels.
 */
class EmptyLabelProvider implements LabelProvider
{

	@Override
	public String getShortLabel()
	{
		return "";
	}

	@Override
	public String getLongLabel()
	{
		return "";
	}

}
