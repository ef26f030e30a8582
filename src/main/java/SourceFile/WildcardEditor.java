/*
 * Question-text editor that adds a placeholder text area and a placement selector. loadWildcard
 * fills the fields from a QuestionTextElement and saveWildcard writes them back; the inherited
 * setItem, showItem and saveItem hooks all route to these two, and createWildcard builds a new
 * element from the fields. createFields must run before the other methods touch the two extra
 * fields.
 */
package SourceFile;

import javax.swing.ImageIcon;

/**
 * Editor for a wildcard (placeholder) question: besides the question text, its placeholder text
 * and where the placeholder text stands next to the question text.
 *
 * @see QuestionTextElement
 * @see RefusalAnswerPanel
 */
public class WildcardEditor extends QuestionTextEditor
{

	private TextArea placeholderArea;
	private DefaultValueComboBox<TextPlacement> placementBox;


	/**
	 * Creates an editor.
	 */
	public WildcardEditor(boolean firstFlag, boolean secondFlag, boolean thirdFlag, boolean fourthFlag)
	{
		super(firstFlag, secondFlag, thirdFlag, fourthFlag);
	}



	public void loadWildcard(QuestionTextElement q)
	{
		super.showItem(q);
		disableChanges();
		// The element answers getQuestionText() with its placeholder text, so the question text
		// is shown from the element's text of its own language.
		textPanel.setText(q.getTextFor(q.getLanguage()));
		// The area is filled from getQuestionText, which holds the placeholder text, matching
		// createWildcard and saveWildcard that write it with setQuestionText.
		placeholderArea.setText(q.getQuestionText());
		placementBox.setValues(null, q.getPlacement());
		enableChanges();
	}



	@Override
	public void createFields()
	{
		super.createFields();
		// Both new fields report edits to the same listener as the base fields.
		placeholderArea = GuiFactory.createTextArea(3, 20, 30000, listener);
		placementBox = GuiFactory.createSelector(TextPlacement.class, listener);
		placementBox.setItems(TextPlacement.values());
		// BESIDE is the starting placement, and resetFields returns to it.
		placementBox.setValues(null, TextPlacement.BESIDE);
	}


	@Override
	protected void addFields(MigPanel panel)
	{
		super.addFields(panel);
		GuiFactory.addRow(panel, "Platzhaltertext");
		panel.add(GuiFactory.createScrollPane(placeholderArea), GROW_X);
		// In full-width mode the selector is not added to the panel, so its value stays as loaded
		// or at the default.
		if (!isFullWidth())
		{
			GuiFactory.addRow(panel, "Platzierung");
			panel.add(placementBox, GROW_X);
		}
	}


	@Override
	protected ImageIcon getIcon()
	{
		return QuestionType2.WILDCARD.getIcon();
	}


	@Override
	public String getTypeName()
	{
		return QuestionType2.WILDCARD.getLabel();
	}


	public QuestionTextElement createWildcard()
	{
		// The placeholder text is set after construction, through the same setter that
		// saveWildcard uses.
		QuestionTextElement q = new QuestionTextElement(language, getQuestionText(), isMandatory(), null, false);
		q.setQuestionText(placeholderArea.getText());
		q.setPlacement(placementBox.getValue());
		return q;
	}


	@Override
	public void resetFields()
	{
		super.resetFields();
		// Changes are off while the fields are cleared, so the reset is not reported as an edit.
		disableChanges();
		placeholderArea.setText(null);
		placementBox.setValues(null, TextPlacement.BESIDE);
		enableChanges();
	}


	public void saveWildcard(QuestionTextElement q)
	{
		super.setItem(q);
		q.setPlacement(placementBox.getValue());
		q.setQuestionText(placeholderArea.getText());
		bindValue(q, q.getBinding());
	}



	@Override
	public void refresh()
	{
		super.refresh();
		placeholderArea.commitText();
	}


	@Override
	public void setReadOnly(boolean enabled)
	{
		super.setReadOnly(enabled);
		// The fields may not exist yet when the state is set before they are created.
		if (placeholderArea != null)
		{
			placeholderArea.setEditable(enabled);
			placementBox.setEnabled(enabled);
		}
	}



	@Override
	public void setItem(AbstractQuestion question)
	{
		// Like the other overrides, the cast throws ClassCastException for any other question
		// type.
		saveWildcard((QuestionTextElement) question);
	}


	@Override
	public void showItem(AbstractQuestion question)
	{
		loadWildcard((QuestionTextElement) question);
	}


	@Override
	public void saveItem(Item element)
	{
		saveWildcard((QuestionTextElement) element);
	}


	@Override
	public void showItem(Item element)
	{
		loadWildcard((QuestionTextElement) element);
	}


	@Override
	public Item getDefaultItem()
	{
		return createWildcard();
	}

}
