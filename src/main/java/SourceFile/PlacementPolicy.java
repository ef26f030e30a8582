/*
 * Reports whether a placement is enabled and the summary positions before and after.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

public interface PlacementPolicy {

	boolean isEnabled();

	@NotNull
	SummaryPosition getBefore();

	@NotNull
	SummaryPosition getAfter();
}
