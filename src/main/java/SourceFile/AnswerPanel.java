/*
 * Binds the two translation table models of the answers into a DualTablePanel titled "Antworten".
 * The panel shows the first model in its compact table and the second in the enlarge dialog.
 */
package SourceFile;

import java.util.logging.Logger;

public class AnswerPanel extends DualTablePanel {

	@SuppressWarnings("unused")
	private static final Logger logger = Logger.getLogger(AnswerPanel.class.getName());

	private DAnswerI18nTableModel leftModel2;
	private DAnswerI18nTableModel rightModel;

	public AnswerPanel(DAnswerI18nTableModel leftModel2, DAnswerI18nTableModel rightModel) {
		super(leftModel2, rightModel);
		this.leftModel2 = leftModel2;
		this.rightModel = rightModel;
	}

	@Override
	protected String getTitle() {
		return "Antworten";
	}

	@Override
	protected TranslationTableModel getLeftModel() {
		return leftModel2;
	}

	@Override
	protected TranslationTableModel getRightModel() {
		return rightModel;
	}

}
