/*
 * Column check for group updates that requires a group-name column in anonymous-group projects.
 * After the base action, it makes sure the model's columns hold a pseudonym column.
 */
package SourceFile;

import java.util.List;
import java.util.logging.Logger;

import one.util.streamex.StreamEx;

public class UpdateGroupCheckStep extends ParticipantCheckStep {
	private static final Logger logger = Logger.getLogger(UpdateGroupCheckStep.class.getName());

	public UpdateGroupCheckStep(List<ImportColumn<Participant, ActionKind>> cols, ImportParticipantsTask context) {
		super(cols, context);
	}

	@Override
	public String getErrorMessage2() {
		final String superError = super.getErrorMessage2();
		if (superError != null) {
			return superError;
		}
		if (hasMissingGroupColumn()) {
			return Messages.getString("importfile.err.missingrequiredcol",
					Messages.getString("tablemodelparticipant.colname.groupname"));
		}
		return null;
	}
	
	@Override
	public ActionTask getAction() {
		final ActionTask task = super.getAction();
		
		// With no participants in the model, the task is returned untouched.
		if(data.participants == null) {
			return task;
		}
		// the pseudonym column is always needed to find the participants to update
		final List<ImportColumn<Participant, ActionKind>> cols = data.getColumns();
		// The pseudonym column is taken from this step's own columns and appended to the list
		// getColumns returned; if neither list has one, nothing is added.
		if(!StreamEx.of(cols).select(PseudonymColumn4.class).findAny().isPresent()) {
			StreamEx.of(columns)
			.select(PseudonymColumn4.class).findAny()
			.ifPresent(cols::add);
		}
		return task;
	}
}
