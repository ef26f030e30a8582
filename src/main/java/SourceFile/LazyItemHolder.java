package SourceFile;

import java.util.List;

/**
 * Holds an item list whose getter never returns null.
 */
public final class LazyItemHolder { public LazyItemHolder(ActionTask actionTask) {}

	private static final List<ResultFile> EMPTY = List.of();
	List<ResultFile> items;
	String label;

	/** The action that the executor queues after this one has finished; null for none. */
	ActionTask followUpAction;

	/** Same as {@link #getItems()}: the files the action produced. */
	public List<ResultFile> getFiles() {
		return getItems();
	}

	public ActionTask getFollowUpAction() {
		return followUpAction;
	}

	public List<ResultFile> getItems() {
		// A missing list is replaced by a shared immutable empty list.
		if (items == null)
			items = EMPTY;

		return items;
	}
}
