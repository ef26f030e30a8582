/*
 * Named vertical span with a left edge that expand grows to cover more content. It yields a label
 * anchor whose position depends on Initializer.isKlaus().
 */
package SourceFile;

import de.talvano.zensus.Initializer;

class Region
{
	
	private String name;
	private int minX;
	private int minY;
	private int maxY;
	
	boolean selected;
	
	public Region(final String name, final int minX, final int minY, final int maxY, final boolean selected)
	{
		this.name = name;
		this.minX = minX;
		this.minY = minY;
		this.maxY = maxY;
		this.selected = selected;
	}

	
	void expand(final int xOffset, final int yOffset, final int bottomY)
	{
		minX = Math.min(xOffset, minX);
		minY = Math.min(yOffset, minY);
		maxY = Math.max(bottomY, maxY);
	}
	
	public String getName()
	{
		return name;
	}

	public int getX()
	{
		if (!Initializer.isKlaus())
			return minX - 5;
		else
			return minX + 7;
	}

	public int getY()
	{
		// Non-Klaus anchors at the vertical middle and Klaus 22 above the top: minY 100 and maxY
		// 200 give 150 or 78.
		if (!Initializer.isKlaus())
			return (maxY + minY) / 2;
		else
			return minY - 22;
	}

	
	public Integer getHeight()
	{
		return maxY - minY;
	}
	
	
}
