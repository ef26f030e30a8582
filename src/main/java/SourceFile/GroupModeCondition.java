/*
 * A row condition that holds while the wrapped grouping mode is unavailable, whatever evaluation
 * is passed.
 */
package SourceFile;

import org.jetbrains.annotations.Nullable;

public class GroupModeCondition implements RowCondition {

	private final GroupMode mode;

	public GroupModeCondition(GroupMode mode) {
		this.mode = mode;
	}

	@Override
	public boolean matches(@Nullable Evaluation evaluation) {
		return !mode.isAvailable();
	}

}
