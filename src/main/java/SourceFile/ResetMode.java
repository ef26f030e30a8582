/*
 * Reset actions, each with three flags: whether printed paper questionnaires are invalidated, all
 * results are deleted, and paper results are deleted. CHOICE uses the no-argument constructor, so
 * all its flags are false; it means the dialog lets the user pick one of the other modes.
 */
package SourceFile;

public enum ResetMode {
	CHOICE, NOTHING(false, false, false), INVALIDATE_PAPERQ(true, false, false), DELETE_RESULTS(false, true, true), DELETE_PAPER_RESULTS(
			false, false, true), INVALIDATE_PAPERQ_AND_DELETE_RESULTS(true, true, true);

	private boolean invalidatesPaperQ;

	private boolean deletesResults;

	private boolean deletesPaperResults;

	ResetMode() {
	}

	ResetMode(boolean invalidatesPaperQ, boolean deletesResults, boolean deletesPaperResults) {
		this.invalidatesPaperQ = invalidatesPaperQ;
		this.deletesResults = deletesResults;
		this.deletesPaperResults = deletesPaperResults;
	}

	public boolean isInvalidatingPaperQ() {
		return invalidatesPaperQ;
	}

	public boolean isDeletingResults() {
		return deletesResults;
	}

	public boolean isDeletingPaperResults() {
		return deletesPaperResults;
	}
}
