/*
 * Mutable holder of five display flags, each false until set. ViewOptionsMenu fills one from its
 * menu state on every change and hands it to a DisplayController through applyOptions.
 */
package SourceFile;

public class DisplayOptions {
	/**
	 * No constructor sets these, so a fresh instance starts with every flag off.
	 */
	private boolean showReference, showCount, showNonResponses, showPercent, showDivergence;

	public boolean getShowReference() {
		return showReference;
	}

	public boolean getShowCount() {
		return showCount;
	}

	public boolean getShowNonResponses() {
		return showNonResponses;
	}

	public boolean getShowPercent() {
		return showPercent;
	}

	public boolean getShowDivergence() {
		return showDivergence;
	}

	public void setShowReference(boolean showReference) {
		this.showReference = showReference;
	}

	public void setShowCount(boolean showCount) {
		this.showCount = showCount;
	}

	public void setShowNonResponses(boolean showNonResponses) {
		this.showNonResponses = showNonResponses;
	}

	public void setShowPercent(boolean showPercent) {
		this.showPercent = showPercent;
	}

	public void setShowDivergence(boolean showDivergence) {
		this.showDivergence = showDivergence;
	}

}
