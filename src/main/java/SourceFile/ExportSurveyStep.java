/*
 * Table step for choosing the participant columns to export. It offers only usable export columns
 * and sorts them by position in the list passed to createComparator. The chosen rows are stored in
 * the model when the step is left.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Logger;

public class ExportSurveyStep extends AbstractTableStep<ExportData, ImportColumn<Participant, ActionKind>>
{
	private static final Logger logger = Logger.getLogger(ExportSurveyStep.class.getName());

	@Override
	public ActionTask getAction()
	{
		data.selectedItems = getRows();
		return null;
	}

	@Override
	protected List<ImportColumn<Participant, ActionKind>> getItems()
	{
		ArrayList<ImportColumn<Participant, ActionKind>> usableCols = new ArrayList<ImportColumn<Participant, ActionKind>>();
		List<ImportColumn<Participant, ActionKind>> actions = Participant.getActions(PseudonymMode.EXPORT);
		for (ImportColumn<Participant, ActionKind> action : actions)
		{
			if (action.isUsable())
			{
				usableCols.add(action);
			}
		}
		return usableCols;
	}

	@Override
	protected Comparator<? super ImportColumn<Participant, ActionKind>> createComparator(List<ImportColumn<Participant, ActionKind>> rows)
	{
		// Without a row list no comparator is supplied.
		if (rows == null)
		{
			return null;
		}
		else
		{
			return new ExportOrderComparator(this, rows);
		}
	}

	@Override
	public String getTitle()
	{
		return "Welche Daten wollen Sie exportieren?";
	}

	@Override
	public String getErrorMessage2()
	{
		// Blocks going on until at least one column is chosen.
		if (getRows().isEmpty())
		{
			return "Sie m\u00fcssen mindestens einen Eintrag w\u00e4hlen.";
		}

		return (null);
	}
}
