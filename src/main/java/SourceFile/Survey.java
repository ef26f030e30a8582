package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.common.pdf.OType;
import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Logger;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The constructor fills blocks with allGroup, otherGroup and endGroup in that order. addBlock
 * inserts before the last entry, so added blocks land before endGroup. headerCount is how many of
 * these fixed groups are currently in blocks, so blocks.size() - headerCount is the number of user
 * blocks.
 */
public class Survey extends QuestionBlock<Survey> {
    private static final Logger LOG = Logger.getLogger(Survey.class.getName());

    /**
     * The three handlers are static, so all surveys share one instance of each. setLanguages(...,
     * true) runs all three over the elements.
     */
    private static PlaceholderTextHandler blockTranslator = new PlaceholderTextHandler();
    private static EmptyTextHandler itemTranslator = new EmptyTextHandler();
    private static ValidatingTextHandler formulaTranslator = new ValidatingTextHandler();
    private @NonNls String name;
    private Integer catalogNumber;
    private boolean hidden;
    private String comment;
    private Set<Language> usedLanguages = new HashSet<>();
    private String summary;
    private ArrayList<Context2> blocks;
    private HashSet<ElementInserter> listeners = new HashSet<>();
    private Context2 otherGroup, allGroup, endGroup;
    private Area2 catalogKind;
    private TextAlignment style;
    private int headerCount;
    private ScoringScheme formatFirst;
    private ScoringScheme formatSecond;
    private ScoringScheme formatThird;
    private AnswerDisplayMode scoring;
    private Integer points;
    private Integer lengthLimit;
    private String header;
    private boolean trashed;
    private TargetGroup userRole;
    private String title = "";
    private ExamCourse overview;
    private List<Language> languageList = new ArrayList<>();
    private List<DAnswerRange> items;
    private List<DAnswerRange> removedItems;
    private Text titles, notes;
    private ChoiceStyle template;
    private AnswerOrder scoreRules;
    private boolean readOnly;

    private OType outputTypeFirst;
    private OType outputTypeSecond;
    private PaperSettings2 paperSettings; // null = application default
    private boolean active, exported;
    private String about;
    private AnswerOrder2 answerOrder; // null = AnswerOrder2.defaultOrder()
    private String formatCode;
    private boolean neutralAnswersAllowed;
    // Whether the evaluation prints a cover for the catalog, and the cover's title; set by the loader.
    private boolean hasCover;
    private String coverTitle;
    private boolean alwaysShowFirstPart;

    public Survey(Integer dbId, Integer catalogNumber, Language text, Collection<Language> initialLanguages,
                  String header, @NotNull Text heading, String uniqueName, TextAlignment style, ScoringScheme formatFirst, ScoringScheme formatSecond,
                  ScoringScheme formatThird, Integer points, Integer lengthLimit, AnswerDisplayMode scoring, Text titles, Text notes,
                  TargetGroup userRole, PaperSettings2 paperSettings, boolean trashed) {
        super(dbId, text, header, heading, CatalogType.DEFAULT);
        this.header = header;
        this.catalogNumber = catalogNumber;
        this.name = uniqueName;
        this.style = style;
        this.formatFirst = formatFirst;
        this.formatSecond = formatSecond;
        this.formatThird = formatThird;
        this.titles = titles;
        this.notes = notes;
        this.paperSettings = paperSettings;
        this.trashed = trashed;

        // false only stores the list, with no translation fill and no markChanged while the object
        // is still being built.
        setLanguages(initialLanguages, false);
        blocks = new ArrayList<>(3);
        allGroup = new Context2(text, this, new Text(text, Messages.getString("dquestioncatalog.allquestions"), true), null,
                null, null, null, "", null, null, null, null, null);
        allGroup.setTitles("{0} Frage insgesamt", "{0} Fragen insgesamt");
        blocks.add(allGroup);
        otherGroup = new Context2(text, this, new Text(text, Messages.getString("dquestioncatalog.otherquestions"), true), null, null,
                null, null, "", null, null, null, null, null);
        otherGroup.setTitles("{0} Frage ist keinem Indikator zugeordnet", "{0} Fragen sind keinem Indikator zugeordnet");
        blocks.add(otherGroup);
        endGroup = new Context2(text, this,
                new Text(text, Messages.getString("questioncatalog.endofcatalogindiname.plural", 0, getHeading()), true), null, null,
                null, null, "", null, null, null, null, null);
        endGroup.setTitles((String) null, (String) null);
        blocks.add(endGroup);
        // One for each of allGroup, otherGroup and endGroup. updateOtherGroupVisibility lowers it
        // to 2 while otherGroup is out of blocks and raises it again when otherGroup returns.
        headerCount = 3;
        this.points = points;
        this.lengthLimit = lengthLimit;
        this.scoring = scoring;
        this.userRole = userRole;
        items = new ArrayList<>();
        removedItems = new ArrayList<>();
        overview = null;
        addFooter();
    }

    /**
     * True when at least one language is shared by all catalogs, and an empty list gives false.
     * The first catalog contributes getAllLanguages() plus its main language, later ones only
     * getAllLanguages(). Example: the first has {EN} and main language DE, the second has {DE,
     * FR}; the set shrinks to {DE}, so the result is true.
     */
    public static boolean hasCommonLanguageSet(List<Survey> catalogs) {
        if (catalogs.isEmpty()) {
            return false;
        }
        var availableLanguages = catalogs.get(0).getAllLanguages();
        availableLanguages.add(catalogs.get(0).getLanguage());
        for (int i = 1; i < catalogs.size(); i++) {
            availableLanguages.retainAll(catalogs.get(i).getAllLanguages());
            // An empty intersection cannot grow again, so the loop stops early.
            if (availableLanguages.isEmpty()) {
                break;
            }
        }
        return !availableLanguages.isEmpty();
    }

    /**
     * Hands out each pending removal once. Only ranges with a database id are returned, ranges
     * without one are dropped, and the pending list is cleared either way.
     */
    public List<DAnswerRange> refreshElements() {
        List<DAnswerRange> result = new ArrayList<>();
        for (DAnswerRange answerRange : removedItems) {
            if (answerRange.getDbId() != null) {
                result.add(answerRange);
            }
        }
        removedItems.clear();
        return result;
    }


    /** Deletes the stored catalog, where a block deletes its block record. */
    @Override
    public void delete() {
        if (getDbId() != null) {
            FragenkatalogQuestionCatalog.loadFromDB2(getDbId()).delete();
        }
    }

    @Override
    public Survey getCatalog() {
        return this;
    }



    /**
     * Returns the unique name.
     */
    public String notifyChanged() {
        return name;
    }

    public void setName(String newName) {
        name = newName;
        // The catalog is shown under its heading, which the loader fills with the stored name.
        setHeadingAndRefresh(newName, false);
        markChanged();
    }

    /**
     * A null paperSettings means the database default for QuestionnaireKind.NORMAL.
     * getExplicitPdfFormat keeps the null, so callers can tell the two cases apart.
     */
    public PaperSettings2 getPdfFormat() {
        if (paperSettings != null) {
            return paperSettings;
        }
        return Application.getDatabase().getDefaultSettings(QuestionnaireKind.NORMAL);
    }

    public PaperSettings2 getExplicitPdfFormat() {
        return paperSettings;
    }

    public void setPdfFormat(PaperSettings2 settings) {
        paperSettings = settings;
        markChanged();
    }

    /**
     * Checks if an item can be added to this catalog.
     *
     * @return An error message explaining the reason or <code>null</code> if the element can be added.
     */
    @Override
    public String validateElement(Item<?> item, int idx, boolean addToParts, int selectedIndex) {
        // Base checks come first, and their message wins.
        String hint = super.validateElement(item, idx, addToParts, selectedIndex);
        if (hint != null) {
            return hint;
        }
        // When Initializer.isKlaus() is true, exam and ranking-like items are always accepted. Any
        // other item is accepted only while KlausurView.isSimpleCatalog(this) holds.
        if (Initializer.isKlaus()) {
            if (item.isExam() || item.isRankingLike()) {
                return null;
            }
            if (!KlausurView.isSimpleCatalog(this)) {
                return Messages.getString("klausurview.er.questions.only.in.vignette.or.exam.part");
            }
        }
        return null;
    }

    @Override
    public String getCatalogTitle() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
        // A non-null comment hides the catalog. Setting null does not make it visible again.
        if (comment != null) {
            setVisible(false);
        }
    }

    @Override
    public void markChanged() {
        super.markChanged();
    }

    public boolean hasLanguage(Language language) {
        // null asks whether any language is in use at all.
        if (language == null) {
            return !usedLanguages.isEmpty();
        }
        return usedLanguages.contains(language);
    }

    /**
     * Speichert die Sprachen, die aktuell in Benutzung sind.
     *
     * @param cat Der Fragenkatalog, von dem die Sprachliste genutzt werden soll.
     */
    public void setLanguagesFrom(FragenkatalogQuestionCatalog cat) {
        // Replaces the set, keeping only the languages that cat reports as supported.
        usedLanguages.clear();
        for (Language l : cat.getLanguages()) {
            if (cat.isAvailableFor(l)) {
                usedLanguages.add(l);
            }
        }
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    @Override
    public String checkDeletion(Collection blocks) {
        return summary;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean value) {
        hidden = value;
        // Only hiding touches visibility, so setHidden(false) leaves visibility as it is.
        if (value) {
            setVisible(false);
        }
    }

    public List<Context2> getBlocks() {
        return blocks;
    }

    /**
     * The question blocks among the catalog's elements, nested ones included, see
     * {@link #collectElements(boolean)}.
     */
    public List<QuestionBlock2> getBlocks(boolean withContainers) {
        return StreamEx.of(collectElements(withContainers)).filter(Item::isSubBlock).map(Item::asSubBlock).toList();
    }

    public Integer getCatalogNumber() {
        return catalogNumber;
    }

    /**
     * Erzeugt eine Kopie dieses Fragenkatalogs.
     */
    public Survey copyWith(String questionText, QuestionBlock<?> header1) {
        // header1 is not used, and questionText becomes the heading passed to duplicate.
        return duplicate(questionText);
    }

    public Survey duplicate(String heading) {
        heading = Stuff.copyText(heading, getHeading(), 60);
        // The copy gets no database id and no catalog number, so it is a new catalog. The language
        // list is put into a new list and the heading text goes through copy(). titles, notes and
        // paperSettings are handed over as the same objects, so the copy shares them with this
        // catalog.
        Survey copy = new Survey(null, null, getLanguage(), new ArrayList<>(languageList), heading,
                text.copy(), heading, style, formatFirst, formatSecond, formatThird,
                points, lengthLimit, scoring, titles, notes, userRole, paperSettings, trashed);
        // These fields are not constructor parameters and must be carried over here.
        copy.overview = overview;
        copy.template = template;
        copy.scoreRules = scoreRules;
        copy.readOnly = readOnly;
        copy.title = title;
        copy.about = about;
        copy.answerOrder = answerOrder;
        copy.formatCode = formatCode;
        copy.neutralAnswersAllowed = neutralAnswersAllowed;
        copy.alwaysShowFirstPart = alwaysShowFirstPart;
        // Answer ranges are copied first, each re-owned by the copy.
        for (DAnswerRange item : items) {
            copy.items.add(item.copyFor(null, copy));
        }
        // Maps each copied element's internal id to its copy's id. The map is filled in element
        // order and passed to copyWithMapping, so elements with answers see the ids of the
        // elements copied before them.
        Map<Long, Long> itemMapping = new HashMap<>();
        int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            Item<?> item = getElement(i);
            // Detached elements and the footer are left out of the copy, which has its own footer.
            if (!item.isAttached() || !item.isEditable()) {
                continue;
            }
            Item<?> copyItem;
            if (item.hasAnswer()) {
                copyItem = item.getBlockInfo().copyWithMapping(null, copy, itemMapping);
            } else {
                copyItem = item.duplicate(null, copy);
            }
            itemMapping.put(item.getInternalId(), copyItem.getInternalId());
            copy.addLast(copyItem);
        }
        // Only blocks not in text mode are duplicated. addBlock puts each one before the copy's
        // endGroup.
        for (Context2 block : getBlocks()) {
            if (!block.getTextMode()) {
                copy.addBlock(block.duplicate(null, copy));
            }
        }
        // Rebuilds the copy's allGroup and otherGroup from its own questions.
        copy.updateGroups();
        return copy;
    }

    /**
     * The question of this catalog that corresponds to a question of another catalog, as after
     * duplicate: the question at the same place in the question order if it has the same content,
     * otherwise the first question with the same content; null when there is none.
     */
    public AbstractQuestion<?> findMatchingItem(AbstractQuestion<?> question) {
        List<AbstractQuestion<?>> own = getAllQuestions();
        Survey other = question.getCatalog();
        int index = other == null ? -1 : other.getAllQuestions().indexOf(question);
        if (index >= 0 && index < own.size() && own.get(index).isEqualTo(question, true)) {
            return own.get(index);
        }
        for (AbstractQuestion<?> candidate : own) {
            if (candidate.isEqualTo(question, true)) {
                return candidate;
            }
        }
        return null;
    }

    public @NotNull ScoringScheme getFormatFirst() {
        return formatFirst;
    }

    public void setFormatFirst(@NotNull final ScoringScheme s) {
        formatFirst = s;
    }

    public @Nullable ScoringScheme getFormatSecond() {
        return formatSecond;
    }

    public void setFormatSecond(@Nullable ScoringScheme s) {
        formatSecond = s;
    }

    public @NotNull ScoringScheme getFormatThird() {
        return formatThird;
    }

    public void setFormatThird(@NotNull final ScoringScheme s) {
        formatThird = s;
    }

    /** The single-choice scheme; the catalog loader hands it in as the third format. */
    public @NotNull ScoringScheme getAnswerChoiceScheme() {
        return getFormatThird();
    }

    /** The multiple-choice scheme; the catalog loader hands it in as the first format. */
    public @NotNull ScoringScheme getMultiAnswerChoiceScheme() {
        return getFormatFirst();
    }

    /** The K-prime scheme, null when the catalog has none; handed in as the second format. */
    public @Nullable ScoringScheme getKprimScheme() {
        return getFormatSecond();
    }

    public String getTitle() {
        // An empty title falls back to the paper format's marking size. getExplicitTitle returns
        // the raw value.
        if ("".equals(title)) {
            return getPdfFormat().getMarkingSize();
        }
        return title;
    }



    public @NotNull String getExplicitTitle() {
        return title;
    }

    public void setTitle(@NotNull String title) {
        setTitle(title, true);
    }

    public void setTitle(@NotNull String title, boolean markChanged) {
        // An equal title is a no-op, so markChanged fires only on a real change. title must not be
        // null.
        if (this.title.equals(title)) {
            return;
        }
        this.title = title;
        if (markChanged) {
            markChanged();
        }
    }

    @Override
    public void refresh() {
        // Only catalogs with a database id are reloaded.
        if (getDbId() != null) {
            FragenkatalogQuestionCatalog.loadFromDB2(getDbId()).refresh();
        }
    }

    public int getItemCount() {
        // Example: 3 with otherGroup present gives 2, and 2 without it gives 1.
        return headerCount - 1;
    }

    /**
     * idx is the target position in the list as it stands before the move. block must be in
     * blocks, because indexOf gives -1 otherwise and remove(-1) throws. Listeners get a removal,
     * an insertion, and then one event per question of the block.
     */
    public void moveBlock(Context2 block, int idx) {
        int at = blocks.indexOf(block);
        if (idx == at) { //Position hat sich nicht geändert
            return;
        }
        if (idx > at) {
            // Removing block first shifts every later entry down by one. Example: for [A,B,C,D],
            // moving B to 3 leaves [A,C,D] after the removal and inserts at 2, giving [A,C,B,D].
            // idx == at + 1 ends where it started but still notifies.
            --idx; // For Sanity - vorher stand genau hier block
        }
        blocks.remove(at);
        notifyChange(this, (Item<?>) block, 8);
        blocks.add(idx, block);
        notifyChange(this, null, block, 8);
        notifyBlockItems(block);
        markChanged();
    }

    /**
     * Re-announces each question of block after the block itself was inserted or moved.
     */
    private void notifyBlockItems(Context2 block) {
        for (AbstractQuestion question : block.getItems()) {
            notifyChange(block, this, question, 8);
        }
    }

    public void insertBlock(int idx, Context2 newBlock) {
        insertBlock(idx, newBlock, true);
    }

    /**
     * Fügt einen neuen Begleittext zum Fragenkatalog hinzu.
     */
    public void addBlock(Context2 newBlock) {
        // Inserting at size - 1 keeps the last entry, endGroup, in last place.
        insertBlock(blocks.size() - 1, newBlock);
    }

    public void addBlock(Context2 newBlock, boolean mark) {
        insertBlock(blocks.size() - 1, newBlock, mark);
    }

    public void insertBlock(int idx, Context2 newBlock, boolean mark) {
        // The parent is set before the block appears in blocks or reaches listeners.
        newBlock.setParent(this, mark);
        blocks.add(idx, newBlock);
        notifyChange(this, null, newBlock, 8);
        notifyBlockItems(newBlock);
        // The end text counts user blocks, so it is refreshed before endGroup's listeners are
        // told.
        updateEndOfCatalogText();
        notifyChange(endGroup, this, 8);
        if (mark) {
            markChanged();
        }
    }

    public int indexOfBlock(Context2 block) {
        return blocks.indexOf(block);
    }

    /**
     * Entfernt einen Begleittext aus dem Fragenkatalog.
     */
    public void removeBlock(Context2 contextBlock) {
        // Items are cleared before the block leaves the list, and the block is then kept as
        // detached.
        contextBlock.clearItems();
        blocks.remove(contextBlock);
        addDetached(contextBlock);
        notifyChange(this, (Item<?>) contextBlock, 8);
        updateEndOfCatalogText();
        markChanged();
    }

    private void updateEndOfCatalogText() {
        // Counts user blocks only. Example: [allGroup, otherGroup, A, B, endGroup] with
        // headerCount 3 gives 2 and the plural text. 0 also uses the plural, as the constructor
        // does.
        int blockCount = blocks.size() - headerCount;
        String text;
        if (blockCount == 1) {
            text = Messages.getString("questioncatalog.endofcatalogindiname.singular", 1, getHeading());
        } else {
            text = Messages.getString("questioncatalog.endofcatalogindiname.plural", blockCount, getHeading());
        }
        endGroup.setHeadingAndRefresh(text, false);
    }

    /**
     * Informiert alle entsprechenden Listener mit dem Wunsch, für das Element sich upzudaten...
     */
    public void notifyChange(QuestionBlock<?> group, QuestionBlock<?> insertInGroup, Item<?> item, Integer reason, Integer... setIndex) {
        // Iterates the live set, so a listener must not add or remove listeners from inside this
        // callback. HashSet order is unspecified.
        for (ElementInserter l : listeners) {
            l.insertElements(group, insertInGroup, item, reason, setIndex);
        }
    }

    /**
     * Informiert alle entsprechenden Listener mit dem Wunsch, für das Element sich upzudaten...
     */
    public void notifyChange(QuestionBlock<?> insertInGroup, Item<?> item, Integer reason, Integer... setIndex) {
        for (ElementInserter l : listeners) {
            l.insertElement(insertInGroup, item, reason, setIndex);
        }
    }

    public void notifyChange(QuestionBlock<?> groupWithChangedAttributes, QuestionBlock<?> inhabitantIndicator, Integer reason, Integer... index) {
        // Iterates a copy, so listeners may add or remove listeners while being notified.
        Set<ElementInserter> copy = new HashSet<>(listeners);
        for (ElementInserter l : copy) {
            l.insertGroup(groupWithChangedAttributes, inhabitantIndicator, reason, index);
        }
    }

    public void addListener(ElementInserter l) {
        // Adding the same listener twice registers it once.
        listeners.add(l);
    }

    public void removeListener(ElementInserter l) {
        listeners.remove(l);
    }

    public void addToOtherGroup(AbstractQuestion<?> question) {
        // A question that already sits in a block not in text mode is not added to otherGroup.
        for (Context2 block : blocks) {
            if (!block.getTextMode() && block.getItems().contains(question)) {
                return;
            }
        }
        otherGroup.addItem(question, false, true);
        updateOtherGroupVisibility();
    }

    public void removeFromOtherGroup(AbstractQuestion<?> question) {
        otherGroup.removeItem(question, false, true);
        updateOtherGroupVisibility();
    }

    public void updateGroups() {
        // Trashed catalogs, and the case where Initializer.isKlaus() is true, keep their groups
        // unchanged.
        if (trashed || Initializer.isKlaus()) {
            return;
        }
        List<AbstractQuestion<?>> items = getActiveQuestions();
        // allGroup gets every active question. Questions that no block outside text mode contains
        // go to otherGroup.
        allGroup.setItems(items, false, true);
        for (Context2 block : blocks) {
            if (!block.getTextMode()) {
                items.removeAll(block.getItems());
            }
        }
        otherGroup.setItems(items, false, true);
        updateOtherGroupVisibility();
    }

    private void updateOtherGroupVisibility() {
        // otherGroup is in blocks exactly while it has items. It returns at index 1, right after
        // allGroup, and headerCount follows each change.
        List<AbstractQuestion<?>> items = otherGroup.getItems();
        if (items.isEmpty()) {
            if (blocks.remove(otherGroup)) {
                notifyChange(this, (Item<?>) otherGroup, 8);
                --headerCount;
            }
        } else if (!blocks.contains(otherGroup)) {
            blocks.add(1, otherGroup);
            ++headerCount;
            notifyChange(this, null, otherGroup, 8);
            // Its questions are announced one by one after the group insert.
            for (AbstractQuestion<?> question : items) {
                notifyChange(otherGroup, this, question, 8);
            }
        }
    }

    @Override
    public QuestionType2 getType() {
        return QuestionType2.QUESTION_CATALOG;
    }

    @Override
    public boolean isVisibleFor(int code) {
        return true;
    }

    @Override
    public boolean isEqualTo(Object o, boolean deep) {
        // Beyond the base class, equality only looks at name and catalogNumber, and other settings
        // are ignored.
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.isEqualTo(o, deep)) {
            return false;
        }

        Survey that = (Survey) o;

        if (name != null ? !name.equals(that.name) : that.name != null) {
            return false;
        }
        if (catalogNumber != null ? !catalogNumber.equals(that.catalogNumber) : that.catalogNumber != null) {
            return false;
        }

        return true;
    }

    public Area2 getCatalogKind() {
        return catalogKind;
    }

    public void setCatalogKind(Area2 catalogKind) {
        this.catalogKind = catalogKind;
    }

    public boolean isCurrentKind() {
        // false when no project is open.
        return Application.hasProject() && Application.getProject().equals(getCatalogKind());
    }

    @Override
    public String getEndText() {
        // Trashed catalogs count with a fixed argument instead of CatalogPerspective's selection.
        if (trashed) {
            return "<" + (countElementsWith(1) - 1) + " Element(e) im Papierkorb>";
        }
        int count = countElementsWith(CatalogPerspective.getSelectedIndex()) - 1;
        if (Initializer.isKlaus()) {
            // Singular only for exactly 1, and 0 uses the plural.
            if (count != 1) {
                return Messages.getString("dquestioncatalog.endofcattext.klaus", count,
                        Messages.getString("abstractquestionblock.element.plural"), getDisplayName());
            } else {
                return Messages.getString("dquestioncatalog.endofcattext.klaus", count,
                        Messages.getString("abstractquestionblock.element.singular"), getDisplayName());
            }
        } else {
            if (count != 1) {
                return Messages.getString("dquestioncatalog.endofcattext.catalog", count,
                        Messages.getString("abstractquestionblock.element.plural"), getDisplayName());
            } else {
                return Messages.getString("dquestioncatalog.endofcattext.catalog", count,
                        Messages.getString("abstractquestionblock.element.singular"), getDisplayName());
            }
        }
    }

    @Override
    public boolean isGrouped() {
        return trashed;
    }

    @Override
    public Survey getCatalogOwner() {
        return this;
    }

    @Override
    public boolean isCatalogLike() {
        return true;
    }

    public TextAlignment getStyle() {
        return style;
    }

    public TextAlignment getStyleOrDefault() {
        return style == null ? getDefaultStyle() : style;
    }

    public static TextAlignment getDefaultStyle() {
        return Application.getDatabase().getDefaultSettings(QuestionnaireKind.NORMAL).getQuestionAlignment();
    }

    public void setStyle(TextAlignment style) {
        markChanged();
        this.style = style;
    }

    public Collection<DAnswerRange> getItems() {
        return items;
    }

    public String getDisplayName2() {
        // Fallback order is heading, then question text, then "<Unbenannt>". Trashed catalogs get
        // their element count appended.
        String displayName = getHeading();
        if (Stuff.isBlank(displayName, true)) {
            displayName = getQuestionText();
        }
        if (Stuff.isBlank(displayName, true)) {
            displayName = "<Unbenannt>";
        }
        if (isTrashed()) {
            int count = getVisibleCount() - 1;
            if (count == 1) {
                displayName += " (1 Element)";
            } else {
                displayName += " (" + count + " Elemente)";
            }
        }
        return displayName;
    }

    /**
     * Erzeugt einen neuen Fragenkatalog.
     */
    public static Survey createNew(boolean trashed) {
        Collection languages = null;
        Language defaultLanguage;
        // When isQuestorPro() is true, all database languages are taken. The main language is the
        // application default if the database has it, else the first database language, so that
        // list must not be empty. The main language is then removed from the extra languages.
        // Otherwise languages stays null and setLanguages stores an empty list.
        if (Initializer.isQuestorPro()) {
            List databaseLanguages = Application.getDatabase().getLanguages();
            languages = new HashSet(databaseLanguages);
            if (languages.contains(Language.getDefaultLanguage())) {
                defaultLanguage = Language.getDefaultLanguage();
            } else {
                defaultLanguage = (Language) databaseLanguages.get(0);
            }
            languages.remove(defaultLanguage);
        } else {
            defaultLanguage = Language.getDefaultLanguage();
        }
        String header = Application.getDatabase().getDefaultTitle();
        return new Survey(null, null,
                defaultLanguage,
                languages,
                header,
                new Text(defaultLanguage, "", true), "", null, null, null, null, null, null, null,
                new Text(defaultLanguage, FragenkatalogQuestionCatalog.ITERATE_KEYS, false),
                new Text(defaultLanguage, FragenkatalogQuestionCatalog.ITERATE_NO_DD_KEYS, false),
                TargetGroup.DOZENT, null, trashed);
    }

    public boolean hasFlaggedItem() {
        for (AbstractQuestion<?> question : getAllQuestions()) {
            if (question.isPersonCoded()) {
                return true;
            }
        }
        return false;
    }

    public AnswerDisplayMode getScoring() {
        return scoring;
    }

    public void setScoring(AnswerDisplayMode scoring) {
        this.scoring = scoring;
        markChanged();
    }

    @Override
    public int getLevel() {
        // A null points value means the default from the paper format's column divider position.
        // hasNoPoints and getPointsRaw keep the null visible.
        return Objects.requireNonNullElseGet(points, this::getDefaultPoints);
    }

    public int getLengthLimit() {
        // null means the default of 40. getLengthLimitRaw keeps the null.
        return Objects.requireNonNullElseGet(lengthLimit, this::getDefaultLengthLimit);
    }

    public void setLengthLimit(Integer lengthLimit) {
        this.lengthLimit = lengthLimit;
        markChanged();
    }

    public boolean hasNoLengthLimit() {
        return lengthLimit == null;
    }

    public Integer getLengthLimitRaw() {
        return lengthLimit;
    }

    public void setPoints(Integer points) {
        this.points = points;
        markChanged();
    }

    public boolean hasNoPoints() {
        return points == null;
    }

    public String getHeader() {
        return header;
    }

    public Integer getPointsRaw() {
        return points;
    }

    public int getDefaultPoints() {
        return getPdfFormat().getColumnDividerPosition();
    }

    public int getDefaultLengthLimit() {
        return 40;
    }

    /*
     * The default column ratios: on paper the points, whose default is the paper format's column
     * divider position; for MC questions online the length limit, whose default is 40.
     */

    public boolean getPaperRatio1() {
        return hasNoPoints();
    }

    public int getPaperRatio2() {
        return getDefaultPoints();
    }

    public int getPaperRatio3() {
        return getLevel();
    }

    public void setPaperRatio(Integer ratio) {
        setPoints(ratio);
    }

    public boolean getMcRatio1() {
        return hasNoLengthLimit();
    }

    public int getMcRatio2() {
        return getDefaultLengthLimit();
    }

    public int getMcRatio3() {
        return getLengthLimit();
    }

    public void setMcRatio(Integer ratio) {
        setLengthLimit(ratio);
    }

    public void setHasCover(boolean hasCover) {
        this.hasCover = hasCover;
    }

    public void setCoverTitle(String coverTitle) {
        this.coverTitle = coverTitle;
    }

    /**
     * Takes over the spacing kind of an item, as a catalog built from selected items does; marks
     * the catalog changed when it is attached.
     */
    public void addKind(CatalogType kind, boolean isAttached) {
        this.kind = kind;
        if (isAttached)
            markChanged();
    }

    /**
     * Adds the languages that the catalog lacks, see {@link #setLanguages(Collection, boolean)};
     * with fillTranslations the elements get texts in them.
     */
    public void addKinds(Collection<Language> languages, boolean fillTranslations) {
        List<Language> merged = new ArrayList<>(languageList);
        for (Language language : languages) {
            if (!merged.contains(language))
                merged.add(language);
        }
        setLanguages(merged, fillTranslations);
    }

    public boolean isTrashed() {
        return trashed;
    }

    public TargetGroup getUserRole() {
        return userRole;
    }

    public void setUserRole(TargetGroup targetGroup) {
        userRole = targetGroup;
        markChanged();
    }

    public void setOverview(ExamCourse overview) {
        // Compared by reference, so markChanged fires only for a different object.
        if (this.overview != overview) {
            this.overview = overview;
            markChanged();
        }
    }

    public ExamCourse getOverview() {
        return overview;
    }

    public void setLanguages(Collection<Language> languages, boolean useNewVersion) {
        // Replaces the list, and null leaves it empty. With useNewVersion the shared handlers fill
        // every element's texts for these languages and the catalog is marked changed.
        this.languageList.clear();
        if (languages != null) {
            this.languageList.addAll(languages);
        }
        if (useNewVersion) {
            blockTranslator.applyTranslations(languageList, getElements());
            itemTranslator.applyTranslations(languageList, getElements());
            formulaTranslator.applyTranslations(languageList, getElements());
            markChanged();
        }
    }

    @Override
    public List<Language> getLanguages() {
        return languageList;
    }

    public DAnswerRange buildRange(DAnswerRange range) {
        if (range == null) {
            return null;
        }
        // An equivalent range already in items is returned instead, so buildRange never stores a
        // second range that sameAs(..., true) matches.
        for (DAnswerRange r : items) {
            if (r.sameAs(range, true)) {
                return r;
            }
        }
        // A range owned by another catalog is copied into this one before it is stored.
        if (!equals(range.getCatalog())) {
            range = range.copyFor(null, this);
        }
        items.add(range);
        // Range editors are reloaded after every addition.
        AnswerRangeEditor.reloadCurrent();
        AnswerRangeComboBox.reload();
        return range;
    }

    /**
     * Löscht alle im Fragenkatalog, die nicht benutzt werden.
     */
    public void archiveUnusedItems() {
        // First pass: for each question's range, the first equivalent range already seen wins and
        // the question is switched to it, so equivalent ranges collapse into one.
        Set<DAnswerRange> used = new HashSet<>();
        for (AbstractQuestion<?> question : getAllQuestions()) {
            if (question.getRangeId() != null) {
                DAnswerRange range = question.getRange();
                if (range != null) {
                    DAnswerRange r = findEquivalentItem(used, range);
                    if (r == null) {
                        used.add(range);
                    } else if (!r.equals(range)) {
                        question.setRange(r);
                    }
                }
            }
        }
        // Second pass: ranges that no question uses move to removedItems, where refreshElements
        // picks them up.
        Iterator<DAnswerRange> iter = items.iterator();
        while (iter.hasNext()) {
            DAnswerRange item = iter.next();
            if (!used.contains(item)) {
                removedItems.add(item);
                iter.remove();
            }
        }
    }

    /**
     * Readies the catalog for saving: equivalent answer ranges are merged and unused ones are set
     * aside, see {@link #archiveUnusedItems()}.
     */
    public void prepareForSave() {
        archiveUnusedItems();
    }

    private DAnswerRange findEquivalentItem(Collection<DAnswerRange> used, DAnswerRange range) {
        // HashSet order is unspecified, so when several equivalent ranges are in used, which one
        // is returned is not fixed.
        return StreamEx.of(used).findFirst(ur -> range.sameAs(ur, false, true)).orElse(null);
    }

    @Override
    public void updateLanguage(Language language) {
        super.updateLanguage(language);
        // Answer ranges follow the language change too.
        for (DAnswerRange item : items) {
            item.updateLanguage(language);
        }
    }

    @Override
    public boolean isEmptyIn(Language language) {
        return super.isEmptyIn(language);
    }

    public void refreshItemsUsing(DAnswerRange answerRange) {
        for (AbstractQuestion<?> question : getAllQuestions()) {
            // Only questions whose range equals answerRange are marked changed.
            if (question.getRangeId() == answerRange.getType()) {
                DAnswerRange range = question.getRange();
                if (range != null && range.equals(answerRange)) {
                    question.markChanged();
                }
            }
        }
    }

    public String getTitleText(Language language) {
        return titles.getTextOrFallback(language);
    }

    public void setTitleText(Language language, String titleText) {
        // null marks the text empty without clearing stored translations. A value clears the flag
        // and sets that language. Either way the catalog is marked changed.
        if (titleText == null) {
            titles.setEmpty(true);
            markChanged();
        } else {
            titles.setEmpty(false);
            titles.setText(language, titleText);
            markChanged();
        }
    }

    public String getNotes(Language language) {
        return notes.getTextOrFallback(language);
    }

    public void setNotes(Language language, String noteText) {
        // Follows the same rule as setTitleText.
        if (noteText == null) {
            notes.setEmpty(true);
            markChanged();
        } else {
            notes.setEmpty(false);
            notes.setText(language, noteText);
            markChanged();
        }
    }

    /**
     * Translation is off while none of the catalog's languages is in use.
     */
    public boolean isTranslationDisabled() {
        return !hasTranslation();
    }

    /** See {@link #isTranslationDisabled()}. */
    public boolean isTranslationIgnored() {
        return isTranslationDisabled();
    }

    /**
     * The position the item reports in its catalog ({@link Item#getIndex()}): a secondary
     * question reports its primary's, see {@link Question#getIndex()}.
     */
    public int getIndexOf(Item<?> item) {
        return item.getIndex();
    }

    /**
     * The page the item is on, counting from 1: one more than the questionnaire page breaks
     * before it.
     */
    public int getPageOf(Item<?> item) {
        int page = 1;
        for (Item<?> element : collectElements(true)) {
            if (element.equals(item)) {
                break;
            }
            if (element.getPageBreakItem() != null && element.getPageBreakItem().getScope() == PageBreakScope.QUESTIONNAIRE) {
                page++;
            }
        }
        return page;
    }

    /**
     * The number of the item among the numbered questions of the catalog, counting from 1.
     */
    public int getRankOf(Item<?> item) {
        int rank = 0;
        for (Item<?> element : collectElements(true)) {
            if (element.isQuestion() && element.isNumbered()) {
                rank++;
            }
            if (element.equals(item)) {
                break;
            }
        }
        return rank;
    }

    public boolean hasTranslation() {
        // True if any listed language, or the main language, is in usedLanguages.
        for (Language l : getLanguages()) {
            if (hasLanguage(l)) {
                return true;
            }
        }
        return hasLanguage(getLanguage());
    }

    /** Whether the catalog has no language besides its main language, see {@link #getLanguages()}. */
    public boolean isSingleLanguage() {
        return languageList.isEmpty();
    }

    /**
     * Determines, if there this survey is completely translated.
     *
     * @return True, wenn der der Fragenkatalog in allen Sprachen übersetzt ist, false sonst.
     */
    public boolean isFullyTranslated() {
        // Only languageList is checked, not the main language, and an empty list gives true.
        for (Language l : languageList) {
            if (!isCompleteIn(l)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isCompleteIn(Language language) {
        boolean baseCompleteIn = super.isCompleteIn(language);
        if (!baseCompleteIn) {
            return false;
        }
        // Every answer range must also be complete in that language.
        if (!items.isEmpty()) {
            for (DAnswerRange r : items) {
                if (!(r.isCompleteIn(language))) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public String getHintFor(Language language) {
        String result = "";
        // One HTML list item per block that has a hint. The result is null when no block has one.
        for (QuestionBlock2 questionBlock : getSubBlocks()) {
            String blockHint = questionBlock.getHintFor(language);
            if (blockHint != null) {
                result += HtmlTags.wrapListItem("in Block " + questionBlock.getEscapedText() + ":<br>" + blockHint + "<br>(bei Sprache: "
                        + language.getDisplayName() + ")");
            }
        }
        if (Stuff.isEmpty(result)) {
            return null;
        }
        return "Fragenkatalog: " + getHeading() + ":" + HtmlTags.wrapUnorderedList(result);
    }

    public String getBlockText() {
        String result = "";
        for (QuestionBlock2 questionBlock : getSubBlocks()) {
            String blockText = questionBlock.getDefaultValidityMessage();
            if (blockText != null) {
                result += HtmlTags.wrapListItem("in Block " + questionBlock.getEscapedText() + ":<br>" + blockText);
            }
        }
        if (Stuff.isEmpty(result)) {
            return null;
        }
        return "Fragenkatalog: " + getHeading() + ":" + HtmlTags.wrapUnorderedList(result);
    }

    public String getFormulaErrors(Language l) {
        String result = "";
        for (AbstractQuestion<?> question : getAllQuestions()) {
            // Only formula questions are checked. A non-null getFormattedText result is reported
            // as that question's error.
            if (question.getType() != QuestionType2.FORMULA) {
                continue;
            }
            FormulaQuestion formulaQuestion = (FormulaQuestion) question;
            String error = formulaQuestion.getFormattedText(l);
            if (error != null) {
                result += HtmlTags.wrapListItem("bei Frage " + question.getEscapedText() + ":<br>" + error + "<br>(bei Sprache: " + l.getDisplayName() + ")");
            }
        }
        if (Stuff.isEmpty(result)) {
            return null;
        }
        return "Fragenkatalog: " + getHeading() + ":" + HtmlTags.wrapUnorderedList(result);
    }

    /**
     * The first problem found in the catalog: errors in filter conditions, then in validity rules,
     * then in formula questions, each in the main language; null when there is none.
     */
    public String getValidationMessage() {
        String message = getBlockText();
        if (message == null) {
            message = getHintFor(getLanguage());
        }
        if (message == null) {
            message = getFormulaErrors(getLanguage());
        }
        return message;
    }

    /** Why the catalog takes no new elements now, see {@link #getLockMessage()}. */
    public String getValidationError() {
        return getLockMessage();
    }

    public boolean isValid() {
        return getValidationMessage() == null;
    }

    public ChoiceStyle getTemplate() {
        return template;
    }

    public void setTemplate(ChoiceStyle code) {
        setTemplate(code, true);
    }

    public void setTemplate(ChoiceStyle code, boolean markChanged) {
        // Compared with ==, so the same value causes no markChanged.
        if (this.template == code) {
            return;
        }
        this.template = code;
        if (markChanged) {
            markChanged();
        }
    }

    public ChoiceStyle getTemplateOrDefault() {
        if (this.template == null) {
            return ChoiceStyle.getDefault();
        } else {
            return this.template;
        }
    }

    public AnswerOrder getScoreRules() {
        return scoreRules;
    }

    public void setScoreRules(AnswerOrder order) {
        setScoreRules(order, true);
    }

    public void setScoreRules(AnswerOrder order, boolean markChanged) {
        if (this.scoreRules == order) {
            return;
        }
        this.scoreRules = order;
        if (markChanged) {
            markChanged();
        }
    }

    public AnswerOrder getScoreRulesOrDefault() {
        if (this.scoreRules == null) {
            return AnswerOrder.AS_DISPLAYED;
        } else {
            return this.scoreRules;
        }
    }


    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        if(this.readOnly != readOnly){
            this.readOnly = readOnly;
            markChanged();
        }
    }

    public OType getOutputTypeFirst() {
        return outputTypeFirst;
    }

    public void setOutputTypeFirst(final OType outputType) {
        this.outputTypeFirst = outputType;
        markChanged();
    }

    public OType getOutputTypeSecond() {
        return outputTypeSecond;
    }

    public void setOutputTypeSecond(@NotNull final OType outputType) {
        // outputType must not be null, and the same value is a no-op. setOutputTypeFirst, by
        // contrast, always marks changed.
        if (outputType.equals(this.outputTypeSecond)) {
            return;
        }
        this.outputTypeSecond = outputType;
        markChanged();
    }



    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        // A real change also resets the KlausurView instance.
        if(this.active != active){
            this.active = active;
            markChanged();
            KlausurView.getInstance().reset();
        }
    }

    public void setExported(boolean exported) {
        // Does not mark the catalog changed.
        this.exported = exported;
    }

    public boolean isExported() {
        return exported;
    }

    public void refreshItemsOf(DAnswerRange range) {
        for (Context2 block : blocks) {
            for (AbstractQuestion<?> question : block.getItems()) {
                // getRange() is dereferenced for every sortable question, so those questions need
                // a range. A block is marked changed once per matching question.
                if (question.isSortable() && question.getRange().equals(range)) {
                    block.markChanged();
                }
            }
        }
    }

    @Override
    public Survey duplicate(String namePattern, QuestionBlock parent) {
        // parent is not used by copyWith.
        return copyWith(namePattern, parent);
    }


    /*
     * The names under which editors, the save action, the loader and the questions read and
     * change the catalog.
     */

    public Language getMainLanguage() {
        return getLanguage();
    }

    public void setMainLanguage(Language language) {
        setLanguage(language);
    }

    public String getName() {
        return name;
    }

    /** The number of elements in the catalog, nested ones included, up to which a save counts its progress. */
    public Integer getNumber() {
        return collectElements(true).size();
    }

    /** The indicator groups of the catalog, the fixed ones included. */
    public List<Context2> getContexts() {
        return getBlocks();
    }

    public List<Context2> getIndicators() {
        return getBlocks();
    }

    /** Adds the indicator; the fixed groups follow, as its questions leave "Weitere Fragen". */
    public void addIndicator(Context2 indicator) {
        addBlock(indicator);
        updateGroups();
    }

    public void insertContext(int index, Context2 context) {
        insertBlock(index, context);
    }

    public void moveContext(Context2 context, int index) {
        moveBlock(context, index);
    }

    public List<AbstractQuestion<?>> getQuestions() {
        return getAllQuestions();
    }

    /**
     * The position of the item among all elements of the catalog, nested ones included, in
     * document order; -1 if it is not in the catalog.
     */
    public int indexOf(Item<?> item) {
        return collectElements(true).indexOf(item);
    }

    public boolean isWastebin() {
        return isTrashed();
    }

    /**
     * Whether this catalog is the trash, whose elements are saved with it, see {@link #getTrashItems()}.
     */
    public boolean hasTrash() {
        return isWastebin();
    }

    /** The elements lying in the trash, see {@link Item#purge()}. */
    public List<Item<?>> getTrashItems() {
        return getElements();
    }

    public Collection<DAnswerRange> getAnswerRanges() {
        return getItems();
    }

    /** The stored range equivalent to the given one, which is stored first if there is none. */
    public DAnswerRange registerRange(@NotNull DAnswerRange range) {
        return buildRange(range);
    }

    public DAnswerRange addRange(DAnswerRange range) {
        return buildRange(range);
    }

    public static Survey create(boolean trashed) {
        return createNew(trashed);
    }

    public static boolean hasCommonLanguage(List<Survey> catalogs) {
        return hasCommonLanguageSet(catalogs);
    }

    public List<Language> getAdditionalLanguages() {
        return getLanguages();
    }

    public List<Language> getExtraLanguages() {
        return getLanguages();
    }

    public void setAdditionalLanguages(List<Language> languages, boolean fillTranslations) {
        setLanguages(languages, fillTranslations);
    }

    public boolean containsLanguage(Language language) {
        return hasLanguage(language);
    }

    public TextAlignment getAlignment() {
        return getStyle();
    }

    public TextAlignment getTextAlignment() {
        return getStyle();
    }

    public void setAlignment(TextAlignment alignment) {
        setStyle(alignment);
    }

    public void setTextAlignment(TextAlignment alignment) {
        setStyle(alignment);
    }

    public static TextAlignment getDefaultAlignment() {
        return getDefaultStyle();
    }

    public static TextAlignment getDefaultTextAlignment() {
        return getDefaultStyle();
    }

    /** The points interval of the exam, held as the catalog's overview course. */
    public ExamCourse getPointsInterval() {
        return getOverview();
    }

    public ExamCourse getExamCourse() {
        return getOverview();
    }

    public void setPointsInterval(ExamCourse interval) {
        setOverview(interval);
    }

    /** Filled by the loader from the catalog's points interval; saved back via {@link #getPointsInterval()}. */
    public void setCodeplan(ExamCourse interval) {
        setPointsInterval(interval);
    }

    /** The answer style template; the loader fills it from the catalog's free text placement. */
    public void setCollections(ChoiceStyle style, boolean markChanged) {
        setTemplate(style, markChanged);
    }

    /** The answer style template that is saved as the catalog's free text placement. */
    public ChoiceStyle getCode() {
        return getTemplate();
    }

    /** Filled by the loader from the catalog's paper answer order, see {@link #getDefaultRenderer()}. */
    public void setRenderer(AnswerOrder2 order) {
        setAnswerOrder(order);
    }

    /** Filled by the loader from the catalog's single choice mark shape, see {@link #getSingleSelType()}. */
    public void setOtherValues(OType type) {
        setSingleSelType(type);
    }

    /** Filled by the loader from the catalog's neutral answer setting, see {@link #isNeutralAnswersAllowed()}. */
    public void setRefuse(boolean allowed) {
        setNeutralAnswersAllowed(allowed);
    }

    /** The default web layout of choice questions that is saved with the catalog. */
    public AnswerDisplayMode getAnswerMode() {
        return getScoring();
    }

    /* The scoring schemes, in the order the loader hands them to the constructor. */

    public ScoringScheme getMultiScoring() {
        return getFormatFirst();
    }

    public void setMultiScoring(ScoringScheme scheme) {
        setFormatFirst(scheme);
    }

    public ScoringScheme getKprimScoring() {
        return getFormatSecond();
    }

    public void setKprimScoring(ScoringScheme scheme) {
        setFormatSecond(scheme);
    }

    /** A catalog without scoring has none of the three scoring rules, as outside the exam edition. */
    public boolean hasNoScoring() {
        return getSingleScoring() == null && getMultiScoring() == null && getKprimScoring() == null;
    }

    public ScoringScheme getSingleScoring() {
        return getFormatThird();
    }

    public void setSingleScoring(ScoringScheme scheme) {
        setFormatThird(scheme);
    }

    public TargetGroup getTargetGroup() {
        return getUserRole();
    }

    public void setTargetGroup(TargetGroup targetGroup) {
        setUserRole(targetGroup);
    }

    public AnswerDisplayMode getMcAnswerLayout() {
        return getScoring();
    }

    public void setMcAnswerLayout(AnswerDisplayMode layout) {
        setScoring(layout);
    }

    public ChoiceStyle getAnswerStyle() {
        return getTemplate();
    }

    public void setAnswerStyle(ChoiceStyle style) {
        setTemplate(style);
    }

    public PaperSettings2 getPaperSettings() {
        return getPdfFormat();
    }

    public PaperSettings2 getPaperFormat() {
        return getPdfFormat();
    }

    /*
     * The two suffix texts: the one that may hold variables (ITERATE_KEYS) is held as the titles,
     * stored as the catalog's description; the one without variables (ITERATE_NO_DD_KEYS) is held
     * as the notes, stored as the catalog's title.
     */

    public String getTitleFor(Language language) {
        return getNotes(language);
    }

    public String getDescriptionFor(Language language) {
        return getTitleText(language);
    }

    public String getSuffix(Language language) {
        return getTitleText(language);
    }

    /**
     * The catalog's texts (its title, see {@link #getTitle(Language)}), by language, the main
     * language's under the canonical language (see {@link Text#getTextsFor(List)}); the save stores
     * them as the catalog's texts, which CatalogLoader reads back as the text.
     */
    public Map<Language, String> getTextSet() {
        return text.getTextsFor(getLanguages());
    }

    public void setSuffix(Language language, String suffix) {
        setTitleText(language, suffix);
    }

    public String getSuffixNoVars(Language language) {
        return getNotes(language);
    }

    public void setSuffixNoVars(Language language, String suffix) {
        setNotes(language, suffix);
    }

    public Survey copyWithName(String name) {
        return duplicate(name);
    }

    public Survey withName(String name) {
        return duplicate(name);
    }

    public void setDefaultLanguage(Language language) {
        setLanguage(language);
    }

    public String getSortName() {
        return getDisplayName();
    }

    /** Rebuilds the fixed indicator groups from the catalog's questions, see {@link #updateGroups()}. */
    public void reindex() {
        updateGroups();
    }

    /** Marks the questions that use the changed range as changed. */
    public void rangeChanged(DAnswerRange range) {
        refreshItemsUsing(range);
    }

    public void rangeKindChanged(DAnswerRange range) {
        refreshItemsOf(range);
    }

    /** A catalog without any element besides its footer. */
    public boolean isEmpty() {
        return !hasChildren();
    }

    /** Takes over the languages in use from the stored catalog the survey was loaded from. */
    public void setCatalogSource(FragenkatalogQuestionCatalog catalog) {
        setLanguagesFrom(catalog);
    }

    public Language getSettingsLanguage() {
        return getLanguage();
    }

    public String getTextOrNull(Language language) {
        return getTextFor(language);
    }

    public String getTitleFlag() {
        return getExplicitTitle();
    }

    /** The catalog's text in the given language. */
    public String getTitle(Language language) {
        return getTextFor(language);
    }

    /** Sets the catalog's text in the given language, see {@link #getTitle(Language)}. */
    public void setTitle(Language language, String title) {
        setTextIn(language, title);
    }

    /**
     * Whether the stored catalog is linked into an evaluation, see
     * {@link FragenkatalogQuestionCatalog#isLinked()}. A catalog that was never saved is not.
     */
    public boolean isLinked() {
        return getDbId() != null && FragenkatalogQuestionCatalog.loadFromDB2(getDbId()).isLinked();
    }

    /**
     * Whether the catalog belongs to the evaluation open now, the one it is linked from into
     * others. A catalog that was never saved belongs to no other evaluation either.
     */
    public boolean isLinkSource() {
        Evaluation home = getQuestionnaire();
        return home == null || home.equals(Application.getDatabase());
    }

    /**
     * A linked catalog may be changed only in the evaluation it belongs to, see
     * {@link #isLinkSource()}.
     */
    public boolean isShared() {
        return isLinkSource();
    }

    /** Whether the catalog is coupled to other evaluations by a link, see {@link #isLinked()}. */
    public boolean isCoupled() {
        return isLinked();
    }

    /**
     * Frees the catalog for a change of its structure. A linked catalog can't be copied off into
     * a catalog of its own (see {@link FragenkatalogQuestionCatalog#getTitle()}), so this succeeds
     * only in the evaluation the catalog belongs to, where the change holds for every evaluation
     * it is linked into; see {@link #getDecoupleError()}.
     */
    public boolean decouple() {
        return getDecoupleError() == null;
    }

    /** Why the catalog can't be decoupled here, or null when it can, see {@link #decouple()}. */
    public String getDecoupleError() {
        if (!isCoupled() || isLinkSource()) {
            return null;
        }
        return Messages.getString("questioncatalog.er.cannotduplicatelinkedcats");
    }

    /** See {@link #isShared()}. */
    public boolean isOwnerAllowed() {
        return isLinkSource();
    }

    /** Texts of a linked catalog are corrected in the evaluation it belongs to, see {@link #isLinkSource()}. */
    public boolean allowsCorrection() {
        return isLinkSource();
    }

    public boolean isCorrectionAllowed() {
        return allowsCorrection();
    }

    /** Whether the catalog is linked into other evaluations, see {@link #isLinked()}. */
    public boolean hasLockedCatalogs() {
        return isLinked();
    }

    /** The default layout of the choice answers online, see {@link #getMcAnswerLayout()}; null means automatic. */
    public AnswerDisplayMode getWebLayout() {
        return getMcAnswerLayout();
    }

    /** The block that editors notify after a change of the catalog: its parent. */
    public QuestionBlock<?> getPlacement() {
        return getParent();
    }

    /** The about text of the catalog, stored as the catalog's about. */
    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
        markChanged();
    }

    public String getDescription() {
        return getAbout();
    }

    /** The first problem found in the catalog, see {@link #getValidationMessage()}. */
    public String getHint() {
        return getValidationMessage();
    }

    /** Rebuilds the fixed indicator groups after elements moved, see {@link #updateGroups()}. */
    public void refreshCatalog() {
        updateGroups();
    }

    public List<Language> getAvailableLanguages() {
        return getLanguages();
    }

    public String getIdentifier() {
        return name;
    }

    public int indexOfContext(Context2 context) {
        return indexOfBlock(context);
    }

    /** The fill order of answers laid out in a grid; null means the default order. */
    public AnswerOrder2 getAnswerOrder() {
        return answerOrder;
    }

    public void setAnswerOrder(AnswerOrder2 answerOrder) {
        this.answerOrder = answerOrder;
        markChanged();
    }

    /** The answer order of choice questions that have none of their own. */
    public AnswerOrder2 getDefaultRenderer() {
        return answerOrder == null ? AnswerOrder2.defaultOrder() : answerOrder;
    }

    public static TextAlignment defaultTextAlignment() {
        return getDefaultStyle();
    }

    /** The paper settings chosen for this catalog; null means the application default. */
    public PaperSettings2 getQuestionnaireKind() {
        return getExplicitPdfFormat();
    }

    public void setPaperSelection(PaperSettings2 settings) {
        setPdfFormat(settings);
    }

    /** The code of the text size option, see {@link TextSizeOption#getCode()}. */
    public String getFormatCode() {
        return formatCode;
    }

    public void setFormatCode(String formatCode) {
        this.formatCode = formatCode;
        markChanged();
    }

    /**
     * The first index at which indicators may be dropped: after the fixed groups at the top, see
     * {@link #getItemCount()}.
     */
    public int getMinDropIndex() {
        return getItemCount();
    }

    /** The stored range equivalent to the given one, see {@link #buildRange(DAnswerRange)}. */
    public DAnswerRange resolveRange(DAnswerRange range) {
        return buildRange(range);
    }

    /**
     * A copy of this catalog whose heading is the given pattern filled with this heading, see
     * {@link #duplicate(String)}.
     */
    public Survey formatCopyName(String pattern) {
        return duplicate(pattern);
    }

    /**
     * Why the catalogs cannot be moved to the trash, or null when they can, see
     * {@link #checkDeletion(Collection)}.
     */
    public String getUsageMessage(List<Survey> catalogs) {
        return checkDeletion(catalogs);
    }

    /* The mark shapes of the exam's choice questions: single choice first, multiple choice second. */

    public OType getSingleSelType() {
        return getOutputTypeFirst();
    }

    public void setSingleSelType(OType type) {
        setOutputTypeFirst(type);
    }

    public OType getMultiSelType() {
        return getOutputTypeSecond();
    }

    public void setMultiSelType(OType type) {
        setOutputTypeSecond(type);
    }

    /** Whether choice questions of the exam may offer a neutral answer. */
    public boolean isNeutralAnswersAllowed() {
        return neutralAnswersAllowed;
    }

    public void setNeutralAnswersAllowed(boolean allowed) {
        if (this.neutralAnswersAllowed != allowed) {
            this.neutralAnswersAllowed = allowed;
            markChanged();
        }
    }

    /** Whether the first exam part is always shown. */
    public boolean isAlwaysShowFirstPart() {
        return alwaysShowFirstPart;
    }

    public void setAlwaysShowFirstPart(boolean alwaysShow) {
        if (this.alwaysShowFirstPart != alwaysShow) {
            this.alwaysShowFirstPart = alwaysShow;
            markChanged();
        }
    }

    /** The exam's barcode is its name, see {@link #setName(String)}. */
    public void setBarcode(String barcode) {
        setName(barcode);
    }

    /**
     * Tells the listeners that the attributes of the group changed, see
     * {@link #notifyChange(QuestionBlock, QuestionBlock, Integer, Integer...)}.
     */
    public void updateFlags(QuestionBlock<?> group, QuestionBlock<?> inhabitant, Integer reason) {
        notifyChange(group, inhabitant, reason);
    }

    /** The column divider position on paper is held as the points, see {@link #getDefaultPoints()}. */
    public void setDividerPosition(Integer position) {
        setPoints(position);
    }

    /** A new catalog, trashed when it is to hold the trash, see {@link #createNew(boolean)}. */
    public static Survey createWastebin(boolean trashed) {
        return createNew(trashed);
    }

    /** Adds an indicator built by the loader, see {@link #addBlock(Context2, boolean)}. */
    public void addContextElement(Context2 context, boolean mark) {
        addBlock(context, mark);
    }

    /** Rebuilds the fixed indicator groups once the loader has added all elements and indicators. */
    public void finishBuild() {
        updateGroups();
    }

    /**
     * The evaluation that the stored catalog belongs to, see
     * {@link FragenkatalogQuestionCatalog#getEvaluation()}; null for a catalog never saved.
     */
    public Evaluation getQuestionnaire() {
        return getDbId() == null ? null : FragenkatalogQuestionCatalog.loadFromDB2(getDbId()).getEvaluation();
    }

    /**
     * Adds the questions that may filter the block, those before it in the catalog, to the list,
     * see {@link #collectBefore(QuestionBlock2, List)}.
     */
    public void addFilterCandidates(QuestionBlock2 block, List<AbstractQuestion> candidates) {
        collectBefore(block, candidates);
    }

    /**
     * The variables that formulas of the catalog may use in the given channels, the same map that
     * validity rules are checked against, see {@link #toValidationMap(EnumSet)}.
     */
    public Map<String, List<String>> getVariables(EnumSet<QuestionnaireChannel> channels) {
        return toValidationMap(channels);
    }

    public List<AbstractQuestion<?>> getQuestions(boolean withContainers) {
        return collectQuestions(withContainers);
    }

    /**
     * Puts a question block into the catalog at the index, see
     * {@link #insertElement(Item, int, int)}.
     */
    public void addBlock(QuestionBlock2 block, int index, int mode) {
        insertElement(block, index, mode);
    }

    /*
     * The state of the stored catalog; a catalog that was never saved is neither published nor
     * locked.
     */

    /**
     * The courses that use the stored catalog, see {@link FragenkatalogQuestionCatalog#getCourses()};
     * none for a catalog that was never saved.
     */
    public List<Course> getReferences() {
        return getDbId() == null ? new ArrayList<>() : FragenkatalogQuestionCatalog.loadFromDB2(getDbId()).getCourses();
    }

    /**
     * Whether the stored catalog is not yet among the catalogs of the open evaluation, see
     * {@link Evaluation#hasCatalog(FragenkatalogQuestionCatalog)}; a catalog that was never saved
     * is not.
     */
    public boolean isNewInEvaluation() {
        return getDbId() != null && !Application.getDatabase().hasCatalog(FragenkatalogQuestionCatalog.loadFromDB2(getDbId()));
    }

    /**
     * Whether the stored catalog belongs to the evaluation open now (see {@link #isLinkSource()}),
     * so that a catalog new in it is saved in full rather than only linked into it.
     */
    public boolean isPersisted() {
        return isLinkSource();
    }

    /** See {@link FragenkatalogQuestionCatalog#isPublished()}. */
    public boolean isPublished() {
        return getDbId() != null && FragenkatalogQuestionCatalog.loadFromDB2(getDbId()).isPublished();
    }

    /**
     * Why the stored catalog may not be changed in its evaluation, or null when it may, see
     * {@link FragenkatalogQuestionCatalog#getEditError(Evaluation)}.
     */
    public String getLockMessage() {
        FragenkatalogQuestionCatalog stored = getDbId() == null ? null : FragenkatalogQuestionCatalog.loadFromDB2(getDbId());
        return stored == null ? null : stored.getEditError(stored.getEvaluation());
    }

    public boolean allowsChanges() {
        return getLockMessage() == null;
    }

    /** Whether the type of a stored battery may change while the catalog is active, see {@link #allowsChanges()}. */
    public boolean allowsTypeChange() {
        return allowsChanges();
    }

    /** Languages can be added where the edition translates questionnaires and the catalog may be changed. */
    public boolean canAddLanguages() {
        return Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N) && allowsChanges();
    }

    /** Whether the user may edit the catalog's elements, see {@link #allowsChanges()}. */
    public boolean isEditableByUser() {
        return allowsChanges();
    }

    /**
     * The texts of a language stay as they are while the stored catalog is in use in it (printed,
     * answered or online, see {@link #setLanguagesFrom(FragenkatalogQuestionCatalog)}); the
     * texts of other languages can be edited.
     */
    public boolean isTextEditable(Language language) {
        return !hasLanguage(language);
    }

    /**
     * Whether answers may be marked neutral, the state the answer tables offer besides checked and
     * unchecked, see {@link #isNeutralAnswersAllowed()}.
     */
    public boolean isMarkingEnabled() {
        return isNeutralAnswersAllowed();
    }

    public boolean getFontSize() {
        return isNeutralAnswersAllowed();
    }

    /** What keeps the stored catalog from being changed, or null, see {@link #getLockMessage()}. */
    public String getLockedBy() {
        return getLockMessage();
    }

    /** The points with the default applied, see {@link #getLevel()}; {@link #setPoints(Integer)} sets them. */
    public int getPoints() {
        return getLevel();
    }

    /** The catalog's text in the language, see {@link #getTextFor(Language)}. */
    public String getFormatFor(Language language) {
        return getTextFor(language);
    }

    /** The catalog's description in the language, see {@link #getDescriptionFor(Language)}. */
    public String getDescription(Language language) {
        return getDescriptionFor(language);
    }
}
