package SourceFile;

public enum KeyBehavior {

	/**
	 * Arrow keys move the answer part by one unit.
	 */
	KEY_ARROWS(Messages.getString("userqs.keyboard.behavior.answer.translate.one")),

	/**
	 * Shift and arrow keys move the answer part by some units.
	 */
	KEY_SHIFT_ARROWS(Messages.getString("userqs.keyboard.behavior.answer.translate.some")),

	/**
	 * Ctrl and arrow keys move the question part by one unit.
	 */
	KEY_CTRL_ARROWS(Messages.getString("userqs.keyboard.behavior.question.translate.one")),

	/**
	 * Ctrl, shift and arrow keys move the question part by some units.
	 */
	KEY_CTRL_SHIFT_ARROWS(Messages.getString("userqs.keyboard.behavior.question.translate.some")),

	/**
	 * Space selects the next answer.
	 */
	KEY_SPACE(Messages.getString("userqs.keyboard.behavior.answer.next")),

	/**
	 * Enter selects the next question.
	 */
	KEY_ENTER(Messages.getString("userqs.keyboard.behavior.question.next")),

	/**
	 * Ctrl and enter submit the dialog.
	 */
	KEY_CTRL_ENTER(Messages.getString("userqs.keyboard.behavior.submit.dialog")),
	
	/**
	 * Behaviour on double click.
	 */
	KEY_DOUBLECLICK(Messages.getString("userqs.keyboard.behavior.doubleclick"))
	;

	/**
	 * A display text read from Messages once, when the enum is loaded.
	 */
	private String text;

	/**
	 * Konstruktor.
	 */
	private KeyBehavior(final String text) {
		this.text = text;
	}

	/**
	 * @return Returns the text.
	 */
	String getText() {
		return text;
	}
}
