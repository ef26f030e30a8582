/*
 * Enumerates the rules for when a scanned answer needs manual correction; each constant carries
 * the id returned by getDbId and a label looked up through Messages. RecoParams.createStandardNC
 * turns the chosen constant into a checker, and NEEDS_CORR_VAL_STD reaches that method's fallback
 * branch.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;

public enum CorrectionNeedsStrategy implements Identifiable {
	/**
	 * The ids do not follow the constant names and are kept exactly as written, spelling included,
	 * since getDbId returns them verbatim.
	 */
	NEEDS_CORR_VAL_STD("onlySingleSelMoreThan1", Messages.getString("recoparam.needs.corr.only.singlesel.more.than.one", new Object[0])), //$NON-NLS-1$
	NEEDS_CORR_ALL_UNMARKED("needsCorrAllUnamrked", Messages.getString("recoparam.needs.correction.all.unmarked", new Object[0])), //$NON-NLS-1$
	NEEDS_CORR_DIFFERING_MARK_NUMS("needsCorrDifferingMarkNums", Messages.getString("recoparam.needs.corr.all.without.correct.number.of.marks", new Object[0])), //$NON-NLS-1$ //$NON-NLS-2$
	NEEDS_CORR_DIFFERING_MARKS("needsCorrNotAllCorrect", Messages.getString("recoparam.needs.corr.not.all.correct", new Object[0])), //$NON-NLS-1$ //$NON-NLS-2$
	NEEDS_CORR_ONLY_UNMARKED("needsCorrOnlyUnmarked", Messages.getString("recoparam.needs.corr.only.unmarked", new Object[0])), //$NON-NLS-1$ //$NON-NLS-2$
	NEEDS_CORR_NONE("needsCorrNone", Messages.getString("recoparam.needs.corr.none", new Object[0])); //$NON-NLS-1$ //$NON-NLS-2$

	private String dbId;
	private String displayName;

	private CorrectionNeedsStrategy(@NonNls String dbId, String displayName) {
		this.dbId = dbId;
		this.displayName = displayName;
	}

	@Override
	public String getDbId() {
		return dbId;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}
}
