/*
 * Date-time picker for the test mail without a now button. An empty value is shown as immediate.
 */
package SourceFile;

import java.util.Date;

class TestMailTimeForm extends OptionalDateTimePanel
{
	@Override
	protected void addNowButton()
	{
		//nicht anzeigen
	}

	@Override
	protected void afterInit()
	{
		add(GuiFactory.createButton("Ausführungszeitpunkt", "Sie können hier den Ausführungszeitpunkt der Test-E-Mail festlegen. Wenn kein Ausführungszeitpunkt gewählt ist, wird die Test-E-Mail sofort versendet."));
	}

	@Override
	public Date getValue()
	{
		// An unset picker returns a new Date, the current time, which matches the hint that no
		// chosen time means immediate sending.
		if (super.getValue() == null)
			return new Date();

		return super.getValue();
	}

	@Override
	protected String getEmptyText()
	{
		return "Sofort";
	}
}
