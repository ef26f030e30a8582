/*
 * Online editor for scaled questions that reuses OnlineCatalogEditor unchanged, adding only the
 * scaled type's icon and name and the item used for new entries.
 */
package SourceFile;

import javax.swing.ImageIcon;

/**
 * Online editor of a scaled question: the online settings of {@link OnlineCatalogEditor}, which
 * are all a scaled question has online.
 *
 * @see Question
 */
public class QuestionTextPaddingEditor extends OnlineCatalogEditor {

	public QuestionTextPaddingEditor(boolean canBeOnline) {
		super(canBeOnline);
	}

	@Override
	protected ImageIcon getIcon() {
		// Icon and name both come from the scaled question type, so they stay in step with the
		// other views of that type.
		return QuestionType2.SCALED.getIcon();
	}

	@Override
	public String getTypeName() {
		return QuestionType2.SCALED.getLabel();
	}

	/**
	 * The online view only edits existing questions: the item a new one would start from is the
	 * one being edited.
	 */
	@Override
	public Item getDefaultItem() {
		return getItemValue();
	}
}
