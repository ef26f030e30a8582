/*
 * Redraws the owning tile when its calculation finishes by calling invalidate, which rebuilds the
 * tile's icons.
 */
package SourceFile;

class ResponseRateFinishListener implements ActionFinishedListener {

	final ResponseRateTile owner;

	ResponseRateFinishListener(ResponseRateTile owner) {
		this.owner = owner;
	}

	@Override
	public void actionFinished() {
		owner.invalidate();
	}

}
