/*
 * Edits an online formula question, adding one checkbox for the question's background flag to the
 * fields the superclass provides. Loading calls the superclass setItem and then copies
 * isBackground into the checkbox. Saving calls the superclass onItemChanged and then writes the
 * checkbox value back. Each overridden entry point casts its argument to FormulaQuestion, so any
 * other item type raises ClassCastException. No new question can be produced, because
 * getDefaultItem ends in createFormulaQuestion, which throws.
 */
package SourceFile;

import javax.swing.ImageIcon;

import net.miginfocom.layout.CC;

/**
 * Editor for a formula question in online surveys with the option to
 * calculate it in the background.
 */
public class BackgroundFormulaQuestionEditor extends OnlineCatalogEditor
{

	/**
	 * Built in createFields, so createFields must run before any load or save, which dereference
	 * it.
	 */
	private ListenedCheckBox backgroundCheckBox;

	/**
	 * Creates an editor.
	 */
	public BackgroundFormulaQuestionEditor(boolean flag)
	{
		super(flag);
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


	public FormulaQuestion createFormulaQuestion()
	{
		throw new UnsupportedOperationException("Cannot produce a formula question");
	}


	@Override
	public void createFields()
	{
		super.createFields();
		// Registered with the inherited listener, so toggling it reports a change like the
		// superclass fields do.
		backgroundCheckBox = new ListenedCheckBox(listener);
	}


	@Override
	protected void addFields(MigPanel panel)
	{
		super.addFields(panel);
		GuiFactory.addRow(panel, "Hintergrundformelfrage");
		// split(2) puts the checkbox and the information button in the same cell.
		panel.add(backgroundCheckBox, new CC().split(2));
		panel.add(GuiFactory.createButton("Information zu Hintergrundformelfragen",
			"Hintergrundformelfragen und ihre Ergebnisse sind für die Befragten im Onlinebogen nicht sichtbar.\n" +
				"Sie werden im Hintergrund aber berechnet und sind in den Ergebnissen und Rohdaten enthalten.\n\n" +
				"Auf der Vorschauseite, die hier im Katalogentwurf aufgerufen werden kann, sieht man " +
				"Hintergrundfragen trotzdem, um die Formeln testen zu können.\n\n" +
				"Dieses Verhalten unterscheidet sich vom Ausblenden - dann wird " +
				"die Formelfrage auf diesem Medium nicht angezeigt und nicht berechnet."));
	}


	public void loadFormulaQuestion(FormulaQuestion q)
	{
		super.setItem(q);
		backgroundCheckBox.setSelected(q.isBackground());
	}


	public void saveFormulaQuestion(FormulaQuestion q)
	{
		super.onItemChanged(q);
		q.setBackground(backgroundCheckBox.isSelected());
	}


	@Override
	public void onItemChanged(AbstractQuestion question)
	{
		saveFormulaQuestion((FormulaQuestion) question);
	}


	@Override
	public void setItem(AbstractQuestion question)
	{
		loadFormulaQuestion((FormulaQuestion) question);
	}


	@Override
	public void showItem(Item element)
	{
		saveFormulaQuestion((FormulaQuestion) element);
	}


	@Override
	public void setItem(Item element)
	{
		loadFormulaQuestion((FormulaQuestion) element);
	}


	@Override
	public Item getDefaultItem()
	{
		// Always throws UnsupportedOperationException through createFormulaQuestion.
		return createFormulaQuestion();
	}

}
