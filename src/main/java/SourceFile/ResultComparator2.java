package SourceFile;

import java.util.Comparator;

/**
 * Raw comparator; compare throws ClassCastException for anything that is not a Course.
 */
class ResultComparator2 implements Comparator {

	public int compareResults(Course p1, Course p2) {
		// invalid ids will always appear first
		boolean checkId1 = KlausResultTableModel.isParticipantIdInvalid(p1);
		boolean checkId2 = KlausResultTableModel.isParticipantIdInvalid(p2);

		// Only a difference in validity decides here; equal flags fall through.
		if (checkId1 != checkId2) {
			return checkId1
					? -1
					: +1;
		}

		// error status comes next
		boolean error1 = Messages.equalsCollated(KlausResultTableModel.getScanStatus(p1, true /* forSorting */), "ERROR"); //$NON-NLS-1$
		boolean error2 = Messages.equalsCollated(KlausResultTableModel.getScanStatus(p2, true /* forSorting */), "ERROR"); //$NON-NLS-1$

		// Rows whose scan status is ERROR sort before the others.
		if (error1 != error2) {
			return error1
					? -1
					: +1;
		}

		// otherwise the default participant order
		return KlausApplication.PARTICIPANT_COMPARATOR.compare(p1, p2);
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareResults((Course) o1, (Course) o2);
	}
}
