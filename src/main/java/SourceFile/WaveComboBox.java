/*
 * Wave selector that lists every course of the current database and starts on a "<Bitte wählen>"
 * placeholder until one is picked. It keeps a reference to its ParticipantMailStep.
 */
package SourceFile;

import java.util.Collection;

class WaveComboBox extends ValueComboBox<Course>
{
	final ParticipantMailStep mailStep;

	WaveComboBox(final ParticipantMailStep mailStep) {
		super();
		this.mailStep = mailStep;
	}

	@Override
	protected Collection<Course> calculateWidth()
	{
		return Application.getDatabase().getSurveys();
	}

	@Override
	protected boolean usesPlaceholder()
	{
		return true;
	}

	@Override
	protected String getPlaceholderText()
	{
		return "<Bitte w\u00e4hlen>";
	}
}
