/*
 * Points step sizes, each pairing a message label with a points value; FixFreetextPoints maps
 * stored names to constants with valueOf and divides weights by points.
 */
package SourceFile;

enum PointsInterval2
{
	ONE(Messages.getString("exameditor.pointsinterval.one", new Object[0]), 100),
	HALF(Messages.getString("exameditor.pointsinterval.half", new Object[0]), 50),
	QUARTER(Messages.getString("exameditor.pointsinterval.quarter", new Object[0]), 25),
	TENTH(Messages.getString("exameditor.pointsinterval.tenth", new Object[0]), 10),
	HUNDREDTH(Messages.getString("exameditor.pointsinterval.hundredth", new Object[0]), 1);

	private final String	label;
	/**
	 * No constant has zero points, the smallest being HUNDREDTH at 1, so dividing by it never
	 * divides by zero.
	 */
	final int				points;

	PointsInterval2(final String label, final int points)
	{
		this.label = label;
		this.points = points;
	}

}
