/*
 * Runs the create-participant step of its owning dialog. It reads the participant data from the
 * dialog's parameter source and builds a course from it. It then clears the form, shows who was
 * created and notifies every dependent listener of the dialog.
 */
package SourceFile;

import de.talvano.zensus.gui.KlausMain;

class CreateParticipantsAction extends ActionTask {
	final CreateParticipantsDialog owner;

	CreateParticipantsAction(CreateParticipantsDialog owner) {
		this.owner = owner;
	}

	@Override
	public void execute() {
		ImportParticipant ip = owner.paramsSource.getParticipantData();

		Course course = KlausMain.createCourseFull(ip.getEmail(), ip.getMatriculationNumber(), ip.getIdNumber(), ip.getName(),
				ip.getGroup(), ip.getPermutation(), ip.isValid(), ip.getAnswers(), ip.getSolution());

		// The form is cleared only after its values have been read above, so the reset cannot wipe
		// data that is still needed.
		owner.resetForm();

		Person lecturer = course.getLecturer();
		owner.showLastCreated(Messages.getString("createparticipantsaction.la.last.created", lecturer.getDisplayName()));
		// forward action finished event to all that depend on it
		for (ActionFinishedListener dependend : owner.participants) {
			dependend.actionFinished();
		}
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.NONE;
	}

	@Override
	public String getName() {
		return Messages.getString("createparticipantsaction.name");
	}
}
