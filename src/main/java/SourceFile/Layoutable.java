/*
 * Declares visibility and size specs as text of two comma-separated numbers, and turns those specs
 * into float sizes through one shared parser that falls back to zero.
 */
package SourceFile;

/**
 * Liefert Sichtbarkeit und Größenangaben; eine Größenangabe besteht aus zwei durch Komma getrennten Zahlen
 */
public interface Layoutable
	{
	boolean isVisible();

	String getWidthSpec();

	String getHeightSpec();

	/**
	 * For example "1.5,2" gives {1.5, 2}; null, a part count other than two, or unparseable text
	 * gives {0, 0}.
	 */
	private static float[] parseSize(String value)
		{
		if (value != null)
			{
			String[] parts = value.split(",");
			if (parts.length == 2)
				{
				try
					{
					float a = Float.valueOf(parts[0]);
					float b = Float.valueOf(parts[1]);
					return new float[]{a,b};
					} catch (NumberFormatException e)
					{
					return new float[]{0,0};
					}
				}
			}
		return new float[]{0,0};
		}

	default float getWidth()
		{
		return parseSize(getWidthSpec())[0];
		}

	default float getHeight()
		{
		return parseSize(getWidthSpec())[1];
		}
	}
