/*
 * Holds one question block of a catalog tree: its settings (randomizing, repetition audience,
 * exercise flag, columns, scoring pair, per-language texts), its children and the filter questions
 * that decide when it is shown. Copies recurse through nested blocks and record old-to-new item
 * ids, so a copied block's filters can point at the copied questions. Filters are kept both in
 * each block's list and in one static registry that maps each distinct filter to the blocks using
 * it; the static methods use that registry to rename or drop a question's answer values in every
 * filter on it. Filters are resolved against the block's ancestors, so they only survive while the
 * block has a parent.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import one.util.streamex.StreamEx;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Answers true to hasAnswer and returns itself from getBlockInfo, which is how the checks below
 * recognise a nested block among a block's items and recurse into it.
 */
public class QuestionBlock2 extends QuestionBlock<QuestionBlock2> {
	private static final Logger LOG = Logger.getLogger(QuestionBlock2.class.getName());

	/**
	 * Shared by every block instance: each key is the one canonical filter instance handed out by
	 * registerFilter, and its set holds the blocks whose lists contain that filter.
	 */
	private static HashMap<FilterQuestion, HashSet<QuestionBlock2>> filterToBlocks = new HashMap<>();

	/**
	 * The record id of the stored heading question; it is also read as the heading id and uid, and
	 * isEqualTo compares it even when ids are to be ignored.
	 */
	private Integer recordId;
	/**
	 * Only takes effect through isFlattened, which also needs the block to be free of structural
	 * items and filtered nested blocks.
	 */
	private boolean randomized;
	/**
	 * The DOZENT scope here or on any ancestor block makes validateElement reject several kinds of
	 * items.
	 */
	private RepeatScope audience;
	/**
	 * Also read as getRepeat and isNameAfterQuestion; setPinned changes it without marking the
	 * block changed.
	 */
	private boolean pinned;
	/**
	 * Pushed down to the children by setExercise and taken over from an exercise parent in
	 * onAttach.
	 */
	private boolean exercise;
	/**
	 * Read online as a page break before the block, see isPageBreakBefore.
	 */
	private boolean continuous;
	/**
	 * Null means no value; setTimeLimit turns 0 into null so that case has one form. Read online
	 * as the progress percent.
	 */
	private Integer timeLimit;
	private Grid columns;

	/**
	 * Order matters: isEqualTo compares position by position and the index accessors read by
	 * position.
	 */
	private List<FilterQuestion> filterQuestions;
	/**
	 * A free formula next to the filter list; hasFilters counts the block as filtered when either
	 * is present.
	 */
	private String filterCondition;

	private String title;
	/**
	 * Held per language; read as the heading of each repetition.
	 */
	private Text headline;
	/**
	 * first is the paper column ratio and second the online one; a null part makes getLevel and
	 * getMaxScore fall back to inherited values.
	 */
	private IntegerPair scoring;

	private Text subtitle;
	/**
	 * Held per language; also read as the text after the repetitions per teacher and as the
	 * parallel-course text.
	 */
	private Text explanation;

	/**
	 * A rule per language; a non-blank rule in the block's own language makes it a validation
	 * block that is kept together.
	 */
	private Text validityRule;

	/**
	 * The note's text, while hint holds its link label.
	 */
	protected Text comment;
	protected Text hint;

	protected boolean randomizeAnswers;
	/**
	 * An empty string means the intro is taken from the parent, see getEffectiveIntro; it must
	 * stay non-null because equals is called on it.
	 */
	private String introText = "";
	private boolean noteExpanded;

	/* The heading of the block as stored with its heading question: paper number, note and free text. */
	private String paperNumber;
	private Text paperNote;
	private Text freetext;
	/** The code of the block's text size, see {@link TextSizeOption}; empty or null inherits it. */
	private String inheritValue;
	/** Whether the block holds meta questions, and the size of its marking boxes on paper. */
	private boolean metaQuestions;
	private String markingSize;
	/**
	 * Copied by copyWithMapping but not compared in isEqualTo.
	 */
	private boolean htmlUnescaped;

	/**
	 * The heading string goes to the superclass as heading while the block's text starts empty, so
	 * isLocked and hasHeading report false unless textIsHeading also copies the string into the
	 * text.
	 */
	public QuestionBlock2(Language lang, String text, boolean randomized, boolean continuous,
			RepeatScope audience, boolean pinned, boolean textIsHeading, Grid columns) {
		super(null, lang, text, new Text(lang, (String) null, true), CatalogType.DEFAULT);
		if (textIsHeading) {
			// The block's own text, as QuestionBlock.setTextIn sets it: a battery's setTextIn sets
			// its introduction, which does not exist while this constructor runs.
			updateTextIn(lang, text, true);
		}
		this.pinned = pinned;
		// Each per-language text starts empty so later getText and setText calls never meet a null
		// field.
		this.subtitle = new Text(lang, (String) null, false);
		this.explanation = new Text(lang, (String) null, false);
		this.headline = new Text(lang, (String) null, false);
		this.randomized = randomized;
		this.continuous = continuous;
		this.timeLimit = null;
		this.columns = columns;
		this.audience = audience;
		this.validityRule = new Text(lang, (String) null, false);
		this.filterQuestions = new ArrayList<>();
		this.scoring = IntegerPair.empty();
		// The note's link label starts with a fixed default rather than empty.
		this.hint = new Text(lang, "Hinweis", false);
		this.comment = new Text(lang, (String) null, false);
		this.paperNote = new Text(lang, (String) null, false);
		this.freetext = new Text(lang, (String) null, false);
		addFooter();
	}

	/**
	 * Keeps the given text, validity rule and scoring objects themselves rather than copies, which
	 * is why createCopy and copyWithMapping pass fresh ones.
	 */
	public QuestionBlock2(Integer id, Language lang, String heading, @NotNull Text text, Text validityRule,
			boolean randomized, boolean continuous, Integer timeLimit, RepeatScope audience,
			boolean pinned, IntegerPair scoring, CatalogType padding, Grid columns,
			EnumSet<QuestionnaireChannel> channels) {
		super(id, lang, heading, text, padding);
		this.randomized = randomized;
		this.continuous = continuous;
		this.timeLimit = timeLimit;
		this.audience = audience;
		this.pinned = pinned;
		this.scoring = scoring;
		this.validityRule = validityRule;
		this.columns = columns;
		// The channel set given by the caller becomes the block's flags, used later by getHintFor
		// and getVariableScope.
		this.flags = channels;
		this.filterQuestions = new ArrayList<>();
		this.subtitle = new Text(lang, (String) null, false);
		this.headline = new Text(lang, (String) null, false);
		this.explanation = new Text(lang, (String) null, false);
		this.hint = new Text(lang, "Hinweis", false);
		this.comment = new Text(lang, (String) null, false);
		this.paperNote = new Text(lang, (String) null, false);
		this.freetext = new Text(lang, (String) null, false);
		addFooter();
	}

	public boolean isContainer2() {
		return true;
	}

	public Integer getRecordId() {
		return recordId;
	}

	public void setRecordId(Integer recordId) {
		this.recordId = recordId;
	}

	/**
	 * A block counts as locked exactly when its text holds something; isBlockType, isProtected,
	 * isShowHeading and hasHeading give the same answer.
	 */
	@Override
	public boolean isLocked() {
		return text.hasText();
	}

	/**
	 * Starts with an empty id map so filters of nested copies can be redirected to the copied
	 * questions.
	 */
	public final QuestionBlock2 copyInto(String name, QuestionBlock<?> parent) {
		return copyWithMapping(name, parent, new HashMap<>());
	}

	/**
	 * Copies settings and texts, then editable children, then filters; the filters come last
	 * because applyFilters needs the copy attached and, for copied questions, the ids recorded in
	 * the mapping.
	 */
	public QuestionBlock2 copyWithMapping(String name, QuestionBlock<?> parent, Map<Long, Long> mapping) {
		String heading = Stuff.copyText(name, getHeading(), 30000);
		// A fresh pair filled from the two values, so changing the copy's column ratios leaves the
		// original's untouched.
		IntegerPair copiedScoring = IntegerPair.empty();
		copiedScoring.first = scoring.first;
		copiedScoring.second = scoring.second;
		QuestionBlock2 copy = createCopy(heading, text, validityRule, randomized, continuous, timeLimit,
				audience, pinned, copiedScoring, kind, columns);
		// Must happen before applyFilters below, which drops every filter of a block without a
		// parent.
		copy.attachTo(parent);
		copy.title = title;
		copy.hint = hint.copy();
		copy.comment = comment.copy();
		copy.noteExpanded = noteExpanded;
		copy.subtitle = subtitle.copy();
		copy.explanation = explanation.copy();
		copy.headline = headline.copy();
		copy.paperNumber = paperNumber;
		copy.paperNote = paperNote.copy();
		copy.freetext = freetext.copy();
		copy.inheritValue = inheritValue;
		copy.metaQuestions = metaQuestions;
		copy.markingSize = markingSize;
		copy.htmlUnescaped = htmlUnescaped;
		copy.setIntroText(getIntroText());
		// Walks the children by index in their current order, so the copy keeps that order.
		for (int ii = 0; ii < getChildCount(); ii++) {
			Item orig = getElement(ii);
			// Items that are not editable are left out of the copy.
			if (orig.isEditable()) {
				Item child;
				// Nested blocks are copied through the same method with the same mapping, so ids
				// inside them are recorded too; nested copies get a null name.
				if (orig.hasAnswer()) {
					child = orig.getBlockInfo().copyWithMapping(null, copy, mapping);
				} else {
					child = orig.duplicate(null, copy);
				}
				// Records old internal id to new internal id; a caller may pass a null mapping, in
				// which case nothing is recorded and filters are resolved by question instead.
				if (mapping != null) {
					mapping.put(orig.getInternalId(), child.getInternalId());
				}
				copy.addLast(child);
			}
		}
		// Reads the original's filter list; clearFilters inside applyFilters only empties the
		// copy's own list.
		copy.applyFilters(filterQuestions, mapping);
		copy.setFilterCondition(getFilterCondition());
		// Propagates the exercise flag to the copied children without marking the copy changed a
		// second time.
		copy.setExercise(exercise, true, false);
		copy.setKeepTogether(isKeepTogether());
		copy.setRandomizeAnswers(isRandomizeAnswers());
		return copy;
	}

	/**
	 * Gives the copy a null id so it becomes a new record, with copied text and validity rule and
	 * its own copy of the flag set.
	 */
	@NotNull
	protected QuestionBlock2 createCopy(String name, Text text, Text validityRule, boolean randomized, boolean continuous,
			Integer timeLimit, RepeatScope audience, boolean pinned, IntegerPair scoring, CatalogType padding, Grid columns) {
		return new QuestionBlock2(null, getLanguage(), name, text.copy(), validityRule.copy(), randomized, continuous,
				timeLimit, audience, pinned, scoring, padding, columns, EnumSet.copyOf(flags));
	}

	/**
	 * True as soon as any direct child asks for a refresh; children are asked in order and the
	 * walk stops at the first yes.
	 */
	@Override
	protected boolean shouldRefresh() {
		for (Item item : getElements()) {
			if (item.shouldRefresh()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs only the inherited check with a null collection; the child check added in checkDeletion
	 * below is not part of this result.
	 */
	public String getDeletionError() {
		return super.checkDeletion(null);
	}

	/**
	 * Why the block may not be dissolved, see {@link #getDeletionError()}: resolving a block
	 * removes it once its elements stand in the parent.
	 */
	public String getError() {
		return getDeletionError();
	}

	/**
	 * The inherited check wins; otherwise any attached child that has a catalog title for the
	 * collection blocks deletion.
	 */
	@Override
	public String checkDeletion(Collection collection) {
		String result = super.checkDeletion(collection);
		if (result != null) {
			return result;
		}

		for (Item item : getElements()) {
			if (item.isAttached() && item.getCatalogTitleFor(collection) != null) {
				return Messages.getString("dquestionblock.er.notdeletable");
			}
		}
		return null;
	}

	@Override
	protected void onCatalogChanged(Survey oldCatalog, Survey newCatalog) {
		for (Item item : getElements()) {
			item.onCatalogChanged(oldCatalog, newCatalog);
		}
		markChanged();
	}

	/**
	 * Passes a copy because applyFilters starts with clearFilters, which empties this very list.
	 */
	protected void reapplyFilters() {
		applyFilters(new ArrayList<>(filterQuestions), null);
	}

	/**
	 * Drops all current filters, then rebuilds each one against the question it now finds; a
	 * filter whose question cannot be found as a container is logged and lost.
	 */
	protected void applyFilters(List<FilterQuestion> filters, Map<Long, Long> mapping) {
		clearFilters();

		QuestionBlock parent = getParent();
		// Without a parent there is nowhere to resolve questions, so the block is left without
		// filters.
		if (parent == null) {
			return;
		}

		for (FilterQuestion filterQuestion : filters) {
			// True when the filter question belongs to the parent's catalog; its negation tells
			// resolveQuestionFrom whether to look beyond that catalog.
			boolean onlySameCatalog = parent.getCatalog().equals(filterQuestion.getQuestion().getCatalog());

			// With a mapping, a question that was copied along is looked up by the id of its copy
			// instead of being resolved.
			Long mappedId = mapping == null ? null : mapping.get(filterQuestion.getQuestion().getInternalId());
			Item toWatch = null;
			QuestionBlock current = parent;
			// Tries the parent first, then each ancestor in turn, until a match is found or the
			// root has been searched.
			do {
				if (mappedId != null) {
					toWatch = current.findElementById(mappedId);
				} else {
					toWatch = current.resolveQuestionFrom(filterQuestion.getQuestion(), this, !onlySameCatalog);
				}
			} while ((toWatch == null && ((current = current.getParent()) != null)));

			if (toWatch != null && toWatch.isContainer()) {
				// The answer lists are copied so the new filter does not share them with the old
				// one; the secondary list stays null when there was none.
				ArrayList<String> filteredPrimary = new ArrayList<>(filterQuestion.getPrimaryAnswers());
				List<String> secondary = filterQuestion.getSecondaryAnswers();
				ArrayList<String> filteredSecondary = null;
				if (secondary != null) {
					filteredSecondary = new ArrayList<>(secondary);
				}
				// Registers through the public overload, so the rebuilt filter is marked changed
				// and appended.
				addFilterQuestion(toWatch.getExtendedData(), filteredPrimary, filteredSecondary,
						filterQuestion.getFilterType(), filterQuestion.getFilterMode());
			} else {
				LOG.log(Level.WARNING, "filter question: " + filterQuestion + " dropped for block: " + this);
			}
		}
	}

	/**
	 * Does nothing for a block without a database id; otherwise loads the stored block with that
	 * id and deletes it.
	 */
	public void repairReference() {
		if (getDbId() != null) {
			QuestionBlock3 fragenkatalogQuestionBlock = QuestionBlock3.load(getDbId());

			if (fragenkatalogQuestionBlock.getIdChecked() != null) {
				fragenkatalogQuestionBlock.delete();
			} else {
				LOG.log(Level.SEVERE, "the ominous RT 1000 has occured. My dbid: " + getDbId());

				if (SwingHelpers.getSuppressDialogs()) {
					fragenkatalogQuestionBlock.delete();
				}
			}
		}
	}

	public RepeatScope getAudience() {
		return audience;
	}

	public void setAudience(RepeatScope audience) {
		this.audience = audience;
		markChanged();
	}

	/**
	 * Both conditions are needed: a randomized block holding structural items or filtered nested
	 * blocks is not flattened.
	 */
	@Override
	public boolean isFlattened() {
		return randomized && !hasNonRandomizableChildren();
	}

	public void setRandomized(boolean randomized) {
		this.randomized = randomized;
		markChanged();
	}

	/**
	 * A block counts as filtered with either filter questions or a non-empty filter condition.
	 */
	public boolean hasFilters() {
		return getFilterCount() > 0 || !Stuff.isEmpty(getFilterCondition());
	}

	public int getFilterCount() {
		return filterQuestions.size();
	}

	/** The number of filter questions, the same as {@link #getFilterCount()}. */
	public int getElementCount() {
		return getFilterCount();
	}

	/** The filter question at that index, see {@link #isFirstPosition(int)}. */
	public FilterQuestion getQuestion(int index) {
		return isFirstPosition(index);
	}

	/**
	 * Positions at or past the end give null; negative positions are not checked and make List.get
	 * throw.
	 */
	public FilterQuestion isFirstPosition(int position) {
		if (position < filterQuestions.size()) {
			return filterQuestions.get(position);
		}
		return null;
	}

	public void addFilterQuestion(AbstractQuestion filterQuestion, List<String> primaryAnswers,
			List<String> secondaryAnswers, FilterType filterType, FilterConjunction filterMode) {
		// Appends the filter and marks the block changed.
		addFilterQuestion(filterQuestion, primaryAnswers, secondaryAnswers, filterType, filterMode, true);
	}

	public void addFilterQuestion(AbstractQuestion question, List<String> selectedAnswers2,
			List<String> selectedAnswers3, FilterType filterType, FilterConjunction filterMode,
			boolean testPosition) {
		// -1 means append; the boolean reaches insertFilterQuestion as its markChanged argument.
		addFilterQuestion(-1, question, selectedAnswers2, selectedAnswers3, filterType, filterMode, testPosition);
	}

	public void addFilterQuestion(int position, AbstractQuestion question, List<String> selectedAnswers2,
			List<String> selectedAnswers3, FilterType filterType, FilterConjunction filterMode,
			boolean markChanged) {
		insertFilterQuestion(new FilterQuestion(question, selectedAnswers2, selectedAnswers3, filterType, filterMode), position,
				markChanged);
	}

	public void addFilterQuestion(FilterQuestion filterQuestion) {
		insertFilterQuestion(filterQuestion, -1, true);
	}

	/**
	 * Removes an equal filter first, so adding one again moves it: for [A, B, C], inserting B at 0
	 * gives [A, C] and then [B, A, C]. A position past the shortened list makes List.add throw.
	 */
	public void insertFilterQuestion(FilterQuestion filterQuestion, int position,
			boolean markChanged) {
		if (filterQuestions.contains(filterQuestion)) {
			removeFilterQuestion(filterQuestion);
		}

		// Stores the registry's canonical instance rather than the argument, so every block with
		// an equal filter holds the same object.
		FilterQuestion toAdd = registerFilter(filterQuestion, this);
		if (position >= 0) {

			filterQuestions.add(position, toAdd);
		} else {
			filterQuestions.add(toAdd);
		}
		if (markChanged) {
			markChanged();
		}
	}

	/**
	 * Iterates over a copy because removeFilterQuestion removes from filterQuestions while the
	 * loop runs.
	 */
	public void clearFilters() {
		ArrayList<FilterQuestion> copy = new ArrayList<>(filterQuestions);
		for (FilterQuestion question : copy) {
			removeFilterQuestion(question);
		}
	}

	/**
	 * Only removes the filter from this block's list when the registry has no entry for it. That
	 * happens after removeFiltersByIds.
	 */
	private void removeFilterQuestion(FilterQuestion filterQuestion) {
		// A filter missing from the registry, as after removeFiltersByIds, is only dropped from
		// this block's list; otherwise this block is also taken out of its registry set.
		if (!filterToBlocks.containsKey(filterQuestion)) {
			filterQuestions.remove(filterQuestion);
			markChanged();
			return;
		}
		filterToBlocks.get(filterQuestion).remove(this);
		// The registry entry goes away with its last block, so hasFilterFor stops reporting the
		// question.
		if (filterToBlocks.get(filterQuestion).isEmpty()) {
			filterToBlocks.remove(filterQuestion);
		}
		filterQuestions.remove(filterQuestion);
		markChanged();
	}

	/**
	 * Adds the block to the set of an equal filter or starts a new set, then returns the key the
	 * map holds, which is the earlier instance when one was already registered.
	 */
	private static FilterQuestion registerFilter(FilterQuestion filterQuestion, QuestionBlock2 questionBlock) {
		if (filterToBlocks.containsKey(filterQuestion)) {
			filterToBlocks.get(filterQuestion).add(questionBlock);
		} else {
			HashSet<QuestionBlock2> blocks = new HashSet<>();
			blocks.add(questionBlock);
			filterToBlocks.put(filterQuestion, blocks);
		}
		// HashMap keeps the first key stored for equal keys, so this scan finds that key rather
		// than the argument.
		for (FilterQuestion found : filterToBlocks.keySet()) {
			if (found.equals(filterQuestion)) {
				return found;
			}
		}
		throw new IllegalStateException("added filter question not found in cache.");
	}

	/**
	 * Replaces the first occurrence in the primary answers in place, keeping its position: [a, b,
	 * c] with b renamed to x becomes [a, x, c]. Secondary answers are left as they are, and since
	 * filters are shared every block using them sees the change.
	 */
	static void replaceFilterValue(MultipleChoiceQuestion question, String oldValue, String newValue) {
		for (Entry<FilterQuestion, HashSet<QuestionBlock2>> entry : filterToBlocks.entrySet()) {
			FilterQuestion filterQuestion = entry.getKey();
			if (filterQuestion.getQuestion().equals(question)) {
				List<String> answers = filterQuestion.getPrimaryAnswers();
				int index = answers.indexOf(oldValue);
				if (index >= 0) {
					answers.remove(index);
					answers.add(index, newValue);
				}
			}
		}
	}

	static void removeFilterValues(MultipleChoiceQuestion question, List<String> removeValues) {
		// An empty list has nothing to remove, so the registry is not scanned.
		if (removeValues.isEmpty()) {
			return;
		}

		for (Entry<FilterQuestion, HashSet<QuestionBlock2>> entry : filterToBlocks.entrySet()) {
			FilterQuestion filterQuestion = entry.getKey();
			if (filterQuestion.getQuestion().equals(question)) {
				// removeAll drops every occurrence of each value, again only from the primary
				// answers.
				filterQuestion.getPrimaryAnswers().removeAll(removeValues);
			}
		}
	}

	/**
	 * Looks at the whole registry, so any block anywhere that filters on the question counts.
	 */
	static boolean hasFilterFor(AbstractQuestion question) {
		for (FilterQuestion filterQuestion : filterToBlocks.keySet()) {
			if (filterQuestion.getQuestion().equals(question)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Unions the block sets of every filter on the question; a block with several such filters
	 * appears once.
	 */
	public static Set<QuestionBlock2> getBlocksFor(AbstractQuestion question) {
		HashSet<QuestionBlock2> blocks = new HashSet<>();
		for (Entry<FilterQuestion, HashSet<QuestionBlock2>> entry : filterToBlocks.entrySet()) {
			if (entry.getKey().getQuestion().equals(question)) {
				blocks.addAll(entry.getValue());
			}
		}
		return blocks;
	}

	public static Set<FilterQuestion> getFiltersFor(MultipleChoiceQuestion question) {
		HashSet<FilterQuestion> filters = new HashSet<>();
		for (Entry<FilterQuestion, HashSet<QuestionBlock2>> entry : filterToBlocks.entrySet()) {
			FilterQuestion filterQuestion = entry.getKey();
			if (filterQuestion.getQuestion().equals(question)) {
				filters.add(filterQuestion);
			}
		}
		return filters;
	}

	/*
	 * Returns a string describing every usage of this question as a filter
	 */
	public static String describeBlocksFor(AbstractQuestion question) {
		// Sorts the blocks by their natural order and puts each block's toString on its own line
		// before the markup is stripped.
		StringBuilder result = new StringBuilder();

		Set<QuestionBlock2> blocks = getBlocksFor(question);
		ArrayList<QuestionBlock2> sorted = new ArrayList<>(blocks);
		Collections.sort(sorted);

		for (QuestionBlock2 filterBlock : sorted) {
			result.append(filterBlock.toString());
			result.append("\n");
		}
		return MarkupFormatter.stripAllMarkup(result.toString());
	}

	/**
	 * Rejects any flags with the value-8 bit set: flags 12 (8 plus 4) give false, flags 4 give
	 * true.
	 */
	@Override
	public boolean isVisibleFor(int flags) {
		// flag bit 8 is not accepted
		return flags == 0 || (flags & 8) == 0;
	}

	@Override
	public QuestionType2 getType() {
		return QuestionType2.QUESTION_BLOCK;
	}

	@Override
	public boolean isBlockType() {
		return isLocked();
	}

	/**
	 * A structural child or a nested block with filter questions prevents flattening; only direct
	 * children are tested here.
	 */
	public boolean hasNonRandomizableChildren() {
		return anyMatch(item -> item.isStructural() || (item.hasAnswer() && item.getBlockInfo().getFilterCount() > 0));
	}

	public String getRandomizeError() {
		// The filtered nested block message takes priority over the list of structural items.
		if (anyMatch(item -> item.hasAnswer() && item.getBlockInfo().getFilterCount() > 0)) {
			return "Ein Frageblock, der einen gefilterten Frageblock beinhaltet, kann nicht randomisiert werden.";
		}

		// Lists each visible structural item as type name and title, cut to 100 characters, one
		// per line inside an HTML wrapper.
		return HtmlTags.wrapHtml("Der Frageblock enthält folgende Elemente, die nicht in einem randomisierten Block vorkommen dürfen:<br/>" +
				StreamEx.of(getVisibleElements()).filter(Item::isStructural).map(item -> item.getTypeName() + ": " + item.getTitle())
				.map(text -> Stuff.abbreviate(text, 100)).joining("<br/>"));
	}

	// (has_exercise_question, has_non_exercise_question)
	public Pair<Boolean, Boolean> getColumnFlags() {
		// Starts from the block's own flag: an exercise block begins as (true, false), any other
		// as (false, true).
		boolean hasExercise = exercise;
		boolean hasNonExercise = !exercise;
		// Items with extension data count by their lock flag; nested blocks add their own flags
		// recursively; other items add nothing. A plain block with one locked question ends as
		// (true, true).
		for (Item item : getElements()) {
			if (item.hasExtension()) {
				if (item.getExtendedData().isLocked()) {
					hasExercise = true;
				} else {
					hasNonExercise = true;
				}
			} else if (item.hasAnswer()) {
				Pair<Boolean, Boolean> childFlags = item.getBlockInfo().getColumnFlags();
				if (childFlags.getLeft()) {
					hasExercise = true;
				}
				if (childFlags.getRight()) {
					hasNonExercise = true;
				}
			}

			// Both flags set means no later item can change the result.
			if (hasExercise && hasNonExercise) {
				break;
			}
		}
		return new ImmutablePair<>(hasExercise, hasNonExercise);
	}

	@Override
	public String getConflictMessage(@Nullable QuestionType2 type) {
		// The inherited conflict is reported first; the checks below only run when it finds none.
		String conflict = super.getConflictMessage(type);
		if (conflict != null) {
			return conflict;
		}

		// A flattened block takes no section types, since those would be shuffled with the rest.
		if (isFlattened() && type != null && type.isSectionType()) {
			return Messages.getString("abstractqb.er.noinsertioninrandomizedblock");
		}

		if (type == QuestionType2.PERSON_CODE) {
			Survey catalogOwner = getCatalog();
			// Only one person-code question per catalog, and none in an exercise block.
			if (catalogOwner != null && catalogOwner.hasFlaggedItem()) {
				return "Ein Fragenkatalog kann nur eine Personenkodefrage enthalten.";
			}
			if (exercise) {
				return "Eine Personenkodefrage darf nicht in einen Frageblock zu Übungen stehen.";
			}
		}

		// Refuses when the block is not single column and isNotSingle also holds.
		if (getColumns() != Grid.ONE && isNotSingle()) {
			return "In einen mehrspaltigen Frageblock kann kein merhpaltiger Frageblock eingefügt werden.";
		}
		return null;
	}

	/**
	 * Runs the checks in a fixed order and returns the first message that applies; only when none
	 * applies does the inherited check decide.
	 */
	@Override
	public String validateElement(Item newItem, int pos, boolean duplicate,
			int recordId) {
		// Structural items are refused by a flattened block, just as getConflictMessage refuses
		// section types.
		if (isFlattened() && newItem.isStructural()) {
			return Messages.getString("dquestionblock.er.noinsertintorandomizedblock", newItem.getTypeName());
		}

		// exercise handling

		if (exercise) {
			if (newItem.isPersonCoded()) {
				return "Eine Personenkodefrage darf nicht in einen Frageblock zu Übungen stehen.";
			}

			// A linked question may not enter an exercise block while any non-hidden catalog block
			// lists it among its items.
			if (newItem.hasExtension() && newItem.getExtendedData().isLinked()) {
				Survey catalog = getCatalog();
				if (StreamEx.of(catalog.getBlocks()).anyMatch(block -> !block.isHidden() && block.getItems().contains(newItem))) {
					return "Die Frage ist in einem Indikator enthalten.";
				}
			}

			// For a nested block the same test looks at every item of each non-hidden catalog
			// block and asks whether the incoming block is among its ancestors.
			if (newItem.hasAnswer()) {
				Survey catalog = getCatalog();
				if (StreamEx.of(catalog.getBlocks()).anyMatch(block -> !block.isHidden() &&
						StreamEx.of(block.getItems()).anyMatch(question -> question.anyAncestor(candidate -> candidate.equals(newItem))))) {
					return "Der Frageblock enthält mindestens eine Frage, die in einem Indikator enthalten ist.";
				}
			}
		}

		// Applies when this block or any ancestor block repeats per teacher, found by walking up
		// through isAudienceOrAncestor.
		if (isAudienceOrAncestor(RepeatScope.DOZENT)) {
			if (newItem.isPersonCoded()) {
				return "Einer der übergeordneten Frageblöcke ist wiederholend pro Lehrperson, weshalb keine Personenkodefrage eingefügt werden kann.";
			}

			if (newItem.hasExtension() && newItem.getExtendedData().isLocked()) {
				return "Einer der übergeordneten Frageblöcke ist wiederholend pro Lehrperson, weshalb keine Fragen zu Übungen eingefügt werden können.";
			}

			if (newItem.isLocatable() && newItem.getExplanationInfo().isPerTeacher()) {
				return "Einer der übergeordneten Frageblöcke ist wiederholend pro Lehrperson, weshalb keine Erläuterungen zu Übungen eingefügt werden können.";
			}

			if (newItem.isFormula() && newItem.getSubHeadingInfo().isPerTeacher()) {
				return "Einer der übergeordneten Frageblöcke ist wiederholend pro Lehrperson, weshalb keine Zwischenüberschriften zu Übungen eingefügt werden können.";
			}

			// A nested block is refused when it is an exercise block, holds exercise content
			// anywhere below (notifyChanged), or repeats per teacher itself or below.
			if (newItem.hasAnswer()) {
				QuestionBlock2 block = newItem.getBlockInfo();
				if (block.isExercise()) {
					return "Einer der übergeordneten Frageblöcke ist wiederholend pro Lehrperson, weshalb keine Frageblöcke zu Übungen eingefügt werden können.";
				}

				if (block.notifyChanged()) {
					return "Einer der übergeordneten Frageblöcke ist wiederholend pro Lehrperson, weshalb keine Frageblöcke eingefügt werden können, die Fragen etc. zu Übungsgruppen enthalten.";
				}
				if (block.getAudience() == RepeatScope.DOZENT || block.hasAudienceBelow(RepeatScope.DOZENT)) {
					return "Einer der übergeordneten Frageblöcke ist wiederholend pro Lehrperson, weshalb keine wiederholenden Frageblöcke eingefügt werden können.";
				}
			}
		}

		// column handling

		// Don't allow multi-column-questionblock in multi-column-questionblock
		if (newItem.hasAnswer()) {
			QuestionBlock2 block = newItem.getBlockInfo();
			// A nested block counts as multi-column by its own columns or by a direct child
			// block's; the target counts by its own columns or isNotSingle.
			boolean blockIsMulti = block.isMultiColumn() || block.hasMultiColumnChildren();
			boolean multi = isMultiColumn() || isNotSingle();

			if (blockIsMulti && multi) {
				return "In einen mehrspaltigen Block kann kein mehrspaltiger Block verschoben werden.";
			}

			// Only moves are checked here, since a duplicate is a new item: a block cannot go into
			// itself.
			if (!duplicate) {
				if (newItem.equals(this)) {
					return Messages.getString("dquestionblock.er.nomovetosameblock");
				} else {
					// Walks this block's ancestors; finding the moved block among them means the
					// target lies inside it.
					QuestionBlock c = getParent();
					while (c != null) {
						if (newItem.equals(c)) {
							return Messages.getString("dquestionblock.er.nomovetochildblocks");
						}
						c = c.getParent();
					}
				}
			}
		}
		return super.validateElement(newItem, pos, duplicate, recordId);
	}

	/**
	 * Depth first through nested blocks, stopping at the first block with that audience.
	 */
	private boolean hasAudienceBelow(RepeatScope audience) {
		for (Item element : getElements()) {
			if (element.hasAnswer()) {
				QuestionBlock2 block = element.getBlockInfo();
				if (block.getAudience() == audience || block.hasAudienceBelow(audience)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Reports whether anything below holds exercise content: an exercise sub-block, a locked
	 * extension item, or a per-teacher explanation or sub-heading, searched through all nesting
	 * levels.
	 */
	private boolean notifyChanged() {
		for (Item ee : getElements()) {
			if (ee.hasAnswer()) {
				QuestionBlock2 sub = ee.getBlockInfo();
				if (sub.isExercise() || sub.notifyChanged()) {
					return true;
				}
			} else {
				if (ee.hasExtension() && ee.getExtendedData().isLocked()) {
					return true;
				}
				if (ee.isLocatable() && ee.getExplanationInfo().isPerTeacher()) {
					return true;
				}
				if (ee.isFormula() && ee.getSubHeadingInfo().isPerTeacher()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True when a ranking-like item sits directly in the block or anywhere in its nested blocks.
	 */
	public boolean hasNestedItems() {
		for (Item ee : getElements()) {
			if (ee.hasAnswer()) {
				if (ee.getBlockInfo().hasNestedItems()) {
					return true;
				}
			} else if (ee.isRankingLike()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks direct children only: a nested block that is not answerable counts.
	 */
	public boolean hasUnsharedBlocks() {
		for (Item ee : getElements()) {
			if (ee.hasAnswer() && !ee.isAnswerable()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Climbs while the parent is itself a block; a parent that is not a block ends the walk with
	 * false.
	 */
	private boolean isAudienceOrAncestor(RepeatScope audience) {
		if (getAudience() == audience) {
			return true;
		}

		QuestionBlock parent = getParent();
		return parent != null && parent.hasAnswer() && parent.getBlockInfo().isAudienceOrAncestor(audience);
	}

	/**
	 * Compares class and the inherited state first, then randomizing, the filters in order, record
	 * id, scoring, validity rule, columns and intro text; the other texts and flags are not
	 * compared.
	 */
	@Override
	public boolean isEqualTo(Object other, boolean ignoreId) {
		if (this == other) {
			return true;
		}
		if (other == null || getClass() != other.getClass()) {
			return false;
		}
		if (!super.isEqualTo(other, ignoreId)) {
			return false;
		}

		QuestionBlock2 that = (QuestionBlock2) other;

		if (randomized != that.randomized) {
			return false;
		}

		if (filterQuestions.size() != that.filterQuestions.size()) {
			return false;
		}

		for (int ii = 0; ii < filterQuestions.size(); ii++) {
			if (!filterQuestions.get(ii).equals(that.filterQuestions.get(ii))) {
				return false;
			}
		}

		// ignoreId only reaches the inherited comparison; the record id here is compared either
		// way.
		if (recordId != null ? !recordId.equals(that.recordId) : that.recordId != null) {
			return false;
		}
		if (!scoring.equals(that.scoring)) {
			return false;
		}
		if (!validityRule.equals(that.validityRule)) {
			return false;
		}
		if (columns != that.columns) {
			return false;
		}
		if (!introText.equals(that.introText)) {
			return false;
		}
		return true;
	}

	@Override
	public QuestionBlock2 getBlockInfo() {
		return this;
	}

	@Override
	public boolean hasAnswer() {
		return true;
	}

	/**
	 * Remembers the catalog before the move so filters are resolved again only when the block
	 * lands in another catalog.
	 */
	@Override
	public int moveInto(QuestionBlock block, int toPosition, boolean reporting,
			int recordId) {
		Survey oldCatalog = getCatalog();
		int currentPos = super.moveInto(block, toPosition, reporting, recordId);
		if (!oldCatalog.equals(getCatalog())) {
			reapplyFilters();
		}
		return currentPos;
	}

	/**
	 * Unregisters every filter before the children are told, so the registry keeps no entries
	 * pointing at the removed block.
	 */
	@Override
	public void beforeRemove() {
		ArrayList<FilterQuestion> copy = new ArrayList<>(filterQuestions);
		for (FilterQuestion question : copy) {
			removeFilterQuestion(question);
		}

		// Each direct child handles its own removal, which for nested blocks repeats this process.
		for (Item item : getElements()) {
			item.beforeRemove();
		}
	}

	/**
	 * Gives the filter questions in filter order; a question used by two filters appears twice.
	 */
	public List<AbstractQuestion> getFilterElements() {
		List<AbstractQuestion> ql = new ArrayList<>();
		for (FilterQuestion item : filterQuestions) {
			ql.add(item.getQuestion());
		}
		return ql;
	}

	/**
	 * A new list each call, so callers can change it without touching the block.
	 */
	public List<FilterQuestion> refreshElements() {
		return new ArrayList<>(filterQuestions);
	}

	/**
	 * Clears first and then inserts at 0, 1, 2…, so the block ends with the given order; each
	 * insert marks the block changed.
	 */
	public void setFilters(List<FilterQuestion> questions) {
		clearFilters();
		int index = 0;
		for (FilterQuestion filterQuestion : questions) {
			insertFilterQuestion(filterQuestion, index++, true);
		}
	}

	/**
	 * Null clears the whole registry; otherwise only filters whose question's catalog database id
	 * matches one of the catalogs' record ids are dropped.
	 */
	public static void removeFiltersByIds(List<FragenkatalogQuestionCatalog> catalogs) {
		if (catalogs == null) {
			filterToBlocks.clear();
		} else {
			Set<Integer> ids = new HashSet<>();
			for (FragenkatalogQuestionCatalog catalog : catalogs) {
				ids.add(catalog.getRecordId());
			}
			// Entries are removed through the iterator so the map can be changed while it is
			// walked; the blocks' own filter lists keep their filters, which removeFilterQuestion
			// tolerates.
			Iterator<Entry<FilterQuestion, HashSet<QuestionBlock2>>> it = filterToBlocks.entrySet().iterator();
			while (it.hasNext()) {
				Entry<FilterQuestion, HashSet<QuestionBlock2>> entry = it.next();
				FilterQuestion filterQuestion = entry.getKey();
				Integer dbId = filterQuestion.getQuestion().getCatalog().getDbId();
				if (dbId != null && ids.contains(dbId)) {
					it.remove();
				}
			}
		}
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		setTitle(title, true);
	}

	public void setTitle(String title, boolean markChanged) {
		this.title = title;
		if (markChanged) {
			markChanged();
		}
	}

	public void setHeadline(String headline) {
		setHeadline(headline, true);
	}

	public void setHeadline(Language lang, String headline) {
		setHeadline(lang, headline, true);
	}

	public void setHeadline(String headline, boolean markChanged) {
		setHeadline(getLanguage(), headline, markChanged);
	}

	public void setHeadline(Language lang, String headline, boolean markChanged) {
		this.headline.setText(lang, headline);
		if (markChanged) {
			markChanged();
		}
	}

	/**
	 * An empty intro falls back one level: to a parent block's stored intro text, or to the
	 * catalog owner's explicit title. It needs a parent whenever the intro is empty.
	 */
	public String getEffectiveIntro() {
		if ("".equals(introText)) {
			QuestionBlock parentBlock = getParent();
			if (parentBlock.hasAnswer()) {
				return parentBlock.getBlockInfo().getIntroText();
			} else if (parentBlock.isCatalogLike()) {
				return parentBlock.getCatalogOwner().getExplicitTitle();
			}
		}
		return introText;
	}

	@NotNull
	public String getIntroText() {
		return introText;
	}

	public void setIntroText(@NotNull String introText) {
		setIntroText(introText, true);
	}

	public void setIntroText(@NotNull String introText, boolean markChanged) {
		// An unchanged value neither stores nor marks the block changed.
		if (!this.introText.equals(introText)) {
			this.introText = introText;
			if (markChanged) {
				markChanged();
			}
		}
	}

	public String getHeadline() {
		return getHeadline(getLanguage());
	}

	public String getHeadline(Language language) {
		return headline.getText(language);
	}

	/**
	 * Sets the paper column ratio without marking the block changed; setColumnRatios adds that.
	 */
	public void setScoreOverride(Integer value) {
		scoring.first = value;
	}

	@Override
	public int getLevel() {
		// An override wins; without one the value comes from the parent: parent level 3 and no
		// override give 3, an override of 5 gives 5.
		return scoring.hasFirst() ? scoring.getFirst() : getInheritedScore();
	}

	public boolean hasNoScoreOverride() {
		return !scoring.hasFirst();
	}

	public Integer getCustomScore() {
		return scoring.getFirst();
	}

	/**
	 * A parent block's level, which may itself be inherited, and for a top block the catalog's
	 * level.
	 */
	public int getInheritedScore() {
		QuestionBlock owningBlock = getParent();
		if (owningBlock != null) {
			return owningBlock.getLevel();
		}
		Survey owningCatalog = getCatalog();
		return owningCatalog.getLevel();
	}

	public void setCustomScore(Integer newScore) {
		// Sets the online column ratio, the second value of the pair, and marks the block changed.
		scoring.second = newScore;
		markChanged();
	}

	public int getMaxScore() {
		// An online ratio of its own, otherwise the catalog's length limit.
		return scoring.hasSecond() ? scoring.getSecond() : getDefaultMaxScore();
	}

	public boolean hasNoMaxScore() {
		return !scoring.hasSecond();
	}

	public Integer getCustomMaxScore() {
		return scoring.getSecond();
	}

	public int getDefaultMaxScore() {
		return getCatalog().getLengthLimit();
	}

	/*
	 * The column ratios of the block: on paper the first value of the scoring pair, taken over
	 * from the parent block or catalog while unset (see getLevel); online the second value, taken
	 * over from the catalog's MC ratio while unset (see getMaxScore).
	 */

	/** The block's own paper column ratio, or null while it takes over the parent's. */
	public Integer getColumnRatios() {
		return getCustomScore();
	}

	public int getColumnRatioDefaults() {
		return getInheritedScore();
	}

	/** Whether the block takes over the paper column ratio of its parent. */
	public boolean getColumnLayout() {
		return hasNoScoreOverride();
	}

	/**
	 * Marks the block changed, which setScoreOverride alone does not.
	 */
	public void setColumnRatios(Integer ratio) {
		setScoreOverride(ratio);
		markChanged();
	}

	/** The block's own online column ratio, or null while it takes over the catalog's. */
	public Integer getOnlineColumnRatios() {
		return getCustomMaxScore();
	}

	public int getOnlineColumnRatioDefaults() {
		return getDefaultMaxScore();
	}

	/** Whether the block takes over the online column ratio of its catalog. */
	public boolean getOnlineColumnLayout() {
		return hasNoMaxScore();
	}

	public void setOnlineColumnRatios(Integer ratio) {
		// setCustomScore already marks the block changed.
		setCustomScore(ratio);
	}

	/** A locked block, shown filled in the tree like a locked question, see {@link #isLocked()}. */
	public boolean isProtected() {
		return isLocked();
	}

	public boolean isPinned() {
		return pinned;
	}

	public void setPinned(boolean pinned) {
		// Unlike most setters, does not mark the block changed.
		this.pinned = pinned;
	}

	/**
	 * Whether the block is iterated question by question; stored as the block's pinned flag, see
	 * {@link #isPinned()}.
	 */
	public boolean getRepeat() {
		return isPinned();
	}

	public String getSubtitle() {
		return getSubtitle(getLanguage());
	}

	public String getSubtitle(Language language) {
		return subtitle.getText(language);
	}

	public void setSubtitle(String title) {
		setSubtitle(title, true);
	}

	public void setSubtitle(Language lang, String title) {
		setSubtitle(lang, title, true);
	}

	public void setSubtitle(String title, boolean markChanged) {
		setSubtitle(getLanguage(), title, markChanged);
	}

	public void setSubtitle(Language lang, String title, boolean markChanged) {
		subtitle.setText(lang, title);
		if (markChanged) {
			markChanged();
		}
	}

	public String getExplanation() {
		return getExplanation(getLanguage());
	}

	public String getExplanation(Language lang) {
		return explanation.getText(lang);
	}

	public void setExplanation(String title, boolean markChanged) {
		setExplanation(getLanguage(), title, markChanged);
	}


	public void setExplanation(Language lang, String title, boolean markChanged) {
		explanation.setText(lang, title);
		if (markChanged) {
			markChanged();
		}
	}

	@Override
	public void setHeadingAndRefresh(String text, boolean markChanged) {
		super.setHeadingAndRefresh(text, markChanged);
		// Keeps the block's text in step with its heading, so a non-empty heading also makes the
		// block locked.
		updateTextIn(getLanguage(), text, markChanged);
	}

	@Override
	protected void onAttach(QuestionBlock parent) {
		super.onAttach(parent);
		// Only an exercise parent block changes anything: the flag is taken over and pushed down,
		// while a non-exercise parent leaves the block's flag as it was.
		if (parent.hasAnswer()) {
			boolean parentExercise = parent.getBlockInfo().isExercise();
			if (parentExercise) {
				setExercise(parentExercise, true, true);
			}
		}
	}

	@Override
	public boolean isEmptyIn(Language language) {
		// A block is incomplete in a language when any of its texts is missing there or its
		// validity rule means something else there.
		return text.isMissing(language) || headline.isMissing(language) || subtitle.isMissing(language) ||
				explanation.isMissing(language) || validityRule.isMissing(language) || hasValidityDifference(language);
	}

	private boolean hasValidityDifference(Language language) {
		// Compares the rule in the block's own language with the given one by meaning rather than
		// by spelling.
		String ourRule = validityRule.getText(getLanguage());
		String otherRule = validityRule.getText(language);
		// A missing rule on either side is left to isMissing above, so it counts as no difference
		// here.
		if (Stuff.isEmpty(ourRule) || Stuff.isEmpty(otherRule)) {
			return false;
		}
		return !CodePlanExpression.isSameExpression(ourRule, otherRule);
	}

	@Override
	public String getHintFor(Language language) {
		String source = validityRule.getText(language);
		// A blank rule needs no check and gives null; otherwise the validator's result is
		// returned.
		if (Stuff.isBlank(source, true)) {
			return null;
		} else {
			ValidityRuleValidator v = new ValidityRuleValidator(source, toValidationMap(getFlags()));
			return v.validate();
		}
	}

	public String getDefaultValidityMessage() {
		if (Stuff.isBlank(filterCondition, true)) {
			return null;
		}

		// Checks the filter condition against the catalog's values for the block's channels, not
		// against the block's own values.
		Map<String, List<String>> optionMap = getCatalog().toValidationMap(getFlags());
		FilterFormulaValidator filterValidator = new FilterFormulaValidator(filterCondition, optionMap);
		return filterValidator.validate();
	}

	public String getSharedAttributeError() {
		EnumSet<QuestionnaireChannel> cb = getCommonFlags();
		// Collects filter questions whose common channels lack any of the block's common channels;
		// any such question makes the block's escaped text the error.
		List<AbstractQuestion> res = StreamEx.of(getFilterElements()).filter(q -> !q.getCommonFlags().containsAll(cb)).toList();
		if (res.isEmpty()) {
			return null;
		} else {
			return getEscapedText();
		}
	}

	/* Language management */

	@Override
	public void updateLanguage(Language language) {
		// Renames the language in each per-language text kept here after the inherited texts.
		super.updateLanguage(language);
		headline.renameLanguage(language);
		subtitle.renameLanguage(language);
		explanation.renameLanguage(language);
		validityRule.renameLanguage(language);
		paperNote.renameLanguage(language);
		freetext.renameLanguage(language);
	}

	public boolean isExercise() {
		return exercise;
	}

	public void setExercise(boolean exercise, boolean propagate, boolean markChanged) {
		// With propagate set, markChanged is only reached through nested blocks; without it the
		// flag is stored and the block marked when asked.
		this.exercise = exercise;
		if (propagate) {
			for (Item item : getElements()) {
				// The first matching kind wins, so an item with extension data is never treated as
				// a block.
				if (item.hasExtension()) {
					item.getExtendedData().setLocked(exercise);
				} else if (item.isDateLike()) {
					item.getImageInfo().setExerciseFlag(exercise);
				} else if (item.isLocatable()) {
					item.getExplanationInfo().setExerciseFlag(exercise);
				} else if (item.isFormula()) {
					item.getSubHeadingInfo().setExerciseFlag(exercise);
				} else if (item.hasAnswer() || item.isAnswerable()) {
					// Nested blocks recurse with propagation, marking each of them changed.
					item.getBlockInfo().setExercise(exercise, true, true);
				}
			}
		} else if (markChanged) {
			markChanged();
		}
	}

	public boolean isContinuous() {
		return continuous;
	}

	public void setContinuous(boolean continuous) {
		this.continuous = continuous;
		markChanged();
	}

	public Integer getTimeLimit() {
		return timeLimit;
	}

	public void setTimeLimit(Integer timeLimit) {
		// 0 and null both mean no value, stored as null: 0 becomes null, 15 stays 15.
		if (timeLimit != null && timeLimit.intValue() == 0) {
			timeLimit = null;
		}
		this.timeLimit = timeLimit;
		markChanged();
	}

	public void setValidityRule(String rule) {
		setValidityRule(getLanguage(), rule, true);
	}

	public void setValidityRule(Language lang, String rule) {
		setValidityRule(lang, rule, true);
	}

	public void setValidityRule(Language lang, String rule, boolean markChanged) {
		validityRule.setText(lang, rule);
		if (markChanged) {
			markChanged();
		}
	}

	@Override
	public boolean isValidationBlock() {
		// Looks only at the rule in the block's own language.
		return !Stuff.isBlank(getValidityRule(), true);
	}

	public String getValidityRule() {
		return getValidityRule(getLanguage());
	}

	public String getValidityRule(Language language) {
		return validityRule.getText(language);
	}

	public void setFilterCondition(String filterCondition) {
		setFilterCondition(filterCondition, true);
	}

	public void setFilterCondition(String filterCondition, boolean markChanged) {
		this.filterCondition = filterCondition;
		if (markChanged) {
			markChanged();
		}
	}

	public String getFilterCondition() {
		return filterCondition;
	}

	@Override
	public Grid getColumns() {
		return columns;
	}

	public boolean isMultiColumn() {
		return columns != Grid.ONE;
	}

	public boolean hasMultiColumnChildren() {
		// Checks direct children only; deeper blocks are not looked at.
		return anyMatch(item -> item.hasAnswer() && item.getSection().getColumns() != Grid.ONE);
	}

	public void setColumns(Grid columns) {
		this.columns = columns;
		markChanged();
	}

	@Override
	public String getGroupingConflict() {
		// A validation block is always kept together, so that message replaces the inherited one.
		if (isValidationBlock()) {
			return "Dieser Frageblock hat eine Gültigkeitsregel, und wird daher immer zusammengehalten.";
		} else {
			return super.getGroupingConflict();
		}
	}

	public String getHint(Language language) {
		return hint.getText(language);
	}

	public String getHint() {
		return getHint(getLanguage());
	}

	public void setHint(String hint) {
		setHint(hint, true);
	}

	public void setHint(Language lang, String hint) {
		setHint(lang, hint, true);
	}

	public void setHint(String hint, boolean markChanged) {
		setHint(getLanguage(), hint, markChanged);
	}

	public void setHint(Language lang, String hint, boolean markChanged) {
		this.hint.setText(lang, hint);
		if (markChanged) {
			markChanged();
		}
	}

	public String getComment(Language language) {
		return comment.getText(language);
	}

	public String getComment() {
		return getComment(getLanguage());
	}

	public void setComment(String comment) {
		setComment(comment, true);
	}

	public void setComment(Language language, String comment) {
		setComment(language, comment, true);
	}

	public void setComment(String comment, boolean markChanged) {
		setComment(getLanguage(), comment, markChanged);
	}

	public void setComment(Language language, String comment, boolean markChanged) {
		this.comment.setText(language, comment);
		if (markChanged) {
			markChanged();
		}
	}

	public boolean isRandomizeAnswers() {
		return randomizeAnswers;
	}

	public void setRandomizeAnswers(boolean randomizeAnswers) {
		setRandomizeAnswers(randomizeAnswers, true);
	}

	/**
	 * Copied by copyWithMapping, but not compared in isEqualTo.
	 */
	public void setRandomizeAnswers(boolean randomizeAnswers, boolean markChanged) {
		this.randomizeAnswers = randomizeAnswers;
		if (markChanged) {
			markChanged();
		}
	}

	/**
	 * A block without a parent is not part of any catalog.
	 */
	public boolean isOrphan() {
		// True for a block not yet attached and for a block at the top of a tree.
		return getParent() == null;
	}

	/**
	 * The page the block starts on: the page of its first question, 0 for a block without
	 * questions.
	 */
	public int getBlockLevel() {
		List<AbstractQuestion<?>> questions = getAllQuestions();
		return questions.isEmpty() ? 0 : questions.get(0).getCatalogPage();
	}

	/* The note of the block: its link label is held as the hint, its text as the comment. */

	public void setDescriptionFor(Language lang, String noteLabel) {
		// The note's label is stored as the hint and marks the block changed.
		setHint(lang, noteLabel, true);
	}

	public void setTooltipFor(Language lang, String noteText) {
		setComment(lang, noteText, true);
	}

	public boolean isExpanded() {
		return noteExpanded;
	}

	/**
	 * Whether the note is shown opened rather than behind its link.
	 */
	public void setExpanded(boolean expanded) {
		setExpanded(expanded, true);
	}

	public void setExpanded(boolean expanded, boolean markChanged) {
		this.noteExpanded = expanded;
		if (markChanged) {
			markChanged();
		}
	}

	@Override
	public QuestionBlock2 duplicate(String namePattern, QuestionBlock parent) {
		// The name pattern is taken as the copy's name, going through copyInto and so with a fresh
		// id map.
		return copyInto(namePattern, parent);
	}

	/*
	 * The names under which editors, filter dialogs, the save action and the questions read and
	 * change the block.
	 */

	public RepeatScope getRepeatScope() {
		// Both names read the repetition audience; setRepeatScope marks the block changed.
		return getAudience();
	}

	public RepeatScope getNodeType() {
		return getAudience();
	}

	public void setRepeatScope(RepeatScope audience) {
		setAudience(audience);
	}

	/**
	 * The block's heading, which the editor sets and the heading question stores as its text (the
	 * loader sets it and the title from that text).
	 */
	public String getName() {
		return getHeading();
	}

	static void renameValue(MultipleChoiceQuestion question, String oldValue, String newValue) {
		// Forwards to replaceFilterValue, changing every registered filter on the question.
		replaceFilterValue(question, oldValue, newValue);
	}

	static void removeValues(MultipleChoiceQuestion question, List<String> removeValues) {
		removeFilterValues(question, removeValues);
	}

	/** The blocks that one of their filters ties to the question. */
	public static Set<QuestionBlock2> blocksOf(AbstractQuestion question) {
		return getBlocksFor(question);
	}

	/**
	 * Same set as getBlocksFor, rebuilt on each call.
	 */
	public static Set<QuestionBlock2> collectBlocks(AbstractQuestion question) {
		return getBlocksFor(question);
	}

	public static Set<QuestionBlock2> dependentsOf(MultipleChoiceQuestion question) {
		return getBlocksFor(question);
	}

	/** The blocks that the question filters, see {@link #getBlocksFor(AbstractQuestion)}. */
	public static Set<QuestionBlock2> getFilteredBlocks(AbstractQuestion question) {
		return getBlocksFor(question);
	}

	/** The language whose heading texts the others are checked against: the block's own. */
	public Language getHeadingLanguage() {
		return getLanguage();
	}

	public static boolean isBlockQuestion(AbstractQuestion question) {
		// True when any block in the registry filters on the question.
		return hasFilterFor(question);
	}

	/** The questions this block is filtered by. */
	public List<Item> getEditableBlocks() {
		// Copies into a new list of items, so changes to the list do not reach the filters.
		return new ArrayList<>(getFilterElements());
	}

	public List<Item> getFilterItems() {
		return new ArrayList<>(getFilterElements());
	}

	public List<FilterQuestion> createSnapshot() {
		// A copy of the filters; restoreSnapshot clears and registers them again in that order.
		return refreshElements();
	}

	public void restoreSnapshot(List<FilterQuestion> filters) {
		setFilters(filters);
	}

	public List<FilterQuestion> getSelectedFilters() {
		// Each call returns a new copy of the filter list.
		return refreshElements();
	}

	public List<FilterQuestion> getFilters() {
		return refreshElements();
	}

	public FilterQuestion getFilterQuestion(int position) {
		// Null for positions at or past the end, as isFirstPosition gives.
		return isFirstPosition(position);
	}

	public FilterQuestion getFilter(int position) {
		return isFirstPosition(position);
	}

	public void addFilter(FilterQuestion filterQuestion) {
		// Appends and marks the block changed; an equal filter already present is moved to the
		// end.
		addFilterQuestion(filterQuestion);
	}

	public boolean hasFilterQuestions() {
		// True for filter questions or a non-empty filter condition alike.
		return hasFilters();
	}

	public boolean isFiltered() {
		return hasFilters();
	}

	public String getFilterFormula() {
		// Both read the raw filter condition, which may be null.
		return getFilterCondition();
	}

	public String getFormula() {
		return getFilterCondition();
	}

	public void setFilterFormula(String formula) {
		setFilterCondition(formula);
	}

	public void setFilterFormula(String formula, boolean markChanged) {
		setFilterCondition(formula, markChanged);
	}

	public String getValidationRule() {
		return getValidityRule();
	}

	public String getValidationRuleFor(Language language) {
		return getValidityRule(language);
	}

	public void setValidationRule(String rule) {
		// Sets the rule in the block's own language and marks the block changed.
		setValidityRule(rule);
	}

	public void setValidationRuleFor(Language language, String rule) {
		setValidityRule(language, rule);
	}

	public void setValidationRule(Language language, String rule, boolean markChanged) {
		setValidityRule(language, rule, markChanged);
	}

	/* The note: its link label and its text. */

	public String getPopupLink() {
		// The note's link label in the block's own language.
		return getHint();
	}

	public String getPopupLink(Language language) {
		return getHint(language);
	}

	public void setPopupLink(Language language, String label, boolean markChanged) {
		setHint(language, label, markChanged);
	}

	public String getQbNoteLabel(Language language) {
		return getHint(language);
	}

	public String getHelpText() {
		return getComment();
	}

	public String getHelpText(Language language) {
		return getComment(language);
	}

	public void setHelpText(Language language, String text, boolean markChanged) {
		// Stores the note's text as the comment.
		setComment(language, text, markChanged);
	}

	public String getQbNoteText(Language language) {
		return getComment(language);
	}

	/** The note's text, see {@link #getQbNoteText(Language)}. */
	public String getQbNote() {
		return getQbNoteText(getLanguage());
	}

	public String getQbNote(Language language) {
		return getQbNoteText(language);
	}

	public Grid getGrid() {
		return getColumns();
	}

	public void setGrid(Grid grid) {
		setColumns(grid);
	}

	public boolean isMissing(Language language) {
		// True when any text is missing or the validity rule differs in meaning, see isEmptyIn.
		return isEmptyIn(language);
	}

	public QuestionBlock<?> getRoot() {
		// Forwards to findRoot.
		return findRoot();
	}

	public List<Item<?>> getChildren() {
		return getElements();
	}

	public List<AbstractQuestion<?>> getQuestions() {
		// Forwards to getAllQuestions.
		return getAllQuestions();
	}

	/** Whether the block's text is shown as its heading. */
	public boolean isShowHeading() {
		return isLocked();
	}

	public boolean isHeadingShown() {
		// Gives the same result as isShowHeading: both test whether the text holds something.
		return hasHeading();
	}

	/** Whether the block's name is shown after its questions. */
	public boolean isNameAfterQuestion() {
		return isPinned();
	}

	public void setNameAfterQuestion(boolean afterQuestion) {
		// Changes the pinned flag and, like setPinned, does not mark the block changed.
		setPinned(afterQuestion);
	}

	/** A block with a validity rule is always kept together. */
	public boolean isKeepTogetherForced() {
		return isValidationBlock();
	}

	/** (has exercise questions, has other questions), see {@link #getColumnFlags()}. */
	public Pair<Boolean, Boolean> getExerciseState() {
		return getColumnFlags();
	}

	public boolean isRandomized() {
		return randomized;
	}

	/** Exercise blocks are the tutors' blocks. */
	public void setTutor(boolean tutor, boolean propagate, boolean markChanged) {
		// Forwards all three arguments, so propagation works as in setExercise.
		setExercise(tutor, propagate, markChanged);
	}

	public void setLabelText(Language language, String noteLabel, boolean markChanged) {
		setHint(language, noteLabel, markChanged);
	}

	public void setHintText(Language language, String noteText, boolean markChanged) {
		setComment(language, noteText, markChanged);
	}

	/* The text shown after the blocks repeated per teacher is held as the explanation. */

	public String getAfterDozentText() {
		return getExplanation();
	}

	public void setAfterDozentText(String text, boolean markChanged) {
		// Stores the text in the block's own language.
		setExplanation(text, markChanged);
	}

	public void setAfterDozentText(Language lang, String text, boolean markChanged) {
		setExplanation(lang, text, markChanged);
	}

	public String getTextAfterRepeat() {
		return getExplanation();
	}

	public void setTextAfterRepeat(String text, boolean markChanged) {
		setExplanation(text, markChanged);
	}

	/** The text for parallel courses (feature PARALLELE_VERANSTALTUNGEN) is the after-teacher text. */
	public String getParallelText(Language lang) {
		return getExplanation(lang);
	}

	public void setParallelText(Language lang, String text, boolean markChanged) {
		// Goes through setAfterDozentText, so it lands in the explanation.
		setAfterDozentText(lang, text, markChanged);
	}

	/* The heading of each repetition is held as the headline. */

	public String getIterationHeading() {
		return getHeadline();
	}

	public void setIterationHeading(String heading) {
		// Sets the headline in the block's own language and marks the block changed.
		setHeadline(heading);
	}

	/** The block's heading is stored as a question; its record id is the block's record id. */
	public Integer getHeadingId() {
		return getRecordId();
	}

	public void setHeadingId(Integer id) {
		// The heading id and the record id are the same field.
		setRecordId(id);
	}

	public boolean containsPageBreak() {
		// Tests direct children only, like containsBlocks below.
		return anyMatch(Item::isPageBreak);
	}

	public boolean containsBlocks() {
		return anyMatch(Item::isSubBlock);
	}

	/** Sets the text shown as the block's heading; null shows none. */
	public void setDisplayHeading(Language lang, String text) {
		// Updates the text and marks the change; a null text makes the block unlocked again.
		updateTextIn(lang, text, true);
	}

	/** Called when the answers of a filter question change: the filters are resolved again. */
	public void onChanged() {
		// Resolves all filters again from the block's current position, which drops any whose
		// question is no longer found.
		reapplyFilters();
	}

	public void setPopupLink(String label) {
		setHint(label);
	}

	/** Whether the block has a text shown as its heading (a battery's isLocked is its items' lock). */
	public boolean hasHeading() {
		// Unlike isLocked, which a battery may answer differently, this always reads the block's
		// text.
		return text.hasText();
	}

	/* The heading's paper number, note and free text, loaded from and saved to the heading question. */

	public String getNumber() {
		return paperNumber;
	}

	public void setNumber(String number) {
		// Stores the paper number and marks the block changed.
		setNumberPaper(number, true);
	}

	public void setNumberPaper(String number, boolean markChanged) {
		this.paperNumber = number;
		if (markChanged) {
			markChanged();
		}
	}

	public String getPaperNote(Language language) {
		return paperNote.getText(language);
	}

	public void setPaperNote(Language language, String note) {
		// Stored as the paper note and marks the block changed.
		setNoteText(language, note, true);
	}

	public String getNoteText() {
		return getPaperNote(getLanguage());
	}

	public void setNoteText(String note) {
		setNoteText(getLanguage(), note, true);
	}

	public void setNoteText(String note, boolean markChanged) {
		setNoteText(getLanguage(), note, markChanged);
	}

	public void setNoteText(Language language, String note, boolean markChanged) {
		// Writes the note for the given language only.
		paperNote.setText(language, note);
		if (markChanged) {
			markChanged();
		}
	}

	public String getFreetextText(Language language) {
		return freetext.getText(language);
	}

	public void setFreetextText(String text, boolean markChanged) {
		setFreetextText(getLanguage(), text, markChanged);
	}

	public void setFreetextText(Language language, String text, boolean markChanged) {
		// Writes the free text for the given language only.
		freetext.setText(language, text);
		if (markChanged) {
			markChanged();
		}
	}

	/* The names under which the save action writes the heading question. */

	public String getHeadingText() {
		// The heading's text is the paper number.
		return getNumber();
	}

	public String getHeadingNote() {
		return getNoteText();
	}

	public String getHeadingTextFor(Language language) {
		// The per-language heading text is the paper note.
		return getPaperNote(language);
	}

	public String getHeadingPaperNote() {
		// Reads the free text, here in the block's own language.
		return getFreetextText(getLanguage());
	}

	public String getHeadingNoteFor(Language language) {
		return getFreetextText(language);
	}

	public String getFormat(Language language) {
		// The format is the heading in that language.
		return getHeading(language);
	}

	/**
	 * The id of the stored question that stands for this block in the exam's custom numbering: its
	 * heading question.
	 */
	public Integer getUid() {
		// The record id of the heading question, through getHeadingId.
		return getHeadingId();
	}

	public String getInheritValue() {
		return inheritValue;
	}

	public void setInheritValue(String code) {
		// Marks the block changed even when the code is the same as before.
		this.inheritValue = code;
		markChanged();
	}

	/* Meta questions and marking size, loaded from and saved to the stored block's attributes. */

	public boolean getMetaFlag() {
		return metaQuestions;
	}

	public void setMarkingSize(boolean metaQuestions, boolean markChanged) {
		// Sets the meta-questions flag; the marking size itself is set by setMarkingSizeValue.
		this.metaQuestions = metaQuestions;
		if (markChanged) {
			markChanged();
		}
	}

	public String getMarks() {
		return markingSize;
	}

	public void setMarkingSizeValue(String markingSize, boolean markChanged) {
		// Stores the marking size string as given.
		this.markingSize = markingSize;
		if (markChanged) {
			markChanged();
		}
	}

	/**
	 * The channels whose questions a validity rule of this block may name, see
	 * {@link #getHintFor(Language)}.
	 */
	public EnumSet<QuestionnaireChannel> getVariableScope() {
		// The block's own channel set, which getHintFor also uses for its value map.
		return getFlags();
	}

	/** The code plan values of the questions in the channels, see {@link #toValidationMap(EnumSet)}. */
	public Map<String, List<String>> getVariableMap(EnumSet<QuestionnaireChannel> channels) {
		// Forwards to toValidationMap with the channels given.
		return toValidationMap(channels);
	}

	/* The note as the online editor shows it: whether it is shown, and its text. */

	public boolean isPopupShown() {
		// Shown means expanded; setPopupShown marks the block changed.
		return isExpanded();
	}

	public void setPopupShown(boolean shown) {
		setExpanded(shown);
	}

	/** The note is reached through the heading, so a shown note requires it, see {@link #isPopupShown()}. */
	public boolean isHeadingRequired() {
		// Same value as isPopupShown.
		return isPopupShown();
	}

	public String getPopupText() {
		return getComment();
	}

	public void setPopupText(String text) {
		setComment(text);
	}

	/** The space before the block, held as its kind like the constructor's padding argument. */
	public CatalogType getPadding() {
		// Reads the kind given as the padding argument when the block was built.
		return getKind();
	}

	public void setPadding(CatalogType padding) {
		setKind(padding);
	}

	/**
	 * The space before the block in the portal as the save writes it (the stored block's online
	 * question space, which the loader hands back as the padding), see {@link #getPadding()}.
	 */
	public CatalogType getDisplayOptions() {
		// Same value as getPadding.
		return getPadding();
	}

	/** Randomizing is locked while structural items or filtered nested blocks are inside. */
	public boolean isRandomizationLocked() {
		// Same test as hasNonRandomizableChildren, so a locked block cannot be flattened.
		return hasNonRandomizableChildren();
	}

	public String getRandomizationLockReason() {
		return getRandomizeError();
	}

	/*
	 * Online paging: a new page at this block (continuous) and the progress shown there in
	 * percent (the time limit).
	 */

	public boolean isPageBreakBefore() {
		// Same value as isContinuous.
		return isContinuous();
	}

	public boolean getOnlineBreak() {
		return isPageBreakBefore();
	}

	/**
	 * Whether the tree marks the block with a line over its icon (see NodeStyle and
	 * ElementRenderer.paintFramed): the block starts a new online page, see
	 * {@link #isPageBreakBefore()}.
	 */
	public boolean hasOverlayMark() {
		return isPageBreakBefore();
	}

	public void setPageBreakBefore(boolean pageBreak) {
		// Stored in the continuous flag, which marks the block changed.
		setContinuous(pageBreak);
	}

	public Integer getProgressPercent() {
		return getTimeLimit();
	}

	public Integer getOnlinePercent() {
		return getProgressPercent();
	}

	public void setProgressPercent(Integer percent) {
		// Goes through setTimeLimit, so a percent of 0 is stored as null.
		setTimeLimit(percent);
	}

	/**
	 * A block stored with a battery layout is loaded as an {@link Overlay}, which carries its
	 * introduction itself (text, stored question id, style); the save writes it as the block's
	 * intro explanation.
	 */
	public boolean hasIntro() {
		// True exactly when the block is a battery, whose introduction getIntro returns.
		return isBattery();
	}

	public Overlay getIntro() {
		return getBatteryInfo();
	}

	/** Whether the block's texts are shown online as HTML, without escaping. */
	public boolean isHtmlUnescaped() {
		return htmlUnescaped;
	}

	public void setHtmlUnescaped(boolean htmlUnescaped) {
		setHtmlUnescaped(htmlUnescaped, true);
	}

	public void setHtmlUnescaped(boolean htmlUnescaped, boolean markChanged) {
		// Stored as given; the plain setter also marks the block changed.
		this.htmlUnescaped = htmlUnescaped;
		if (markChanged) {
			markChanged();
		}
	}
}
