/*
 * Turns the base editor's single setItem and showItem calls into chains of overloaded steps, so a
 * subclass can hook into loading or saving at the level it needs. Each Item overload casts to
 * AbstractQuestion and calls its typed twin, and each typed step calls the next, ending in
 * super.setItem for loading and in onItemChanged for saving. The limit field must hold the
 * listener before subclass fields are built, which createFields ensures.
 */
package SourceFile;

/**
 * Base for the editors that show a question's text and properties read-only and add a few
 * options of their own. Loading goes setItem -> loadElement -> loadQuestion, saving goes
 * showItem -> saveElement -> saveQuestion; subclasses override the step that suits them and call
 * the base's version first.
 */
public abstract class BaseElementEditor extends QuestionTextViewEditor {

	/**
	 * The listener that the fields of subclasses report their changes to: the editor's listener,
	 * set before the fields are created.
	 */
	protected ValueChangeListener limit;

	/**
	 * @param ownListener
	 *            use this's own listener
	 * @param creating
	 *            if the pane is used for creation
	 * @param fullWidth
	 *            full width
	 */
	protected BaseElementEditor(boolean ownListener, boolean creating, boolean fullWidth) {
		super(ownListener, creating, fullWidth, false);
	}

	@Override
	public void createFields() {
		// createFields runs from the super constructor, before any field initializer of this
		// class, so the listener is handed on here.
		limit = listener;
		super.createFields();
	}

	@Override
	public void setItem(AbstractQuestion question) {
		// Does not call super.setItem here; that happens only at the end of the chain in
		// loadQuestion, so an override that does not call on loses the display of text and
		// properties.
		loadElement(question);
	}

	public void loadElement(Item item) {
		// The cast throws ClassCastException for an item that is not an AbstractQuestion.
		loadElement((AbstractQuestion) item);
	}

	public void loadElement(AbstractQuestion question) {
		loadQuestion(question);
	}

	public void loadQuestion(Item item) {
		loadQuestion((AbstractQuestion) item);
	}

	/**
	 * Shows the question text and the properties of the question.
	 */
	public void loadQuestion(AbstractQuestion question) {
		super.setItem(question);
	}

	@Override
	public void showItem(Item item) {
		saveElement(item);
	}

	public void saveElement(Item item) {
		saveElement((AbstractQuestion) item);
	}

	public void saveElement(AbstractQuestion question) {
		saveQuestion(question);
	}

	public void saveQuestion(Item item) {
		saveQuestion((AbstractQuestion) item);
	}

	public void saveQuestion(AbstractQuestion question) {
		onItemChanged(question);
	}

	/**
	 * Tells the catalog about the change of the saved question, as the last step of a save.
	 */
	protected void finishSave(Item<?> question, QuestionBlock<?> block) {
		// finishSave and saveOptions both end in bindValue, so either one can close a save.
		bindValue(question, block);
	}

	/**
	 * Tells the catalog about the change of the saved question, as the last step of a save.
	 */
	protected void saveOptions(Item<?> question, QuestionBlock<?> block) {
		bindValue(question, block);
	}

	@Override
	protected StringBuilder buildInfo(AbstractQuestion question) {
		return getHelpText(question);
	}

	/**
	 * The properties shown below the question text, lines separated by &lt;br/&gt;.
	 */
	protected StringBuilder getHelpText(AbstractQuestion question) {
		return super.buildInfo(question);
	}
}
