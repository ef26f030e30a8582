package SourceFile;

/**
 * {@link UsageProvider} bound to a row index of a {@link FilterQuestionDialog}.
 *
 */
abstract class IndexedHelpProvider implements UsageProvider {

	/**
	 * Row index 0 to 4 of the dialog; the dialog argument is not stored here.
	 */
	private int index;
	public int getIndex() {
		return index;
	}

	public IndexedHelpProvider(FilterQuestionDialog dialog, int index) {
		this.index = index;
	}
}
