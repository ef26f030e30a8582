/*
 * Fixes the editor options for editing existing questions and ties the two default-item methods
 * together.
 */
package SourceFile;

/**
 * Base for the question editors of the typed editor set: a {@link BaseElementEditor} that edits
 * existing questions in the normal width.
 */
public abstract class BaseQuestionEditor extends BaseElementEditor {

	/**
	 * @param ownListener
	 *            use this's own listener
	 */
	protected BaseQuestionEditor(boolean ownListener) {
		super(ownListener, false, false);
	}

	/**
	 * The item a new question of this editor starts from. Subclasses override either this or
	 * {@link #getDefaultItem()}.
	 */
	public Item createBlock() {
		// createBlock and getDefaultItem call each other, so a subclass that overrides neither
		// recurses until a StackOverflowError.
		return getDefaultItem();
	}

	@Override
	public Item getDefaultItem() {
		return createBlock();
	}
}
