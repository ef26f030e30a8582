package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.util.Collection;
import java.util.EnumSet;

/**
 * Input element for explanations.
 */
public class ExplanationElement extends Item<ExplanationElement> {
	private Text questionText;
	private Text answerText;
	private String label;
	private String description;
	/** true: this frage is to tutor (gruppenübungen), false: to instutor */
	private boolean visibleFlag;
	private TextAlignment imageSetting;
	private boolean groupFlag;
	/** Whether the texts are shown as HTML as they are, without escaping. */
	private boolean htmlUnescaped;

	public ExplanationElement(Language language, String questionText, String answerText, boolean visible, CatalogType padding) {
		super(null, language, padding);
		this.questionText = new Text(language, questionText, true);
		this.answerText = new Text(language, answerText, false);
		this.visibleFlag = visible;
	}
	
	public ExplanationElement(Language language, Text questionText, Text answerText, String label, String description, boolean visible, CatalogType padding, boolean groupFlag) {
		super(null, language, padding);
		this.questionText = questionText;
		this.answerText = answerText;
		this.label = label;
		this.description = description;
		this.visibleFlag = visible;
		this.groupFlag = groupFlag;
	}

	public ExplanationElement(Frage explanation, Language language, Collection<Language> otherLanguages) {
		super(explanation.getRecordId(), language, explanation.getOnlineSpace());
		
		// The canonical language texts of the record fill the current language.
		this.questionText = new Text(language, explanation.getLabel(Language.CANONICAL_LANGUAGE), true);
		this.answerText = new Text(language, explanation.getNoDdvariableText(Language.CANONICAL_LANGUAGE), false);
		
		for(Language l : otherLanguages) {
			StringTriple st = explanation.getText(l);
			// A language without a text entry stores a null question text for it.
			String l_qt = st == null ? null : st.first();
			questionText.setText(l, l_qt);

            answerText.setText(l, explanation.getNoDdvariableText(l));
		}
		
		this.label = explanation.getPaperNumber();
		this.description = explanation.getNotesText();
		this.visibleFlag = explanation.isTutor();
		this.imageSetting = explanation.getPaperAlignment();
		this.groupFlag = explanation.isExplanationFrame();
		
		this.htmlUnescaped = explanation.isHtmlUnescaped();
		this.flags = explanation.getMediaTypes();
	}

    public boolean isStandalone() {
        return true;
    }

    /**
     * Drops the cached question record, so that it is read again, as {@link LayoutMarker#refresh()} does.
     */
    @Override
    public void refresh() {
        if (getDbId() != null && Frage.existsId(getDbId())) {
            Frage.loadFromDB(getDbId()).refresh();
        }
    }

    @Override
    public boolean isQuestionBlock() {
        return false;
    }
	
	public String getQuestionText() {
		return getQuestionText(getLanguage());
	}
	
	public String getQuestionText(Language lang) {
		return questionText.getText(lang);
	}

	public void setQuestionText(String text) {
		setQuestionText(getLanguage(), text);
	}

	public void setQuestionText(Language lang, String text) {
		this.questionText.setText(lang, text);
		markChanged();
	}


	public String getAnswerText() {
		return getAnswerText(getLanguage());
	}

	public String getAnswerText(Language lang) {
		return answerText.getText(lang);
	}

	public void setAnswerText(String text) {
		setAnswerText(getLanguage(), text);
	}

	public void setAnswerText(Language lang, String text) {
		this.answerText.setText(lang, text);
		markChanged();
	}

	public String getUsageInfo() {
		if (!Initializer.isFeatureAllowed(Feature.UEBUNGSGRUPPEN))
			return null;
		StringBuilder buf = new StringBuilder("<html>Frage ist ");
		
		if(!isVisible())
			buf.append("k");
		
		buf.append("eine Frage zu Übungsgruppen.</html>");
		
		return buf.toString();
	}


	public boolean isVisible() {
		return visibleFlag;
	}

	public void setVisible(final boolean visible) {
		this.visibleFlag = visible;
		markChanged();
	}

	/**
	 * An explanation on exercises (Übungsgruppen) is one for the tutors, see {@link #isVisible()}.
	 */
	public boolean isExercise() {
		return visibleFlag;
	}

	/**
	 * Same as {@link #isExercise()}: an explanation on exercises may not stand in a block that
	 * repeats per teacher.
	 */
	public boolean isPerTeacher() {
		return isExercise();
	}

	/**
	 * Same as {@link #setVisible(boolean)}: marks the explanation as one on exercises.
	 */
	public void setExerciseFlag(boolean exercise) {
		setVisible(exercise);
	}

	/**
	 * Whether a block above this element repeats per teacher, see {@link RepeatScope#DOZENT}.
	 */
	public boolean isInRepeatingBlock() {
		return anyAncestor(block -> block.hasBlockInfo() && block.getBlockInfo().getAudience() == RepeatScope.DOZENT);
	}

	public TextAlignment getImageSetting() {
		return this.imageSetting;
	}

	/** delivers the survey's default alignment */
	public TextAlignment getDefaultImageSetting() {
		return getSurvey().getDefaultAlignment();
	}

	public void setImageSetting(final TextAlignment justification) {
		this.imageSetting = justification;
		markChanged();
	}

	public ExplanationElement duplicate(final String prefix, final QuestionBlock<?> target) {
        String newText = Stuff.copyText(prefix, getQuestionText(), 30000);

        // The prefixed text goes only into the question text; the answer text is copied unchanged.
        ExplanationElement copy = new ExplanationElement(getLanguage(), questionText.copyWithText(newText),  answerText.copy(), label, description, isVisible(), kind, groupFlag);
		// The copy gets its own media type set, so changes to it leave this element's set alone.
		copy.flags = EnumSet.copyOf(flags);
        // Attaching resets visibility in onAttach, so the visible flag passed to the constructor
        // above does not survive.
        copy.attachTo(target);
        copy.setImageSetting(imageSetting);
		copy.setHtmlUnescaped(htmlUnescaped);
		return copy;
	}
    
    @Override
	protected void onAttach(QuestionBlock<?> parent) {
		super.onAttach(parent);
		// Runs on every attach: an explanation under an attached exercise block is one for the
		// tutors (see QuestionBlock2.setExercise); a detached parent always makes it false.
		setVisible(parent.isAttached() && parent.isTutorial());
	}

	@Override
	public String toString() {
		return getQuestionText();
	}

	/**
	 * Same as {@link #getQuestionText()}.
	 */
	@Override
	public String getTitle() {
		return getQuestionText();
	}

	/**
	 * Complete when the explanation has a text in its language.
	 */
	@Override
	public boolean isComplete() {
		return !Stuff.isBlank(getQuestionText(), true);
	}

	@Override
	public Frage createFrage(final QuestionBlock3 savedBlock, final int index) {
		Language lang = getLanguage();
		// The current language's texts are written as the canonical ones; the other languages
		// follow in the loop.
		Frage frage = Frage.createExplanation(getQuestionText(lang), savedBlock, index, isVisible());
        //also set the correct image alignment:
        frage.setPaperAlignment(imageSetting);

        //and erläuterungstext
		frage.setNoDdvariableText(Language.CANONICAL_LANGUAGE, answerText.getText(lang));

		//and paper label
		frage.setPaperNumber(label);
		frage.setNotesText(description);

		for(Language l : getOtherLanguages()) {
			String l_answerText = answerText.getText(l);
			frage.setNoDdvariableText(l, l_answerText);
            String l_qt = getQuestionText(l);
			frage.setText(l, new StringTriple(l_qt));
		}
        frage.setExplanationFrame(groupFlag);
        
        return frage;
	}

	@Override
	public int writeToFrage(final QuestionBlock3 savedBlock, final Frage frage, final int pos) {
        // The order is written for every element; one without unsaved changes (see isDetached)
        // returns before any text is saved.
        frage.setOrder(pos);

        if(!isDetached()) {
			return 0;
		}

		Language lang = getLanguage();
		frage.setTextRep(questionText.getText(lang));
		frage.setTutor(visibleFlag);
		frage.setPaperAlignment(imageSetting);

		frage.setNoDdvariableText(Language.CANONICAL_LANGUAGE, answerText.getText(lang));

		//and paper label
		frage.setPaperNumber(label);
		frage.setNotesText(description);

		for(Language l : getOtherLanguages()) {
			String l_answerText = answerText.getText(l);
			frage.setNoDdvariableText(l, l_answerText);

			String l_qt = getQuestionText(l);
			frage.setText(l, new StringTriple(l_qt));
		}
		frage.setOnlineSpace(getKind());
        frage.setHtmlUnescaped(isHtmlUnescaped());
        frage.setExplanationFrame(groupFlag);
        frage.setAnswerSorting(getSortOrder());

        frage.setQuestionBlock(savedBlock);
		
		// Always 0, whether active or not.
		return 0;
	}

    /**
     * The answer order written with the element: that of its catalog, see
     * {@link Survey#getScoreRulesOrDefault()}; as displayed where the element has no catalog.
     */
    public AnswerOrder getSortOrder() {
        Survey catalog = getCatalog();
        return catalog == null ? AnswerOrder.AS_DISPLAYED : catalog.getScoreRulesOrDefault();
    }

    @Override
    public void deleteQuestion() {
        // Deletes only when an id is set and a record with it exists in the database.
        if(getDbId() != null && Frage.existsId(getDbId())) {
            Frage f = Frage.loadFromDB2(getDbId());
            f.delete();
        }
    }

    @Override
	public QuestionType2 getType() {
		return QuestionType2.EXPLANATION;
	}

	@Override
	public String getText() {
		return Stuff.orDefault(getQuestionText(), Messages.getString("explanation.notext"));
	}

	@Override
	public boolean isVisibleFor(int pubForm) {
        //hidden when flag 8 is set in the publication form
        int isAppTable = pubForm & 8;
        return pubForm == 0 || isAppTable == 0;
	}

	@Override
	public ExplanationElement getExplanationInfo() {
		return this;
	}
	
	@Override
	public boolean isExplanation() {
		return true;
	}

	/**
	 * The description accessors read and write the label field, which is saved as the paper
	 * number; the note accessors use the description field, saved as notes text.
	 */
	public void setDescription(String label) {
		this.label = label;
		markChanged();
	}

	
	public String getDescription() {
		return label;
	}

	public void setNote(String description) {
		this.description = description;
		markChanged();
	}

	
	public String getNote() {
		return description;
	}

	@Override
	public boolean hasTranslation(Language lang) {
		// False when either text reports itself missing for that language.
		return super.hasTranslation(lang) &&
			!questionText.isMissing(lang) && !answerText.isMissing(lang);
	}

	@Override
	public boolean matchesFilter(Evaluation ev) {
		return questionText.containsMatch(ev);
	}
	
	@Override
	public void setLanguage(Language lang) {
		super.setLanguage(lang);
		// Both texts are renamed after the base class so all three agree on the language.
		questionText.renameLanguage(lang);
		answerText.renameLanguage(lang);
	}

	public boolean isGroupFlag() {
		return groupFlag;
	}

	public void setGroupFlag(boolean groupFlag) {
		this.groupFlag = groupFlag;
		markChanged();
	}
	public boolean isHtmlUnescaped() {
		return htmlUnescaped;
	}

	public void setHtmlUnescaped(boolean htmlUnescaped) {
		this.htmlUnescaped = htmlUnescaped;
		markChanged();
	}

	/**
	 * The spacing of the element, see {@link Item#kind}.
	 */
	public CatalogType getSpacePadding() {
		return kind;
	}

	public void setSpacePadding(CatalogType padding) {
		this.kind = padding;
		markChanged();
	}

	/**
	 * Same as {@link #getImageSetting()}.
	 */
	public TextAlignment getTextAlignment() {
		return getImageSetting();
	}

	/**
	 * Same as {@link #getDefaultImageSetting()}.
	 */
	public TextAlignment getDefaultTextAlignment() {
		return getDefaultImageSetting();
	}
}
