/*
 * Represents one question block of a catalog, backed by a questionblock row and three loaded
 * stores: the children (questions and sub blocks), the filter conditions and the per-language
 * attribute texts. Blocks are handed out by a shared cache keyed by id, which QuestionBlockFactory
 * fills with empty shells. Each getter or setter of a row field calls load() first, so the row is
 * read lazily before data is touched. Row setters mark the block modified so the next save runs
 * getSaveStatement, while attribute setters write straight into the attribute store. Many layout
 * settings are looked up on the block, then its parents, then the catalog, and deletion walks the
 * whole subtree on one connection.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.Predicate;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nullable;

/**
 * Datenklasse für einen Fragenblock. Enthält die Kinder des Blocks
 * (Fragen und Unterblöcke), seine Filter und seine Attribute.
 */
public class QuestionBlock3
extends DbEntity
implements Deletable {
    /**
     * Shared by every block and by QuestionBlockFactory, which prepares its INSERT through this
     * same field.
     */
    static final Database database = Initializer.getDbmsConfig();
    /**
     * Inserts new rows and builds shells by id for the cache; createFromData turns the id that
     * insert returns into a loaded block.
     */
    private static RecordInserter<QuestionBlock3, QuestionBlockDescriptor> factory = new QuestionBlockFactory();
    /**
     * Cache keyed by block id and built from the factory above; load(int), exists and every parent
     * lookup in fillFromRow go through it.
     */
    static KeyedEntityStore<Integer, QuestionBlock3> cache = CacheFactory.create(QuestionBlock3.factory);
    /**
     * The block's questions and sub blocks in order; resetChildren drops this list so it is read
     * again.
     */
    private QuestionBlockChildren children = new QuestionBlockChildren(this);
    QuestionBlockFilters filters = new QuestionBlockFilters(this);
    /**
     * Per-language texts and settings keyed by QuestionBlockAttribute keys; catalog-language
     * values live in the canonical language slot, see canonicalize.
     */
    LanguageTranslationStore<QuestionBlock3> attributes = new LanguageTranslationStore<QuestionBlock3>(this, QuestionBlockAttribute.getTypeName());
    /**
     * Java runs field initializers in order, so this list must stay below the three stores above,
     * or it would hold nulls; getPrimaryChildren hands it to DbEntity.
     */
    private List<? extends LoadableEntity<QuestionBlock3, ?>> stores = Arrays.asList(this.children, this.filters, this.attributes);
    /**
     * Row values of the block; an id of null means no row exists, which onNotFound sets and exists
     * checks.
     */
    QuestionBlockDescriptor data = new QuestionBlockDescriptor();
    /** The level of the exam part the block stands for, as the save hands it over, see {@link #setPlace2(int)}. */
    private int examPartLevel;

    /**
     * Package-private, so blocks are made by QuestionBlockFactory, and through the cache, rather
     * than by callers.
     */
    QuestionBlock3() {
    }

    @Override
    protected AbstractQuery getSaveStatement() {
        // Parameter positions follow the column list: parent, place, name, randomized, tutor,
        // targetlayer, catid, and the id last in the WHERE clause.
        AbstractQuery ps = database.prepare("UPDATE questionblock SET parentid=?,place=?,name=?,randomized=?,tutor=?,targetlayer=?,catid=? WHERE id=?");
        // A root block has no parent and stores SQL NULL in parentid.
        if (this.getParent() == null) {
            ps.setNull(1, Types.INTEGER);
        } else {
            ps.setInt(1, this.getParent().getId());
        }
        ps.setInt(2, this.getPlace());
        ps.setString(3, this.getName());
        // Writes the stored flag itself, not isRandomized(), which also requires the sub blocks to
        // be unfiltered; the stored choice thus survives while filters hide it.
        ps.setBoolean(4, this.data.flagOne);
        ps.setBoolean(5, this.isTutor());
        ps.setInt(6, this.getRepeatScope().getCode());
        // The catalog must be set, since its id is read here without a null check.
        ps.setInt(7, this.getCatalog().getId());
        ps.setInt(8, this.getId());
        return ps;
    }

    @Override
    protected String getTableName() {
        return "questionblock";
    }

    @Override
    protected void onNotFound() {
        // Clearing the id is how a missing row shows: getIdChecked then returns null and exists
        // answers false.
        this.data.id = null;
    }

    @Override
    protected void fillFromRow(ResultSetWrapper row) {
        // parentid is NULL for a root block, hence the nullable read.
        Integer parentid = row.getNullableInt("parentid");
        int place = row.getInt("place");
        String name = null;
        // The name is read only when the column is non-null, so a NULL name stays null rather than
        // whatever getString would give.
        if (row.getObject("name") != null) {
            name = row.getString("name");
        }
        boolean randomized = row.getBoolean("randomized");
        boolean tutor = false;
        // The tutor flag is read only when the result has a tutor column; without one the block
        // counts as not a tutor block.
        if (row.hasColumn("tutor")) {
            tutor = row.getBoolean("tutor");
        }
        Integer targetlayer = row.getInt("targetlayer");
        this.data.name = name;
        this.data.place = place;
        this.data.flagOne = randomized;
        this.data.flagTwo = tutor;
        // The parent comes from the cache, so loading a block also resolves its parent chain
        // through the same instances.
        if (parentid != null) {
            this.data.block = QuestionBlock3.load(parentid);
        } else {
            this.data.block = null;
        }
        // targetlayer holds the repeat scope as its numeric code, the same code getSaveStatement
        // writes back.
        this.data.type = RepeatScope.fromCode(targetlayer);
        this.data.context = FragenkatalogQuestionCatalog.loadFromDB2(row.getInt("catid"));
    }

    /**
     * Returns the id without calling load(), so it also works on an unread shell from the factory;
     * getIdChecked reads the row first.
     */
    public Integer getId() {
        return this.data.id;
    }

    public static boolean exists(int id) {
        // Ids below 1 are rejected without touching the cache or the database.
        if (id < 1) {
            return false;
        }
        // getIdChecked forces the row to be read; a missing row makes onNotFound clear the id, so
        // the result is false.
        return QuestionBlock3.load(id).getIdChecked() != null;
    }

    @Override
    protected List<? extends LoadableEntity<QuestionBlock3, ?>> getPrimaryChildren() {
        return this.stores;
    }

    /**
     * Stores the block's changes, then drops the loaded state as {@link DbEntity#refresh()} does:
     * PassRule sets the part's pass rule on the block and refreshes it to keep it.
     */
    @Override
    public void refresh() {
        // Saving must come first, because super.refresh() drops the loaded state and would
        // otherwise lose changes not yet written.
        save();
        super.refresh();
    }

    public static QuestionBlock3 load(int questionblockid) {
        return cache.find(questionblockid);
    }

    public static QuestionBlock3 createFromData(QuestionBlockDescriptor data) {
        // factory.insert writes the row and yields the new id, which is then loaded through the
        // cache, so the caller gets the cached instance.
        return QuestionBlock3.load(factory.insert(data));
    }

    public FragenkatalogQuestionCatalog getCatalog() {
        this.load();
        return this.data.getContext();
    }

    public void setCatalog(FragenkatalogQuestionCatalog katalog) {
        this.load();
        this.data.context = katalog;
        // The catalog is a row column (catid), so changing it marks the block for the next save.
        this.setModified2();
    }

    public Integer getIdChecked() {
        // Unlike getId(), this reads the row first, so a block whose row is gone answers null.
        this.load();
        return this.data.id;
    }

    public void resetChildren() {
        // Only the in-memory child list is dropped; the rows stay, and the next getChildren reads
        // them again.
        this.children.reset();
    }

    /**
     * Ends a rewrite of the children: the cached list is dropped, so it is read again with the rows
     * just written, see {@link #resetChildren()}.
     */
    public void finishChildren() {
        resetChildren();
    }

    /**
     * After an import wrote the block's children, they are read again in the order of their
     * places, see {@link #resetChildren()}.
     */
    public void updateOrder() {
        resetChildren();
    }

    public Integer getPlace() {
        this.load();
        return this.data.place;
    }

    public String getName() {
        this.load();
        return this.data.name;
    }

    public RepeatScope getRepeatScope() {
        this.load();
        return this.data.type;
    }

    public void setRepeatScope(RepeatScope repeatscope) {
        this.load();
        this.data.type = repeatscope;
        this.setModified2();
    }

    public boolean isIterateByQuestion() {
        // A missing value reads as false; any stored text that Boolean.valueOf accepts as "true",
        // in any letter case, reads as true.
        String value = this.attributes.getCanonicalValue(QuestionBlockAttribute.ITERATE_BY_QUESTION.getKey());
        return value != null && Boolean.valueOf(value);
    }

    public void setIterateByQuestion(boolean flag) {
        String flagString = Boolean.toString(flag);
        // False removes the value instead of storing "false", so only true is ever kept and
        // absence means false.
        if (flag) {
            this.attributes.setCanonicalValue(QuestionBlockAttribute.ITERATE_BY_QUESTION.getKey(), flagString);
        } else {
            this.attributes.setCanonicalValue(QuestionBlockAttribute.ITERATE_BY_QUESTION.getKey(), (String)null);
        }
    }

    public String getAfterDozentBlockText(Language lang) {
        // Outside Unizensus mode the text is neither read nor written: the getter answers null and
        // the setter below does nothing.
        if (Initializer.isUnizensusMode()) {
            return this.getAttributeLocalized(QuestionBlockAttribute.AFTER_DOZENTBLOCK_TEXT, lang);
        }
        return null;
    }

    public void setAfterDozentBlockText(Language lang, String text) {
        if (Initializer.isUnizensusMode()) {
            this.setAttributeLocalized(QuestionBlockAttribute.AFTER_DOZENTBLOCK_TEXT, lang, text);
        }
    }

    /**
     * The text in the catalog's own language, which is stored under the canonical language.
     */
    public void setAfterDozentBlockText(String text) {
        this.setAfterDozentBlockText(Language.CANONICAL_LANGUAGE, text);
    }

    public String getValidationRule(Language language) {
        String validationRule = this.getAttributeLocalized(QuestionBlockAttribute.VALIDATION_RULE, language);
        // An empty stored rule counts as no rule, so callers only have to test for null.
        return Stuff.isNullOrEmpty(validationRule) ? null : validationRule;
    }

    public String getFilterFormula() {
        String filterFormula = this.getAttribute(QuestionBlockAttribute.FILTER_FORMULA);
        return Stuff.isNullOrEmpty(filterFormula) ? null : filterFormula;
    }

    public String getMarkingSizeFor(String typeCode) {
        String markingSize = this.getMarkingSize();
        // An empty value or the INHERIT code defers to the parent, recursively, and a root block
        // asks the catalog; for example a block set to INHERIT under a parent with "0.5" answers
        // "0.5".
        if (Stuff.isNullOrEmpty(markingSize) || markingSize.equals(TextSizeOption.INHERIT.getCode())) {
            QuestionBlock3 parent = this.getParent();
            if (parent != null) {
                return parent.getMarkingSizeFor(typeCode);
            }
            // typeCode only matters at the catalog, the end of the inheritance chain.
            return this.getCatalog().getMarkingSizeFor(typeCode);
        }
        return markingSize;
    }

    public String getMarkingSize() {
        // Outside QuestorPro every block answers the fixed "0.25", so getMarkingSizeFor never
        // inherits there.
        if (!Initializer.isQuestorPro()) {
            return "0.25";
        }
        this.load();
        // The stored text goes through TextSizeOption.fromCode, so the caller gets that option's
        // code rather than the raw stored text.
        return TextSizeOption.fromCode(this.getAttribute(QuestionBlockAttribute.MARKING_SIZE)).getCode();
    }

    public void setMarkingSize(String markingSize) {
        this.load();
        // The value is normalized through TextSizeOption before it is stored, matching what
        // getMarkingSize hands back.
        TextSizeOption option = TextSizeOption.fromCode(markingSize);
        this.setAttribute(QuestionBlockAttribute.MARKING_SIZE, option.getCode());
        this.setModified2();
    }

    public void setValidationRule(Language language, String validationRule) {
        this.setAttributeLocalized(QuestionBlockAttribute.VALIDATION_RULE, language, validationRule);
    }

    /**
     * The rule in the catalog's own language, which is stored under the canonical language.
     */
    public void setValidationRule(String validationRule) {
        this.setValidationRule(Language.CANONICAL_LANGUAGE, validationRule);
    }

    public void setFilterFormula(String filterFormula) {
        this.setAttribute(QuestionBlockAttribute.FILTER_FORMULA, filterFormula);
    }

    public void setPlace(int place) {
        this.load();
        // Only a real change marks the block modified, so setting the same place does not schedule
        // a save.
        if (this.data.place != place) {
            this.data.place = place;
            this.setModified2();
        }
    }

    /** Keeps the level of the exam part the block stands for; no column of the block stores it. */
    public void setPlace2(int level) {
        this.examPartLevel = level;
    }

    public void setName(String name) {
        this.load();
        this.data.name = name;
        this.setModified2();
    }

    public boolean isRandomized() {
        this.load();
        // A randomized block is only treated as randomized while anyBlockMatches finds no block
        // with filters; the stored flag alone is not enough.
        return this.data.flagOne && this.isUnfiltered();
    }

    public boolean isUnfiltered() {
        // True when no block checked by the child store's anyBlockMatches has filter questions or
        // a filter formula.
        return !this.anyBlockMatches(QuestionBlock3::hasFilters);
    }

    public boolean isTutor() {
        this.load();
        return this.data.flagTwo;
    }

    public QuestionBlock3 getParent() {
        this.load();
        return this.data.block;
    }

    public FilterCondition getFilter(int position) {
        return this.filters.getFilter(position);
    }

    public List<QuestionBlockChild> getChildren() {
        // A null course asks the child store for the children without a course version.
        return this.children.getChildren((Course)null);
    }

    public List<QuestionBlockChild> getChildren(Course version) {
        return this.children.getChildren(version);
    }

    @Override
    public boolean canDelete() {
        // The child list is read again first, so questions added or moved since the last read are
        // included in the check.
        this.resetChildren();
        HashSet<Integer> frageIds = new HashSet<Integer>();
        // Gathers the ids of every question in the subtree; the block counts as deletable only
        // when Frage.hasNoRawData finds no raw data for any of them.
        this.collectQuestions(this, frageIds);
        return Frage.hasNoRawData(frageIds);
    }

    protected void collectQuestions(QuestionBlock3 block, Set<Integer> frageIds) {
        // Recurses through block, not this; a child with a question adds that question's record
        // id, and a child block is walked in turn. The set collapses duplicate ids.
        block.getChildren().forEach(child -> {
            if (child.getQuestion() != null) {
                frageIds.add(child.getQuestion().getRecordId());
            } else if (child.getBlock() != null) {
                this.collectQuestions(child.getBlock(), frageIds);
            }
        });
    }

    @Override
    public void delete() {
        Connection conn = null;
        SQLException error = null;
        try {
            // The parent is fetched before the delete, while the row is still loaded, so its child
            // list can be reset afterwards.
            QuestionBlock3 parent = this.getParent();
            conn = database.getConnection(this.getClass());
            // All rows of the subtree are deleted on this one connection; the returned handler
            // holds the follow-up work of each deleted block and question.
            AfterDelete handler = QuestionBlock3.deleteBlock(conn, this.getId());
            // The in-memory state is cleared only after the commit succeeds, so a failed delete
            // leaves the block as it was in memory.
            conn.commit();
            this.onNotFound();
            this.close();
            if (parent != null) {
                // The parent's cached child list still names this block, so it is dropped to be
                // read again without it.
                parent.resetChildren();
            }
            // Runs only after the commit and the in-memory cleanup; an SQLException skips it and
            // is reported instead.
            handler.afterDelete();
        }
        catch (SQLException e) {
            error = e;
            ErrorReporter.report(error);
        }
        finally {
            // The connection goes back with any error, whether the delete succeeded or failed.
            database.release(conn, error);
        }
    }

    public static AfterDelete deleteBlock(Connection conn, Integer child) throws SQLException {
        // A null id has nothing to delete and yields a handler that holds nothing.
        if (child == null) {
            return new CompositeHandler(Collections.<AfterDelete>emptyList());
        }
        Statement update = conn.createStatement();
        // The block's permutation, filter answer and filter question rows go before the children
        // are looked up and deleted.
        update.executeUpdate("DELETE FROM questionblockpermu WHERE questionblockid=" + child);
        update.executeUpdate("DELETE FROM filteranswer WHERE questionblockid=" + child);
        update.executeUpdate("DELETE FROM filterquestion WHERE questionblockid=" + child);
        // Child block and question ids are read before any of their rows are removed, since the
        // recursion below deletes them.
        List<Integer> permutedBlocks = QuestionBlockChildren.loadChildBlockIds(conn, child);
        List<Integer> questionIds = QuestionBlockChildren.loadQuestionIds(conn, child);
        ArrayList<AfterDelete> handlers = new ArrayList<AfterDelete>();
        // Child blocks are deleted from the last to the first, each recursively with its own
        // subtree, and each contributes its handler.
        for (int i = permutedBlocks.size() - 1; i >= 0; --i) {
            handlers.add(QuestionBlock3.deleteBlock(conn, permutedBlocks.get(i)));
        }
        for (Integer qid : questionIds) {
            // Each question of the block is loaded and creates its persistence state on this
            // connection, and that state is kept as a handler.
            handlers.add(Frage.loadFromDB2(qid).createPersistenceState(conn));
        }
        // The block's own attributes and row go last, after all of its descendants.
        update.executeUpdate("DELETE FROM questionblockatt WHERE id=" + child);
        update.executeUpdate("DELETE FROM questionblock WHERE id=" + child);
        return new CompositeHandler(handlers);
    }

    public void setParent(QuestionBlock3 parent) {
        this.load();
        // Only this block's parent column changes; neither parent's cached child list is reset
        // here.
        this.data.block = parent;
        this.setModified2();
    }

    public void setRandomized(boolean randomized) {
        this.load();
        this.data.flagOne = randomized;
        this.setModified2();
    }

    public void setTutor(boolean tutor) {
        this.load();
        this.data.flagTwo = tutor;
        this.setModified2();
    }

    public int indexOfQuestion(Frage question) {
        return this.children.indexOfQuestion(question);
    }

    /**
     * The position of the block's first question. A question's sub questions follow right after
     * it, so a sub question's position less this one is its 1-based index.
     */
    public int getStartPosition() {
        // Takes the first question through the child store; a block without questions has no start
        // position to give.
        return this.getQuestion(0).getPosition();
    }

    public int getQuestionCount() {
        return this.children.getQuestionCount();
    }

    public Frage getQuestion(int num) {
        return this.children.getQuestion(num);
    }

    public boolean anyQuestionMatches(Predicate<Frage> predicate) {
        return this.children.anyQuestionMatches(predicate);
    }

    public boolean anyBlockMatches(Predicate<QuestionBlock3> predicate) {
        return this.children.anyBlockMatches(predicate);
    }

    public void addFilter(FilterCondition filter) {
        this.filters.addFilter(filter);
    }

    public String getAttribute(QuestionBlockAttribute attribute) {
        // Reads the canonical slot only; for per-language texts use getAttributeLocalized.
        return this.attributes.getCanonicalValue(attribute.getKey());
    }

    public String getAttributeLocalized(QuestionBlockAttribute attribute, Language language) {
        // The language is canonicalized first, so asking for the catalog's own language reads the
        // canonical slot; for example with a German catalog, German reads the canonical value.
        return this.attributes.getValue(attribute.getKey(), this.canonicalize(language));
    }

    public void setAttribute(QuestionBlockAttribute attribute, String value) {
        this.attributes.setCanonicalValue(attribute.getKey(), value);
    }

    public void setAttributeLocalized(QuestionBlockAttribute attribute, Language language, String value) {
        this.attributes.setLocalizedValue(attribute.getKey(), this.canonicalize(language), value);
    }

    public void setAttribute(QuestionBlockAttribute attribute, Language language, String value) {
        // Same as setAttributeLocalized; the language is canonicalized before the value is stored.
        this.setAttributeLocalized(attribute, language, value);
    }

    public Map<String, Map<Language, String>> getAllTexts() {
        return this.attributes.getCodedEntries();
    }

    public SortedMap<Integer, Set<Language>> getPageBreakLanguageMap(PageBreakScope scope) {
        TreeMap<Integer, Set<Language>> breaks = new TreeMap<Integer, Set<Language>>();
        // Klops or Klaus with the online portal allowed keeps no page breaks: the map stays empty,
        // as addPageBreak stores none there.
        if (Initializer.isKlopsOrKlaus() && Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
            return breaks;
        }
        QuestionBlockAttribute attribute = QuestionBlock3.getPageBreakAttribute(scope);
        // Each stored language is read with its stored key; the breaks are a comma separated list
        // of indexes, and the map sends each index to the languages that break there.
        for (Language language : this.attributes.getLanguages()) {
            String pageBreaks = this.getAttributeLocalized(attribute, language);
            // The swap comes after the read, so the canonical slot is read, and for the
            // questionnaire scope it is reported under the catalog's real language.
            if (scope == PageBreakScope.QUESTIONNAIRE && language.equals(Language.CANONICAL_LANGUAGE)) {
                language = this.getCatalog().getLanguage();
            }
            if (Stuff.isNullOrEmpty(pageBreaks)) continue;
            String[] pageBreakParts = pageBreaks.split(",");
            for (String pageBreak : pageBreakParts) {
                // Entries must be plain integers, as parseInt throws NumberFormatException
                // otherwise. For example, canonical "3,7" in a German catalog plus English "7"
                // gives {3=[German], 7=[German, English]}, sorted by index.
                int pageBreakValue = Integer.parseInt(pageBreak);
                Set<Language> languageSet = breaks.get(pageBreakValue);
                if (languageSet == null) {
                    languageSet = new HashSet<Language>();
                    breaks.put(pageBreakValue, languageSet);
                }
                languageSet.add(language);
            }
        }
        return breaks;
    }

    public boolean isExamPart() {
        // Outside Klops and Klaus no block is an exam part, whatever KLAUS_TYPE holds.
        if (!Initializer.isKlopsOrKlaus()) {
            return false;
        }
        String type = this.getAttribute(QuestionBlockAttribute.KLAUS_TYPE);
        return "exampart".equals(type);
    }

    public boolean isVignette() {
        if (!Initializer.isKlopsOrKlaus()) {
            return false;
        }
        String type = this.getAttribute(QuestionBlockAttribute.KLAUS_TYPE);
        return "vignette".equals(type);
    }

    public boolean hasVignette() {
        // True when this block or any block below it, at any depth, is a vignette.
        if (this.isVignette()) {
            return true;
        }
        for (QuestionBlockChild child : this.getChildren()) {
            if (child.getBlock() == null || !child.getBlock().hasVignette()) continue;
            return true;
        }
        return false;
    }

    public HashMap<Integer, Integer> getPaperDistances() {
        HashMap<Integer, Integer> distances = new HashMap<Integer, Integer>();
        // The attribute is a comma separated list of position:distance pairs, for example
        // "2:10,5:4" gives {2=10, 5=4}; without the attribute the map is empty.
        String distancesString = this.getAttribute(QuestionBlockAttribute.PAPER_DISTANCES);
        if (distancesString == null) {
            return distances;
        }
        for (String distanceEntry : distancesString.split(",")) {
            String[] distanceEntryParts = distanceEntry.split(":");
            // A repeated position keeps its last distance, as put replaces the earlier entry; a
            // pair without a colon or with non-numbers throws.
            distances.put(Integer.parseInt(distanceEntryParts[0]), Integer.parseInt(distanceEntryParts[1]));
        }
        return distances;
    }

    public void addPageBreak(int index, PageBreakScope scope, Set<Language> languages) {
        // Mirrors the empty map of getPageBreakLanguageMap: with the online portal in Klops or
        // Klaus no break is stored.
        if (Initializer.isKlopsOrKlaus() && Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
            return;
        }
        QuestionBlockAttribute attribute = QuestionBlock3.getPageBreakAttribute(scope);
        for (Language language : languages) {
            // Canonicalizing first makes the catalog's own language read and write the canonical
            // slot.
            language = this.canonicalize(language);
            String currentBreaks = this.getAttributeLocalized(attribute, language);
            String newBreaks = String.valueOf(index);
            if (currentBreaks != null) {
                // The index is appended to the language's list without a duplicate check, for
                // example "3" plus 7 gives "3,7".
                newBreaks = currentBreaks + "," + newBreaks;
            }
            this.setAttributeLocalized(attribute, language, newBreaks);
        }
    }

    private static QuestionBlockAttribute getPageBreakAttribute(PageBreakScope scope) {
        QuestionBlockAttribute attribute;
        // Every scope other than QUESTIONNAIRE and DETAIL_RESULT maps to the profile results
        // positions.
        if (scope == PageBreakScope.QUESTIONNAIRE) {
            attribute = QuestionBlockAttribute.PAPER_PAGEBREAK_POSITIONS;
        } else if (scope == PageBreakScope.DETAIL_RESULT) {
            attribute = QuestionBlockAttribute.DETAIL_RESULTS_PAGEBREAK_POSITIONS;
        } else {
            attribute = QuestionBlockAttribute.PROFILE_RESULTS_PAGEBREAK_POSITIONS;
        }
        return attribute;
    }

    private void clearAttribute(QuestionBlockAttribute attribute) {
        // Removes the value of every language under the attribute's key.
        this.attributes.removeValue(attribute.getKey());
    }

    public void resetPageBreaks() {
        // The breaks of all three scopes are removed, not only those of one scope.
        this.clearAttribute(QuestionBlockAttribute.PAPER_PAGEBREAK_POSITIONS);
        this.clearAttribute(QuestionBlockAttribute.DETAIL_RESULTS_PAGEBREAK_POSITIONS);
        this.clearAttribute(QuestionBlockAttribute.PROFILE_RESULTS_PAGEBREAK_POSITIONS);
    }

    public void resetPaperDistances() {
        this.clearAttribute(QuestionBlockAttribute.PAPER_DISTANCES);
    }

    /**
     * Die Sprache des Katalogs wird als kanonische Sprache gespeichert.
     */
    private Language canonicalize(Language language) {
        // The canonical language is kept as is; a missing catalog, a catalog without a language or
        // any other language leaves the given language unchanged.
        if (language.equals(Language.CANONICAL_LANGUAGE)) {
            return language;
        }
        FragenkatalogQuestionCatalog katalog = this.getCatalog();
        if (katalog != null) {
            Language catalogLang = katalog.getLanguage();
            if (catalogLang != null && catalogLang.equals(language)) {
                language = Language.CANONICAL_LANGUAGE;
            }
        }
        return language;
    }

    public void clearFilters() {
        this.filters.clearFilters();
    }

    public boolean hasFilters() {
        // A block is filtered by at least one filter condition or by a non-empty filter formula.
        return this.getFilterCount() > 0 || !Stuff.isNullOrEmpty(this.getFilterFormula());
    }

    /** Whether the block is filtered, by filter questions or a formula, see {@link #hasFilters()}. */
    public boolean hasFilterQuestions() {
        return hasFilters();
    }

    public int getFilterCount() {
        return this.filters.getFilterCount();
    }

    public List<FilterCondition> getFilters() {
        return this.filters.getFilters();
    }

    public boolean hasPersonCode() {
        ArrayList<QuestionBlock3> childBlocks = new ArrayList<QuestionBlock3>();
        // Questions directly in this block are all checked before any sub block is walked, so a
        // person code question here answers without recursion.
        for (QuestionBlockChild child : this.getChildren()) {
            Frage question = child.getQuestion();
            QuestionBlock3 block = child.getBlock();
            if (question != null && question.isPersonCode()) {
                return true;
            }
            if (block == null) continue;
            childBlocks.add(block);
        }
        // Sub blocks are then searched depth first in child order.
        for (QuestionBlock3 block : childBlocks) {
            if (!block.hasPersonCode()) continue;
            return true;
        }
        return false;
    }

    public Integer getColumnDividerPosition() {
        String position = this.getAttribute(QuestionBlockAttribute.COLUMN_DIVIDER_POSITION);
        // No stored value, or one that is not an integer, reads as null, so a broken value counts
        // as unset.
        if (position == null) {
            return null;
        }
        try {
            return Integer.parseInt(position);
        }
        catch (NumberFormatException e) {
            return null;
        }
    }

    public void setColumnDividerPosition(Integer position) {
        // Null removes the attribute, which makes getColumnDividerFor inherit from the parent.
        this.setAttribute(QuestionBlockAttribute.COLUMN_DIVIDER_POSITION, position == null ? null : String.valueOf(position));
    }

    public void setWebColumnDividerPosition(Integer position) {
        this.setAttribute(QuestionBlockAttribute.WEB_COLUMN_DIVIDER_POSITION, position == null ? null : String.valueOf(position));
    }

    public Integer getWebColumnDividerPosition() {
        String position = this.getAttribute(QuestionBlockAttribute.WEB_COLUMN_DIVIDER_POSITION);
        // Parsed like the paper divider: missing or non-numeric text reads as null.
        if (position == null) {
            return null;
        }
        try {
            return Integer.parseInt(position);
        }
        catch (NumberFormatException e) {
            return null;
        }
    }

    public Integer getColumnDividerFor(int pageNum) {
        // The block's own divider wins; otherwise the parents are asked in turn, and a root block
        // asks the catalog, which is the only place pageNum is used.
        Integer divider = this.getColumnDividerPosition();
        if (divider != null) {
            return divider;
        }
        QuestionBlock3 parent = this.getParent();
        if (parent != null) {
            return parent.getColumnDividerFor(pageNum);
        }
        return this.getCatalog().getColumnDividerFor(pageNum);
    }

    /**
     * The column divider's position in percent of the page width that the block's questions use,
     * see {@link #getColumnDividerFor(int)}; the answer column (barcodes) gets the rest.
     */
    public Integer weightFor(int pageNum) {
        return getColumnDividerFor(pageNum);
    }

    public void addPaperDistance(int distance, int position) {
        String distancesString = this.getAttribute(QuestionBlockAttribute.PAPER_DISTANCES);
        // The entry puts position first and distance second, the reverse of the parameter order;
        // addPaperDistance(10, 2) appends "2:10", which getPaperDistances reads as position 2.
        String entry = String.valueOf(position) + ":" + String.valueOf(distance);
        String newDistances = distancesString == null ? entry : distancesString + "," + entry;
        this.setAttribute(QuestionBlockAttribute.PAPER_DISTANCES, newDistances);
    }

    public void setColumnsInAnswerSheet(int columns) {
        // Only Klaus stores answer sheet columns; elsewhere the call does nothing.
        if (!Initializer.isKlaus()) {
            return;
        }
        String valueRepr = null;
        // Zero or a negative count stores null, which removes the setting.
        if (columns > 0) {
            valueRepr = String.valueOf(columns);
        }
        this.setAttribute(QuestionBlockAttribute.COLUMNS_IN_ANSWER_SHEET, valueRepr);
    }

    public ScoringScheme getMultiScoring() {
        // The attribute holds a scoring scheme id; missing or non-numeric text gives null.
        String multiSchemeString = this.getAttribute(QuestionBlockAttribute.MULTI_SCORING);
        if (multiSchemeString == null) {
            return null;
        }
        try {
            int multiSchemeId = Integer.parseInt(multiSchemeString);
            ScoringScheme multiScheme = ScoringScheme.loadFromDB2(multiSchemeId);
            // A scheme is accepted here only when isMultiChoice is true; otherwise the block has
            // no multi scoring.
            return multiScheme.isMultiChoice() ? multiScheme : null;
        }
        catch (NumberFormatException e) {
            return null;
        }
    }

    public ScoringScheme getKprimScoring() {
        String kprimSchemeString = this.getAttribute(QuestionBlockAttribute.KPRIM_SCORING);
        if (kprimSchemeString == null) {
            return null;
        }
        try {
            int kprimSchemeId = Integer.parseInt(kprimSchemeString);
            ScoringScheme kprimScheme = ScoringScheme.loadFromDB2(kprimSchemeId);
            // Accepted, like the multi scoring, only when the loaded scheme is multi choice;
            // otherwise null.
            return kprimScheme.isMultiChoice() ? kprimScheme : null;
        }
        catch (NumberFormatException e) {
            return null;
        }
    }

    public ScoringScheme getSingleScoring() {
        String singleSchemeString = this.getAttribute(QuestionBlockAttribute.SINGLE_SCORING);
        if (singleSchemeString == null) {
            return null;
        }
        try {
            int singleSchemeId = Integer.parseInt(singleSchemeString);
            ScoringScheme singleScheme = ScoringScheme.loadFromDB2(singleSchemeId);
            // The reverse test: a single scoring scheme must not be multi choice, else null.
            return singleScheme.isMultiChoice() ? null : singleScheme;
        }
        catch (NumberFormatException e) {
            return null;
        }
    }

    public Integer getKlausExampartMinPoints() {
        String points = this.getAttribute(QuestionBlockAttribute.KLAUS_EXAMPART_MIN_POINTS);
        // A blank value counts as no minimum; non-numeric text also gives null.
        if (Stuff.isBlank(points, true)) {
            return null;
        }
        try {
            return Integer.parseInt(points);
        }
        catch (NumberFormatException e) {
            return null;
        }
    }

    public void setKlausExampartMinPoints(Integer points) {
        String pointsValue = null;
        // Null removes the minimum rather than storing text.
        if (points != null) {
            pointsValue = String.valueOf(points);
        }
        this.setAttribute(QuestionBlockAttribute.KLAUS_EXAMPART_MIN_POINTS, pointsValue);
    }

    public boolean hasQuestionnaireBreaks() {
        // True when this block or any sub block, at any depth, has a questionnaire page break.
        if (!this.getPageBreakLanguageMap(PageBreakScope.QUESTIONNAIRE).isEmpty()) {
            return true;
        }
        for (QuestionBlockChild child : this.getChildren()) {
            QuestionBlock3 block = child.getBlock();
            if (block == null || !block.hasQuestionnaireBreaks()) continue;
            return true;
        }
        return false;
    }

    public boolean hasExamQuestionnaireBreaks() {
        // Only vignette blocks' questionnaire breaks count, found at any depth below this block.
        if (this.isVignette() && !this.getPageBreakLanguageMap(PageBreakScope.QUESTIONNAIRE).isEmpty()) {
            return true;
        }
        for (QuestionBlockChild child : this.getChildren()) {
            QuestionBlock3 block = child.getBlock();
            if (block == null || !block.hasExamQuestionnaireBreaks()) continue;
            return true;
        }
        return false;
    }

    public boolean hasNonTutorQuestions() {
        for (QuestionBlockChild child : this.getChildren()) {
            // True as soon as a question here, or anywhere below, is not a tutor question.
            if (child.getQuestion() != null && !child.getQuestion().isTutor()) {
                return true;
            }
            if (child.getBlock() == null || !child.getBlock().hasNonTutorQuestions()) continue;
            return true;
        }
        return false;
    }

    public boolean hasAnswerQuestions() {
        for (QuestionBlockChild child : this.getChildren()) {
            // True as soon as a question here, or anywhere below, has answers.
            if (child.getQuestion() != null && child.getQuestion().hasAnswers()) {
                return true;
            }
            if (child.getBlock() == null || !child.getBlock().hasAnswerQuestions()) continue;
            return true;
        }
        return false;
    }

    public void setOnlineBreak(boolean breakPage) {
        // False removes the attribute, so only true is stored.
        this.setAttribute(QuestionBlockAttribute.ONLINE_BREAK, breakPage ? String.valueOf(true) : null);
    }

    public boolean isOnlineBreak() {
        // A missing attribute reads as false, as Boolean.valueOf(null) is false.
        return Boolean.valueOf(this.getAttribute(QuestionBlockAttribute.ONLINE_BREAK));
    }

    public void setOnlinePercent(Integer percent) {
        this.setAttribute(QuestionBlockAttribute.ONLINE_PERCENT, percent == null ? null : String.valueOf(percent));
    }

    @Nullable
    public Integer getOnlinePercent() {
        // Missing or unparsable text gives null.
        return Stuff.parseIntOrNull(this.getAttribute(QuestionBlockAttribute.ONLINE_PERCENT));
    }

    public void setOnlineQuestionSpace(CatalogType space) {
        // getOnlineQuestionSpace reads the value with CatalogType.valueOf, so the round trip holds
        // only while getIdentifier returns the constant's name.
        this.setAttribute(QuestionBlockAttribute.ONLINE_QUESTION_SPACE, space.getIdentifier());
    }

    /** Same as {@link #setOnlineQuestionSpace(CatalogType)}, read back by {@link #getOnlineQuestionSpace()}. */
    public void setDisplayOptions(CatalogType space) {
        setOnlineQuestionSpace(space);
    }

    public CatalogType getOnlineQuestionSpace() {
        String space = this.getAttribute(QuestionBlockAttribute.ONLINE_QUESTION_SPACE);
        if (Stuff.isNullOrEmpty(space)) {
            return CatalogType.DEFAULT;
        }
        // Non-empty text must match a CatalogType constant name, otherwise valueOf throws
        // IllegalArgumentException.
        return CatalogType.valueOf(space);
    }

    public void setOnlineScaledBlockSpace(BlockSpace space) {
        // Null removes the attribute, which then reads back as BlockSpace.NONE.
        this.setAttribute(QuestionBlockAttribute.ONLINE_SCALED_BLOCK_SPACE, space == null ? null : space.getIdentifier());
    }

    public BlockSpace getOnlineScaledBlockSpace() {
        String space = this.getAttribute(QuestionBlockAttribute.ONLINE_SCALED_BLOCK_SPACE);
        if (Stuff.isNullOrEmpty(space)) {
            return BlockSpace.NONE;
        }
        // Non-empty text must match a BlockSpace constant name, otherwise valueOf throws
        // IllegalArgumentException.
        return BlockSpace.valueOf(space);
    }

    @Override
    public String toString() {
        // Questions are counted as all children less the child blocks, e.g. 5 children with 2
        // blocks show "2 blocks, 3 questions".
        int blockCount = this.children.getChildBlocks().size();
        return this.getName() + " - childs: " + blockCount + " blocks, " + (this.children.getChildren((Course)null).size() - blockCount) + " questions";
    }

    public static Set<Integer> loadQuestionBlockIds(Set<Integer> questionblockids, ProgressReporter2 r2, int start, int end, int toStep, int finishedStep) throws AbortException {
        // The progress range is split so that ids take the first 50%, attributes up to 80% and
        // filters the rest; for start 0 and end 200 that is 0–100, 100–160 and 160–200.
        double increment = (double)(end - start) / 100.0;
        int idsEnd = (int)((double)start + increment * 50.0);
        // Loads the blocks of the given ids into the cache and returns the ids of the blocks it
        // loaded; the attributes and filters are then filled in for exactly those.
        Set<Integer> questionBlockIds = QuestionBlock3.loadIds(cache, "questionblock", "catid", questionblockids, r2, start, idsEnd, toStep, finishedStep, "Lade Frageblock {0} von {1}");
        int attributesEnd = (int)((double)start + increment * 80.0);
        // Attributes are filled in for the block ids just loaded, so this must run after loadIds.
        TranslationStore.create(QuestionBlockAttribute.getTypeName(), true, questionBlockIds, new QuestionBlockChildLookup(), r2, idsEnd, attributesEnd, toStep, finishedStep, "Ergänze Frageblock {0} von {1}");
        QuestionBlockFilters.loadFiltersForBlocks(questionBlockIds, new QuestionBlockFilterLookup(), r2, attributesEnd, end, toStep, finishedStep, "Ergänze Frageblock {0} von {1}");
        return questionBlockIds;
    }

    public boolean hasPaperDistances() {
        // True when this block or any sub block, at any depth, has paper distances.
        if (!this.getPaperDistances().isEmpty()) {
            return true;
        }
        for (QuestionBlockChild child : this.getChildren()) {
            QuestionBlock3 block = child.getBlock();
            if (block == null || !block.hasPaperDistances()) continue;
            return true;
        }
        return false;
    }

    public boolean hasVignettePaperDistances() {
        // Only vignette blocks' paper distances count, found at any depth.
        if (this.isVignette() && !this.getPaperDistances().isEmpty()) {
            return true;
        }
        for (QuestionBlockChild child : this.getChildren()) {
            QuestionBlock3 block = child.getBlock();
            if (block == null || !block.hasVignettePaperDistances()) continue;
            return true;
        }
        return false;
    }

    public boolean isMetaQuestions() {
        // A missing attribute reads as false.
        return Boolean.valueOf(this.getAttribute(QuestionBlockAttribute.META_QUESTIONS));
    }

    public void setMetaQuestions(boolean metaQuestions) {
        // False removes the attribute, so only true is stored.
        this.setAttribute(QuestionBlockAttribute.META_QUESTIONS, metaQuestions ? String.valueOf(true) : null);
    }

    /**
     * Whether the block holds the meta questions of an exam (see {@link #isMetaQuestions()}):
     * their questions bring no points and are left out of the diagnostic results.
     */
    public boolean isLicensed() {
        return isMetaQuestions();
    }

    public boolean isKeepTogether() {
        return Boolean.valueOf(this.getAttribute(QuestionBlockAttribute.KEEP_TOGETHER));
    }

    public void setKeepTogether(boolean keepTogether) {
        // Unlike the online break or meta flags, false is stored as the text "false" rather than
        // removed.
        this.setAttribute(QuestionBlockAttribute.KEEP_TOGETHER, String.valueOf(keepTogether));
    }

    public boolean hasBatteryLayout() {
        // Any stored layout key, known or not, counts as a battery layout.
        return this.getAttribute(QuestionBlockAttribute.BATTERY_LAYOUT) != null;
    }

    public ColumnLayout getBatteryLayout() {
        return ColumnLayout.fromKey(this.getAttribute(QuestionBlockAttribute.BATTERY_LAYOUT));
    }

    public void setBlockColumnsPaper(int columnsPaper) {
        this.setAttribute(QuestionBlockAttribute.BLOCK_COLUMNS_PAPER, String.valueOf(columnsPaper));
    }

    public boolean hasMultipleColumnsPaper() {
        // Whatever Grid.fromString makes of the stored text, any grid other than Grid.ONE counts
        // as multiple columns.
        return Grid.fromString(this.getAttribute(QuestionBlockAttribute.BLOCK_COLUMNS_PAPER)) != Grid.ONE;
    }

    public boolean hasInheritedMultipleColumns() {
        if (this.getParent() != null) {
            // Checks every ancestor up to the root, but not this block itself.
            return this.getParent().hasMultipleColumnsPaper() || this.getParent().hasInheritedMultipleColumns();
        }
        return false;
    }

    /** Whether the block sets its own paper column layout, see {@link #setBlockColumnsPaper(int)}. */
    public boolean isFixed() {
        return this.getAttribute(QuestionBlockAttribute.BLOCK_COLUMNS_PAPER) != null;
    }

    /** An image across the full page width fits only where the questions stand in one column. */
    public boolean allowsFullWidthImages() {
        return !hasMultipleColumnsPaper() && !hasInheritedMultipleColumns();
    }

    /** The questions of an exam part are printed as a group that starts on a page of its own. */
    public boolean isPageGroup() {
        return isExamPart();
    }

    public String getQbNoteLabel(Language lang) {
        return this.getAttributeLocalized(QuestionBlockAttribute.QB_NOTE_LABEL, lang);
    }

    public String getQbNote(Language lang) {
        return this.getAttributeLocalized(QuestionBlockAttribute.QB_NOTE, lang);
    }

    public boolean isQbShowNote() {
        // Only the exact text "true" turns the note on; a missing value or any other text reads as
        // false.
        if (this.getAttribute(QuestionBlockAttribute.QB_SHOW_NOTE) == null) {
            return false;
        }
        return this.getAttribute(QuestionBlockAttribute.QB_SHOW_NOTE).equals("true");
    }

    public void setQbNoteLabel(Language lang, String label) {
        this.setAttributeLocalized(QuestionBlockAttribute.QB_NOTE_LABEL, lang, label);
    }

    public void setQbNote(Language lang, String text) {
        this.setAttributeLocalized(QuestionBlockAttribute.QB_NOTE, lang, text);
    }

    public void setQbNotes(Language lang, String label, String text, boolean showNote) {
        this.setQbNoteLabel(lang, label);
        this.setQbNote(lang, text);
        // The label and text are stored per language, but the show flag is one canonical value for
        // all languages.
        this.setAttribute(QuestionBlockAttribute.QB_SHOW_NOTE, String.valueOf(showNote));
    }

    public EnumSet<QuestionnaireChannel> getMediaTypes() {
        // The media types are kept as a mask text and turned back into a set by
        // QuestionnaireChannel.fromMask.
        return QuestionnaireChannel.fromMask(this.getAttribute(QuestionBlockAttribute.MEDIATYPE));
    }

    public void setMediaTypes(EnumSet<QuestionnaireChannel> mediaTypes) {
        this.setAttribute(QuestionBlockAttribute.MEDIATYPE, QuestionnaireChannel.toMask(mediaTypes));
    }

    /** Same as {@link #setMediaTypes(EnumSet)}: the block's media, read back by {@link #getMediaTypes()}. */
    public void setFlagsValue(EnumSet<QuestionnaireChannel> mediaTypes) {
        setMediaTypes(mediaTypes);
    }

    public int getBlockColumnsPaper() {
        // A missing attribute (parseInt of null) or non-numeric text reads as one column.
        String number = this.getAttribute(QuestionBlockAttribute.BLOCK_COLUMNS_PAPER);
        try {
            return Integer.parseInt(number);
        }
        catch (NumberFormatException e) {
            return 1;
        }
    }

    public int getEffectiveColumnsPaper() {
        // Walks up the parents and returns the first column count other than 1; for example block
        // 1, parent 1, grandparent 3 gives 3. A count of 0 or below also ends the walk.
        for (QuestionBlock3 b = this; b != null; b = b.getParent()) {
            if (b.getBlockColumnsPaper() == 1) continue;
            return b.getBlockColumnsPaper();
        }
        return 1;
    }

    public boolean isSingleQuestionBlock() {
        // Only Klaus has single question blocks; elsewhere the answer is always false.
        if (!Initializer.isKlaus()) {
            return false;
        }
        int questions = 0;
        for (QuestionBlockChild child : this.getChildren()) {
            if (child.getQuestion() != null) {
                Frage q = child.getQuestion();
                // Only multiple choice and free text questions count; other questions are skipped.
                if (!q.isMcChoice() && !q.isFreetext()) continue;
                ++questions;
                continue;
            }
            // Any child that is not a question, such as a sub block, means the block is not a
            // single question block.
            return false;
        }
        // Exactly one counted question is needed: one multiple choice question plus one question
        // of another type still qualifies, two multiple choice questions do not.
        return questions == 1;
    }

    /** Whether the block's question stands alone in it, see {@link #isSingleQuestionBlock()}. */
    public boolean isOnlyInBlock() {
        return isSingleQuestionBlock();
    }

    /**
     * Carries the block's values of one course over to its duplicate, see
     * {@link #transferFridaValues(Course, Course)}.
     */
    public void copy(Course srcVersion, Course targetVersion) {
        this.transferFridaValues(srcVersion, targetVersion);
    }

    public void transferFridaValues(Course srcVersion, Course targetVersion) {
        // Only allowed for the FRIDA distribution type; the check runs before any value is copied.
        Initializer.requireDistributionTypeAny(new SurveyType2[]{SurveyType2.FRIDA});
        // Walks the children of both course versions in order and keeps only multiple choice
        // questions, skipping child blocks.
        StreamEx.of(this.children.getChildrenOrdered(srcVersion, targetVersion)).map(QuestionBlockChild::getQuestion).filter(Objects::nonNull).filter(Frage::isMcChoice).forEach(frage -> {
            List<String> fridaValues = frage.getFridaValues(srcVersion);
            // A question without values in the source course keeps its target values unchanged.
            if (fridaValues != null) {
                frage.setFridaValues(targetVersion, fridaValues);
            }
        });
    }

    @Override
    public Integer getKey() {
        // The cache key is the block id, read without loading the row.
        return this.getId();
    }

    public Integer getBlockId() {
        return getId();
    }

    public static QuestionBlock3 create(QuestionBlockDescriptor data) {
        return createFromData(data);
    }

    public List<QuestionBlockChild> getItems() {
        return getChildren();
    }

    public boolean hasSubBlocks() {
        // True when the child store lists at least one child block.
        return !this.children.getChildBlocks().isEmpty();
    }

    public int indexOf(Frage question) {
        return indexOfQuestion(question);
    }

    public Frage getQuestionAt(int num) {
        return getQuestion(num);
    }

    public void setShuffled(boolean shuffled) {
        setRandomized(shuffled);
    }

    public void resetFilters() {
        clearFilters();
    }

    public boolean isBattery() {
        return hasBatteryLayout();
    }

    public Integer getColumnDivider() {
        return getColumnDividerPosition();
    }

    public void setColumnDivider(Integer position) {
        setColumnDividerPosition(position);
    }

    /*
     * The names under which the catalog loader and the question sequencer read a stored block.
     */

    public Integer getIdentifier() {
        return getId();
    }

    public RepeatScope getNodeType() {
        return getRepeatScope();
    }

    /** The label of the block's note link, shown as the block's text. */
    public String getText(Language language) {
        return getQbNoteLabel(language);
    }

    /** The note text of the block, shown as its description. */
    public String getDescription(Language language) {
        return getQbNote(language);
    }

    /** The name of the block, used as the label of the exam part it stands for. */
    public String getTitleBlock() {
        return getName();
    }

    public int countFilters() {
        return getFilterCount();
    }

    public FilterCondition getFilterCondition(int position) {
        return getFilter(position);
    }

    /** The child at the given place, see {@link #getChildEntries()}. */
    public QuestionBlockChild getEntry(int index) {
        // Delegates to List.get, so an index outside the child list throws
        // IndexOutOfBoundsException.
        return getChildEntries().get(index);
    }

    /** Whether the block holds more than one question, see {@link #getQuestionCount()}. */
    public boolean isMultiQuestion() {
        // Counts questions as the child store counts them, so a block with exactly one question
        // answers false.
        return getQuestionCount() > 1;
    }

    public List<QuestionBlockChild> getChildEntries() {
        return getChildren();
    }

    public SortedMap<Integer, Set<Language>> getMapForKind(PageBreakScope scope) {
        return getPageBreakLanguageMap(scope);
    }

    public boolean isBatteryLayout() {
        return hasBatteryLayout();
    }

    /**
     * The block's online column ratio, which the loader hands to the block next to the paper one
     * (see {@link #getWebColumnDividerPosition()}); null when none is set.
     */
    public Integer getBlockColumns() {
        return getWebColumnDividerPosition();
    }

    /*
     * Other names under which questions, exports and the import read and change a stored block.
     */

    public String getName11() {
        return getName();
    }

    public RepeatScope getScope() {
        return getRepeatScope();
    }

    public SortedMap<Integer, Set<Language>> getPageBreaks(PageBreakScope scope) {
        return getPageBreakLanguageMap(scope);
    }

    public SortedMap<Integer, Set<Language>> getCounts(PageBreakScope scope) {
        return getPageBreakLanguageMap(scope);
    }

    public List<QuestionBlockChild> getItemsFor(Course version) {
        return getChildren(version);
    }

    public void addFilterCondition(FilterCondition condition) {
        addFilter(condition);
    }

    public void addDistance(int distance, int position) {
        addPaperDistance(distance, position);
    }

    public boolean isExamBlock() {
        return isExamPart();
    }

    public boolean isDeletable() {
        return canDelete();
    }

    public int getPaperColumns() {
        return getBlockColumnsPaper();
    }

    /** Sets the paper columns that {@link #getPaperColumns()} reads; null removes the setting. */
    public void setPaperRows(Integer columns) {
        // Writes the same attribute as setBlockColumnsPaper; a non-null value is stored as its
        // decimal text.
        this.setAttribute(QuestionBlockAttribute.BLOCK_COLUMNS_PAPER, columns == null ? null : String.valueOf(columns));
    }

    public void setPosition(int place) {
        setPlace(place);
    }

    public String markingSizeFor(String typeCode) {
        return getMarkingSizeFor(typeCode);
    }

    /** Marks the block modified, so that the next save writes it; its row is read first, as the setters do. */
    public void touch() {
        this.load();
        setModified2();
    }

    /** The block's row is written with its changed settings at the next save, see {@link #touch()}. */
    public void updateSettings() {
        touch();
    }

    public void setQbNoteText(Language lang, String text) {
        setQbNote(lang, text);
    }

    /** A block may not be changed while its catalog may not, see {@link FragenkatalogQuestionCatalog#isReadOnly()}. */
    public boolean isReadOnly() {
        return getCatalog().isReadOnly();
    }

    /** The catalog (form) the block belongs to. */
    public FragenkatalogQuestionCatalog getForm() {
        return getCatalog();
    }

    /**
     * The catalog whose questionnaire layout holds this block's questions, see
     * {@link #getCatalog()}.
     */
    public FragenkatalogQuestionCatalog getQuestionIds() {
        return this.getCatalog();
    }

    /** Whether the block lays its questions out as a battery, see {@link #hasBatteryLayout()}. */
    public boolean hasSpecialLayout() {
        return hasBatteryLayout();
    }

    /** An exam part whose questions are shuffled, see {@link #isRandomized()}. */
    public boolean isShuffledPart() {
        // Both must hold: the block is an exam part and randomized, which also requires no
        // filtered sub block.
        return isExamPart() && isRandomized();
    }

    /** Whether the block is shown in online questionnaires, see {@link #getMediaTypes()}. */
    public boolean isOnlineBlock() {
        // The block counts as online only when ONLINE is among the media types decoded from its
        // mask.
        return getMediaTypes().contains(QuestionnaireChannel.ONLINE);
    }
}
