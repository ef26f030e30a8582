package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

/**
 * Battery block whose items are MultipleChoiceQuestion pages among its elements. Filter questions
 * are not supported: the add and set methods throw, and the getters return empty lists.
 */
public class Overlay extends QuestionBlock2 {

    /**
     * Hauptanzeigemodus für die Items. Wird auf jedes neue Item angewandt. Default:
     * {@link AnswerOrder#AS_DISPLAYED}
     */
    private AnswerOrder displayMode;
    
    private AnswerOrder headingDisplay;

    /**
     * Abhaengig von der Sprache.
     */
    private Text heading2;

    private Integer sortIndex;

    private TextAlignment textAlign;

    private ColumnLayout layout;

    private BlockSpace frame;

    private String comment2;

    /** Number printed before the introduction on paper. */
    private String introNumber;

    /** Note printed with the introduction on paper, per language; created on first use. */
    private Text introNote;

    /** Record id of the explanation that stores the introduction, null until it is saved. */
    private Integer introFrageId;
    
    private Text hint2;
    
    /**
     * Reached only through setItemList, getItemList and the followers; getItems() builds its list
     * from the elements and never reads this field.
     */
    List<MultipleChoiceQuestion> itemList = new ArrayList<MultipleChoiceQuestion>();

    public Overlay(Language prim, String question, String subTitle, boolean flagged,
            boolean polarity, RepeatScope repeatScope, boolean sd, boolean scoreEnabled,
            ColumnLayout layout) {
        // A battery always uses Grid.ONE, whatever grid its callers have.
        super(prim, question, flagged, polarity, repeatScope, sd, scoreEnabled, Grid.ONE);
        this.layout = layout;
        this.heading2 = new Text(prim, subTitle, true);
        this.displayMode = AnswerOrder.AS_DISPLAYED;
        this.headingDisplay = AnswerOrder.AS_DISPLAYED; 
        // The hint starts as empty text in the primary language. The constructors never set it
        // from their arguments.
        this.hint2 = new Text(prim, (String) null, false);
    }    
    
    

    public Overlay(Integer dbId, Language prim, String number,
            @NotNull Text question, Text hint,
            Text heading,
            boolean flagged,
            boolean polarity, Integer repeatPage, RepeatScope repeatScope,
            boolean disableRepeatOfNumber, ColumnLayout layout,
            BlockSpace margin, IntegerPair pageLayout,
            CatalogType padding, EnumSet<QuestionnaireChannel> include) {
        super(dbId, prim, number, question, hint, flagged, polarity, repeatPage,
                repeatScope, disableRepeatOfNumber, pageLayout, padding, Grid.ONE, include);
        // The heading is stored as given, not copied. The hint argument goes to the superclass,
        // and hint2 stays empty.
        this.heading2 = heading;
        this.layout = layout;
        this.frame = margin;
        this.displayMode = AnswerOrder.AS_DISPLAYED;
        this.headingDisplay = AnswerOrder.AS_DISPLAYED; 
        this.hint2 = new Text(prim, (String) null, false);
    }                

    public void setItemList(List<MultipleChoiceQuestion> itemList) {
        this.itemList = itemList;
    }

    public List<MultipleChoiceQuestion> getItemList() {
        return itemList;
    }

    /**
     * The followers of the battery: the questions handed in through {@link #setItemList(List)}, as
     * a new list, so that callers can remove them while iterating.
     */
    public List<MultipleChoiceQuestion> getFollowers() {
        return new ArrayList<>(itemList);
    }

    /** Drops the question from the followers, see {@link #getFollowers()}. */
    public void removeFollower(AbstractQuestion<?> follower) {
        itemList.remove(follower);
    }

    @Override
    public String toString() {
        // Fallback order for the label: question text, then number, then heading, then the
        // localized no-heading message.
        String question = getTextFor(getLanguage());
        if (!Stuff.isEmpty(question, true)) {
            return question;
        }
        String number = getNumber();
        if (!Stuff.isEmpty(number, true)) {
            return number;
        }
        return Stuff.defaultIfEmpty(getHeadingIn(getLanguage()),
                Messages.getString("abstractquestionblock.noheading"));
    }

    @Override
    public boolean isComplete() {
        // Always false for this block type.
        return false;
    }

    @Override
    public QuestionType2 getType() {
        return QuestionType2.BATTERY;
    }

    @Override
    public FilterQuestion isFirstPosition(int pos) {
        return null;
    }

    @Override
    public int getFilterCount() {
        return 0;
    }

    public boolean isFirstItemFlagged() {
        // Reflects the first item's score flag only; false when there are no items.
        MultipleChoiceQuestion item = notifyChanged();
        if (item != null) {
            return item.isScoreEnabled();
        }
        return false;
    }

    @Override
    public void addFilterQuestion(AbstractQuestion question,
            List<String> trackerValues, List<String> rightSideList,
            FilterType n, FilterConjunction conjunct) {
        // All filter mutators throw IllegalStateException.
        throw new IllegalStateException("Filter question is not supported");
    }

    @Override
    public void addFilterQuestion(AbstractQuestion question,
            List<String> leftSide, List<String> rightSideList,
            FilterType matchMode, FilterConjunction conjunction,
            boolean sticky) {
        throw new IllegalStateException("Filter question is not supported");
    }

    @Override
    public void addFilterQuestion(int index, AbstractQuestion question,
            List<String> trackerValues, List<String> rightSideList,
            FilterType matchMode, FilterConjunction conjunction,
            boolean sticky) {
        throw new IllegalStateException("Filter question is not supported");
    }

    @Override
    public void addFilterQuestion(FilterQuestion question) {
        throw new IllegalStateException("Filter question is not supported");

    }

    @Override
    public void insertFilterQuestion(FilterQuestion insertedQuestion, int index, boolean deep) {
        throw new IllegalStateException("Filter question is not supported");
    }

    @Override
    public List<AbstractQuestion> getFilterElements() {
        // Collections.emptyList() is immutable, so callers cannot add to the returned list.
        return Collections.emptyList();
    }

    @Override
    public List<FilterQuestion> refreshElements() {
        return Collections.emptyList();
    }

    @Override
    public void setFilters(List<FilterQuestion> filterList) {
        throw new IllegalStateException("Filter question is not supported");
    }

    @Override
    public boolean isAnswerable() {
        return true;
    }

    @Override
    public Overlay getBatteryInfo() {
        return this;
    }

    /**
     * Returns the first item, or null when there are none. No listeners are notified here.
     */
    public MultipleChoiceQuestion notifyChanged() {
        List<MultipleChoiceQuestion> items = getItems();
        if (items.size() > 0) {
            return items.get(0);
        }
        return null;
    }

    /**
     * Builds a new list on each call, in element order, from the elements that are choice
     * questions (their page info is the question itself; no element type answers isPageBreakable).
     * Changing the returned list does not change the block.
     */
    public List<MultipleChoiceQuestion> getItems() {
        List<MultipleChoiceQuestion> list = new ArrayList<>();
        for (Item i : this.getElements()) {
            if (i.getPageInfo() != null) {
                list.add(i.getPageInfo());
            }
        }
        return list;
    }

    public void addItem(String question) {
        // Each new item is built with the current first item, which is null for the first item
        // added. It takes the displayMode field as its order and is appended last.
        MultipleChoiceQuestion item = new MultipleChoiceQuestion(question, notifyChanged());
        item.setOrder(displayMode);
        this.addLast(item);
    }

    
    @Override
    public boolean isLocked() {
        // The lock state is read from the first item only, while lock() applies to every item.
        MultipleChoiceQuestion first = notifyChanged();
        if (first != null) {
            return first.isLocked();
        }
        return false;
    }

    @Override
    public void lock(boolean locked) {
        for (MultipleChoiceQuestion i : getItems()) {
            i.lock(locked);
        }
    }

    @Override
    public QuestionBlock<?> getSection() {
        // A block with no parent has no section.
        if (getParent() == null) {
            return null;
        }
        return getParent().getSection();
    }
    
    @Override
    void addFooter() {
    }

    @Override
    public String getEndText() {
        return null;
    }

    public AnswerOrder getDisplayMode() {
        // Reads the first item's order, not the displayMode field; AS_DISPLAYED when there are no
        // items.
        MultipleChoiceQuestion clone = notifyChanged();
        if (clone != null) {
            return clone.getOrder();
        }
        return AnswerOrder.AS_DISPLAYED;
    }

    @Override
    public boolean isEmptyIn(Language language) {
        // Empty means any part is missing in that language: the block itself, the heading, or any
        // single item.
        if (super.isEmptyIn(language)) {
            return true;
        }
        if (heading2.isMissing(language)) {
            return true;
        }
        for (MultipleChoiceQuestion i : getItems()) {
            if (i.isEmptyIn(language)) {
                return true;
            }
        }
        return false;
    }

    @NotNull
    protected Overlay createCopy(String number,
            Text question,
            Text hint,
            boolean flagged, boolean polarity, Integer repeatPage,
            RepeatScope repeatScope, boolean disableRepeatOfNumber,
            IntegerPair pageLayout, CatalogType padding,
            Grid grid) {
        // The null dbId makes the copy a new record. Question, hint and heading are copied, while
        // layout and frame are shared references. The include set is copied so the copy has its
        // own channel set.
        return new Overlay(null, getLanguage(), number,
                question.copy(), hint.copy(), heading2.copy(), flagged, polarity,
                repeatPage, repeatScope, disableRepeatOfNumber, layout, frame,
                pageLayout, padding, EnumSet
                .copyOf(getFlags()));
    }

    @Override
	public QuestionBlock2 copyWithMapping(String number, QuestionBlock parent, Map map) {
        return copyWithMappingTyped(number, parent, map);
    }

    public Overlay copyWithMappingTyped(String number, QuestionBlock<?> parent, Map<Long, Long> map) {
        // This cast relies on the superclass copy returning an Overlay. Fields the constructor
        // does not take are set afterwards; heading2 and hint2 get their own copies.
        Overlay copy = (Overlay) super.copyWithMapping(number, parent, map);
        copy.layout = layout;
        copy.displayMode = displayMode;
        copy.headingDisplay = headingDisplay;
        copy.heading2 = heading2.copy();
        copy.hint2 = hint2.copy();
        copy.comment2 = comment2;
        copy.textAlign = textAlign;
        copy.introNumber = introNumber;
        copy.introNote = introNote == null ? null : introNote.copy();
        return copy;
    }

    /** The heading: the block's name (QuestionBlock's heading); heading2 is the introduction. */
    public String getHeading() {
        return super.getHeading();
    }

    public String getHeadingIn(Language lan) {
        return heading2.getText(lan);
    }

    public void setHeading(String heading) {
        setHeadingAndRefresh(heading, true);
    }

    public void setTextIn(Language language, String text) {
        setTextIn(language, text, true);
    }
    
    public void setTextIn(Language language, String text, boolean notify) {
        heading2.setText(language, text);
        if (notify) {
            markChanged();
        }
    }

    /**
     * This setter and the ones below it write to every current item only; the block keeps no
     * value. With no items they do nothing.
     */
    public void setColumns(int col) {
        for (MultipleChoiceQuestion i : getItems()) {
            i.setColumns(col);
        }
    }

    public void setNotes(Map<String, String> notes) {
        for (MultipleChoiceQuestion i : getItems()) {
            i.setNotes(notes);
        }
    }
    
    public void setHint(String str, String category) {
        for (MultipleChoiceQuestion i : getItems()) {
            i.setHint(str, category);
        }
    }    
    
    
    public void putNote(String key, String value) {
        for (MultipleChoiceQuestion i : getItems()) {
            i.putNote(key, value);
        }
    }

    /**
     * Sets the codeplan value of an answer on all items, see
     * {@link MultipleChoiceQuestion#setCodeplanValue(String, String)}.
     */
    public void putCodeplanValue(String answer, String value) {
        setHint(answer, value);
    }

    public void putFreeTextColumnName(String answer, String name) {
        putNote(answer, name);
    }

    public void updateAnswers(List<String> answers) {
        for (MultipleChoiceQuestion i : getItems()) {
            i.setAnswers(answers);
        }
    }

    public void setText3(String text) {
        for (MultipleChoiceQuestion i : getItems()) {
            i.setText3(text);
        }
    }

    public void setFlagged(boolean scoreEnabled) {
        for (MultipleChoiceQuestion i : getItems()) {
            i.setScoreEnabled(scoreEnabled);
        }
    }

    public void setCodeValue(String codeName) {
        for (MultipleChoiceQuestion i : getItems()) {
            i.setPlanValue(codeName);
        }
    }

    public void applyDisplayMode() {
        for (MultipleChoiceQuestion i : getItems()) {
            // getDisplayMode() reads the first item's order, so this copies that order to all
            // items rather than applying the displayMode field.
            i.setOrder(getDisplayMode());
        }
    }

    public void setMultiSelect(boolean b) {
        for (MultipleChoiceQuestion i : getItems()) {
            i.setRating(b ? MultiSelectMode.MULTI : MultiSelectMode.SINGLE);
        }
    }

    public void applyFrage(Frage frage, Language primaryLanguage, Collection<Language> languages) {
        // The heading is rebuilt from the canonical label in the primary language and then
        // overwritten per language with the first text of the triple. A language with no text is
        // set to null, and this includes the primary language if it is listed.
        heading2 = new Text(primaryLanguage, frage.getLabel(
                Language.CANONICAL_LANGUAGE), true);
        for (Language lang : languages) {
            StringTriple ft = frage.getText(lang);
            heading2.setText(lang, ft == null ? null : ft.first());
        }
        sortIndex = frage.getRecordId();
        textAlign = frage.getPaperAlignment();
    }

    public Integer getSortIndex() {
        return this.sortIndex;
    }

    public void setSortIndex(Integer sortIndex) {
        this.sortIndex = sortIndex;
    }

    public String getHintIn(Language language) {
        return hint2.getText(language);
    }

    public void setHintIn(String text, Language lan, boolean notify) {
        hint2.setText(lan, text);
        if (notify) {
            markChanged();
        }
    }

    public String getComment2() {
        return comment2;
    }

    public void setComment2(String comment, boolean notify) {
        this.comment2 = comment;
        if (notify) {
            markChanged();
        }
    }

    public ColumnLayout getLayout() {
        return layout;
    }

    public void setLayout(ColumnLayout layout) {
        this.layout = layout;
        markChanged();
    }

    public void setAnswerLayout(AnswerDisplayMode layout) {
        for (MultipleChoiceQuestion i : getItems()) {
            i.setOptions(layout);
        }
    }

    @Override
    @NotNull
    public String getIntroText() {
        MultipleChoiceQuestion item = notifyChanged();
        if (item != null) {
            return item.getTitle();
        }
        // Without items, the INHERIT code is returned.
        return TextSizeOption.INHERIT.getCode();
    }

    @Override
    public void setIntroText(@NotNull String introText) {
        setIntroText(introText, true);
    }

    @Override
    public void setIntroText(
            @NotNull String introText, boolean force) {
        for (MultipleChoiceQuestion i : getItems()) {
            // The single-argument variant always passes force as true.
            i.setTitle(introText, force);
        }
    }

    public TextAlignment getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(TextAlignment textAlign) {
        this.textAlign = textAlign;
    }

    public TextAlignment getFirstTextAlign() {
        MultipleChoiceQuestion item = notifyChanged();
        if (item != null) {
            return item.getTypeInfo();
        }
        // LEFT is the fallback when there are no items.
        return TextAlignment.LEFT;
    }

    public void setAlignment(TextAlignment alignment) {
        for (MultipleChoiceQuestion i : getItems()) {
            i.setTypeInfo(alignment);
        }
    }

    public TextAlignment getTextAlignRight() {
        MultipleChoiceQuestion item = notifyChanged();
        if (item != null) {
            return item.getDataSource();
        }
        return TextAlignment.LEFT;
    }

    public void setPadding(CatalogType padding) {
        StreamEx.of(getItems()).forEach(i -> i.setKind(padding));
    }

    public BlockSpace getFrame() {
        return frame;
    }

    public void setFrame(BlockSpace frame) {
        this.frame = frame;
        markChanged();
    }

    /** The first item: its answers, codes and settings stand for the whole battery. */
    public MultipleChoiceQuestion getFirstQuestion() {
        return notifyChanged();
    }

    /** Same as {@link #getFirstQuestion()}: the item whose answer list the editors show. */
    public MultipleChoiceQuestion getAnswerModel() {
        return notifyChanged();
    }

    /** The items (one question per row), see {@link #getItems()}. */
    public List<MultipleChoiceQuestion> getAnswerModels() {
        return getItems();
    }

    /** Same as {@link #getItems()}. */
    public List<MultipleChoiceQuestion> getAnswers() {
        return getItems();
    }

    /** Same as {@link #getItems()}: the sub-questions whose codeplan values are edited. */
    public List<MultipleChoiceQuestion> getSubquestions() {
        return getItems();
    }

    /** Same as {@link #getItems()}: the questions whose answer weights are edited. */
    public List<MultipleChoiceQuestion> getPoints() {
        return getItems();
    }

    /** Gives every item the same points. */
    public void setPoints(int points) {
        for (MultipleChoiceQuestion i : getItems()) {
            i.setPoints(points);
        }
    }

    /** Gives every item the same good end of the weights. */
    public void setWeightOptimum(int weightOptimum) {
        for (MultipleChoiceQuestion i : getItems()) {
            i.setWeightOptimum(weightOptimum);
        }
    }

    /** Appends the questions in order, as {@link #addItem(String)} appends a new one. */
    public void setQuestions(List<MultipleChoiceQuestion> questions) {
        for (MultipleChoiceQuestion question : questions) {
            question.setOrder(displayMode);
            this.addLast(question);
        }
    }

    /** True when the first item allows several answers. */
    public boolean isMultipleAnswers() {
        MultipleChoiceQuestion first = notifyChanged();
        return first != null && first.getRating() == MultiSelectMode.MULTI;
    }

    public void setMultipleAnswers(boolean multiple) {
        setMultiSelect(multiple);
    }

    /** Writes the mandatory flag to every item. */
    public void setMandatory(boolean mandatory) {
        for (MultipleChoiceQuestion i : getItems()) {
            i.setRequired(mandatory);
        }
    }

    /** The refusal answer is each item's own text, see {@link #setText3(String)}. */
    public void setRefusalAnswer(String text) {
        setText3(text);
    }

    /** The text size code of the items, see {@link MultipleChoiceQuestion#getTitle4()}. */
    public void setTextSizeCode(String code) {
        setIntroText(code);
    }

    public String getHeadingText() {
        return getHeading();
    }

    public void setHeadingDefault(String heading) {
        setHeading(heading);
    }

    /** The default alignment offered by the editors: the survey's, see {@link #getTextAlignRight()}. */
    public TextAlignment getAlignmentOptions() {
        return getTextAlignRight();
    }

    /** The alignment of the rows: the items' own alignment. */
    public TextAlignment getRowAlignment() {
        return getFirstTextAlign();
    }

    public void setRowAlignment(TextAlignment alignment) {
        setAlignment(alignment);
    }

    /** The alignment of the introduction: the block's own alignment. */
    public TextAlignment getIntroAlignment() {
        return getTextAlign();
    }

    public void setIntroAlignment(TextAlignment alignment) {
        setTextAlign(alignment);
        markChanged();
    }

    public boolean isKeepOnPage() {
        return isKeepTogether();
    }

    public void setKeepOnPage(boolean keepOnPage) {
        setKeepTogether(keepOnPage);
        markChanged();
    }

    /** True when the block is kept together anyway: by its validity rule or by a parent. */
    public boolean isKeepOnPageInherited() {
        return isKeepTogetherForced() || getKeepTogetherLockReason() != null;
    }

    public void setInnerSpacing(CatalogType padding) {
        setPadding(padding);
    }

    public void setBlockSpace(BlockSpace space) {
        setFrame(space);
    }

    /** The stored id of the first item's answer layout; null without items. */
    public String getAnswerLayoutId() {
        MultipleChoiceQuestion first = notifyChanged();
        if (first == null || first.getOptions() == null) {
            return null;
        }
        return first.getOptions().getDbId();
    }

    /** Appends a new item with the given question text, see {@link #addItem(String)}. */
    public void addQuestion(String question) {
        addItem(question);
    }

    /** The repetition scope of the block. */
    public RepeatScope getScope() {
        return getAudience();
    }

    /** The block's own text in its primary language (the prefix of attached questions). */
    public String getPrimaryText() {
        return getTextFor(getLanguage());
    }

    /** The displayed heading in the primary language: the prefix when there is no own text. */
    public String getSecondaryText() {
        return getHeading();
    }

    /* The note of the block (QuestionBlock2's hint and comment): link label and online text. */

    public String getPopUpLink() {
        return getPopupLink();
    }

    public String getPopUpLink(Language language) {
        return getPopupLink(language);
    }

    public void setPopUpLink(Language language, String label, boolean markChanged) {
        setPopupLink(language, label, markChanged);
    }

    public String getOnlineHint() {
        return getHelpText();
    }

    public String getOnlineHint(Language language) {
        return getHelpText(language);
    }

    public void setOnlineHint(Language language, String text, boolean markChanged) {
        setHelpText(language, text, markChanged);
    }

    /**
     * Whether the battery shows its online note, which is reached through the heading, see
     * {@link #isPopupShown()}.
     */
    public boolean showsOnlineNote() {
        return isPopupShown();
    }

    /** Tells the views that the battery changed after its questions were edited one by one. */
    public void propagateChanges() {
        fireChanged();
    }

    /** Sets the heading shown above the battery (the block text); null shows none. */
    public void setDisplayedHeading(Language language, String heading) {
        setDisplayHeading(language, heading);
    }

    /* The paper hint is hint2. */

    public String getPaperHint(Language language) {
        return getHintIn(language);
    }

    public void setPaperHint(Language language, String text) {
        setHintIn(text, language, true);
    }

    /* The introduction is heading2: the constructors fill it from their subtitle argument. */

    public String getIntro(Language language) {
        return getHeadingIn(language);
    }

    public void setIntro(Language language, String text) {
        setTextIn(language, text, true);
    }

    public String getIntroduction() {
        return getHeadingIn(getLanguage());
    }

    public void setIntroduction(String text) {
        setTextIn(getLanguage(), text, true);
    }

    /** The introduction in a language, as stored in its explanation. */
    public String getFormat(Language language) {
        return getIntro(language);
    }

    public Integer getFrageId() {
        return introFrageId;
    }

    public void setFrageId(Integer frageId) {
        this.introFrageId = frageId;
    }

    /* Heading number and note: the paper number and note the heading question stores. */

    public String getHeadingNumber() {
        return getNumber();
    }

    public void setHeadingNumber(String number) {
        setNumberPaper(number, true);
    }

    public String getHeadingNote() {
        return getNoteText();
    }

    public void setHeadingNote(String note) {
        setNoteText(note);
    }

    /* Number and note of the introduction on paper. */

    public String getIntroNumber() {
        return introNumber;
    }

    public void setIntroNumber(String number, boolean notify) {
        this.introNumber = number;
        if (notify) {
            markChanged();
        }
    }

    public String getNumberPaper() {
        return getIntroNumber();
    }

    public void setIntroNumberPaper(String number, boolean notify) {
        setIntroNumber(number, notify);
    }

    public String getIntroNote(@NotNull Language language) {
        return introNote == null ? null : introNote.getText(language);
    }

    public void setIntroNote(String note, @NotNull Language language, boolean notify) {
        if (introNote == null) {
            introNote = new Text(getLanguage(), (String) null, false);
        }
        introNote.setText(language, note);
        if (notify) {
            markChanged();
        }
    }

    public String getNotePaper(@NotNull Language language) {
        return getIntroNote(language);
    }

    public void setIntroNotePaper(String note, @NotNull Language language, boolean notify) {
        setIntroNote(note, language, notify);
    }

    /** The block that editors notify after a change: the battery's parent. */
    public QuestionBlock<?> getBindingInfo() {
        return getParent();
    }

    public QuestionBlock<?> getBoundValue() {
        return getParent();
    }

    public QuestionBlock<?> getItemData() {
        return getParent();
    }

    /** The order of the answers, taken from the first item, see {@link #getDisplayMode()}. */
    public AnswerOrder getSortOrder() {
        return getDisplayMode();
    }

    /** Marks the battery and, when propagate is set, its items as tutorial (exercise) questions. */
    public void setTutorial(boolean tutorial, boolean propagate, boolean markChanged) {
        setTutor(tutorial, propagate, markChanged);
    }

    /** Moves an item to the given position, counted in the given visibility mode. */
    public void moveQuestion(MultipleChoiceQuestion question, int index, int visibleMode) {
        moveElement(question, index, visibleMode);
    }

    /** The item that carries the shared answer labels and refusal text: the first one. */
    public MultipleChoiceQuestion getBaseQuestion() {
        return notifyChanged();
    }

    @Override
    public String getGroupingConflict() {
        // The layout must be non-null here. For column layouts, the conflict is fixed German
        // text naming the layout through its toString.
        if (layout.isQuestionsInColumns()) {
            return "Diese Batterie verwendet das Layout " + getLayout() + ".";
        }
        return super.getGroupingConflict();
    }
    
    

}
