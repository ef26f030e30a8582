/*
 * Read-only editor for ranking questions, whose fields come from BaseElementEditor. This class
 * only adds the ranking icon and label and makes getDefaultItem hand back the item being edited.
 */
package SourceFile;

import javax.swing.ImageIcon;

/**
 * Paper editor of a ranking question: its text and properties, shown read-only, as the paper view
 * shows every question; a ranking question has no paper options of its own.
 *
 * @see RankingQuestion
 */
public class RankingQuestionReadOnlyEditor extends BaseElementEditor {

	/**
	 * @param ownListener use the editor's own listener
	 * @param fullWidth   use the full width
	 */
	public RankingQuestionReadOnlyEditor(boolean ownListener, boolean fullWidth) {
		// Only the listener and width flags are passed on; the middle base flag is fixed to false.
		super(ownListener, false, fullWidth);
	}

	@Override
	protected ImageIcon getIcon() {
		return QuestionType2.RANKING.getIcon();
	}

	@Override
	public String getTypeName() {
		return QuestionType2.RANKING.getLabel();
	}

	/**
	 * The paper view only edits existing questions: the item a new one would start from is the one
	 * being edited.
	 */
	@Override
	public Item getDefaultItem() {
		return getItemValue();
	}
}
