/*
 * Wraps a reason text, together with the CorrectionVerifying constant that created it, as a
 * NeedsCorrectionReason that always reports itself ignorable.
 */
package SourceFile;

import de.talvano.zensus.paper.NeedsCorrectionReason;

class DefaultCorrectionReason implements NeedsCorrectionReason {
		final String reasonText;
		final CorrectionVerifying owner;

		DefaultCorrectionReason(final CorrectionVerifying owner, final String reasonText) {
			this.owner = owner;
			this.reasonText= reasonText;
		}

		@Override
		public String getReason() {
			return reasonText;
		}

		@Override
		public boolean isIgnorable() {
			return true;
		}
	}
