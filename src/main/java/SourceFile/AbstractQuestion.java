package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractQuestion<T extends Item<T>> extends Item<T> {
    Text text;

    boolean
            required, locked;

    Integer
            maxAnswers;

    String planValue, note, remark;

    TextAlignment typeInfo;

    boolean
            titleOverride;

    /** Whether the texts are shown as HTML as they are, without escaping. */
    boolean
            htmlUnescaped;

    protected Text
            title, description;

    private String
            extraInfoOne, extraInfoTwo;

    @Nullable
    protected DAnswerRange
            range;

    protected AbstractQuestion(
            @NotNull Language originalLang,
            @NotNull String text,
            boolean required) {

        super(null, originalLang, CatalogType.DEFAULT);
        this.text = new Text(originalLang, text, true);
        this.required = required;
        this.title = new Text(originalLang, (String) null, false);
        this.description = new Text(originalLang, (String) null, false);
    }

    protected AbstractQuestion(Language originalLang, Text text, boolean required, Text
            title, Text description, CatalogType qsp) {
        super(null, originalLang, qsp);
        // A null text is replaced by an empty text so later calls on this.text need no null check.
        this.text = text == null ? new Text(originalLang, "", true) : text;
        this.required = required;
        this.title = title;
        this.description = description;
    }

    protected AbstractQuestion(Frage questionFromZensus, Language originalLang, Collection<Language> surveyLanguages) {
        super(questionFromZensus.getRecordId(), originalLang, questionFromZensus.getOnlineSpace());
        this.text = new Text(originalLang, questionFromZensus.getLabel(originalLang), true);
        String description = questionFromZensus.getNoteText(originalLang);
        this.description = new Text(originalLang, description, false);
        // The title is taken from the record only when a note text exists; with a blank
        // description the title is null.
        this.title = new Text(originalLang, Stuff.isNullOrBlank(description, true) ?
                null : questionFromZensus.getQuestionText(originalLang), false);
        titleOverride = questionFromZensus.isShowNotePopup();
        // Per-language texts are added to the original-language values set above; a language
        // without a StringTriple gets null text, title and description.
        for (Language lang : surveyLanguages) {
            if (lang.equals(originalLang)) continue;
            StringTriple texts = questionFromZensus.getText(lang);
            this.text.setText(lang, texts == null ? null : texts.getText());
            this.title.setText(lang, texts == null ? null : texts.getTitle());
            this.description.setText(lang, texts == null ? null : texts.getDescription());
        }
        required = questionFromZensus.isMandatory();
        locked = questionFromZensus.isTutor();
        // maxAnswers is read from the record's weight and, per getMaxAnswersAsDouble, is kept in
        // thousandths, e.g. 2500 means 2.5.
        maxAnswers = questionFromZensus.getWeight();
        String pv = questionFromZensus.getCodeplanValue();
        // A blank plan value, or one equal to the record's default code plan after trimming, is
        // stored as null so only a deliberate override is kept; getPlanValueOrCode then supplies
        // the default.
        if (Stuff.isNullOrBlank(pv, true) || Messages.equalsCollated(pv.trim(),
                questionFromZensus.getDefaultCodeplan())) {
            this.planValue = null;
        } else {
            this.planValue = pv;
        }
        note = questionFromZensus.getExternalId();
        typeInfo = questionFromZensus.getPaperAlignment();
        extraInfoOne = questionFromZensus.getPaperNumber();
        extraInfoTwo = questionFromZensus.getNotesText();
        htmlUnescaped = questionFromZensus.isHtmlUnescaped();
        flags=questionFromZensus.getMediaTypes();
    }

    @Override
    public void updateLanguage(Language oldLanguage) {
        super.updateLanguage(oldLanguage);
        text.renameLanguage(oldLanguage);
        title.renameLanguage(oldLanguage);
        description.renameLanguage(oldLanguage);
    }

    /**
     * Returns null if this question type has no range.
     */
    public abstract AnswerRangeType getAnswerRangeType();

    public DAnswerRange getRange() {
        // Question types without a range type always report no range, even if a range object was
        // stored.
        if (getAnswerRangeType() == null) return null;
        return range;
    }

    /**
     * Sets this question's range object.
     */
    public void setRange(DAnswerRange range) {
        setRangeIn(range, getSurvey());
    }

    /**
     * Sets this question's range object.
     * Registers the range object with the specified survey (which may not be the same as our parent)
     */
    public void setRangeIn(DAnswerRange newRange, Survey inThis) {
        // The range is replaced only when presence differs, the object differs, or it is
        // registered with a survey other than inThis; an equal range already owned by inThis
        // causes no reload or change notification.
        if ((range == null) != (newRange == null) || (range != null && !range.equals(newRange)) ||
                (range != null && !inThis.equals(newRange.getSurvey()))) {
            if (newRange == null) {
                range = null;
            } else range = inThis.registerRange(newRange);
            // Editors and combo boxes are reloaded before notifyChanged so listeners reacting to
            // the change see the updated range lists.
            AnswerRangeEditor.reloadCurrent();
            AnswerRangeComboBox.reload();
            markChanged();
        }
    }

    protected void applyRange(@NotNull DAnswerRange range, Frage questionFromZensus) {
        if (range == null) {
            throw new IllegalStateException("setRange called with range=null for " +
                    "question ID=" + questionFromZensus.getRecordId());
        }
        Survey survey = getSurvey();
        if (range.hasDependents()) {
            for (Context2 context : survey.getContexts()) {
                if (context.isInactive()) continue;
                if (!context.appliesTo(this)) continue;
                context.notifyChanged();
            }
        }
        // A question marked ItemOrder.SECOND does not register its range with the survey; only the
        // other item order registers it, so the range is registered once per pair.
        if (questionFromZensus.getDualMarker() != ItemOrder.SECOND) {
            range = survey.registerRange(range);
        }
        Integer sid = survey.getId();
        AnswerRange existing = questionFromZensus.getScale();
        AnswerRange ar;
        // An existing scale with the same ID is reused instead of building a new AnswerRange from
        // the range.
        if (range.getId() != null && existing != null && range.getId().equals(existing.getId())) {
            ar = existing;
        } else {
            ar = range.toAnswerRange(sid);
        }
        // The scale is rewritten only when IDs match but contents differ; the cache refresh must
        // follow writeTo so derived values reflect the new contents.
        if (range.getId() != null && range.getId().equals(ar.getRangeId()) && !range.matches
                (ar)) {
            range.writeTo(ar);
            ar.refreshCache();
        }
        // refreshDerived runs after setScale so derived data on the record is computed from the
        // final scale.
        questionFromZensus.setScale(ar);
        questionFromZensus.refreshDerived();
    }

    @Override
    public String getDisplayText() {
        String questionText;
        questionText = getTextFor(getLanguage());
        if (Stuff.isNullOrBlank(questionText, true))
            return Messages.getString("dquestion.noquestiontext");
        return MathQuestionEditor.format(questionText, true);
    }

    public String getQuestionText() {
        return getTextFor(getLanguage());
    }

    /** A question is shown under its text, see {@link #getDisplayText()}; its title is mostly empty. */
    @Override
    public String getDisplayName() {
        return getDisplayText();
    }

    public String getTextFor(Language lang) {
        return text.getText(lang);
    }


    public void setText(String text) {
        setTextFor(getLanguage(), text);
    }

    public void setTextFor(Language lang, String text) {
        this.text.setText(lang, text);
        markChanged();
    }

    @Override
    public String toString() {
        return getDisplayText();
    }

    @Override
    public boolean isQuestionBlock() {
        return false;
    }

    public boolean isRequired() {
        return this.required;
    }

    public void setRequired(boolean required) {
        this.required = required;
        markChanged();
    }

    public boolean isLocked() {
        return this.locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        markChanged();
    }

    /**
     * A question on exercises (Übungsgruppen) is one for the tutors, the flag stored as the
     * record's tutor flag, see {@link #isLocked()}.
     */
    public boolean isExercise() {
        return locked;
    }

    public Integer getMaxAnswers() {
        return maxAnswers;
    }

    public Double getMaxAnswersAsDouble() {
        return ExamCourse.thousandthsToDouble(getMaxAnswers());
    }

    public void setMaxAnswers(Integer maxAnswers) {
        // Inside a battery with rows, the limit is written to every multiple-choice item of the
        // battery rather than to this question alone, keeping siblings consistent.
        QuestionBlock<?> parentBlock = getParentBlock();
        if (parentBlock != null && parentBlock.isBattery() && parentBlock.hasChildren()) {
            for (MultipleChoiceQuestion q : parentBlock.getBattery().getItems()) {
                q.maxAnswers = maxAnswers;
                q.markChanged();
            }
        } else {
            this.maxAnswers = maxAnswers;
            markChanged();
        }
    }

    @Override
    public boolean isSameAs(Object obj,boolean ignoreIDs) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        if(!super.isSameAs(obj,ignoreIDs)) return false;

        AbstractQuestion<?> that = (AbstractQuestion<?>) obj;
        if (required != that.required) return false;
        if (locked != that.locked) return false;
        if (!text.equals(that.text)) return false;
        if (!(Messages.equalsCollated(remark, that.remark))) return false;
        if (typeInfo != null ? !typeInfo.equals(that.typeInfo) : that.typeInfo != null) return false;
        if (maxAnswers != null ? !maxAnswers.equals(that.maxAnswers) : that.maxAnswers != null) return false;
        if (!description.equals(that.description)) return false;
        if (!(Messages.equalsCollated(extraInfoOne, that.extraInfoOne))) return false;
        if (!(Messages.equalsCollated(extraInfoTwo, that.extraInfoTwo))) return false;
        if (!title.equals(that.title)) return false;
        return true;
    }

    @Override
    protected boolean isLinkedOverride() {
        return isLinked();
    }

    @Override
    protected void onSurveyChanged(Survey oldSurvey, Survey newSurvey) {
        if (oldSurvey != null && isLinked()) {
            propagateTo(oldSurvey);
            return;
        }
    }

    protected void propagateTo(Survey oldSurvey) {
        if (oldSurvey.isEmpty()) return;
        for (Context2 context : oldSurvey.getContexts()) {
            if (context.isInactive()) continue;
            context.refreshFor(this, false, true);
        }
    }

    @Override
    public void refresh() {
        if (!isLinked()) return;
        for (Context2 c : getSurvey().getContexts()) {
            if (c.appliesTo(this)) {
                c.refreshFor(this, false, true, false);
                c.applyFor(this, false, true, false);
            }
        }
    }

    @Override
    public int writeToFrage(QuestionBlock3 questionBlock, Frage questionFromZensus, int
            currentOrderNumber2) {
        // The order number is written even for excluded questions; the method returns 0 in both
        // cases.
        questionFromZensus.setOrder(currentOrderNumber2);
        if (!isIncluded()) return 0;
        Language cl = getLanguage();
        questionFromZensus.setTextRep(text.getText(cl));
        questionFromZensus.setNotes(title.getText(cl), description.getText(cl), hasTitleOverride());
        // All languages of the question are exported as text, title and description triples, in
        // addition to the current-language values set above.
        Map<Language, StringTriple> qo = new HashMap<>();
        for (Language l : getLanguages()) {
            qo.put(l, new StringTriple(text.getText(l), title.getText(l), description.getText(l)));
        }
        questionFromZensus.setTexts(qo);
        questionFromZensus.setWeight(maxAnswers);
        questionFromZensus.setMandatory(required);
        questionFromZensus.setTutor(locked);
        questionFromZensus.setCodeplanValue(planValue);
        questionFromZensus.setExternalId(note);
        questionFromZensus.setPaperAlignment(typeInfo);
        questionFromZensus.setPaperNumber(extraInfoOne);
        questionFromZensus.setNotesText(extraInfoTwo);
        questionFromZensus.setOnlineSpace(getSpacing());
        questionFromZensus.setQuestionBlock(questionBlock);
        return 0;
    }

    @Override
    public void finish() {
        // Unsaved questions have no ID and so nothing to recalculate.
        if (getId() != null) {
            Frage f = Frage.loadFromDB2(getId());
            f.recalculate();
        }
    }

    public boolean isLinked() {
        return false;
    }

    public List<String> getValues() {
        return getValuesFor(getLanguage());
    }

    public List<String> getValuesFor(Language lang) {
        return null;
    }

    /**
     * Same as {@link #getValues()}: the answers in the question's own language.
     */
    public List<String> getAnswers() {
        return getValues();
    }

    public int getRowCount() {
        return 0;
    }

    public int getColumnCount() {
        return 0;
    }

    @Override
    public <S extends Item<?>> String validateAgainst(Collection<S> questions) {
        // A filter question is valid only if every block it controls, or one of that block's
        // ancestors, is also in the collection.
        if (isFiltered())
            for (QuestionBlock2 qb : QuestionBlock2.blocksOf(this)) {
                if (!questions.contains(qb)) {
                    boolean found = false;
                    {
                    QuestionBlock<?> qb2 = qb.getParentBlock();
                        while (qb2 != null)
                        {
                            if(questions.contains(qb2)) { found = true; break; }
                            qb2 = qb2.getParentBlock();
                        }}
                    if (!found) return Messages.getString("dquestion.er.isfilterquestion");
                }
            }
        return super.validateAgainst(questions);
    }

    public boolean isFiltered() {
        return QuestionBlock2.isBlockQuestion(this);
    }

    /**
     * Whether a block filter can be set on this question's answers: some filter type fits it, see
     * {@link FilterQuestion#isCompatible(AbstractQuestion, FilterType)}.
     */
    public boolean isFilterable() {
        for (FilterType type : FilterType.values()) {
            if (FilterQuestion.isCompatible(this, type)) return true;
        }
        return false;
    }

    /**
     * A question can be chosen as a block's filter question (QuestionChoiceComboBox,
     * FilterTypeComboBox) when it is filterable.
     */
    @Override
    public boolean isSelectable() {
        return isFilterable();
    }

    public boolean isHidden() {
        return false;
    }

    @Override
    public boolean isVisibleFor(int flag) {
        // Flag 0 always matches; flag bit 8 matches only linked questions; any other flag matches.
        if (flag == 0) return true;
        if ((flag & 8) != 0) return isLinked();
        return true;
    }

    public void setPlanValue(String cpv) {
        // As on import, a blank value or one equal to the generated default is stored as null;
        // otherwise the trimmed value is kept.
        if (cpv != null && !Stuff.isNullOrBlank(cpv, true) && !Messages.equalsCollated(cpv.trim(),
                buildDefaultPlanValue())) {
            this.planValue = cpv.trim();
        } else {
            this.planValue = null;
        }
        markChanged();
    }

    public boolean hasNoPlanValue() {
        return this.planValue == null;
    }

    public String getPlanValue() {
        return this.planValue;
    }

    public String getPlanValueOrCode() {
        if (planValue == null) return buildDefaultPlanValue();
        return planValue;
    }

    /**
     * The plan value the question gets when none is stored, see {@link #getPlanValueOrCode()}.
     */
    public String getDefaultPlanValue() {
        return buildDefaultPlanValue();
    }

    private String buildDefaultPlanValue() {
        Integer qid = this.getId();
        // Before the question has an ID, the default is a placeholder message; afterwards it is
        // "fr_" plus the ID, e.g. ID 42 gives "fr_42".
        return qid == null ? Messages.getString("dquestion.nocodeplanvalueyet") : ("fr_" + qid);
    }

    @Override
    public AbstractQuestion<?> getExtendedData() {
        return this;
    }

    @Override
    public boolean hasParent() {
        return getParent() != null;
    }

    public boolean isMultipleChoice() {
        return this instanceof MultipleChoiceQuestion;
    }

    /**
     * Whether the possible values come from a choice question's answer list, see {@link #asSource()}.
     */
    public boolean hasSourceList() {
        return asSource() != null;
    }

    /**
     * The item type of this question's range, or null when it has none.
     */
    public QuestionType2 getRangeId() {
        DAnswerRange range = getRange();
        return range == null ? null : range.getType();
    }

    /**
     * The question as choice question, or null unless isMultipleChoice holds.
     */
    public MultipleChoiceQuestion asMultipleChoice() {
        return isMultipleChoice() ? (MultipleChoiceQuestion) this : null;
    }

    /**
     * Whether the question carries its own answer model, as choice questions do, see
     * {@link #isRoot()}.
     */
    public boolean isRootLike() {
        return isRoot();
    }

    /**
     * The choice question holding the answer list; null for other questions.
     */
    public MultipleChoiceQuestion getChoiceModel() {
        return asMultipleChoice();
    }

    /**
     * The question as choice question, as the weight editors work on the answer model itself; null
     * for other questions, which callers such as CoherencePointsDialog skip.
     */
    public MultipleChoiceQuestion self() {
        return isMultipleChoice() ? asMultipleChoice() : null;
    }

    /**
     * Whether this question keeps per-value scores, which only choice questions do.
     */
    public boolean hasScoreTable() {
        return isMultipleChoice();
    }

    /**
     * The question holding the per-value scores; null for other questions.
     */
    public MultipleChoiceQuestion getScoreTable() {
        return asMultipleChoice();
    }

    /**
     * Whether the question's points come from the scores of its answer values, which holds for
     * choice questions, see {@link ScoreCache#sumMaxPoints()}.
     */
    public boolean isEnabledForScore() {
        return isMultipleChoice();
    }

    /**
     * Whether the question's points are given by hand on the scored text, which holds for
     * free-text questions, see {@link ScoreCache#sumMaxPoints()}.
     */
    public boolean isVisibleInScore() {
        return isFreeText();
    }

    public boolean isFreeText() {
        return this instanceof FreeTextQuestion;
    }

    /**
     * Throws a ClassCastException unless isFreeText holds.
     */
    public FreeTextQuestion asFreeText() {
        return (FreeTextQuestion) this;
    }

    /**
     * Whether the question keeps a points interval of its own, which only free-text questions
     * do, see {@link FreeTextQuestion#getScoring()}.
     */
    public boolean hasPointsInterval() {
        return isFreeText() && asFreeText().getScoring() != null;
    }

    /**
     * The question holding its own points interval; throws a ClassCastException unless
     * hasPointsInterval holds.
     */
    public FreeTextQuestion getPointsQuestion() {
        return asFreeText();
    }

    public boolean isRanking() {
        return this instanceof RankingQuestion;
    }

    /**
     * Whether the answer is typed in; such questions are free-text questions.
     */
    public boolean isInputQuestion() {
        return isFreeText();
    }

    public boolean isScaled() {
        return this instanceof Question;
    }

    /**
     * Throws a ClassCastException unless isScaled holds.
     */
    public Question asScaled() {
        return (Question) this;
    }

    /**
     * Same as {@link #asScaled()}.
     */
    public Question asScaledQuestion() {
        return asScaled();
    }

    /**
     * Whether this is a scaled question whose range has a second scale.
     */
    public boolean hasSecondScale() {
        return isScaled() && asScaled().hasSecondaryScale();
    }

    /**
     * Whether filters on this question also keep answers for its second scale, see
     * {@link #hasSecondScale()}.
     */
    public boolean isLinkedFlag() {
        return hasSecondScale();
    }

    /**
     * The question that stands for the second scale, see {@link Question#getSecondaryQuestion()};
     * only when {@link #hasSecondScale()} holds.
     */
    public Question getSecondScale() {
        return asScaled().getSecondaryQuestion();
    }

    /**
     * Placeholder questions are the wildcard question text elements, see {@link #isPlaceholder()}.
     */
    public boolean isPlaceholderQuestion() {
        return this instanceof QuestionTextElement;
    }

    /**
     * Throws a ClassCastException unless isPlaceholderQuestion holds.
     */
    public QuestionTextElement asPlaceholderQuestion() {
        return (QuestionTextElement) this;
    }

    public boolean isNumber() {
        return this instanceof NumberItem;
    }

    public boolean isDateBased() {
        return this instanceof DateQuestion2;
    }

    /**
     * Same as {@link #isNumber()}.
     */
    public boolean isNumeric() {
        return isNumber();
    }

    /**
     * Throws a ClassCastException unless isNumeric holds.
     */
    public NumberItem asNumeric() {
        return (NumberItem) this;
    }

    /**
     * The online spacing of the question, kept as the item's kind.
     */
    public CatalogType getSpacing() {
        return getKind();
    }

    /**
     * Same as {@link #getSpacing()}.
     */
    public CatalogType getCatalogType() {
        return getKind();
    }

    public void setCatalogType(CatalogType type) {
        setKind(type);
    }

    public boolean isEditableQuestion() {
        return true;
    }

    public TextAlignment getTypeInfo() {
        return typeInfo;
    }

    public TextAlignment getDataSource() {
        return getSurvey().getDefaultTextAlignment();
    }

    public void setTypeInfo(TextAlignment typeInfo) {
        markChanged();
        this.typeInfo = typeInfo;
    }

    @Override
    public boolean isMovable() {
        return true;
    }

    @Override
    public void refreshSurvey() {
        if (isLinked()) {
            propagateTo(getSurvey());
        }
    }

    @Override
    public void onDetach() {
        // The survey is captured before detaching because afterwards it can no longer be reached
        // from this question.
        final Survey oldSurvey = getSurvey();
        super.onDetach();
        if (oldSurvey != null && isLinked())
            oldSurvey.reindex();
    }

    @Override
    protected void onAttach(QuestionBlock<?> parentBlock) {
        super.onAttach(parentBlock);
        // A question attached to a block is locked only if that block holds a single question that
        // is locked; otherwise it is unlocked.
        setLocked(parentBlock.isSingleQuestion() && parentBlock.getSingleQuestion().isLocked());
        if (isLinked())
            getSurvey().reindex();
        // Hidden questions make the survey recompute flag 16; a new battery's rows have none yet.
        if (isHidden() && getSurvey() != null)
            getSurvey().updateFlags(getSurvey(), null, 16);
    }

    public String getTitle() {
        return getTitleFor(getLanguage());
    }

    public String getTitleFor(Language lang) {
        return title.getText(lang);
    }

    public String getDescription() {
        return getDescriptionFor(getLanguage());
    }

    public String getDescriptionFor(Language lang) {
        return description.getText(lang);
    }

    public void setTitleFor(Language lang, String title) {
        this.title.setText(lang, title);
        markChanged();
    }

    public void setTitle(String title) {
        setTitleFor(getLanguage(), title);
    }

    public void setDescriptionFor(Language lang, String description) {
        this.description.setText(lang, description);
        markChanged();
    }

    public void setDescription(String description) {
        setDescriptionFor(getLanguage(), description);
    }

    public void setExtraInfoTwo(String extraInfoTwo) {
        this.extraInfoTwo = extraInfoTwo;
        markChanged();
    }

    public String getExtraInfoTwo() {
        return extraInfoTwo;
    }

    public void setExtraInfoOne(String extraInfoOne) {
        this.extraInfoOne = extraInfoOne;
        markChanged();
    }

    public String getExtraInfoOne() {
        return extraInfoOne;
    }

    @Override
    public boolean hasContentIn(Language lang) {
        // Missing text in the language counts as content to report; title and description are
        // considered only with a title override.
        if (super.hasContentIn(lang)) return true;
        if (this.text.isMissing(lang)) return true;
        if (hasTitleOverride()) {
            return Stuff.isEmptyText(title.getText
                    (getLanguage())) || title.isMissing(lang) ||
                    description.isMissing(lang);
        } else return false;
    }

    @Override
    public boolean matchesFilter(Evaluation text) {
        // The cast assumes isInputQuestion is true only for FreeTextQuestion instances.
        return this.text.containsMatch(text) || (isInputQuestion() && SettingSupport
                .containsAnyKey(((FreeTextQuestion) this).getPattern(), text));
    }

    /**
     * Does NOT clone IDs, references or links. Only those fields that they have in common.
     * If other is from a different type, things might get messed up.
     */
    protected final void copyFrom(AbstractQuestion<?> other) {
        required = other.required;
        locked = other.locked;
        maxAnswers = other.maxAnswers;
        planValue = other.planValue;
        note = other.note;
        typeInfo = other.typeInfo;
        // Title and description are copied so the two questions do not share Text objects; the
        // main text is not copied.
        title = other.title.copy();
        description = other.description.copy();
        titleOverride = other.titleOverride;
        extraInfoOne = other.extraInfoOne;
        extraInfoTwo = other.extraInfoTwo;
        htmlUnescaped=other.htmlUnescaped;
        // EnumSet.copyOf fails on an empty non-EnumSet collection and on null, so other.flags
        // must be non-null.
        flags= EnumSet.copyOf(other.flags);
        // we do not clone IDs or references
    }

    public abstract String getTypeName();

    /**
     * Same as {@link #getTypeName()}.
     */
    public String getQuestionTypeName() {
        return getTypeName();
    }

    /**
     * The element type, see {@link #getType()}.
     */
    public QuestionType2 getElementType() {
        return getType();
    }

    /**
     * Whether the question computes its value by a formula, see {@link #isFormula()}.
     */
    public boolean hasFormula() {
        return isFormula();
    }

    public boolean isUnescaped() {
        return htmlUnescaped;
    }

    public void setUnescaped(boolean unescaped) {
        this.htmlUnescaped = unescaped;
        markChanged();
    }

    public boolean hasTitleOverride() {
        return titleOverride;
    }

    public void setTitleOverride(boolean titleOverride) {
        this.titleOverride = titleOverride;
        markChanged();
    }
}
