package de.talvano.zensus.paper;

import SourceFile.Messages;

import java.awt.Color;

/**
 * Quality order matters: qualityFromDifference only steps down from GOOD to MEDIUM to BAD.
 */
public enum RecoCalibrationData$CalibrationQuality
{
	GOOD, MEDIUM, BAD;

	public String getDisplayString()
	{
		switch (this)
		{
		case BAD:
			return Messages.getString("recocalibrationdata.bad");
		case GOOD:
			return Messages.getString("recocalibrationdata.good");
		case MEDIUM:
			return Messages.getString("recocalibrationdata.medium");
		default:
			// Unreachable for the three constants; kept so the switch always returns a value.
			return "";
		}
	}

	public Color getDisplayColor()
	{
		switch (this)
		{
		case BAD:
			return Color.RED;
		case GOOD:
			return Color.GREEN.darker();
		case MEDIUM:
			return Color.ORANGE;
		default:
			return Color.BLACK;
		}
	}
}
