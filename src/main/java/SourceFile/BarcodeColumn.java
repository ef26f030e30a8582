/*
 * Hidden column that writes each participant's ID as an encoded barcode to output rows. It cannot
 * be used for import, because setValue and getValue both throw IllegalStateException.
 */
package SourceFile;

import java.util.List;

public class BarcodeColumn extends DataColumn<ActionKind, Participant>
{
	@Override
	public boolean isDisplayed()
	{
		return false;
	}

	@Override
	public String getValueFromRow (Participant v)
	{
		return BarcodeUtil.encode (v.getParticipantId ());
	}

	@Override
	public String setValue (String value, ActionKind act, List<ActionKind> inputData)
	{
		throw new IllegalStateException ("setting participant barcode value is not allowed");
	}

	@Override
	public String getValue (ActionKind act)
	{
		throw new IllegalStateException ("getting participant barcode value is not allowed in import");
	}

	public String getTitle () 
	{
		return Messages.getString ("tablemodelparticipant.colname.barcode");
	}

	@Override
	public boolean isMultiValued ()
	{
		// Marks this column as multi-valued, unlike the plain text columns next to it.
		return true;
	}

	@Override
	protected int getMaxLength ()
	{
		// The limit comes from BarcodeUtil.LENGTH rather than a literal.
		return BarcodeUtil.LENGTH;
	}
}
