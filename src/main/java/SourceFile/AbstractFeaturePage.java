/*
 * Feature page base that builds the run trigger only when the detail view is visible and otherwise
 * returns null.
 */
package SourceFile;

public abstract class AbstractFeaturePage<T> extends BasePanel<T> {

	public AbstractFeaturePage() {
	}


	public AbstractFeaturePage(DetailLevel detailLevel) {
		super(detailLevel);
	}

	@Override
	public ValueChangeListener createRunTrigger(boolean detailVisible) {
		if (!detailVisible)
			return null;
		return super.createRunTrigger(detailVisible);
	}
}
