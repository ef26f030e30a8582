/*
 * A HashMap that also offers max, min and rounding helpers as public methods. The two-argument
 * floor, ceil and round snap the first value to a multiple of the second.
 */
package de.talvano.zensus.model;

import de.talvano.common.annotation.Keep;
import de.talvano.common.annotation.KeepPublicClassMembers;

import java.util.HashMap;

import org.jetbrains.annotations.NonNls;

@Keep
@KeepPublicClassMembers
public class ScoringOgnlMap extends HashMap<String, Object>
{
	@NonNls
	public double max(double double1, double double2)
	{
		return Math.max(double1, double2);
	}

	public double min(double double1, double double2)
	{
		return Math.min(double1, double2);
	}

	public double floor(double arg0)
	{
		return Math.floor(arg0);
	}

	/**
	 * Divides by the step, floors, then multiplies back: floor(7.3, 0.5) is floor(14.6) times 0.5,
	 * giving 7.0.
	 */
	public double floor(double arg0, double arg1)
	{
		return Math.floor(arg0 / arg1) * arg1;
	}

	public double ceil(double arg0)
	{
		return Math.ceil(arg0);
	}

	public double ceil(double arg0, double arg1)
	{
		return Math.ceil(arg0 / arg1) * arg1;
	}

	public long round(double arg0)
	{
		return Math.round(arg0);
	}

	/**
	 * round(7.3, 0.5) rounds 14.6 to 15 and gives 7.5, returned as a double, unlike the
	 * one-argument round.
	 */
	public double round(double arg0, double arg1)
	{
		return Math.round(arg0 / arg1) * arg1;
	}
}
