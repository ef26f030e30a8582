/*
 * Asks for the CSV file used to update existing participants and hands it to the import model when
 * the step is left.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;
import java.util.logging.Logger;

public class UpdateParticipantsStep extends AbstractFileChooseStep<ParticipantImportModel2>
{
	private static final Logger logger = Logger.getLogger(UpdateParticipantsStep.class.getName());

	protected UpdateParticipantsStep(List<ImportColumn< Participant, ActionKind>> columns)
	{
		// The prompt is built once here and lists the expected columns. Only in anonymous group
		// mode does it add the rule that group names must be present, non-empty and unique. It
		// always requires the pseudonym column with existing pseudonyms.
		super("Bitte w\u00e4hlen Sie die Datei, aus der die " +
				Participant.getPluralLabelAccusative() + "daten aktualisiert werden sollen.\nDiese muss im CSV-Format vorliegen und sollte folgende Spalten enthalten:"
				+ "\n\n" + Stuff.joinItems(columns, 0, "{0}", ", "
				, Messages.getString("generic.enum.seperator.and"), true) + "." +
				(Application.getDatabase().getParticipantMode() != ParticipantType.ANONYMOUS_GROUPS ? "" : "\n\nDie Spalte \"" + Messages.getString("tablemodelparticipant.colname.groupname") +
						"\" muss vorhanden sein, und die dort eingetragenen Namen d\u00fcrfen nicht leer, und m\u00fcssen au\u00dferdem eindeutig sein.") +
				"\n\nDie Spalte \"" + Messages.getString("tablemodelparticipant.colname.pseudonym") +
				"\" muss vorhanden sein und vorhandene Pseudonyme enthalten." +
				"\n\nDie Reihenfolge der Spalten ist beliebig, aber die hier angegebene ist die bevorzugte.");

	}

	@Override
	protected FileDialogMode getChooserType()
	{
		return FileDialogMode.OPEN_FILE;
	}

	@Override
	protected String getDialogTitle()
	{
		return "qp.update.participants.file";
	}

	@Override
	protected String getDescription()
	{
		return null;
	}

	@Override
	protected String getFilterName()
	{
		return null;
	}

	@Override
	public ActionTask getAction()
	{
		data.setFile(getSelectedFile());
		return null;
	}
}
