package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.util.Collection;
import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;

/**
 * Formula question: keeps a second per-language text (the formula) and a paper text, and writes
 * both to the Frage for the main and every other language.
 */
public class FormulaQuestion extends AbstractQuestion<FormulaQuestion> {

    private Text questionText2;
    private Text helpText;
    private ChoiceStyle layout;
    private boolean background;
	private boolean frozen;

    public FormulaQuestion(@NotNull Language newLanguage, @NotNull String questionText, boolean multipleAnswer) {
        super(newLanguage, questionText, multipleAnswer);

        questionText2 = new Text(newLanguage, "", true);
        helpText = new Text(newLanguage, "", true);
		frozen = false;
    }

    protected FormulaQuestion(Language language, Text questionText, boolean isMultipleAnswer, Text editText, Text contextText, CatalogType padding, Text questText2, Text helpText) {
        super(language, questionText, isMultipleAnswer, editText, contextText, padding);
        questionText2 = questText2;
        this.helpText = helpText;
		frozen = false;
    }

    /**
     * Loads formula and paper texts for the main language, then overlays each language in
     * otherLanguages; layout stays null when the Frage has no own placement.
     */
    public FormulaQuestion(Frage f, Language language, Collection<Language> otherLanguages) {
        super(f, language, otherLanguages);

        questionText2 = new Text(language, f.getFormula(language), true);
        helpText = new Text(language, f.getFormulaPaper(language), true);
        layout = f.getOwnFreetextPlacement();

        for (Language ol : otherLanguages) {
            questionText2.setText(ol, f.getFormula(ol));
            helpText.setText(ol, f.getFormulaPaper(ol));
        }
		frozen = false;
    }

	@Override public QuestionType2 getType() {
		return QuestionType2.FORMULA;
	}

	/** A formula question is complete once it has a question text. */
	@Override public boolean isComplete() {
		return !Stuff.isBlank(getQuestionText(), true);
	}

	public FormulaQuestion duplicate(String namePattern, QuestionBlock<?> newData) {
		// The old question text is passed alongside the new one, with a limit of 30000 given to
		// Stuff.copyText.
		String newQuestionText = Stuff.copyText(namePattern, this.getQuestionText(), 30000);

		// isRequired() fills the multipleAnswer slot of the constructor, so the copy takes the
		// required flag in that position.
		FormulaQuestion result = new FormulaQuestion(this.getLanguage(), this.text.copyWithText(newQuestionText), isRequired(), title.copy(), description.copy(), kind, questionText2.copy(), helpText.copy());
		result.attachTo(newData);
		// copyFrom runs after attachTo, so values it copies from this question win over anything
		// attachTo set.
		result.copyFrom(this);
		result.setLayout(layout);
		// A copy always starts unfrozen, even when this question is frozen.
		result.frozen = false;
		result.background = background;
		return result;
	}

	@Override public Frage createFrage(QuestionBlock3 block, int pos) {
		// writeTexts also runs inside writeToFrage when the question is writable, so formula texts
		// are written twice here; the call below covers the non-writable case.
		Frage newFrage = Frage.createFormula(getQuestionText(), block, pos, false, false);
		writeToFrage(block, newFrage, pos);
		writeTexts(newFrage);
		return newFrage;
	}

	@Override public int writeToFrage(QuestionBlock3 block, Frage newFrage, int pos) {
		int count = super.writeToFrage(block, newFrage, pos);
		// Non-writable questions keep whatever placement and texts the Frage already has; only the
		// superclass part is written.
		if (!isWritable()) return count;

		newFrage.setPaperquestPlacement(layout);
		writeTexts(newFrage);
		// A background formula is stored as the Frage's hide-formula-result setting.
		newFrage.setHideFormulaResult(background);

		return count;
	}

	private void writeTexts(Frage newFrage) {
		Language l = getLanguage();
		newFrage.setFormula(questionText2.getText(l), l);
		newFrage.setFormulaPaper(helpText.getText(l), l);

		// If getLanguages() holds the main language too, it is written a second time with the same
		// values.
		for (Language o : getLanguages()) {
			newFrage.setFormula(questionText2.getText(o), o);
			newFrage.setFormulaPaper(helpText.getText(o), o);
		}
	}

	@Override public AnswerRangeType getAnswerRangeType() {
		return null;
	}

	public void setQuestionText(Language language, String newQuestionText) {
        questionText2.setText(language, newQuestionText);

        markChanged();
    }

    public String getQuestionText(Language language) {
        return questionText2.getText(language);
    }

    public void setHelpText(Language language, String newHelpText) {
        helpText.setText(language, newHelpText);

        markChanged();

    }

    public String getHelpText(Language language) {
        return helpText.getText(language);
    }

    public ChoiceStyle getLayout() {
        return layout;
    }

    public void setLayout(ChoiceStyle layout) {
        this.layout = layout;
        markChanged();
    }

    /**
     * A background formula is calculated but not shown to respondents online.
     */
    public boolean isBackground() {
        return background;
    }

    public void setBackground(boolean background) {
        // Unlike the other setters, this does not call markChanged.
        this.background = background;
    }

    /**
     * A hidden formula result marks a background formula, see {@link #setBackground(boolean)}.
     */
    public void setHideResult(boolean hideResult) {
        setBackground(hideResult);
    }

    /**
     * The channels whose variables the formula may use: the channels of the question, as
     * {@link QuestionBlock2#getVariableScope()} gives them for a block.
     */
    public EnumSet<QuestionnaireChannel> getScope() {
        return getFlags();
    }

	@Override public TextAlignment getDataSource() {
		// A null layout falls back to the parent block's default; BESIDE right-aligns the data,
		// any other style uses the superclass alignment.
		ChoiceStyle s = buildDefaultPlanValue();
		if (s == ChoiceStyle.BESIDE) return TextAlignment.RIGHT;

		return super.getDataSource();
	}

	@Override public String getTypeName() {
		return "form";
	}

	private ChoiceStyle buildDefaultPlanValue() {
		if (layout != null) return layout;
		return getDefaultLayout();
	}

	public ChoiceStyle getDefaultLayout() {
		// Throws if the question has no parent block.
		return getParentBlock().getDefaultChoiceStyle();
	}

    public String getFormattedText(Language language) {
        String formula2 = questionText2.getText(language);
        // Builds the formatter from the main-language formula and the variables of the catalog
        // in this question's scope.
        FormulaQuestionException e = new FormulaQuestionException(formula2, getOwner().getVariables(getScope()));
        return e.validate();
    }

	public boolean hasContent() {
		return true;
	}

	@Override public boolean isFormula() {
		return true;
	}

	public boolean isFrozen() {
		return frozen;
	}

	public void freeze() {
		this.frozen = true;
	}
}
