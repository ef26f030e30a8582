/*
 * Predicate over persons that decides whether a recipient still gets a reminder for one course. It
 * compares the recipient's current ID groups with the groups already recorded as token assignments
 * for that course.
 */
package SourceFile;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import one.util.streamex.StreamEx;

class ReminderRecipientFilter implements Predicate {


	private final Course su;
	private final Set<EventGroup> tokenAssignments;
	private final List<RecipientIdGroup> items;

	/**
	 * Creates a filter for the given course, its token assignments and the recipient groups.
	 */
	ReminderRecipientFilter(Course su, Set<EventGroup> tokenAssignments, List<RecipientIdGroup> items) {
		this.su = su;
		this.tokenAssignments = tokenAssignments;
		this.items = items;
	}

	/**
	 * True when every element of list1 occurs in list2, with duplicates counted each time; an
	 * empty list1 gives true. Example: [4, 7] against [4, 7, 9] counts 2 of 2, so true; [4, 8]
	 * counts 1 of 2, so false.
	 */
	private static boolean containsAll(List<Integer> list1, List<Integer> list2) {
		int count = 0;
		for (Integer str : list1) {
			if (list2.contains(str)) {
				++count;
			}
		}
		return count == list1.size();
	}

	public boolean accepts(Person recipient) {
		// Groups belonging to this recipient
		List<RecipientIdGroup> itemsSingle = StreamEx.of(items)
			.filterBy(item -> item.groupId, recipient.getId())
			.toList();

		// A recipient with no current group is never filtered out.
		if (itemsSingle.isEmpty()) {
			return true;
		}

		// Is this event present?
		Optional<EventGroup> tokenGroup = StreamEx.of(tokenAssignments)
			.filterBy(eventGroup -> eventGroup.eventId, su.getIdChecked())
			.findAny();

		if (!tokenGroup.isPresent()) {
			return false;
		} else {
			Optional<RecipientIdGroup> existingTokenIds = StreamEx.of(tokenGroup.get().items)
				.filterBy(item -> item.groupId, recipient.getId())
				.findAny();

			if (!existingTokenIds.isPresent()) {
				return false;
			} else {
				RecipientIdGroup group = existingTokenIds.get();
				// Accepted when any current group lies wholly inside the recorded group.
				return StreamEx.of(itemsSingle).anyMatch(p -> containsAll(p.ids, group.ids));
			}

		}
	}

	@Override
	public boolean test(Object p) {
		// Any argument that is not a Person throws ClassCastException.
		return accepts((Person) p);
	}
}
