/*
 * Task that fits the stored course list to a target count (one for the fixed layout, else the
 * exam's participant count, at least one): kept courses without results lose their permutation
 * attribute, surplus ones are detached, missing ones are created blank, and everything is
 * refreshed.
 */
package SourceFile;

import de.talvano.zensus.gui.KlausMain;

import java.util.List;

class CreateParticipantsTask2 extends ActionTask {

	@Override
	public void execute() {
		final List<Course> list = Application.getDatabase().getCourses();
		final int size = list.size();
		// a fixed layout needs only a single generic participant
		final int max = KlausApplication.getPrintMode() == ExamLayout.FIXED ? 1
				: Math.max(1, KlausApplication.getExamModel().getParticipantCount());

		for (int i = 0; i < size && i < max; i++) {
			final Course p = list.get(i);
			if (!p.hasResults()) {
				p.deleteExtAtt(EvaluationOption.KLAUS_PERMUTATION_NUM);
				p.save();
			}
		}

		// For example, with size 5 and max 3, the courses at indices 3 and 4 are detached.
		if (max < size) {
			KlausApplication.detachParticipants(list.subList(max, size),
					false);
		} else {
			for (int i = size; i < max; i++) {
				KlausMain.createCourse("", "", "", "", new String[0]);
			}
		}

		Application.refreshAll();
	}

	@Override
	public String getName() {
		return Messages.getString("klausgenericparticipant.creating.participants");
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.DELAYED;
	}
}
