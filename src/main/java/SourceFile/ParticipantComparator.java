package SourceFile;

import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A raw Comparator. compare casts its arguments, so only Participant objects may be passed.
 */
public class ParticipantComparator implements Comparator {
	private @NotNull final List<ParticipantField> sortCriteria;

	/**
	 * @param sortCriteria
	 * 		participant fields to be used in order
	 */
	ParticipantComparator(@NotNull final List<ParticipantField> sortCriteria) {
		this.sortCriteria = sortCriteria;
	}

	/**
	 * Compares two participants by the sort criteria in order, falling back to the name comparison.
	 *
	 * @param p1
	 * 		the {@link Participant} to be compared.
	 * @param p2
	 * 		the {@link Participant} to be compared.
	 *
	 * @return a negative integer, zero, or a positive integer as the first participant is less than, equal to, or greater than the second.
	 */
	public int compareParticipants(final Participant p1, final Participant p2) {
		int result = 0;

		for (final ParticipantField field : sortCriteria) {
			result = field.compareValues(p1, p2);
			if (result != 0) {
				break;
			}
		}

		// When all criteria are equal or none are given, the name comparison breaks ties. Equal
		// names still compare as 0, and TreeMap keys with equal names are then merged.
		if (result == 0) {
			result = p1.compareByName(p2);
		}

		return result;
	}

	@Override
	public int compare(final Object o1, final Object o2) {
		return compareParticipants((Participant) o1, (Participant) o2);
	}
}
