/*
 * Starts the participant export by handing the selected courses and the finished listener to an
 * export wizard and running it. Name, description and icon name are all taken from that wizard.
 * Validation refuses the export when the database is anonymous without groups.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.util.List;
import java.util.logging.Logger;

/**
 * Startet den Export der ausgewaehlten Befragten.
 */
public class ExportParticipantsAction extends ParameterizedAction {
	private static final Logger LOGGER = Logger.getLogger(ExportParticipantsAction.class.getName());
	private ExportDataWizard exportWizard = new ExportDataWizard();
	private ActionFinishedListener finishedListener;

	@Override
	public void execute() {
		List<Course> list = (List<Course>) value;
		exportWizard.setSourceParticipants(list, finishedListener);
		ActionRunner.execute(exportWizard);
	}

	/**
	 * The listener is also kept here so execute can pass it to the wizard together with the
	 * selection.
	 */
	@Override
	public void setFinishedListener(ActionFinishedListener listener) {
		finishedListener = listener;
		super.setFinishedListener(listener);
	}

	public String validateSelection(List<Course> value) {
		if (Application.getDatabase().getAnonymityMode() == ParticipantType.ANONYMOUS_NOGROUPS) {
			return Messages.getString("questorpro.exportparticipantswrapper.er.anonymous",
					ParticipantType.ANONYMOUS_NOGROUPS.getHierarchyLabel());
		} else {
			// Outside that anonymous mode the result is whatever Participant.getEmptyListMessage
			// returns; the passed list is not looked at.
			return Participant.getEmptyListMessage();
		}
	}

	@Override
	public String getDescription() {
		return getName();
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.NONE;
	}

	@Override
	public String getName() {
		return exportWizard.getName();
	}

	@Override
	public String getImageIconName() {
		// The wizard's subtitle serves as icon name.
		return exportWizard.getSubtitle();
	}

	@Override
	public String check(Object selection) {
		return validateSelection((List<Course>) selection);
	}
}
