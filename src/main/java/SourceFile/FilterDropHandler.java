package SourceFile;

/**
 * TransferHandler for {@link QuestionFilterPanel}.
 * 
 */
public class FilterDropHandler extends AbstractPageDropHandler {

	/**
	 * Initializes this instance.
	 * 
	 * @param treeModel
	 *            the element tree model.
	 */
	protected FilterDropHandler(BaseTree treeModel) {
		super(treeModel);
	}



	@Override
	protected int getTransferType() {
		// Matches the flag value of QuestionFilterPanel.
		return 256;
	}
}
