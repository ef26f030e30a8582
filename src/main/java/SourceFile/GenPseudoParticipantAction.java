/*
 * Creates a set number of placeholder participants, numbered by a counter shared across all runs,
 * and then marks the document as modified. configure must be called before execute to set the
 * count and the name mode. With a count of zero nothing is created, but the document is still
 * marked modified.
 */
package SourceFile;

import de.talvano.zensus.gui.KlausMain;
import de.talvano.zensus.gui.Main;

public class GenPseudoParticipantAction extends ActionTask {

	/**
	 * Static, so numbering continues across instances and runs. It is seeded once from the
	 * filtered participant count: with 12 existing participants, the first new one gets number 13.
	 */
	private static Integer counter;
	private int count;
	private boolean withEmptyNames;

	@Override
	public void execute() {
		if (counter == null) {
			counter = KlausApplication.getFilteredParticipants().size();
		}
		for (int i = 0; i < count; i++) {
			counter++;

			String[] emptyAnswers = {};
			String lastName = "";
			String firstName = "";
			String matrNumber = "";

			// With empty names chosen, the name fields and the number stay blank and the counter
			// only advances.
			if (!withEmptyNames) {
				lastName = Messages.getString("genpseudoparticipant.de.firstname");
				firstName = Messages.getString("genpsudoparticipant.de.last.name") + " " + counter;
				matrNumber = String.valueOf(counter);
			}

			KlausMain.createCourseWithOptions(lastName, firstName, matrNumber, "", "", null, false, emptyAnswers);
		}
		Main.markDocumentModified();
	}

	@Override
	public String getName() {
		return Messages.getString("genpseudoparticipantaction.name");
	}

	public void configure(boolean emptyNames, int howManyPseudoParticipants) {
		this.withEmptyNames = emptyNames;
		this.count = howManyPseudoParticipants;
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.DELAYED;
	}

}
