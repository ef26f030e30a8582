/*
 * Edits a formula question for paper surveys. On top of the numbered-question fields it adds a
 * substitute text area and a combo box for where that text is placed. loadPaperQuestion fills both
 * from the question, taking the text from its help text in the current language, between
 * disableChanges and enableChanges. savePaperQuestion writes them back after the superclass has
 * saved its own fields, then binds the question to its catalog. createFields must run before
 * loading, saving or setReadOnly, since all of them dereference the new fields.
 */
package SourceFile;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;

import net.miginfocom.layout.CC;

/**
 * Editor for a formula question in paper surveys, with an optional
 * substitute text.
 */

public class PaperFormulaQuestionEditor extends QuestionNumberEditor
{

	/**
	 * Holds the question's default layout alongside its actual layout; see setValues in
	 * loadPaperQuestion.
	 */
	private DefaultValueComboBox<ChoiceStyle> positionBox;
	/**
	 * Stored as the question's help text for the current language, not in a separate field.
	 */
	private TextArea substituteText;
	private JScrollPane substituteScroll;


	public PaperFormulaQuestionEditor(boolean firstFlag, boolean secondFlag, boolean thirdFlag)
	{
		super(firstFlag, secondFlag, thirdFlag);
	}


	@Override
	protected ImageIcon getIcon()
	{
		return QuestionType2.FORMULA.getIcon();
	}


	@Override
	public String getTypeName()
	{
		return QuestionType2.FORMULA.getLabel();
	}


	public FormulaQuestion createPaperQuestion()
	{
		throw new UnsupportedOperationException("paper editor can not create new element");
	}



	@Override
	public void setReadOnly(boolean enabled)
	{
		super.setReadOnly(enabled);
		// Enabled straight from the flag; in this method true means editable.
		positionBox.setEnabled(enabled);
		substituteText.setEnabled(enabled);
	}



	@Override
	public void createFields()
	{
		super.createFields();
		positionBox = GuiFactory.createEnumSelector2(listener);
		substituteText = GuiFactory.createTextArea(3, 20, 30000, listener);
		// The scroll pane, not the text area itself, is what addFields places in the panel.
		substituteScroll = GuiFactory.createScrollPane((Component) substituteText);
	}


	@Override
	protected void addFields(MigPanel panel)
	{
		super.addFields(panel);
		GuiFactory.addRow(panel, "Ersatztext", buildSubstituteHelp());
		// grow().push() lets the text area take the spare space in its row.
		panel.add(substituteScroll, new CC().grow().push());

		panel.add(GuiFactory.createLabel3("Position des Ersatztextes"));
		panel.add(positionBox, GROW_X);
	}


	private String buildSubstituteHelp()
	{
		StringBuilder b = new StringBuilder();
		// Help text wrapped as HTML so the row's help can render the two paragraphs.
		b.append(HtmlTags.wrapParagraph("Wenn hier ein Text angegeben wird, dann wird die Formelfrage mit ihrem Fragetext und dem hier angegebenen Ersatztext im Papierfragebogen gedruckt."));
		b.append(HtmlTags.wrapParagraph("Ohne Angabe eines Ersatztextes erscheint die Formelfrage gar nicht im Papierfragebogen. Beim Erfassen und Hochladen von Papierfragebögen werden diese Formeln dennoch berechnet und sind in den Ergebnissen und Rohdaten enthalten. Dieses Verhalten unterscheidet sich vom Ausblenden - dann wird die Formelfrage auf diesem Medium nicht angezeigt und nicht berechnet."));
		return HtmlTags.wrapHtml(b.toString());
	}


	public void loadPaperQuestion(FormulaQuestion q)
	{
		super.setItem(q);
		disableChanges();
		// Default and current layout are passed together, matching the DefaultValueComboBox type.
		positionBox.setValues(q.getDefaultLayout(), q.getLayout());
		substituteText.setText(q.getHelpText(language));
		enableChanges();
	}


	public void savePaperQuestion(FormulaQuestion q)
	{
		// The superclass saves its fields first; the layout and the substitute text are written
		// afterwards.
		super.onItemChanged(q);
		q.setLayout(positionBox.getValue());
		q.setHelpText(language, substituteText.getText());
		bindValue(q, q.getCatalog());
	}



	@Override
	public void refresh()
	{
		super.refresh();
		// After the superclass refresh, commitText commits whatever is still pending in the
		// substitute area.
		substituteText.commitText();
	}


	@Override
	public void onItemChanged(AbstractQuestion question)
	{
		savePaperQuestion((FormulaQuestion) question);
	}


	@Override
	public void setItem(AbstractQuestion question)
	{
		loadPaperQuestion((FormulaQuestion) question);
	}


	@Override
	public void saveItem(Item element)
	{
		savePaperQuestion((FormulaQuestion) element);
	}


	@Override
	public void loadItem(Item element)
	{
		loadPaperQuestion((FormulaQuestion) element);
	}


	@Override
	public Item getDefaultItem()
	{
		// Always throws UnsupportedOperationException through createPaperQuestion.
		return createPaperQuestion();
	}

}
