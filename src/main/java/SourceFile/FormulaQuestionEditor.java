/*
 * Edits a FormulaQuestion as id, type and notes rows plus a RuleTextEditor holding the formula,
 * which is stored as the question text in the editor's language. fillFrom loads it with change
 * notification suspended, saveTo writes it back, and getFormatHint validates it against the
 * variables of the question's owner and scope. createFields must run before addFields, because it
 * builds formulaField.
 */
package SourceFile;

import java.util.Map;

import javax.swing.ImageIcon;

import net.miginfocom.layout.CC;

public class FormulaQuestionEditor extends QuestionTextEditor
{
	private RuleTextEditor formulaField;

	public FormulaQuestionEditor(final boolean frozen, final boolean fullwidth, final boolean isFirst, final boolean isLast)
	{
		super(frozen, fullwidth, isFirst, isLast);
	}

	@Override
	protected ImageIcon getIcon ()
	{
		return QuestionType2.FORMULA.getIcon();
	}

	@Override
	public String getTypeName()
	{
		return QuestionType2.FORMULA.getLabel();
	}

	public FormulaQuestion createElement ()
	{
		// The constructor receives getQuestionText(), which the next line then replaces with the
		// formula field's text for the same language.
		final FormulaQuestion result = new FormulaQuestion(language, getQuestionText(), isMandatory());
		result.setQuestionText(language, formulaField.getText());
		return result;
	}

	@Override
	public void createFields()
	{
		super.createFields();
		// The factory reads this editor's listener and calls buildFormulaPanel twice, so each of
		// its two button arguments is a separate IconButton2.
		formulaField = new FormulaTextEditorFactory(this);
	}

	IconButton2 buildFormulaPanel()
	{
		// The help content is built each time the callback runs; its argument is ignored.
		return new IconButton2(ComponentFactory.createUsageIconButton("Formel", evaluation -> buildValidationHtml()));
	}

	@Override
	public void resetFields ()
	{
		super.resetFields();
		disableChanges();
		formulaField.setText((String) null);
		enableChanges();
	}

	@Override
	public String getFormatHint()
	{
		// Without an item there is no owner or scope to take variables from, so no check is made.
		if (item == null)
		{
			return null;
		}

		final Map variables = ((FormulaQuestion) item).getOwner().getVariables(((FormulaQuestion) item).getScope());
		return new FormulaQuestionException(formulaField.getText(), variables).validate();
	}

	/**
	 * The base class's addFields is not called. Only the id, type and notes rows and the formula
	 * field are added.
	 */
	@Override
	protected void addFields(final MigPanel panel)
	{
		addIdRow(panel);
		addTypeRow(panel);
		addNotesRow(panel);

		panel.add(ComponentFactory.createLabel2("Formel"), new CC().alignY("top"));
		formulaField.addTo(panel);
	}

	private String buildValidationHtml()
	{
		StringBuilder variables = new StringBuilder();
		for (final ReservedValue rv : ReservedValue.values())
		{
			// Every ReservedValue except SUMNUMQ gets a row in the variables table.
			if (!rv.equals(ReservedValue.SUMNUMQ))
			{
				variables.append(Messages.getString("qbeditor.he.validation.variable", rv.name(), rv.getText()));
			}
		}

		return HtmlTags.wrapH3("Variablen und Konstanten") +
			"<table>" + variables + Messages.getString("qbeditor.he.validation.part2") + Messages.getString("qbeditor.he.validation.part3") + "</table>" +
			HtmlTags.wrapH3("Beispiele") + "" +
			HtmlTags.wrapParagraph("Antwortverhalten markieren") + "<pre>anzahlkreuze(\"f_1\") + anzahlkreuze(\"f_2\") > 5 ? \"viel\" : \"wenig\"</pre>"
			+ HtmlTags.wrapParagraph("Durchschnittswert")
			+ "<pre>( antwortgewicht(\"f_1\") + antwortgewicht(\"f_2\") ) /<br>( istbeantwortet(\"f_1\") + istbeantwortet(\"f_2\") )</pre>";
	}

	public void fillFrom(final FormulaQuestion question)
	{
		// The common fields go through super.showItem; the formula text is then set with change
		// notification suspended.
		super.showItem(question);
		disableChanges();
		formulaField.setText(question.getQuestionText(language));
		enableChanges();
	}

	@Override
	public void setReadOnly(final boolean readOnly)
	{
		super.setReadOnly(readOnly);
		formulaField.setEditable(readOnly);
	}

	public void saveTo(final FormulaQuestion question)
	{
		super.setItem(question);
		question.setQuestionText(language, formulaField.getText());
		// In full-width mode, the question is frozen after its formula text is written.
		if (isFullWidth())
		{
			question.freeze();
		}
		bindValue(question, question.getBinding());
	}

	@Override
	public void refresh()
	{
		super.refresh();
		// The formula field is committed after the base class has refreshed its own fields.
		formulaField.commit();
	}

    /**
     * Each of the four overloads only casts to FormulaQuestion and delegates to saveTo or
     * fillFrom.
     */
    @Override
    public void setItem(final AbstractQuestion element) {
        this.saveTo((FormulaQuestion) element);
    }

    @Override
    public void showItem(final AbstractQuestion element) {
        this.fillFrom((FormulaQuestion) element);
    }

	@Override
	public void saveItem(final Item element) {
        this.saveTo((FormulaQuestion) element);
	}

	@Override
	public void setItem(final Item element) {
        this.fillFrom((FormulaQuestion) element);
	}

	@Override
	public Item getDefaultItem()
	{
		return createElement();
	}
}
