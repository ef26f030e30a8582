/*
 * Three font sizes, each with a stored id, a label and a scaling factor.
 */
package SourceFile;

/**
 * Schriftgrößen mit ihrem Vergrößerungsfaktor.
 */
public enum FontSizeEnum implements Identifiable
{
	NORMAL("normal", "normal", 1.0),
	BIG("groß", "groß", 1.5),
	HUGE("sehrGroß", "sehr groß", 2.0);

	private String dbId;
	private String displayName;
	private double factor;

	FontSizeEnum(String dbId, String displayName, double factor)
	{
		this.dbId = dbId;
		this.displayName = displayName;
		this.factor = factor;
	}

	@Override
	public String getDbId()
	{
		return dbId;
	}

	@Override
	public String getDisplayName()
	{
		return displayName;
	}

	/**
	 * Multiplier for the base size, e.g. a 10 pt font at BIG (1.5) becomes 15 pt.
	 */
	public double getFactor()
	{
		return factor;
	}
}
