/*
 * Participant chooser for ChooseParticipantsStep2 that uses its own class key and keeps a
 * reference to its step.
 */
package SourceFile;

class ChooseParticipantsView extends ChooseParticipantsStep {
	final ChooseParticipantsStep2 parentStep;

	ChooseParticipantsView(ChooseParticipantsStep2 parentStep) {
		super();
		this.parentStep = parentStep;
	}

	@Override
	protected String getClassKey() {
		return "ChooseParticipantsStepTableView";
	}
}
