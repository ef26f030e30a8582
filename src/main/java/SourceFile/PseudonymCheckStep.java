/*
 * Import column check that requires a pseudonym column, plus a group-name column in
 * anonymous-group projects.
 */
package SourceFile;

import java.util.List;
import java.util.logging.Logger;

public class PseudonymCheckStep extends ParticipantCheckStep {
	private static final Logger logger = Logger.getLogger(PseudonymCheckStep.class.getName());

	public PseudonymCheckStep(List<ImportColumn<Participant, ActionKind>> cols, ImportParticipantsTask context) {
		super(cols, context);
	}

	@Override
	public String getErrorMessage2() {
		// Errors are reported one at a time in a fixed order: base check, pseudonym column, group
		// column; only the first failing one is returned.
		final String superError = super.getErrorMessage2();
		if (superError != null) {
			return superError;
		}
			
		final List<ImportColumn<Participant, ActionKind>> selectedColumns = getSelectedColumns();
		boolean pseudonymIncluded = false;
		// Any PseudonymColumn4, including subclasses, satisfies the requirement.
		for (ImportColumn col : selectedColumns) {
			if (col instanceof PseudonymColumn4) {
				pseudonymIncluded = true;
				break;
			}
		}
		if (!pseudonymIncluded) {
			return Messages.getString("importfile.err.missingrequiredcol",
					Messages.getString("tablemodelparticipant.colname.pseudonym"));
		}
		if (hasMissingGroupColumn()) {
			return Messages.getString("importfile.err.missingrequiredcol",
					Messages.getString("tablemodelparticipant.colname.groupname"));
		}
		return null;
	}
}
