/*
 * Three-valued status of whether pending items exist and, if so, whether online ones were shown.
 * The static factories map booleans to it, and toString gives a short English label. The online
 * flag counts only when pending is true, so fromPendingAndOnline(false, true) yields
 * WITHOUT_PENDING.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public enum PendingState {
	WITHOUT_PENDING,
	WITH_PENDING,
	WITH_PENDING_AND_ONLINE_SHOWN;

	@NotNull
	public static PendingState fromPending(boolean hasPending) {
		return hasPending ? WITH_PENDING : WITHOUT_PENDING;
	}

	@NotNull
	public static PendingState fromPendingAndOnline(boolean hasPending, boolean hasOnlineShown) {
		if (!hasPending) {
			return WITHOUT_PENDING;
		}

		return hasOnlineShown ? WITH_PENDING_AND_ONLINE_SHOWN : WITH_PENDING;
	}

	public boolean hasPending() {
		return this != WITHOUT_PENDING;
	}

	@NonNls
	@Override
	public String toString() {
		switch (this) {
			case WITHOUT_PENDING:
				return "no pendings";

			case WITH_PENDING:
				return "pendings";

			case WITH_PENDING_AND_ONLINE_SHOWN:
				return "pendings with online shown";

			default:
				return super.toString();
		}
	}
}
