package SourceFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

class RecipientIdGroup {

	Integer groupId;
	ArrayList<Integer> ids;

	/**
	 * Creates a new group from a group ID and its recipient IDs.
	 */
	static RecipientIdGroup fromEntry(Map.Entry<Integer, Set<Integer>> entry) {
		RecipientIdGroup group = new RecipientIdGroup();
		group.groupId = entry.getKey();
		// Copies the IDs, so later changes to the source set or list do not affect the group.
		group.ids = new ArrayList<>(entry.getValue());
		return group;
	}

	/**
	 * Creates a new group for the given person with the given recipient IDs.
	 */
	static RecipientIdGroup fromRecipient(Person person, List<Integer> ids) {
		RecipientIdGroup group = new RecipientIdGroup();
		group.groupId = person.getId();
		group.ids = new ArrayList<>(ids);
		return group;
	}
}
