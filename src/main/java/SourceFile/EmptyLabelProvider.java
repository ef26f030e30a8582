package SourceFile;

/**
 * LabelProvider that returns empty labels.
 */
class EmptyLabelProvider implements LabelProvider
{

	@Override
	public String getDescription()
	{
		return "";
	}

	@Override
	public String getSubtitle()
	{
		return "";
	}

}
