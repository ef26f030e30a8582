package de.talvano.zensus.paper;

import de.talvano.common.pdf.OType;

/**
 * One calibration box; everything except alpha and lineWidth lives in the wrapped RecoAnswerData,
 * which analysis fills in place.
 */
public class RecoCalibrationData$Box
{
	RecoAnswerData checkboxData;
	private double	alpha;
	private double	lineWidth;

	public RecoCalibrationData$Box()
	{
		super();
		// Every box starts with the fixed answer id "0" and number 0, matching how getQuestion
		// exposes answer 0.
		checkboxData = new RecoAnswerData("0", 0);
	}

	@Override
	public String toString()
	{
		return checkboxData.getOType() + ", " + checkboxData.getCheckboxState();
	}

	public double getAlpha()
	{
		return alpha;
	}

	public void setAlpha(double alpha)
	{
		this.alpha = alpha;
	}

	public double getLineWidth()
	{
		return lineWidth;
	}

	public void setLineWidth(double lineWidth)
	{
		this.lineWidth = lineWidth;
	}

	public RecoState getCrossState()
	{
		return checkboxData.getCheckboxState();
	}

	public void setCrossState(RecoState crossState)
	{
		this.checkboxData.setCheckboxState(crossState);
	}

	public OType getOType()
	{
		return checkboxData.getOType();
	}

	public void setOType(OType oType)
	{
		this.checkboxData.setOType(oType);
	}

	public DoubleRectangle getPosition()
	{
		return checkboxData.getCheckboxArea();
	}

	public void setPosition(DoubleRectangle position)
	{
		this.checkboxData.setCheckboxArea(position);
	}

	public double getGrayRating()
	{
		return checkboxData.getGrayRating();
	}

	public void setGrayRating(double grayRating)
	{
		this.checkboxData.setGrayRating(grayRating);
	}

	public double getInnerWhite()
	{
		return checkboxData.getInnerWhite();
	}

	public int getInnerWhiteCompCount()
	{
		return checkboxData.getInnerWhiteCompCount();
	}

	public void setInnerWhite(double innerWhite)
	{
		this.checkboxData.setInnerWhite(innerWhite);
	}
}
