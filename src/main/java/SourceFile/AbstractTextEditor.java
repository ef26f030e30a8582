/*
 * Edits an ExplanationElement's question text and answer text in every language, using two
 * parallel lists of language rows inside a scrollable sub-panel. createFields must run before
 * addFields, because addFields places the rows, label and scroll pane that createFields builds.
 * fillFrom copies an element into the rows with change notification suspended. saveTo writes the
 * rows back into a given element, and getFormatHint checks the current row texts. In both lists,
 * row 0 holds the editor's language field and row i + 1 holds the element's i-th further language.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.awt.Point;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class AbstractTextEditor extends AbstractBlockEditor
{
	/**
	 * Question-text rows, Language.MAX_NUM_LANGUAGES of them, each limited to 30000 characters.
	 */
	private List<LargeLanguageTextRow> variableTexts;
	/**
	 * Answer-text rows, built with the same count and indexing as variableTexts; every loop bounds
	 * its index by variableTexts.size() and uses it on both lists.
	 */
	private List<LargeLanguageTextRow> paperTexts;
	private ScrollablePanel panel3;
	private JScrollPane scrollPane;
	private JLabel label;

	protected AbstractTextEditor(boolean frozen, boolean fullwidth, boolean showLanguage)
	{
		super(frozen, false, fullwidth, showLanguage);
	}

	@Override
	protected final void addFields(final MigPanel panel)
	{
		super.addFields(panel);

		panel3.add(ComponentFactory.createLabel(Messages.getString("abstracteditor.text"), UiConstants.BODY_BOLD_FONT), new CC().spanX().alignX("left"));
		LanguageTextRow.addAllTo(variableTexts, panel3);

		// The answer label and rows are laid out only when this feature is allowed, but fillFrom
		// and saveTo still fill and read them either way.
		if (Initializer.isFeatureAllowed(Feature.PARALLELE_VERANSTALTUNGEN))
		{
			panel3.add(label, new CC().spanX().alignX("left"));
			LanguageTextRow.addAllTo(paperTexts, panel3);
		}

		panel.add(scrollPane, new CC().grow().push().spanX().alignX("left"));
	}

	@Override
	public void createFields()
	{
		super.createFields();
		this.variableTexts = LargeLanguageTextRow.createAll(Language.MAX_NUM_LANGUAGES, 30000, listener, this, this::createQuestionText);
		this.label = ComponentFactory.createLabel("Text ohne Variablen", UiConstants.BODY_BOLD_FONT);
		this.paperTexts = LargeLanguageTextRow.createAll(Language.MAX_NUM_LANGUAGES, 30000, listener, this, this::createQuestionText);
		// Two columns: the first is right-aligned and the second grows; wrapAfter(2) starts a new
		// line after every second component.
		this.panel3 = new ScrollablePanel(new LC().wrapAfter(2).maxWidth("400").insetsAll("0"), new AC().align("right").gap().align("left").grow());
		this.scrollPane = ComponentFactory.createScrollPane(this.panel3);
		this.scrollPane.setBorder(null);
	}

	@Override
	protected ImageIcon getIcon ()
	{
		return QuestionType2.EXPLANATION.getIcon();
	}

	@Override
	public String getTypeName ()
	{
		return QuestionType2.EXPLANATION.getLabel();
	}

	public void fillFrom (final ExplanationElement explanation)
	{
		super.setItem(explanation);

		disableChanges();

		// Full-width mode makes the rows editable whatever the element's per-language flag says.
		final boolean questionEditable = isFullWidth() || explanation.isEditable(language);

		LargeLanguageTextRow questionRow = variableTexts.get(0);
		questionRow.showText(language, explanation.getQuestionText(language), true);
		questionRow.setRowVisible(true);
		questionRow.setEditableWithHint(questionEditable);

		final String answerText = explanation.getAnswerText(language);
		// showAnswerText comes from the current language only and is reused for every further
		// language and for the label. A blank answer here hides all answer rows, even when other
		// languages have answer text.
		final boolean showAnswerText = !Stuff.isEmpty(answerText, true);
		LargeLanguageTextRow answerRow = this.paperTexts.get(0);
		answerRow.showText(language, answerText, true);
		answerRow.setRowVisible(showAnswerText);
		answerRow.setEditableWithHint(questionEditable);

		this.label.setVisible(showAnswerText);

		final List<Language> languages = explanation.getLanguages();
		final int size = languages.size();
		// The row list is indexed at i + 1, so the loop stops once i + 1 reaches the row count.
		for (int i = 0; i < size && i + 1 < variableTexts.size(); i++)
		{
			final Language l = languages.get(i);
			final boolean lEditable = isFullWidth() || explanation.isEditable(l);
			final LargeLanguageTextRow questionRowL = variableTexts.get(i + 1);
			questionRowL.showText(l, explanation.getQuestionText(l), true);
			questionRowL.setRowVisible(true);
			questionRowL.setEditableWithHint(lEditable);

			final LargeLanguageTextRow answerRowL = paperTexts.get(i + 1);
			answerRowL.showText(l, explanation.getAnswerText(l), true);
			answerRowL.setRowVisible(showAnswerText);
			answerRowL.setEditableWithHint(lEditable);
		}

		// Hides the rows past the last filled one. With 2 further languages and 5 rows, the loop
		// fills rows 1 and 2, and rows 3 and 4 are hidden.
		for (int i = size + 1; i < variableTexts.size(); i++)
		{
			variableTexts.get(i).setRowVisible(false);
			paperTexts.get(i).setRowVisible(false);
		}

		// Scrolls the sub-panel back to its top so that a newly loaded element starts at its first
		// row.
		setupExtra();

		enableChanges();
	}

	@Override
	protected void setupExtra() {
		scrollPane.getViewport().setViewPosition(new Point(0, 0));
	}


	@Override
	public String getFormatHint ()
	{
		final List<Language> languages = ((ExplanationElement) item).getLanguages();
		final int size = languages.size();

		// In full-width mode, the only check is that no question text the element already had was
		// cleared. Otherwise each row is checked with ExplanationEditor.checkVariables. The first
		// error found is returned, prefixed with that row's language display name.
		if (isFullWidth())
		{
			String result = validateRemoval(language, 0);
			if (result != null)
			{
				return result;
			}
			for (int i = 0; i < size && i + 1 < variableTexts.size(); i++)
			{
				result = validateRemoval(languages.get(i), i + 1);
				if (result != null)
				{
					return result;
				}
			}
		}
		else
		{
			String error = ExplanationEditor.checkVariables((ExplanationElement) item, variableTexts.get(0).getText());
			if (error != null)
			{
				return language.getDisplayName() + ": " +  error;
			}
			for (int i = 0; i < size && i + 1 < variableTexts.size(); i++)
			{
				final Language l = languages.get(i);
				error = ExplanationEditor.checkVariables((ExplanationElement) item, variableTexts.get(i + 1).getText());
				if (error != null)
				{
					return l.getDisplayName() + ": " + error;
				}
			}
		}

		return null;
	}

	/**
	 * Returns an error only when the stored question text for l is non-empty and the row at index
	 * is now empty; otherwise returns null.
	 */
	private String validateRemoval (final Language l, final int index)
	{
		final boolean hasChanged = !Stuff.isEmpty(((ExplanationElement) item).getQuestionText(l));
		final boolean hasNow = !Stuff.isEmpty(variableTexts.get(index).getText(), true);

		if (hasChanged && !hasNow)
		{
			return l.getDisplayName() + ": Sie d\u00fcrfen den Text nicht entfernen.";
		}

		return null;
	}

	@Override
	public JComponent getComponent ()
	{
		return null;
	}

	public ExplanationElement createElement()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void resetFields ()
	{
	}

	/**
	 * The further languages come from the editor's current item, not from element, so the rows are
	 * written for the item's languages. bindValue runs after all texts are set.
	 */
	public void saveTo(final ExplanationElement element)
	{
		element.setQuestionText(language, variableTexts.get(0).getText());
		element.setAnswerText(language, paperTexts.get(0).getText());

		final List<Language> languages = ((ExplanationElement) item).getLanguages();
		final int size = languages.size();
		for (int i = 0; i < size && i + 1 < variableTexts.size(); i++)
		{
			final Language l = languages.get(i);
			element.setQuestionText(l, variableTexts.get(i + 1).getText());
			element.setAnswerText(l, paperTexts.get(i + 1).getText());
		}

		bindValue(element, element.getBinding());
	}

	@Override
	public void setReadOnly(final boolean readOnly)
	{
		super.setReadOnly(readOnly);
		LargeLanguageTextRow.setAllEditable(variableTexts, readOnly);
		LargeLanguageTextRow.setAllEditable(paperTexts, readOnly);
	}

	@Override
	public void refresh ()
	{
		LargeLanguageTextRow.refreshAll(variableTexts);
		LargeLanguageTextRow.refreshAll(paperTexts);
	}

    @Override
    public void showItem(Item element) {
        // showItem and setItem only cast and delegate; an Item that is not an ExplanationElement
        // throws ClassCastException.
        this.saveTo((ExplanationElement) element);
    }

    @Override
    public void setItem(Item element) {
        this.fillFrom((ExplanationElement) element);
    }

	@Override
	public Item getDefaultItem()
	{
		return createElement();
	}
}
