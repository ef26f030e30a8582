package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

import org.apache.commons.text.StringEscapeUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of every questionnaire element. Identity is the internal id taken from a static counter, so
 * two separately created items are never equal under equals(), even with identical content.
 */
public abstract class Item<T extends Item<T>> implements Comparable {

    private static final Logger LOGGER = Logger.getLogger(Item.class.getName());
    private boolean visible = true;
    private final long id;
    private static long nextId;
    protected CatalogType kind;
    private Language language;
    protected EnumSet<QuestionnaireChannel> flags = EnumSet.copyOf(QuestionnaireChannel.all);
    private Integer dbId;
    private QuestionBlock<?> parent;
    private QuestionBlock<?> replacement;
    /** The linked questions of the context the item was loaded into (see QuestionBlock.getActiveQuestions). */
    private List<AbstractQuestion<?>> activeQuestions = Collections.emptyList();
    protected boolean locked;
    private boolean dirty;

    protected Item(@Nullable Integer dbId, @Nullable Language language, @NotNull CatalogType kind) {
        this.dbId = dbId;
        this.language = language;

        // Ids count up from 0 in creation order. equals() and hashCode() both depend on this
        // value, so it must never change after construction.
        this.id = nextId++;
        this.kind = kind;
    }

    /**
     * An item counts as detached when it has unsaved changes or has never been given a database
     * id.
     */
    public boolean isDetached() {
        return dirty || (getDbId() == null);
    }

    /**
     * Does nothing for items that report themselves as not attached. Otherwise it sets the dirty
     * flag on this item and on every ancestor up to the root.
     */
    protected void markChanged() {
        if (!isAttached())
            return;
        dirty = true;
        if (parent != null)
            parent.markChanged();
    }

    public boolean isReadOnly() {
        return false;
    }

    /**
     * This returns the live set, so changes made through it bypass markChanged(). Use addFlag or
     * removeFlag to have the change recorded.
     */
    public final EnumSet<QuestionnaireChannel> getFlags() {
        return flags;
    }

    /**
     * Returns the intersection of this item's flags with the flags of every ancestor, working on a
     * copy. Example: own {A,B}, parent {B,C}, grandparent {B} gives {B}.
     */
    public final EnumSet<QuestionnaireChannel> getCommonFlags() {
        EnumSet<QuestionnaireChannel> inherited = EnumSet.copyOf(flags);
        for (QuestionBlock parent : getParents()) {
            inherited.retainAll(parent.getFlags());
        }
        return inherited;
    }

    /**
     * The channels (paper, online, ...) the item is shown in; the same set as {@link #getFlags()}.
     */
    public final EnumSet<QuestionnaireChannel> getChannels() {
        return flags;
    }

    /** The media (paper, online) the item is shown on, see {@link #getChannels()}. */
    public EnumSet<QuestionnaireChannel> getMediaTypes() {
        return flags;
    }

    /**
     * The media as the save writes them to the stored block and its heading/intro question, where
     * the loader reads them back as the media types, see {@link #getMediaTypes()}.
     */
    public EnumSet<QuestionnaireChannel> getFlagsValue() {
        return getMediaTypes();
    }

    /** Whether the item is left out of at least one medium. */
    public final boolean hasMediaRestriction() {
        return !flags.containsAll(QuestionnaireChannel.all);
    }

    public final void enableChannel(QuestionnaireChannel channel) {
        addFlag(channel);
    }

    public final void disableChannel(QuestionnaireChannel channel) {
        removeFlag(channel);
    }

    public final void addFlag(QuestionnaireChannel flag) {
        // The item is marked changed only when the set actually grows, so adding a flag it already
        // has leaves it clean.
        if (!flags.contains(flag)) {
            flags.add(flag);
            markChanged();
        }
    }

    public final void removeFlag(QuestionnaireChannel flag) {
        // The item is marked changed only when the set actually shrinks.
        if (flags.contains(flag)) {
            flags.remove(flag);
            markChanged();
        }
    }

    public abstract boolean isComplete();

    public Survey getCatalog() {
        // Without a parent there is no catalog. The call logs and returns null instead of
        // throwing.
        if (parent == null) {
            LOGGER.log(Level.SEVERE, "parent is null: " + hashCode());
            return null;
        } else {
            return parent.getCatalog();
        }
    }

    public QuestionBlock<?> getBlock() {
        if (parent == null) {
            LOGGER.log(Level.SEVERE, "parent is null: " + this);
            return null;
        } else {
            return parent.getBlock();
        }
    }

    public QuestionBlock<?> getSection() {
        if (parent == null) {
            LOGGER.log(Level.SEVERE, "parent is null: " + this);
            return null;
        } else {
            return parent.getSection();
        }
    }

    public abstract String getTitle();

    public String getDisplayName() {
        return getTitle();
    }

    @Nullable
    public abstract QuestionType2 getType();

    public String getTypeName() {
        if (getType() == null)
            return null;
        return getType().getLabel();
    }

    public ImageIcon getTypeIcon() {
        if (getType() == null)
            return null;
        return getType().getIcon();
    }

    public Integer getDbId() {
        return dbId;
    }

    /**
     * The database id, see {@link #getDbId()}.
     */
    public Integer getId() {
        return getDbId();
    }

    public void setDbId(Integer dbId) {
        this.dbId = dbId;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getText() {
        return getTitle();
    }

    /**
     * The text a question tree shows on the item's row, see {@link #getDisplayName()}; not named
     * getLabel, which the indicator groups, scale and number questions answer with a stored field.
     */
    public String getRowLabel() {
        return getDisplayName();
    }

    /** The item's full text, shown when the pointer rests on its row. */
    public String getTooltipText() {
        return getText();
    }

    public QuestionBlock<?> getParent() {
        return parent;
    }

    /**
     * The list starts with the nearest parent and ends with the root.
     */
    public List<QuestionBlock<?>> getParents() {
        List<QuestionBlock<?>> parents = new ArrayList<QuestionBlock<?>>();
        return collectParents(parents);
    }

    final List<QuestionBlock<?>> collectParents(List<QuestionBlock<?>> parents) {
        if (parent == null)
            return parents;
        else {
            parents.add(parent);
            return parent.collectParents(parents);
        }
    }

    public void attachTo(QuestionBlock<?> parent) {
        setParent(parent, true);
    }

    /**
     * The new parent's language replaces the item's own. A null parent leaves the language
     * unchanged. The dirty chain is touched only when isAttached is true.
     */
    public void setParent(QuestionBlock<?> parent, boolean isAttached) {
        this.parent = parent;
        if (parent != null) {
            language = parent.getLanguage();
        }
        if (isAttached)
            markChanged();
    }

    public abstract T duplicate(String namePattern, QuestionBlock<?> parent);

    /**
     * Order matters. The hook runs while the parent is still set, and the item is detached before
     * being handed to a replacement block. Requires a non-null parent. Without a replacement, the
     * item stays among the detached elements of the block it leaves, so the next save deletes its
     * record (see {@link #delete()}).
     */
    public void remove() {
        beforeRemove();
        QuestionBlock<?> parent = getParent();
        parent.removeElement(this);
        attachTo(null);
        if (replacement != null)
            replacement.addDetached(this);
        else
            parent.addDetached(this);
    }

    public void beforeRemove() {
    }

    /**
     * Items already in the active context, or with no catalog, are removed outright. Items from
     * another catalog are moved to position 0 of the given page in the active context.
     */
    public final void relocate(int page) {
        Survey catalog = getCatalog();
        if (catalog == null || catalog.equals(CatalogPerspective.getCurrentCatalog())) {
            remove();
        } else {
            beforeRemove();
            moveInto(CatalogPerspective.getCurrentCatalog(), 0, false, page);
        }
    }

    final void detachFrom(QuestionBlock<?> parent) {
        onDetach();
    }

    /**
     * Called when the block takes the item out: the item leaves its parent. Subclasses extend this
     * to clean up where the item was.
     */
    protected void onDetach() {
        attachTo(null);
    }

    /**
     * Requires a non-null parent. The item is marked changed only if that parent is attached.
     */
    protected void adoptParent(QuestionBlock<?> parent) {
        setParent(parent, parent.isAttached());
    }

    /**
     * When beforeRemove is true, the caller has already taken the item out of its old parent. Only
     * the catalog change is signalled then, with null as the old catalog. When it is false, the
     * item must currently have a parent.
     */
    public int moveInto(QuestionBlock<?> newParent, int target, boolean beforeRemove, int page) {
        // Captured before the move, because getCatalog() follows the parent chain and would report
        // the new catalog afterwards.
        Survey oldCatalog = getParent() == null ? null : getCatalog();
        Survey newCatalog = newParent.getCatalog();
        if (!beforeRemove) {
            QuestionBlock<?> parent = getParent();
            // moving within the same parent only reorders
            if (parent.equals(newParent))
                return parent.moveElement(this, target, page);

            Survey catalog = getCatalog();
            if (!catalog.equals(newCatalog)) {
                // Subclasses are told about the catalog change before the item leaves its old
                // parent.
                onCatalogChanged(catalog, newCatalog);
            }
            parent.removeElement(this);
            if (!catalog.equals(newCatalog))
                catalog.updateGroups();
        } else if (oldCatalog != null && !oldCatalog.equals(newCatalog)) {
            onCatalogChanged(null, newCatalog);
        }

        newParent.insertElement(this, target, page);
        // The old catalog's blocks are re-notified only when the subclass opts in through
        // shouldRefresh() and the old catalog is not trashed.
        if (oldCatalog != null && !oldCatalog.isTrashed() && shouldRefresh()) {
            for (Context2 block : oldCatalog.getBlocks()) {
                oldCatalog.notifyChange(block, oldCatalog, 8);
            }
            oldCatalog.updateGroups();
        }

        return target;
    }

    protected boolean shouldRefresh() {
        return isLinkedOverride();
    }

    /**
     * Whether the item is linked into the indicators of its catalog, so that they are refreshed
     * when it moves. Plain items are not; questions tell it themselves.
     */
    protected boolean isLinkedOverride() {
        return false;
    }

    protected void onCatalogChanged(Survey old, Survey newCatalog) {
        onSurveyChanged(old, newCatalog);
    }

    /**
     * Hook for subclasses that keep something in their catalog: called when the item moves from
     * one catalog into another. A plain item keeps nothing there.
     */
    protected void onSurveyChanged(Survey oldSurvey, Survey newSurvey) {
    }

    @Override
    public boolean equals(Object o) {
        return matches(o, false);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits. For ids below 2^32 the result is the id itself, for
        // example 5 gives 5. Items equal under equals() share an id, so their hashes agree.
        return (int) (id ^ (id >>> 32));
    }

    /**
     * With ignoreIndex set, only class, kind and lock state are compared, so distinct items with
     * the same kind can match. kind must be non-null.
     */
    public boolean matches(Object o, boolean ignoreIndex) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Item item = (Item) o;

        if (!kind.equals(item.kind))
            return false;
        if (locked != item.locked)
            return false;
        if (!ignoreIndex && id != item.id)
            return false;

        return true;
    }


    public abstract Frage createFrage(QuestionBlock3 parent, int position);

    public abstract int writeToFrage(QuestionBlock3 parent, Frage question, int position);

    public abstract void refresh();

    public int getDepth() {
        return 0;
    }

    public int getSlot(int i) {
        return 0;
    }

    public Item<?> getChild(int i) {
        return null;
    }

    /**
     * A plain item has no children; blocks override this together with {@link #getChild(int)}.
     */
    public int getChildCount() {
        return 0;
    }

    /**
     * The child at that index; the same as {@link #getChild(int)}.
     */
    public Item<?> getElement(int index) {
        return getChild(index);
    }

    /**
     * The topmost block above this item, or null for an item without a parent. Blocks override
     * this to return themselves when they have no parent.
     */
    public QuestionBlock<?> findRoot() {
        return parent == null ? null : parent.findRoot();
    }

    /**
     * Content equality, see {@link #isSameAs(Object, boolean)}.
     */
    public boolean isEqualTo(Object o, boolean ignoreId) {
        return isSameAs(o, ignoreId);
    }

    /**
     * Content equality as {@link #matches(Object, boolean)} defines it; subclasses add their own
     * fields.
     */
    public boolean isSameAs(Object o, boolean ignoreId) {
        return matches(o, ignoreId);
    }

    /**
     * Called by the block that has just inserted this item. The item takes the block as its
     * parent; subclasses extend this to react to their new place.
     */
    protected void onAttach(QuestionBlock<?> parent) {
        adoptParent(parent);
    }

    /**
     * The item's own language becomes the given one, without marking the item changed. Items with
     * texts rename their main text language as well.
     */
    public void updateLanguage(Language language) {
        applyLanguage(language, false);
    }

    /**
     * See {@link #updateLanguage(Language)}; the item is marked changed as well when asked to.
     */
    public void updateLanguage(Language language, boolean markChanged) {
        updateLanguage(language);
        if (markChanged) {
            markChanged();
        }
    }

    /**
     * A plain item has no texts of its own, so none is missing in any language.
     */
    public boolean isEmptyIn(Language language) {
        return false;
    }

    public boolean isCompleteIn(Language language) {
        return !isEmptyIn(language);
    }

    /**
     * A plain item contains no nested elements; blocks ask their children.
     */
    public boolean hasSpecialElement() {
        return false;
    }

    /**
     * A nested question block, see {@link #asSubBlock()}.
     */
    public boolean isSubBlock() {
        return getBlockInfo() != null;
    }

    public QuestionBlock2 asSubBlock() {
        return getBlockInfo();
    }

    /** A question block embedded in the tree as a node of its own, see {@link #isSubBlock()}. */
    public boolean isEmbeddedBlock() {
        return isSubBlock();
    }

    public QuestionBlock2 getEmbeddedBlock() {
        return asSubBlock();
    }

    /**
     * Items that carry a question, and so a value of their own.
     */
    public boolean isValueElement() {
        return isQuestion();
    }

    public PageBreakItem getPageBreakItem() {
        return getPageBreakInfo();
    }

    /**
     * The distance marker this item is, or null.
     */
    public LayoutMarker<?> getLayoutMarker() {
        return getDistanceInfo();
    }

    /**
     * This and the next two methods require the item to sit in a catalog. getCatalog() returns
     * null otherwise.
     */
    public int getCatalogIndex() {
        return getCatalog().getIndexOf(this);
    }

    public int getCatalogPage() {
        return getCatalog().getPageOf(this);
    }

    public int getCatalogRank() {
        return getCatalog().getRankOf(this);
    }

    public String getCatalogTitle() {
        Survey survey = getCatalog();
        if (survey == null) {
            return null;
        }
        return survey.getCatalogTitle();
    }

    public <S extends Item<?>> String getCatalogTitleFor(Collection<S> items) {
        Survey catalog = getCatalog();
        if (catalog == null) {
            return null;
        }
        return catalog.getCatalogTitle();
    }


    public boolean isGrouped() {
        return false;
    }

    public boolean isNumbered() {
        return true;
    }

    public boolean isNumberedInView() {
        return isNumbered();
    }

    public boolean isSelectable() {
        return false;
    }

    public boolean isHidden() {
        return false;
    }

    /** Hidden items are shown in italics, as the catalog list shows hidden catalogs. */
    public boolean isItalic() {
        return isHidden();
    }

    /** Blocks, which hold the other items, are shown in bold, see {@link #isBlock()}. */
    public boolean isBold() {
        return isBlock();
    }

    /**
     * A block that is laid out inside the section of its parent instead of being a section of its
     * own, as a battery is (see {@link Overlay#getSection()}).
     */
    public boolean isInlineBlock() {
        return isBlock() && getSection() != this;
    }

    /**
     * Whether the item may be put into a new question block (see BlockGroupingAction): questions,
     * texts, images and blocks may; layout markers move along with their neighbours (see
     * {@link QuestionBlock#moveElementsInto}), exam parts and vignettes make up the exam's
     * structure, and catalogs, indicators and answer ranges are no elements of a block.
     */
    public boolean canBeGrouped() {
        return !(this instanceof LayoutMarker) && !isExamPart() && !isVignette() && !isCatalogLike()
                && getIndicatorInfo() == null && asAnswerRange() == null;
    }

    /**
     * Whether the item is shown in the given view mode (a set of mode bits; 0 means every mode).
     */
    public abstract boolean isVisibleFor(int mode);

    public boolean isEditable() {
        return true;
    }

    public boolean isAttached() {
        return true;
    }

    public boolean isStructural() {
        return getType() != null && getType().isSectionType();
    }

    public boolean isContainer() {
        return isPageBreakable()
                || isSortable()
                || isImageOnly()
                || isExplanation()
                || isSubHeading();
    }

    /**
     * True as soon as any ancestor uses a column layout other than Grid.ONE.
     */
    public final boolean isNotSingle() {
        return anyAncestor(block -> block.getColumns() != Grid.ONE);
    }

    /**
     * Whether the tree marks the item in the corner that also marks blocks with a column layout
     * (see NodeStyle): the item stands in such a block, see {@link #isNotSingle()}.
     */
    public boolean isImportant() {
        return isNotSingle();
    }

    public MultipleChoiceQuestion getPageInfo() {
        return null;
    }

    public boolean isPageBreakable() {
        return false;
    }

    public boolean isAnswerable() {
        return false;
    }

    public RankingQuestion getRangeInfo() {
        return null;
    }

    public boolean isRanked() {
        return false;
    }

    public FreeTextQuestion getFreeTextInfo() {
        return null;
    }

    public boolean isOptional() {
        return false;
    }

    public NumberItem getNumberInfo() {
        return null;
    }

    public boolean isExplanation() {
        return false;
    }

    public boolean isSubHeading() {
        return false;
    }

    public QuestionTextElement getWildcardInfo() {
        return null;
    }

    public boolean isWildcard() {
        return false;
    }

    /** Placeholder questions are the wildcard type, see {@link #isWildcard()}. */
    public boolean isPlaceholder() {
        return isWildcard();
    }

    /**
     * Whether the exam the element belongs to runs online now. The exam program holds one exam,
     * so this is its state, see {@link KlausApplication#isOnlineExamActive()}.
     */
    public boolean isOnlineExamActive() {
        return KlausApplication.isOnlineExamActive();
    }

    public Question getScaledInfo() {
        return null;
    }

    public boolean isSortable() {
        return false;
    }

    public boolean isCollapsible() {
        return false;
    }

    public boolean isImageOnly() {
        return false;
    }

    public SubHeadingQuestion getSubHeadingInfo() {
        return null;
    }

    public boolean isFormula() {
        return false;
    }

    public ExplanationElement getExplanationInfo() {
        return null;
    }

    public boolean isLocatable() {
        return false;
    }

    public Stamp getImageInfo() {
        return null;
    }

    public boolean isDateLike() {
        return false;
    }

    public QuestionBlock2 getBlockInfo() {
        return null;
    }

    public Overlay getBatteryInfo() {
        return null;
    }

    public boolean hasBlockInfo() {
        return getBlockInfo() != null;
    }

    public Vignette getVignetteInfo() {
        return null;
    }

    public ImageIcon getIcon() {
        return getTypeIcon();
    }

    /**
     * Takes the item out of its block, as {@link #remove()} does.
     */
    public void detach() {
        remove();
    }

    /**
     * Deletes the item from the trash for good: it leaves its block, so the trash is saved without
     * it, as the trash view's permanent delete does.
     */
    public void purge() {
        detach();
    }

    /**
     * Items that show text only and take no answer: explanations and sub-headings.
     */
    public boolean isTextOnly() {
        return isExplanation() || isSubHeading();
    }

    /**
     * Checks the item against the other items selected with it, for instance for a move or a
     * copy. A plain item needs nothing else in the selection, so there is no objection (null);
     * subclasses that depend on other items return their message.
     */
    public <S extends Item<?>> String validateAgainst(Collection<S> selection) {
        return null;
    }

    /**
     * The catalog languages other than the item's own one.
     */
    public List<Language> getOtherLanguages() {
        List<Language> languages = new ArrayList<>(getLanguages());
        languages.remove(getLanguage());
        return languages;
    }

    public boolean isSubHeadingType() {
        return isSubHeading();
    }

    public SubHeadingQuestion asSubHeading() {
        return getSubHeadingInfo();
    }

    public boolean isVignette() {
        return getVignetteInfo() != null;
    }

    public Vignette asVignette() {
        return getVignetteInfo();
    }

    /**
     * The item's own language is its main one.
     */
    public Language getDefaultLanguage() {
        return getLanguage();
    }

    public boolean isVignetteLike() {
        return false;
    }

    public ExamPart getExamInfo() {
        return null;
    }

    public boolean isExam() {
        return false;
    }

    public Survey getCatalogOwner() {
        return null;
    }

    public boolean isCatalogLike() {
        return false;
    }

    public Context2 getIndicatorInfo() {
        return null;
    }

    public boolean isIndicator() {
        return false;
    }

    public boolean isPolarity() {
        return false;
    }

    public QuestionBlock<?> getParentBlock() {
        return getParent();
    }

    public boolean isRoot() {
        return false;
    }

    public AbstractQuestion<?> getExtendedData() {
        return null;
    }

    public boolean hasExtension() {
        return getExtendedData() != null;
    }

    public boolean isPersonCoded() {
        return false;
    }

    public PageBreakItem getPageBreakInfo() {
        return null;
    }

    public boolean isRankingLike() {
        return false;
    }

    public DistanceItem getDistanceInfo() {
        return null;
    }

    public boolean isDistance() {
        return false;
    }

    public boolean isPrintable() {
        return true;
    }

    /**
     * Whether the item is a block that holds other items.
     */
    public boolean isBlock() {
        return this instanceof QuestionBlock;
    }

    public boolean isBlockContainer() {
        return this instanceof QuestionBlock;
    }

    public QuestionBlock<?> asBlockContainer() {
        return this instanceof QuestionBlock ? (QuestionBlock<?>) this : null;
    }

    public QuestionBlock2 asQuestionBlock() {
        return getBlockInfo();
    }

    public boolean isQuestionBlock() {
        return getBlockInfo() != null;
    }

    /**
     * True for items that carry answers of their own, that is, question blocks.
     */
    public boolean hasAnswer() {
        return getBlockInfo() != null;
    }

    /** See {@link #hasAnswer()}. */
    public boolean hasAnswers() {
        return hasAnswer();
    }

    /**
     * Whether the item is saved with its catalog. A plain item has no rule of its own; catalogs,
     * indicators and exam parts check theirs.
     */
    public boolean isValid() {
        return true;
    }

    public boolean isExamPart() {
        return isExam();
    }

    public ExamPart getExamPart() {
        return getExamInfo();
    }

    public ExamPart asExamPart() {
        return getExamInfo();
    }

    public Context2 asIndicator() {
        return getIndicatorInfo();
    }

    public ExplanationElement asExplanation() {
        return getExplanationInfo();
    }

    public AbstractQuestion<?> asQuestion() {
        return getExtendedData();
    }

    public AbstractQuestion<?> getQuestion() {
        return getExtendedData();
    }

    public AbstractQuestion<?> asAbstractQuestion() {
        return getExtendedData();
    }

    public Overlay asOverlay() {
        return getBatteryInfo();
    }

    public PageBreakItem asPageBreak() {
        return getPageBreakInfo();
    }

    public DistanceItem asDistance() {
        return getDistanceInfo();
    }

    public DAnswerRange asAnswerRange() {
        return getStatistics();
    }

    public Context2 getContext() {
        return getIndicatorInfo();
    }

    public FreeTextQuestion asFreeText() {
        return getFreeTextInfo();
    }

    public boolean isQuestion() {
        return getExtendedData() != null;
    }

    public boolean isPageBreak() {
        return getPageBreakInfo() != null;
    }

    public Survey getSurvey() {
        return getCatalog();
    }

    public CatalogType getKind() {
        return kind;
    }

    public DAnswerRange getStatistics() {
        return null;
    }

    public boolean isLocked() {
        return locked;
    }

    public Language getLanguage() {
        return language;
    }

    public List<Language> getLanguages() {
        return getCatalog().getLanguages();
    }

    /** The catalog languages the item is kept in, which a catalog built from the item takes over. */
    public List<Language> getKinds() {
        return getLanguages();
    }

    /**
     * The own language comes first, followed by the catalog languages. Duplicates are dropped in
     * first-seen order: own DE with catalog [EN, DE] gives [DE, EN].
     */
    public LinkedHashSet<Language> getAllLanguages() {
        LinkedHashSet<Language> languages = new LinkedHashSet<>();
        languages.add(getLanguage());
        languages.addAll(getLanguages());
        return languages;
    }

    /**
     * An empty catalog language list always yields false.
     */
    public final boolean hasLanguageMatch() {
        List<Language> languages = getLanguages();
        if (languages.isEmpty()) {
            return false;
        }
        for (Language language : languages) {
            if (supportsLanguage(language))
                return true;
        }
        return false;
    }

    public boolean isCatalogVisible() {
        Survey catalog = getCatalog();
        return catalog == null || !catalog.hasTranslation();
    }

    public String getEscapedText() {
        // XML escaping runs first, so characters in the text are not read as markup by the later
        // conversions.
        return MarkupFormatter.toSwingText(MarkupFormatter.toHtml(StringEscapeUtils.escapeXml11(toString()), true, true));
    }

    public final boolean isTeacherQuestion() {
        return anyAncestor(block -> block.hasBlockInfo() && block.getBlockInfo().getAudience() == RepeatScope.DOZENT);
    }

    public final boolean hasStaffAnswers() {
        return anyAncestor(block -> block.hasBlockInfo() && block.getBlockInfo().isExercise());
    }

    public long getInternalId() {
        return id;
    }

    public void setReplacement(QuestionBlock<?> replacement) {
        this.replacement = replacement;
    }

    public void setActiveQuestions(List<AbstractQuestion<?>> activeQuestions) {
        this.activeQuestions = activeQuestions;
    }

    public void onLoad() {
    }

    public void setLanguage(Language language) {
        applyLanguage(language, true);
    }

    public void applyLanguage(Language language, boolean isAttached) {
        this.language = language;
        if (isAttached)
            markChanged();
    }

    public void setKind(CatalogType kind) {
        this.kind = kind;
        markChanged();
    }

    public void lock(boolean lock) {
        applyLock(lock, true);
    }

    public void applyLock(boolean lock, boolean isAttached) {
        locked = lock;
        if (isAttached)
            markChanged();
    }


    public boolean supportsLanguage(Language language) {
        return false;
    }

    public boolean lacksLanguage(Language language) {
        return !supportsLanguage(language);
    }

    public boolean matchesFilter(Evaluation filter) {
        return false;
    }

    public boolean isMarked() {
        return false;
    }

    /**
     * Checks run in this order. No catalog means missing. The item's own language with a catalog
     * title means present. Disabled translation means present. Otherwise the language is missing
     * only if the catalog lacks it. The language must be non-null.
     */
    public boolean isMissingTranslation(Language language) {
        Survey catalog = getCatalog();
        if (catalog == null) {
            return true;
        }
        if (language.equals(getLanguage()) && getCatalogTitle() != null) {
            return false;
        }
        if (catalog.isTranslationDisabled()) {
            return false;
        }
        if (!catalog.hasLanguage(language)) {
            return true;
        }
        return false;
    }

    /**
     * Whether the translation view marks the item with an exclamation mark: it lacks a translation
     * in one of its catalog's languages, see {@link #isTranslationMissing(Language)}.
     */
    public boolean isBadged() {
        Survey catalog = getCatalog();
        if (catalog == null) {
            return false;
        }
        for (Language language : catalog.getLanguages()) {
            if (isTranslationMissing(language)) {
                return true;
            }
        }
        return false;
    }

    // walks up the parent chain, starting with the direct parent
    public boolean anyAncestor(Predicate<QuestionBlock<?>> predicate) {
        QuestionBlock<?> block = getParent();
        while (block != null) {
            if (predicate.test(block))
                return true;
            block = block.getParent();
        }
        return false;
    }

    /**
     * Whether a new exam part may be created at the item: it stands in no exam part, as exam
     * parts do not nest (see {@link ExamPart#validateElement}).
     */
    public boolean isApplicable() {
        return !anyAncestor(QuestionBlock::isExamPart);
    }

    /*
     * Other names of the parent and of moving, as the editors and drop handlers call them.
     */

    public QuestionBlock<?> getParentItem() {
        return getParent();
    }

    public QuestionBlock<?> getContainer() {
        return getParent();
    }

    /** A block is its own context (see ElementController.resolveNode); any other item's is its parent. */
    public QuestionBlock<?> getBlockContext() {
        return this instanceof QuestionBlock ? (QuestionBlock<?>) this : getParent();
    }

    /**
     * Puts the item at the given position of the block, see
     * {@link #moveInto(QuestionBlock, int, boolean, int)}; a fresh copy is not in any block yet.
     *
     * @return the position used
     */
    public int insertInto(QuestionBlock<?> target, int index, boolean isCopy, int mode) {
        return moveInto(target, index, isCopy, mode);
    }

    public int placeIn(QuestionBlock<?> target, int index, boolean isCopy, int mode) {
        return moveInto(target, index, isCopy, mode);
    }

    public PageBreakItem getPageBreak() {
        return getPageBreakInfo();
    }

    public boolean supportsFlags(int mode) {
        return isVisibleFor(mode);
    }

    public boolean isWritable() {
        return !isReadOnly();
    }

    /** Whether the channels the item is shown in may be switched on and off. */
    public boolean isFadable() {
        return isWritable();
    }

    /**
     * Items that cannot be edited cannot be deleted either.
     */
    public boolean isDeletable() {
        return isEditable();
    }

    /**
     * Takes the item out of its block's elements and keeps it among the block's detached
     * elements. The block marks itself changed and tells its listeners.
     */
    public void setDetachedPosition(int mode) {
        QuestionBlock<?> block = getParent();
        block.getElements().remove(this);
        block.addDetached(this);
    }

    /**
     * Takes the item out of its block for good. The block marks itself changed and tells its
     * listeners.
     */
    public void clearDetached() {
        QuestionBlock<?> block = getParent();
        block.getElements().remove(this);
        detachFrom(block);
    }

    /**
     * Keeps the item among its block's detached elements for the view mode, so that the next save
     * deletes it, as the exam view does with an element it removes; see
     * {@link #setDetachedPosition(int)}.
     */
    public void setDepth(int mode) {
        setDetachedPosition(mode);
    }

    /**
     * Takes a layout element (a distance) out of its block, as the paper view removes it; the
     * block's paper layout is written without it at the next save, see {@link #remove()}.
     */
    public void resetItem() {
        remove();
    }

    /**
     * Puts an item kept among its block's detached elements (see {@link #setDetachedPosition(int)})
     * back into the block's elements for the view mode; an item still among them stays as it is.
     */
    public void restoreTo(int mode) {
        QuestionBlock<?> block = getParent();
        if (!block.getElements().contains(this))
            block.insertElement(this, -1, mode);
    }

    /**
     * The catalog itself, or an item outside any block.
     */
    public boolean isTopLevel() {
        return getParent() == null;
    }

    /**
     * Unsaved changes, see {@link #markChanged()}.
     */
    public boolean isModified() {
        return dirty;
    }

    public boolean canDelete() {
        return isDeletable();
    }

    /**
     * Whether the element goes along when its catalog is moved to the trash: every element that
     * may be deleted, so the footer that closes the catalog stays, see {@link #isDeletable()}.
     */
    public boolean isIncluded() {
        return isDeletable();
    }

    public boolean isRemovable() {
        return isDeletable();
    }

    /**
     * Deletes the stored question record of an element taken out of its block; an element still
     * among its block's elements keeps it, and an element that was never saved has none.
     */
    public void delete() {
        if (getDbId() != null && (getParent() == null || !getParent().getElements().contains(this))) {
            Frage.loadFromDB2(getDbId()).delete();
        }
    }

    /** Fixed elements, such as catalog nodes, are never taken into a tree selection. */
    public boolean isFixed() {
        return false;
    }

    /**
     * Whether a newly inserted element stays out of the tree selection, as the fixed elements do,
     * see {@link #isFixed()}.
     */
    public boolean isRegistered() {
        return isFixed();
    }

    /**
     * The choice question whose answer values make up this item's list of possible values.
     */
    public MultipleChoiceQuestion asSource() {
        return getPageInfo();
    }

    /** This item as a choice question, or null when it is none. */
    public MultipleChoiceQuestion self() {
        return getPageInfo();
    }

    public Overlay getBattery() {
        return getBatteryInfo();
    }

    /** Batteries are the matrix questions. */
    public boolean isBattery() {
        return getBatteryInfo() != null;
    }

    public boolean isMatrix() {
        return isBattery();
    }

    public Overlay getMatrixSource() {
        return getBatteryInfo();
    }

    public boolean hasContext() {
        return getContext() != null;
    }

    public QuestionBlock<?> getRootItem() {
        return findRoot();
    }

    /**
     * The block a container item stands for, see {@link #asBlockContainer()}.
     */
    public QuestionBlock<?> getSourceBlock() {
        return asBlockContainer();
    }

    public boolean hasBlock() {
        return getBlock() != null;
    }

    /** List (wildcard) elements, see {@link #getWildcardInfo()}. */
    public boolean isListElement() {
        return getWildcardInfo() != null;
    }

    /** Image elements, see {@link #getImageInfo()}. */
    public boolean isImage() {
        return getImageInfo() != null;
    }

    public boolean isImageElement() {
        return isImage();
    }

    /** Distance elements make space on the paper page. */
    public boolean isSpacer() {
        return isDistance();
    }

    public boolean isSpacing() {
        return isDistance();
    }

    /** Elements that only shape the paper layout: distances and page breaks. */
    public boolean isLayoutElement() {
        return isDistance() || isPageBreak();
    }

    /**
     * Whether the item has texts that the correction dialog can correct: every item but those that
     * only shape the paper layout, see {@link #isLayoutElement()}.
     */
    public boolean supportsCorrection() {
        return !isLayoutElement();
    }

    /** Texts can be corrected where the item can be edited, see {@link #isEditable()}. */
    public boolean isCorrectionEnabled() {
        return isEditable();
    }

    public boolean anyParentMatches(Predicate<QuestionBlock<?>> predicate) {
        return anyAncestor(predicate);
    }

    /**
     * Edits only the given collection, not the tree. An item is dropped when its direct parent is
     * a block in the same collection, which brings it along. The collection must support
     * removeAll. Item.isRoot means multiple choice here, so blocks are found by isBlock.
     */
    public static void removeWithChildren(Collection<? extends Item<?>> elements) {
        List<Item<?>> rem = new ArrayList<>();
        List<QuestionBlock<?>> parents = new ArrayList<>();

        for (Item<?> item : elements) {
            if (item.isBlock())
                parents.add(item.getBlockContext());
        }

        for (Item<?> item : elements) {
            QuestionBlock<?> block = item.getParent();
            if (block != null) {
                if (parents.contains(block))
                    rem.add(item);
            }
        }
        elements.removeAll(rem);
    }

    /**
     * Both items must belong to the same catalog, otherwise this throws. Ordering follows the
     * catalog index. At equal index between two sortable items, a secondary item sorts after its
     * own primary.
     */
    public int compareOrder(Item<T> other) {
        if (other == null) {
            throw new NullPointerException();
        }

        if (this == other) {
            return 0;
        }

        if (getCatalog().equals(other.getCatalog())) {
            int delta = getCatalogIndex() - other.getCatalogIndex();
            if (delta == 0 && isSortable() && other.isSortable()) {
                if (getScaledInfo().isSecondary() && getScaledInfo().getPrimary().equals(other))
                    return 1;
                else if (other.getScaledInfo().isSecondary() && other.getScaledInfo().getPrimary().equals(this))
                    return -1;
            }
            return delta;
        } else {
            throw new UnsupportedOperationException("Not comparable. Different catalogs.");
        }
    }


    @NonNls
    public String toDebugString(boolean html) {
        String parentString;
        if (parent != null)
            parentString = Stuff.truncate(parent.toString(), 20) + " (db:" + parent.getDbId() + ")";
        else
            parentString = "null";

        String catalogString;
        if (getCatalog() != null)
            catalogString = Stuff.truncate(getCatalog().toString(), 20);
        else
            catalogString = "null";

        String db = String.valueOf(dbId);
        if (hasExtension()) {
            String note = getExtendedData().note;
            if (!Stuff.isEmpty(note))
                db += " ext: " + note;
        }

        if (html)
            return "<html>" + "db: " + db + "<br>" + "internal: " + id + "<br>" + "parent: " + parentString + "<br>" + "catalog: " + catalogString + "</html>";
        else
            return "db: " + db + "; " + "internal: " + id + "; parent: " + parentString + "; catalog: " + catalogString;
    }


    @Override
    public int compareTo(Object o) {
        // Anything that is not an Item fails the cast with ClassCastException.
        return compareOrder((Item) o);
    }

    /**
     * Items the respondent fills in, which are the questions.
     */
    public boolean isInputElement() {
        return isQuestion();
    }

    /** The block that editors notify after a change of this item: its parent. */
    public QuestionBlock<?> getBinding() {
        return getParent();
    }

    public QuestionBlock<?> getBindingValue() {
        return getBinding();
    }

    /** Whole catalogs, as opposed to the elements inside them. */
    public boolean isGroup() {
        return isCatalogLike();
    }

    /** Number questions, whose labels the text handlers fill, see {@link #getNumberInfo()}. */
    public boolean isTextElement() {
        return getNumberInfo() != null;
    }

    /** Question blocks, whose validation texts the text handlers check, see {@link #getBlockInfo()}. */
    public boolean isDropdownElement() {
        return getBlockInfo() != null;
    }

    public boolean isSpaceable() {
        return isDistance();
    }

    /**
     * Whether the item can be moved to the trash. Items that already sit in the trash can only be
     * deleted for good.
     */
    public boolean isRecyclable() {
        Survey catalog = getCatalog();
        return catalog != null && !catalog.isTrashed();
    }

    /**
     * Why the item cannot be deleted together with the other selected items, or null when it can;
     * the same check as {@link #validateAgainst(Collection)}.
     */
    public <S extends Item<?>> String reasonNotDeletable(Collection<S> selection) {
        return validateAgainst(selection);
    }

    /**
     * Why the item cannot be duplicated, or null when it can. A plain item is checked against a
     * selection of itself alone.
     */
    public String reasonNotCopyable() {
        return validateAgainst(Collections.singletonList(this));
    }

    /**
     * Blocks are the keys by which a copy of several items finds the copy of their block, see
     * {@link #getKey()}.
     */
    public boolean hasKey() {
        return isBlockContainer();
    }

    public QuestionBlock<?> getKey() {
        return asBlockContainer();
    }

    /** The type a block checks before it takes a copy of this item, see {@link #getType()}. */
    public QuestionType2 getConflictInfo() {
        return getType();
    }

    /** Why the item cannot be duplicated, or null when it can, see {@link #reasonNotCopyable()}. */
    public String getDuplicateError() {
        return reasonNotCopyable();
    }

    /**
     * Prepares a selection for copying: items that come along with a selected root's block are
     * taken out, see {@link #removeWithChildren(Collection)}.
     */
    public static void prepareCollection(Collection<? extends Item<?>> elements) {
        removeWithChildren(elements);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void prepareAll(Collection<? extends Item> elements) {
        removeWithChildren((Collection) elements);
    }

    /* The kinds of exam questions, by the item's type. */

    public boolean isChoiceQuestion() {
        return getType() == QuestionType2.MCHOICE;
    }

    public boolean isOpenQuestion() {
        return getType() == QuestionType2.FREETEXT;
    }

    public boolean isMatrixQuestion() {
        return isMatrix();
    }

    public boolean isScaleQuestion() {
        return getType() == QuestionType2.SCALED;
    }

    /** The questions of a block, which the exam numbers within their part. */
    public boolean isBlockElement() {
        return isQuestion();
    }

    public AbstractQuestion<?> asBlockElement() {
        return asQuestion();
    }

    /** The id of the stored question of this element, see {@link #getDbId()}. */
    public Integer getQuestionUid() {
        return getDbId();
    }

    /**
     * The first position the item takes in its catalog's document order, see
     * {@link #getCatalogIndex()}. Requires the item to sit in a catalog.
     */
    public int getMinIndex() {
        return getCatalogIndex();
    }

    /**
     * The last position the item takes in its catalog's document order; blocks reach to their last
     * nested element.
     */
    public int getMaxIndex() {
        return getCatalogIndex();
    }

    /** Questions on which the filter of a block depends. */
    public boolean isFilterQuestion() {
        return isQuestion() && QuestionBlock2.hasFilterFor(asQuestion());
    }

    public AbstractQuestion<?> getFilterQuestion() {
        return asQuestion();
    }

    /**
     * The blocks the item comes along with when they are moved or copied: its ancestors, see
     * {@link #getParents()}.
     */
    public List<QuestionBlock<?>> getDependencies() {
        return getParents();
    }

    /**
     * Puts the item at the given position of the block, see
     * {@link #moveInto(QuestionBlock, int, boolean, int)}.
     */
    public int attachTo(QuestionBlock<?> target, int index, boolean isCopy, int mode) {
        return moveInto(target, index, isCopy, mode);
    }

    /** Elements that carry a question, see {@link #getElement()}. */
    public boolean hasElement() {
        return isQuestion();
    }

    public AbstractQuestion<?> getElement() {
        return asQuestion();
    }

    /** Free-text questions, in which the candidate writes an answer, see {@link #asFreeText()}. */
    public boolean isInputQuestion() {
        return asFreeText() != null;
    }

    /**
     * Whether the item's texts in the language can be edited: the item can be edited and its
     * catalog is not in use in that language, see {@link Survey#isTextEditable(Language)}.
     */
    public boolean isEditable(Language language) {
        Survey catalog = getCatalog();
        return isEditable() && (catalog == null || catalog.isTextEditable(language));
    }

    public boolean isEditableIn(Language language) {
        return isEditable(language);
    }

    public boolean isEditableFor(Language language) {
        return isEditable(language);
    }

    /** Whether the item's texts in the language are closed to changes, see {@link #isEditable(Language)}. */
    public boolean isLockedIn(Language language) {
        return !isEditable(language);
    }

    /* The positions in the catalog's depth-first order of elements, see getMinIndex and getMaxIndex. */

    public int getDepthIndex() {
        return getCatalogIndex();
    }

    public int getMinDepthIndex() {
        return getMinIndex();
    }

    public int getMaxDepthIndex() {
        return getMaxIndex();
    }

    /**
     * The catalog the item belongs to, whose area, state and variables the editors consult, see
     * {@link #getCatalog()}.
     */
    public Survey getOwner() {
        return getCatalog();
    }

    /* Hooks that the questions extend. */

    /** The text under which the item is shown, see {@link #getDisplayName()}. */
    public String getDisplayText() {
        return getDisplayName();
    }

    public boolean hasParent() {
        return getParent() != null;
    }

    /**
     * Whether the item can be moved or copied into another catalog. Plain items stay where they
     * are; questions can be moved.
     */
    public boolean isMovable() {
        return false;
    }

    /**
     * Whether a text is set for the language. A plain item has no texts of its own; items with
     * texts extend this.
     */
    public boolean hasContentIn(Language language) {
        return false;
    }

    /** See {@link #hasContentIn(Language)}. */
    public boolean hasText(Language language) {
        return hasContentIn(language);
    }

    /** Items in which the respondent answers, see {@link #isAnswerable()}. */
    public boolean isInteractive() {
        return isAnswerable();
    }

    /** The item's position in its catalog's document order, see {@link Survey#indexOf(Item)}. */
    public int getIndex() {
        return getSurvey().indexOf(this);
    }

    /**
     * Deletes the item's stored record, see {@link #delete()}; items with further records delete
     * those as well.
     */
    public void dispose() {
        delete();
    }

    /** The ids and the place of the item, see {@link #toDebugString(boolean)}. */
    public String getDescription(boolean html) {
        return toDebugString(html);
    }

    /**
     * Completes the item's stored data once the catalog is saved. A plain item stores nothing
     * beyond its record; questions extend this.
     */
    public void finish() {
    }

    /**
     * Brings the indicators of the item's catalog up to date with the item. A plain item is in no
     * indicator; questions extend this.
     */
    public void refreshSurvey() {
    }

    /* The names under which answer ranges and explanations extend the base checks. */

    /** Content equality, see {@link #isSameAs(Object, boolean)}. */
    public boolean sameAs(Object o, boolean ignoreId) {
        return isSameAs(o, ignoreId);
    }

    /** The ids and the place of the item, see {@link #toDebugString(boolean)}. */
    public String getInfoText(boolean html) {
        return toDebugString(html);
    }

    public String getIdText(boolean html) {
        return toDebugString(html);
    }

    /** See {@link #isMissingTranslation(Language)}; items with texts add their own. */
    public boolean isTranslationMissing(Language language) {
        return isMissingTranslation(language);
    }

    public boolean hasTranslation(Language language) {
        return !isTranslationMissing(language);
    }

    /** Deletes the element's stored question record, see {@link #delete()}. */
    public void deleteQuestion() {
        delete();
    }

    /**
     * The exam part this container is, which holds the loose elements of an exam, see
     * {@link #getExamInfo()}.
     */
    public ExamPart getHolder() {
        return getExamInfo();
    }
}
