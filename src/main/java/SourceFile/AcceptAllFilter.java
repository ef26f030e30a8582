/*
 * A single shared row condition whose matches method returns true for every evaluation, null
 * included, so no row is filtered out.
 */
package SourceFile;

import org.jetbrains.annotations.Nullable;

public class AcceptAllFilter implements RowCondition {

	public static AcceptAllFilter INSTANCE = new AcceptAllFilter();

	private AcceptAllFilter() {
		// private
	}

	@Override
	public boolean matches(@Nullable final Evaluation evaluation) {
		return true;
	}
}
