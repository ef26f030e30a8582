/*
 * Asks which participants to export. When the step is left, it fills each course's participant
 * list in the model with the participants that match the chosen selection.
 */
package SourceFile;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

public class ExportDataTypeStep extends OptionStep<ExportData, ParticipantSelection>
{
	private static final Logger logger = Logger.getLogger(ExportDataTypeStep.class.getName());

	protected ExportDataTypeStep()
	{
		super("Die Daten welcher " + Participant.getPluralLabelAccusative() + " wollen Sie exportieren?",
				ParticipantSelection.getVisibleSelections(), true);
	}

	@Override
	public void onEnter()
	{
		// The constructor offers all visible selections, but entering the step narrows them to the
		// same set minus CUSTOM.
		Set<ParticipantSelection> options = new HashSet<ParticipantSelection>(ParticipantSelection.getVisibleSelections());
		options.remove(ParticipantSelection.CUSTOM);
		setOptions(options);
	}

	@Override
	public ActionTask getAction()
	{
		data.exportType = getSelectedOption();
		HashMap<Course, List<Participant>> map = data.itemsByParticipant;
		for (Course course : map.keySet())
		{

			// Replaces the existing list contents with the participants matching the selection.
			map.get(course).clear();
			map.get(course).addAll(Participant.getByFilter(course, data.exportType));
		}
		return null;
	}

	@Override
	public String getErrorMessage2()
	{
		return null;
	}
}
