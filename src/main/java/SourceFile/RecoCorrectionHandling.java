/*
 * Enumerates how a corrected mark on a scanned answer is read: always as corrected, as a mark in
 * the one single-select case, or always as a mark. RecoParams reads the configured constant and
 * hands it to whichever recognition decider it builds.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;

public enum RecoCorrectionHandling implements Identifiable {
	VAL_CORR_ALWAYS("corrStd", Messages.getString("recoparam.correction.handling.always.as.corrected", new Object[0])), //$NON-NLS-1$
	VAL_CORR_NOT_ONE_AND_SINGLESEL("corrMarkSingleSelOne", //$NON-NLS-1$
			Messages.getString("recoparam.correction.handling.single.corr.as.marked.in.singlesel", new Object[0])), //$NON-NLS-1$
	VAL_CORR_DISABLE("corrDisable", Messages.getString("recoparam.correction.handling.always.as.mark", new Object[0])); //$NON-NLS-1$

	private String dbId;
	private String displayName;

	private RecoCorrectionHandling(@NonNls String dbId, String displayName) {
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
