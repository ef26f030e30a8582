/*
 * Enumerates the modes for verifying corrected answers. Each constant holds an id and a label, and
 * every constant except DISABLED also holds a needs-correction reason built from a second message.
 * RecoParams.createStandardNC passes the configured constant to whichever checker it creates.
 */
package SourceFile;

import de.talvano.zensus.paper.NeedsCorrectionReason;

import org.jetbrains.annotations.NonNls;

public enum CorrectionVerifying implements Identifiable {
	/**
	 * DISABLED passes a null reason text, so getCorrectionReason returns null for it and callers
	 * must allow for that.
	 */
	DISABLED("disabled", //$NON-NLS-1$
			Messages.getString("recoparam.correction.verifying.text.disabled", new Object[0]), null), //$NON-NLS-1$
	AT_LEAST_ONE_CORRECTED("oneCorr", Messages.getString("recoparam.correction.verifying.text.one.corrected", new Object[0]), //$NON-NLS-1$
			Messages.getString("recoparam.correction.verifying.reason.one.corrected", new Object[0])), //$NON-NLS-1$
	MC_AT_LEAST_ONE_CORRECTED_MARK_COUNT_MISMATCH("oneCorrMarkMismatch", Messages.getString("recoparam.correction.verifying.text.one.corrected.mark.mismatch", new Object[0]), //$NON-NLS-1$ //$NON-NLS-2$
			Messages.getString("recoparam.correction.verifying.reason.one.corrected.mark.mismatch", new Object[0])), //$NON-NLS-1$
	AT_LEAST_ONE_CORRECTED_NO_MARK("oneCorrNoMark", Messages.getString("recoparam.correction.verifying.text.one.corrected.no.mark", new Object[0]), //$NON-NLS-1$ //$NON-NLS-2$
			Messages.getString("recoparam.correction.verifying.reason.one.corrected.no.mark", new Object[0])); //$NON-NLS-1$

	private String dbId;
	private String displayText;
	private NeedsCorrectionReason reason;

	private CorrectionVerifying(@NonNls String dbId, String displayText,
			String reasonText) {
		this.dbId = dbId;
		this.displayText = displayText;
		if (reasonText != null) {
			// The reason keeps a reference back to this constant as its owner.
			reason = new DefaultCorrectionReason(this, reasonText);
		}
	}

	@Override
	public String getDbId() {
		return dbId;
	}

	@Override
	public String getDisplayName() {
		return displayText;
	}

	/**
	 * Returns the reason built once in the constructor, so every call gives the same object.
	 */
	public NeedsCorrectionReason getCorrectionReason() {
		return reason;
	}
}
