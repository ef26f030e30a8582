/*
 * Builds the paged layout of a questionnaire from question catalogs, then holds the answers given
 * to it and turns them into votes and comments. Each constructor runs the same pipeline in a fixed
 * order: buildPages recursively walks each catalog's block tree (buildBlockPages, addBlockItems,
 * addPersonBlock, addGroupedItems), then filterByPerson, removeEmptyPages, mergeAllPages,
 * addSeparators and fillQuestionInfos post-process the page list. During the recursive walk the
 * fields inSection and depth carry keep-together and column nesting across calls, and layoutMode
 * decides where page breaks fall. After construction, pageIndex and nextPage step through visible
 * pages, the answers map collects input keyed by item key, and getFullResponse2 converts that map
 * into a QuestionBundle.
 */
package SourceFile;

import static SourceFile.ItemOrder.FIRST;
import static SourceFile.ItemOrder.SECOND;
import static SourceFile.PageBreakMode2.ALL_AT_ONCE;
import static SourceFile.PageBreakMode2.BLOCK_BY_BLOCK;
import static SourceFile.PageBreakMode2.BLOCK_BY_BLOCK_FINE;
import static SourceFile.PageBreakMode2.NO_STEPS;
import static SourceFile.PageBreakMode2.ONE_BY_ONE;
import static SourceFile.PageBreakMode2.ONE_BY_ONE_KLOPS;
import static SourceFile.PageBreakMode2.TOPLEVEL_BLOCKWISE;
import static SourceFile.QuestionType3.EXPLANATION;
import static SourceFile.RowType.BATTERY;
import static SourceFile.RowType.BLOCK_VALIDATION;
import static SourceFile.RowType.FILTERED_BLOCK_START;
import static SourceFile.RowType.QUESTION;
import static SourceFile.RowType.SCALE_HEADING;
import static SourceFile.RowType.SUB_HEADING;
import static SourceFile.RowType.TITLE;
import static de.talvano.common.Language.CANONICAL_LANGUAGE;
import static de.talvano.common.Language.SHOW_TRANSLATION_KEYS_LANGUAGE;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import one.util.streamex.StreamEx;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the pages of a questionnaire and collects the given answers.
 */

public class QuestionnaireModel implements Serializable
{
	/**
	 * Used only for FINE messages about listed items in validatePageItems and for SEVERE messages
	 * about unparsable answer keys in getFullResponse2.
	 */
	private static final Logger	log					= Logger.getLogger(QuestionnaireModel.class.getName());

	// -------------------------------------------------------------------------------------------------------------
	// The data of the model.
	// -------------------------------------------------------------------------------------------------------------

	private PageBreakMode2				layoutMode;

	/**
	 * Ordered pages of the questionnaire. buildPages creates it, addSeparators replaces it with
	 * rebuilt pages, mergeAllPages collapses it to one page in NO_STEPS mode, and pageIndex points
	 * into it.
	 */
	private List<AnswerGroup>			pages;
	private Language					language;
	private int							formId;
	/**
	 * Answers keyed by item key; loadResponses builds keys as the record id, or record id plus "+"
	 * and a person id for lecturer-owned questions. getFullResponse2 and isPageVisible also read
	 * the negative keys "-2", "-3" and "-5" as selector values.
	 */
	private Map<String, List<String>>	answers;
	/**
	 * Flags per question id, filled by fillQuestionInfos from all catalogs; getVisibleItems and
	 * getQuestionText look items up here by their number.
	 */
	private Map<Integer, QuestionFlags>	questionInfos			= new HashMap<>();
	/**
	 * Set only by the scan-key constructor from the scan key's source record; stays null for the
	 * question-only constructors and when that constructor returns early.
	 */
	@Nullable
	private Integer						firstId;
	/**
	 * Id of the course's first additional lecturer, set only at the end of the scan-key
	 * constructor; null when there is none.
	 */
	@Nullable
	private Integer						personId;
	/**
	 * Index of the page currently shown; reset to 0 by buildPages and moved forward only by
	 * nextPage.
	 */
	private int							pageIndex;

	/**
	 * Wall-clock time in milliseconds at which buildPages last ran.
	 */
	private long						startTime;

	// ----------------------------------------------------------------------

	private Integer						selectedId;
	/**
	 * True while a keep-together section is open, so nested blocks during the recursive walk do
	 * not open a second one inside it.
	 */
	private boolean						inSection;
	/**
	 * Nesting count of column-laid-out blocks during addBlockItems; the columns start row is
	 * written only when it rises from 0 and the columns end row only when it falls from 1.
	 */
	private int							depth;

	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	// Constructor
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Create a model based on a course.
	 *
	 * @param scanKey
	 *            The scan key.
	 */

	public QuestionnaireModel(final ScanKey scanKey, final QuestionRule rule, final Language language)
	{
		// Delegates without participant and course, so sheets come from each catalog's root block.
		this(scanKey, null, null, rule, language);
	}

	// ------------------------------------------------------------------------------------------

	/**
	 * Create a model based on a course.
	 *
	 * @param scanKey
	 *            The scan key.
	 * @param participant
	 *            The answering participant.
	 * @param course
	 *            The course whose sheets are used, or null.
	 */

	public QuestionnaireModel(final ScanKey scanKey, final Participant participant, final Course course, final QuestionRule rule, final Language language)
	{
		// Without paper settings the form id is 0, which is the id later passed to getAnswerWeight
		// and the item factories.
		this(scanKey, rule, language, participant, course, 0);
	}

	// ------------------------------------------------------------------------------------------

	/**
	 * Create a model based on a course.
	 *
	 * @param scanKey
	 *            The scan key.
	 * @param participant
	 *            The answering participant.
	 * @param course
	 *            The course.
	 * @param rule
	 *            The special rule for this model.
	 * @param language
	 *            The language for this model.
	 * @param settings
	 *            The paper settings.
	 */

	public QuestionnaireModel(final ScanKey scanKey, final Participant participant, final Course course, final QuestionRule rule, final Language language, @NotNull final PaperSettings2 settings)
	{
		// The settings' column divider position becomes formId here, and that value later selects
		// answer weights through getAnswerWeight(formId).
		this(scanKey, rule, language, participant, course, settings.getColumnDividerPosition());
	}

	// ------------------------------------------------------------------------------------------

	/**
	 * Create a model based on a course.
	 * 
	 * @param scanKey
	 *            The scan key.
	 * @param rule
	 *            The special rule for this model.
	 * @param language
	 *            The language for this model.
	 * @param participant
	 *            The answering participant.
	 * @param course
	 *            The course whose sheets are used, or null.
	 * @param formId
	 *            The form ID.
	 */

	private QuestionnaireModel(final ScanKey scanKey, final QuestionRule rule, final Language language, final Participant participant, final Course course, final int formId)
	{
		// The translation-keys language is mapped to the canonical language, so items are built
		// with canonical content; every other language is kept as given.
		if (SHOW_TRANSLATION_KEYS_LANGUAGE.equals(language))
			this.language = CANONICAL_LANGUAGE;

		else
			this.language = language;
		this.formId = formId;

		// The course is loaded from the scan key's id; the course parameter only chooses which
		// sheets are used for each catalog.
		final var realCourse = Course.loadFromDB2(scanKey.getId());
		final List<Person> allPersons;
		// Only in iterate mode is a person list built, lecturer first and then the additional
		// lecturers; with null, addBlockItems adds DOZENT sub-blocks once instead of once per
		// person.
		if (ParallelModes.isIterateMode(realCourse))
		{
			allPersons = new LinkedList<>();
			allPersons.add(realCourse.getLecturer());
			allPersons.addAll(realCourse.getAdditionalLecturersList());
		}

		else
			allPersons = null;

		final var allCatalogs = realCourse.getAllGroups();
		// Person filtering runs before empty pages are removed, so pages emptied by the filter
		// vanish too; the later steps then see only non-empty pages.
		buildPages(allCatalogs, rule, allPersons, participant, course);
		filterByPerson(rule);
		removeEmptyPages();
		// With no pages left the constructor stops here, before the selector items that need
		// pages.get(0); firstId, personId and questionInfos then stay unset or empty.
		if (pages.isEmpty())
			return;

		// A tutor selector over the additional lecturers is added when the rule asks for it and
		// the course has questions. Like the next two selectors, it goes to the top of the first
		// page unless the mode is ONE_BY_ONE or that page belongs to a person, in which case it
		// gets its own new first page.
		if (rule.isFirstOnly())
		{
			final List<Person> additionalLecturers = realCourse.getAdditionalLecturers();
			if (!additionalLecturers.isEmpty() && realCourse.hasQuestions())
			{
				final List<String> persons = new LinkedList<>();
				for (final Person person : additionalLecturers)
					persons.add(String.valueOf(person.getId()));

				final QuestionItem2 item = QuestionItem2.createTutorSelect(persons);
				if (layoutMode != ONE_BY_ONE && pages.get(0).getNumber() == null)
					pages.get(0).addFirst(item);

				else
				{
					final AnswerGroup page = new AnswerGroup(null);
					page.add(item);
					pages.add(0, page);
				}
			}
		}

		// Each selector is inserted with addFirst or at index 0, so one added later ends up above
		// the earlier ones; with all present the order is permutation, iterating lecturer,
		// lecturer, tutor.
		if (rule.isSingleton() && ParallelModes.isDozSelectMode(realCourse))
		{
			final List<String> persons = new LinkedList<>();
			for (final Person person : realCourse.getAllLecturers())
				persons.add(String.valueOf(person.getId()));

			final QuestionItem2 item = QuestionItem2.createDozentSelect(persons);
			if (layoutMode != ONE_BY_ONE && pages.get(0).getNumber() == null)
				pages.get(0).addFirst(item);

			else
			{
				final AnswerGroup page = new AnswerGroup(null);
				page.add(item);
				pages.add(0, page);
			}
		}

		// The iterating lecturer selector is only useful when some page is tied to a person and
		// the course has more than one lecturer to choose between.
		if (rule.isAvailable() && hasPersonBlock(pages) && realCourse.getAllLecturers().size() > 1)
		{
			final List<String> persons = new LinkedList<>();
			for (final Person person : realCourse.getAllLecturers())
				persons.add(String.valueOf(person.getId()));

			final QuestionItem2 item = QuestionItem2.createIteratingDozentSelect(persons);
			if (layoutMode != ONE_BY_ONE && pages.get(0).getNumber() == null)
				pages.get(0).addFirst(item);

			else
			{
				final AnswerGroup page = new AnswerGroup(null);
				page.add(item);
				pages.add(0, page);
			}
		}

		// A permutation choice is offered only when the exam model has more than one permutation;
		// maxLength is the longest name, so names "A" and "BB" give 2. Unlike the selectors above,
		// it always goes onto the existing first page.
		if (rule.isFinal())
		{
			final List<String> permutations = new LinkedList<>();
			final var catalog = KlausApplication.getExamModel();
			final var count = catalog.getPermutationCount();
			if (count > 1)
			{
				var maxLength = 0;
				for (var j = 0; j < count; j++)
				{
					final var name = catalog.getPermutationName(j);
					permutations.add(name);
					maxLength = Math.max(maxLength, name.length());
				}

				final var item = QuestionItem2.createPermutationSelection(permutations, maxLength);
				pages.get(0).addFirst(item);
			}
		}

		// Merging runs after the selectors are placed, so in NO_STEPS mode they end up on the
		// single page; separators are added after merging so scale headings are computed over the
		// final pages.
		mergeAllPages();
		addSeparators(rule);
		fillQuestionInfos(allCatalogs);
		// The course is loaded a second time here and only its first additional lecturer is kept
		// as personId.
		firstId = scanKey.getSourceRecord().getId();
		final var reloadedCourse = Course.loadFromDB2(scanKey.getId());
		final var persons = reloadedCourse.getAdditionalLecturers();
		if (!persons.isEmpty())
			personId = persons.get(0).getId();
	}

	// ----------------------------------------------------------------------

	@Nullable
	public Integer getFirstId()
	{
		return firstId;
	}

	// ------------------------------------------------------------------------------------------

	@Nullable
	public Integer getPersonId()
	{
		return personId;
	}

	// ------------------------------------------------------------------------------------------

	private boolean hasPersonBlock(final List<AnswerGroup> pages)
	{
		// True as soon as any page carries a person number, which only pages made for a specific
		// person get.
		for (final AnswerGroup page : pages)
		{
			if (page.getNumber() != null)
				return true;
		}

		return false;
	}

	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	// Constructor
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Create a model for questions only.
	 *
	 * @param groups
	 *            The catalog groups
	 * @param rule
	 *            Special rule
	 * @param language
	 *            Language for calculating the questions
	 */

	public QuestionnaireModel(final List<FragenkatalogQuestionCatalog> groups, final QuestionRule rule, final Language language)
	{
		// Delegates without persons, so DOZENT sub-blocks are not repeated per person.
		this(groups, rule, null, language);
	}

	// ------------------------------------------------------------------------------------------

	/**
	 * Create a model for questions only.
	 *
	 * @param catalogs
	 *            The catalog groups
	 * @param rule
	 *            Special rule
	 * @param persons
	 *            The persons, if they are to be rendered
	 * @param language
	 *            Language for calculating the questions
	 */

	public QuestionnaireModel(final List<FragenkatalogQuestionCatalog> catalogs, final QuestionRule rule, final List<Person> persons, final Language language)
	{
		// Delegates without a participant, so participant-specific ordering and ids are not used.
		this(catalogs, rule, persons, language, null);
	}

	// ------------------------------------------------------------------------------------------

	/**
	 * Create a model for questions only.
	 *
	 * @param catalogs
	 *            The catalog groups
	 * @param rule
	 *            Special rule
	 * @param persons
	 *            The persons, if they are to be rendered
	 * @param language
	 *            Language for calculating the questions
	 * @param participant
	 *            The answering participant.
	 */

	public QuestionnaireModel(final List<FragenkatalogQuestionCatalog> catalogs, final QuestionRule rule, final List<Person> persons, final Language language, final Participant participant)
	{
		// The question-only path skips the translation-keys mapping, the selector items and the
		// early return; formId stays 0 and firstId and personId stay null.
		this.language = language;
		buildPages(catalogs, rule, persons, participant, null);
		filterByPerson(rule);
		removeEmptyPages();
		mergeAllPages();
		addSeparators(rule);
		fillQuestionInfos(catalogs);
	}

	// ----------------------------------------------------------------------

	private void fillQuestionInfos(final List<FragenkatalogQuestionCatalog> catalogs)
	{
		// Every question of every given catalog is recorded, including catalogs the rule later
		// rejects; a question id that occurs twice keeps the flags of the last catalog.
		for (final FragenkatalogQuestionCatalog catalog : catalogs)
		{
			for (final Frage question : catalog.getQuestions())
			{
				// Number and wildcard questions keep their canonical format string, date questions
				// their canonical date format, and all others none.
				String formatString = null;
				if (question.isNumber() || question.isWildcard())
					formatString = question.getFormatString(CANONICAL_LANGUAGE);

				else if (question.isDate())
					formatString = question.getDateFormat(CANONICAL_LANGUAGE);

				Map<Language, String> formulas = null;
				if (question.hasFormula())
				{
					// Formulas are kept for the canonical language and for every language the
					// catalog declares.
					formulas = new HashMap<>();
					formulas.put(CANONICAL_LANGUAGE, question.getFormula(CANONICAL_LANGUAGE));
					for (final Language each2 : catalog.getLanguages())
						formulas.put(each2, question.getFormula(each2));
				}

				final var id = question.getId();
				questionInfos.put(
					id,
					new QuestionFlags(id, question.isMcChoice(), question.isFreetext(), question.isWildcard(), question.isDate(), question.isRanking(), question.isTutor(), question.hasAnswers(), question.hasRefuse(), formatString, formulas));
			}
		}
	}

	// ------------------------------------------------------------------------------------------

	public Map<Integer, QuestionFlags> getQuestionInfos()
	{
		return questionInfos;
	}

	// ------------------------------------------------------------------------------------------

	public List<QuestionItem2> getVisibleItems()
	{
		// Only items with recorded flags that also have translations are returned; the first
		// filter keeps the second from dereferencing a missing entry for items such as titles.
		return StreamEx.of(getAllItems()).filter(each -> questionInfos.get(each.getNumber()) != null).filter(each -> questionInfos.get(each.getNumber()).hasTranslations()).toList();
	}

	// ------------------------------------------------------------------------------------------

	/**
	 * Give the translated question for a specific question and language.
	 *
	 * @param number
	 *            The question number.
	 * @param language
	 *            The target language.
	 * @return The translated question.
	 */

	public String getQuestionText(final Integer number, final Language language)
	{
		// The number must be a key of questionInfos; the text comes from the stored flags, not
		// from the question record.
		return getQuestionInfos().get(number).getTranslation(language);
	}

	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Builds the pages.
	 *
	 * After calling this method, the object is constructed and ready for postprocessing.
	 *
	 * @param catalogs
	 *            The catalog groups.
	 * @param rule
	 *            Special rule.
	 * @param persons
	 *            The persons, if they are to be rendered, otherwise null.
	 * @param participant
	 *            The answering participant.
	 * @param specialM2
	 *            The course whose sheets are used, or null.
	 */

	private void buildPages(final List<FragenkatalogQuestionCatalog> catalogs, final QuestionRule rule, final List<Person> persons, final Participant participant, final Course specialM2)
	{
		// All build state is reset, so each call starts with empty pages and answers and page
		// index 0.
		this.pageIndex = 0;
		this.depth = 0;
		this.pages = new ArrayList<>();
		this.answers = new HashMap<>();
		this.layoutMode = rule.getStepMode();
		this.startTime = System.currentTimeMillis();

		// Only catalogs accepted by the rule are laid out; the rest are dropped before any page is
		// built.
		final List<FragenkatalogQuestionCatalog> used = new ArrayList<>(catalogs.size());
		for (final FragenkatalogQuestionCatalog catalog : catalogs)
		{
			if (rule.acceptsSurvey(catalog))
				used.add(catalog);
		}

		// In these two modes the last page of one catalog stays open and the next catalog's first
		// page is merged into it. For catalog pages [a1,a2] and [b1,b2] in ALL_AT_ONCE the result
		// is [a1, a2+b1, b2]; in BLOCK_BY_BLOCK_FINE the merge is skipped when b1 is exclusive.
		if (this.layoutMode == ALL_AT_ONCE || this.layoutMode == BLOCK_BY_BLOCK_FINE)
		{
			AnswerGroup openPage = null;

			for (final FragenkatalogQuestionCatalog fk : used)
			{
				final ArrayList<AnswerGroup> currentPages = buildBlockPages(fk, persons, participant, specialM2, rule);

				if (!currentPages.isEmpty())
				{
					final AnswerGroup firstPage = currentPages.get(0);
					// With no open page yet, as for the first catalog, the first page is kept as
					// its own page.
					if (this.layoutMode == ALL_AT_ONCE || !firstPage.isExclusive())
					{
						if (openPage != null)
							openPage.absorb(currentPages.remove(0));
					}
				}

				// When the only page was merged away, openPage stays the same and keeps collecting
				// the next catalog.
				if (!currentPages.isEmpty())
				{
					if (openPage != null)
						this.pages.add(openPage);

					openPage = currentPages.remove(currentPages.size() - 1);
					this.pages.addAll(currentPages);
				}
			}

			if (openPage != null)
				this.pages.add(openPage);
		}

		else
		{
			// In all other modes the pages of each catalog are appended one after another without
			// merging.
			for (final FragenkatalogQuestionCatalog fk : used)
				this.pages.addAll(buildBlockPages(fk, persons, participant, specialM2, rule));
		}
	}

	// ----------------------------------------------------------------------

	private void addSeparators(final QuestionRule rule)
	{
		// Only printable rules get separators; every page is rebuilt with scale headings inserted
		// where the answer scale or weight changes and scale footers closing each run.
		if (rule.isPrintable())
		{
			final ArrayList<AnswerGroup> newPages = new ArrayList<>();

			// lastScale marks an open scale run that still needs a footer; lastScale2 and
			// lastWeight hold the previous linked scale and weight for comparison.
			var lastScale = (AnswerRange2) null;
			var lastScale2 = (AnswerRange2) null;
			var lastWeight = (Integer) null;

			for (final AnswerGroup page : this.pages)
			{
				final AnswerGroup newPage = new AnswerGroup(page.getNumber(), false, page.getGroupId());

				for (final QuestionItem2 answer : page.getAnswers())
				{
					final RowType type = answer.getType();
					// Validation, battery and filtered-block rows close any open scale with a
					// footer and are copied as they are, without changing lastWeight or
					// lastScale2.
					if (type == BLOCK_VALIDATION || type == BATTERY || type == FILTERED_BLOCK_START)
					{
						if (lastScale != null)
						{
							newPage.add(QuestionItem2.createScaleFooter());
							lastScale = null;
						}

						newPage.add(answer);
						continue;
					}

					final Frage question = answer.getQuestion();
					// A linked item's question gives a second scale, except when the link is a
					// battery.
					final Frage question2 = answer.getLink() == null || answer.getLink().isBattery() ? null : answer.getLink().getQuestion();
					final var weight = question == null ? null : question.getAnswerWeight(this.formId);
					final var scale = rule.buildScale(question, this.language);
					final var scale2 = question2 == null ? null : rule.buildScale(question2, this.language);
					// A missing weight never counts as a change, so only a new non-null weight can
					// force a heading on its own.
					final var weightChanged = weight != null && !weight.equals(lastWeight);
					final var mixed = question == null ? false : question.isScaled() && question.hasPolarityProfile();
					// A heading is due when the weight changes or either scale differs by
					// rule.sameScale; the previous run is closed first. With no scale, no heading
					// is written and lastScale becomes null, ending the run.
					if (weightChanged || !rule.sameScale(lastScale, scale, this.language) || !rule.sameScale(lastScale2, scale2, this.language))
					{
						if (lastScale != null)
							newPage.add(QuestionItem2.createScaleFooter());

						if (scale != null)
						{
							final List<String> texts = getAnswerTexts(scale, this.language);

							// A question with a scale is expected to have a weight here; the
							// assert is only checked when assertions are enabled.
							assert weight != null;
							final var scaleId = scale.getId();
							// A scale with an id is rendered from its id; without one, the heading
							// is built from the texts that getAnswerTexts gives.
							if (scaleId != null)
							{
								if (scale2 != null)
								{
									final var scaleId2 = scale2.getId();
									newPage.add(QuestionItem2.createDoubleScaleHeading(scaleId, scale.getPosition(), scale.hasScaleTexts(), scale
										.getPaperRefuseWidth(), scale.getOnlineRefuseWidth(), scaleId2, scale2.getPosition(), scale2.hasScaleTexts(), scale2
											.getPaperRefuseWidth(), scale2.getOnlineRefuseWidth(), weight, this.language));
								}

								else
								{
									newPage.add(QuestionItem2.createScaleHeading(scaleId, scale.getPosition(), scale.hasScaleTexts(), scale.getPaperRefuseWidth(), scale
										.getOnlineRefuseWidth(), weight, this.language, mixed));
								}
							}

							else
							{
								if (scale2 != null)
								{
									final List<String> texts2 = getAnswerTexts(scale2, this.language);
									newPage.add(QuestionItem2.createDoubleAnswerScaleHeading(texts, scale.getPosition(), scale.getRefuseText(this.language), scale
										.getPaperRefuseWidth(), scale.getOnlineRefuseWidth(), scale.getTitle(this.language), scale.hasScaleTexts(), texts2, scale2
											.getPosition(), scale2.getRefuseText(this.language), scale2.getPaperRefuseWidth(), scale2.getOnlineRefuseWidth(), scale2.getTitle(this
												.language), scale2.hasScaleTexts(), weight));
								}

								else
								{
									newPage.add(QuestionItem2.createAnswerScaleHeading(texts, scale.getPosition(), scale.getRefuseText(this.language), scale
										.getPaperRefuseWidth(), scale.getOnlineRefuseWidth(), scale.getTitle(this.language), scale.hasScaleTexts(), weight, mixed));
								}
							}
						}
					}

					lastWeight = weight;
					lastScale = scale;
					lastScale2 = scale2;
					newPage.add(answer);
				}

				// An open scale is closed with a footer at the end of each page, so no scale run
				// spans two pages.
				newPages.add(newPage);
				if (lastScale != null)
				{
					getLastPage(newPages).add(QuestionItem2.createScaleFooter());
					lastScale = null;
				}
			}

			// The rebuilt pages keep each original page's number and group id.
			this.pages = newPages;
		}
	}

	// ----------------------------------------------------------------------

	/**
	 * Merges all pages into one when the layout mode has no steps.
	 */

	private void mergeAllPages()
	{
		// In NO_STEPS mode every page is absorbed in order into one new page with no person
		// number.
		if (this.layoutMode == NO_STEPS)
		{
			final AnswerGroup fullPage = new AnswerGroup(null);
			for (final AnswerGroup page : this.pages)
				fullPage.absorb(page);

			this.pages.clear();
			this.pages.add(fullPage);
		}
	}

	// ----------------------------------------------------------------------

	/**
	 * Removes all empty pages from the list of pages.
	 */

	private void removeEmptyPages()
	{
		// Pages are removed by AnswerGroup.isEmpty.
		this.pages.removeIf(AnswerGroup::isEmpty);
	}

	// ----------------------------------------------------------------------

	/**
	 * Removes the items of other persons than the filter person of the rule.
	 *
	 * @param filter
	 *            The special rule.
	 */

	private void filterByPerson(final QuestionRule filter)
	{
		// Rows whose suffix names a different person than the rule's filter person are removed;
		// rows without a suffix stay. A suffix that is not an integer makes parseInt throw
		// NumberFormatException.
		final Person filterId = filter.getFilter();

		if (filterId != null)
		{
			for (final AnswerGroup page : this.pages)
			{
				// Rows are collected first and removed afterwards, so the page's list is not
				// changed while it is iterated.
				final List<QuestionItem2> removedAnswers = new ArrayList<>();

				for (final QuestionItem2 answer : page.getAnswers())
				{
					final String person = answer.getSuffix();
					if (person != null && filterId.getId() != Integer.parseInt(person))
						removedAnswers.add(answer);
				}

				page.removeAll(removedAnswers);
			}
		}
	}

	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Gives the texts of a scale. If the scale uses texts, the exact texts. Otherwise the minimum and the maximum.
	 *
	 * @param range
	 *            The scale range.
	 * @param language
	 *            The language.
	 * @return The texts.
	 */

	static List<String> getAnswerTexts(final AnswerRange2 range, final Language language)
	{
		// With scale texts the result has one entry per scale position, for example five texts for
		// position 5, looked up by scale index 0 to 4. Without them it has exactly two entries,
		// the minimum and maximum labels.
		final List<String> texts2 = new ArrayList<>(10);

		if (range.hasScaleTexts())
		{
			Map<ScaleAnswer, String> temp = range.getAltTexts(language);
			// When the language has no texts, the canonical ones are used with each non-blank text
			// passed through toFallbackText; with no canonical texts either, every entry is null.
			if (temp == null)
			{
				temp = range.getAltTexts(CANONICAL_LANGUAGE);
				if (temp == null)
					temp = Collections.emptyMap();

				else
				{
					// The canonical map is copied before setValue, so the fallback marking does
					// not change the scale's own map.
					temp = new HashMap<>(temp);
					for (final var entry : temp.entrySet())
					{
						final var temp2 = entry.getValue();
						if (!Stuff.isBlank(temp2))
							entry.setValue(Stuff.toFallbackText(temp2));
					}
				}
			}

			for (var i = 0; i < range.getPosition(); i++)
				texts2.add(temp.get(ScaleAnswer.fromScaleIndex(i)));
		}

		else
		{
			texts2.add(range.getMin(language));
			texts2.add(range.getMax(language));
		}

		return texts2;
	}

	// ----------------------------------------------------------------------

	/**
	 * Adds the items for the given catalog.
	 *
	 * @param catalog
	 *            The catalog to process.
	 * @param persons
	 *            All rated persons for the current course.
	 * @param participant
	 *            The answering participant.
	 * @param course
	 *            The course whose sheets are used, or null.
	 * @param current
	 *            Special layout rule.
	 */

	private ArrayList<AnswerGroup> buildBlockPages(final FragenkatalogQuestionCatalog catalog, final List<Person> persons, final Participant participant, final Course course,
			final QuestionRule current)
	{
		// The list starts with one empty page, so addBlockItems can always append to the last
		// page.
		final ArrayList<AnswerGroup> result = new ArrayList<>();
		result.add(new AnswerGroup(null));

		// With a course, its sheet for the catalog is laid out instead of the catalog's own root
		// block.
		final var rootBlock = course == null ? catalog.getRootBlock() : course.getSheetFor(catalog);
		final boolean hasTrans = addBlockItems(rootBlock, result, current, null, persons, participant, course, 1, false);

		// The pages are kept when nothing was left out, or when something was left out but a
		// question row remains; otherwise the catalog contributes no pages at all.
		if (!hasTrans || containsMarker(result))
		{
			// A title is added only when the catalog has some non-empty text; it goes at the top
			// of the first non-empty page, and only if the rule is enabled.
			var hasText = false;
			final Map<Language, String> transes = catalog.getAllTexts();
			for (final String each2 : transes.values())
				if (!Stuff.isEmpty(each2, true))
				{
					hasText = true;
					break;
				}

			if (hasText)
				for (final AnswerGroup group : result)
					if (!group.isEmpty() && current.isEnabled())
					{
						// The catalog's own language is given the canonical text before the title
						// item is built from the text map.
						transes.put(catalog.getLanguage(), transes.get(CANONICAL_LANGUAGE));
						group.addFirst(QuestionItem2.createTranslatedTitle(transes, this.language));
						break;
					}

			return result;
		}

		return new ArrayList<>();
	}

	// ----------------------------------------------------------------------

	private static boolean containsMarker(final ArrayList<AnswerGroup> pages)
	{
		// True as soon as any row on any page is a question row.
		for (final AnswerGroup page : pages)
			for (final QuestionItem2 item : page.getAnswers())
				if (item.isQuestionRow())
					return true;

		return false;
	}

	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Adds the items for the given block or subblock recursively.
	 *
	 * @param block
	 *            The model block to process.
	 * @param pages
	 *            The page list containing at least one page.
	 * @param rule
	 *            Special layout rule.
	 * @param person
	 *            The person, if only this one is to be rendered, otherwise null.
	 * @param persons
	 *            The persons, if they are to be rendered, otherwise null.
	 * @param participant
	 *            The answering participant.
	 * @param course
	 *            The course whose sheets are used, or null.
	 * @param blockDepth
	 *            Current hierarchy depth.
	 * @param calculatedColumnsMode
	 *            Whether the block is laid out in columns.
	 * @return Whether items of the block were left out.
	 */

	private boolean addBlockItems(final QuestionBlock3 block, final ArrayList<AnswerGroup> pages, final QuestionRule rule, final Person person, final List<Person> persons, final Participant participant, final Course course,
			final int blockDepth, final boolean calculatedColumnsMode)
	{
		// A battery block the rule accepts becomes one battery item, but only when the rule has no
		// mode or the block's media types include it; otherwise nothing is added and the block
		// counts as left out.
		if (block.hasBatteryLayout() && rule.isCompatible(block))
		{
			final QuestionnaireChannel currentMode = rule.getMode();
			if (currentMode == null || block.getMediaTypes().contains(currentMode))
				return addGroupedItems(block, pages, rule, person, persons, participant, course);
			return true;
		}

		// The children are copied so pairing and ordering can remove and reorder entries without
		// changing the block.
		final List<QuestionBlockChild> children = new ArrayList<>(block.getItemsFor(course));
		final HashMap<Frage, List<Frage>> followMap = new HashMap<>();

		final var separate = rule.isSeparate();
		final var placement = rule.getPlacement();
		// Pairing runs before ordering: followers are removed from the list and kept in followMap
		// under the question that leads them, so ordering cannot separate them.
		for (final Iterator<QuestionBlockChild> iterator = children.iterator(); iterator.hasNext();)
		{
			final QuestionBlockChild child = iterator.next();
			pairFollowUps(separate, placement, followMap, child, iterator);
		}

		// The participant id is passed to applyOrder only in an online survey with a participant,
		// otherwise null.
		rule.applyOrder(block, children, Initializer.isOnlineSurvey() && participant != null ? participant.getParticipantId() : null);
		final RowCursor cursor = new RowCursor(block, rule, this.language);
		// countMap maps a running row index to a paper distance; at the matching index a manual
		// distance row is inserted and itself takes up one index.
		final Map<Integer, Integer> countMap = rule.getCountMap(block);
		var currentIndex = 1;
		var result = false;

		// A block with a validation rule in locked mode gets one block-validation row, placed
		// before its first sub-block or first non-sub-heading item, or right after a leading
		// sub-heading; the page's selected value then holds the block id.
		final var needsBlockOrder = !Stuff.isBlank(block.getValidationRule(this.language));
		var isValidationBlock = needsBlockOrder && rule.isLocked();

		// A keep-together section opens only outside another one and only for unlimited rules, and
		// it closes at the end of this call.
		final var keepTogether = !this.inSection && rule.isUnlimited() && (needsBlockOrder || block.isKeepTogether());

		if (keepTogether)
		{
			getLastPage(pages).add(QuestionItem2.createKeepTogetherStart());
			this.inSection = true;
		}

		// For nested column blocks only the outermost writes the start and end rows. Outer at
		// depth 0 writes start and goes to 1; inner goes 1 to 2 and back without writing; outer
		// drops from 1 and writes the end with its own column format.
		if (calculatedColumnsMode && rule.isUnlimited())
		{
			if (this.depth == 0)
				getLastPage(pages).add(QuestionItem2.createColumnsStart());

			this.depth++;
		}

		for (final QuestionBlockChild child : children)
		{
			// The cursor is drained before each child and once more after the loop, and returns
			// the advanced row index.
			currentIndex = cursor.drain(pages, currentIndex);

			if (rule.isDefault())
			{
				final Integer paperDistance = countMap.get(currentIndex);
				if (paperDistance != null)
				{
					final QuestionItem2 item = QuestionItem2.createManualPaperDistance(paperDistance);
					getLastPage(pages).add(item);
					currentIndex++;
				}
			}

			final Frage question = child.getQuestion();
			if (question == null)
			{
				if (isValidationBlock)
				{
					final AnswerGroup page = getLastPage(pages);
					page.add(QuestionItem2.createBlockValidation(block, this.language));
					page.setSelectedValue(block.getBlockId());
					isValidationBlock = false;
				}

				final QuestionBlock3 subBlock = child.getBlock();

				// A sub-block excluded by media type marks the block as left out only if it has
				// items; an empty excluded sub-block changes nothing.
				final var mediaType = rule.getMode();
				if (mediaType != null && !subBlock.getMediaTypes().contains(mediaType))
					result = !subBlock.getItems().isEmpty();

				else
				{
					if (calculatedColumnsMode && rule.isUnlimited())
						getLastPage(pages).add(QuestionItem2.createBlockStart());

					// A DOZENT sub-block is added once per person when persons are given, followed
					// by the block's after-text if the rule is valid and the text is not blank.
					if (subBlock.getNodeType() == RepeatScope.DOZENT && persons != null && !persons.isEmpty())
					{
						for (final Person onePerson : persons)
							result |= addPersonBlock(pages, onePerson, persons, participant, course, blockDepth, subBlock, rule);

						if (rule.isValid())
						{
							final String afterBlockText = child.getBlock().getAfterDozentBlockText(this.language);
							if (!Stuff.isBlank(afterBlockText))
								getLastPage(pages).add(QuestionItem2.createSubHeadingText(afterBlockText));
						}
					}

					else
						result |= addPersonBlock(pages, person, persons, participant, course, blockDepth, subBlock, rule);

					if (calculatedColumnsMode && rule.isUnlimited())
						getLastPage(pages).add(QuestionItem2.createBlockEnd());
				}
			}

			else
			{
				// Under a strict rule a sub-heading is dropped when no question of its block is
				// visible, so headings never stand alone.
				boolean hideSubHeading = false;
				if (question.isSubHeading() && rule.isStrict())
					hideSubHeading = noQuestionVisible(rule, person, question.getQuestionBlock());

				if (!hideSubHeading && rule.isVisible(question, person))
				{
					final boolean newPageNeeded;
					// Online the break comes from needsNewPage. On paper, ONE_BY_ONE breaks only
					// when the last page already has an answer, the question is not the second of
					// a pair, and the block is neither a battery nor a polarity-only block.
					if (Initializer.isOnlineSurvey())
						newPageNeeded = needsNewPage(pages, block, question, children.indexOf(child) == children.size() - 1);

					else
					{
						newPageNeeded = this.layoutMode == PageBreakMode2.ONE_BY_ONE && getLastPage(pages).hasQuestionAnswer() && question.getDualMarker() != ItemOrder.SECOND && !block
							.hasBatteryLayout() && !hasVisibleRequirement(block);
					}

					// In locked mode no new page is inserted while the block stays the same.

					if (newPageNeeded && (!rule.isLocked() || !block.getBlockId().equals(getLastPage(pages).getSelectedValue())))
					{
						Integer personNumber = null;

						if (person != null && rule.isAvailable())
							personNumber = person.getId();

						final AnswerGroup lastGroup = getLastPage(pages);
						final List<QuestionItem2> answers = lastGroup.getAnswers();
						pages.add(new AnswerGroup(personNumber));

						// A filtered-block start left at the end of the old page is moved to the
						// new page so it stays with the rows it opens.
						if (!answers.isEmpty())
						{
							final QuestionItem2 lastItem = answers.get(answers.size() - 1);
							if (lastItem.getType() == FILTERED_BLOCK_START)
							{
								lastGroup.removeLast();
								getLastPage(pages).add(lastItem);
							}
						}
					}

					// Lecturer-visible questions get the form's long text when no single person
					// among several is in focus, otherwise its short text; a leading space is
					// added when missing, so "X" becomes " X".
					String additionalText = null;
					if (question.isLecturerVisible())
					{
						if (person == null || rule.getFilter() != null || persons == null || persons.size() <= 1)
							additionalText = question.getForm().getLongText(this.language);

						else
							additionalText = question.getForm().getShortText(this.language);

						if (!additionalText.startsWith(" "))
							additionalText = " " + additionalText;
					}

					final Integer personNumber = person == null ? null : person.getId();
					final Integer participantId = participant == null ? null : participant.getParticipantId();
					final Integer courseId = course == null ? null : course.getIdChecked();
					final QuestionItem2 item;

					// A lead question with followers becomes one chain item; the row index moves
					// on by the number of followers, so countMap positions still count them.
					if (followMap.containsKey(question))
					{
						item = QuestionItem2.createQuestionChain(this.language, additionalText, personNumber, participantId, courseId, this.formId, question, followMap.get(question));
						currentIndex += followMap.get(question).size();
					}

					else
						item = QuestionItem2.createFromQuestion(question, this.language, additionalText, personNumber, participantId, courseId, this.formId);

					final AnswerGroup page = getLastPage(pages);
					if (isValidationBlock && item.getType() != SUB_HEADING)
					{
						page.add(QuestionItem2.createBlockValidation(block, this.language));
						page.setSelectedValue(block.getBlockId());
						isValidationBlock = false;
					}

					// In column mode a sub-heading is inserted before the page's last row instead
					// of being appended.
					if (item.getType() == SUB_HEADING && calculatedColumnsMode && rule.isUnlimited())
						page.addBeforeLast(item);

					else
						page.add(item);

					if (isValidationBlock)
					{
						page.add(QuestionItem2.createBlockValidation(block, this.language));
						page.setSelectedValue(block.getBlockId());
						isValidationBlock = false;
					}
				}
			}

			// Each child takes one row index, and a distance row after it takes another.
			currentIndex++;

			if (rule.isDefault())
			{
				final Integer paperDistance2 = countMap.get(currentIndex);
				if (paperDistance2 != null)
				{
					final QuestionItem2 item = QuestionItem2.createManualPaperDistance(paperDistance2);
					getLastPage(pages).add(item);
					currentIndex++;
				}
			}
		}

		if (calculatedColumnsMode && rule.isUnlimited())
		{
			if (this.depth == 1)
			{
				final int format = block.getBlockColumnsPaper();
				getLastPage(pages).add(QuestionItem2.createColumnsEnd(format));
			}

			this.depth--;
		}

		if (keepTogether)
		{
			getLastPage(pages).add(QuestionItem2.createKeepTogetherEnd());
			this.inSection = false;
		}

		// The last drain flushes remaining cursor rows; its returned index is no longer needed.
		cursor.drain(pages, currentIndex);
		return result;
	}

	// ----------------------------------------------------------------------

	/**
	 * Adds a battery block as a single item.
	 *
	 * @param block
	 *            The battery.
	 * @param pages
	 *            The page list.
	 * @param rule
	 *            Special rule.
	 * @param person
	 *            The person, if only this one is to be rendered, otherwise null.
	 * @param persons
	 *            The persons, if they are to be rendered, otherwise null.
	 * @param participant
	 *            The answering participant.
	 * @param course
	 *            The course, or null.
	 * @return Whether questions of the block were left out.
	 */

	private boolean addGroupedItems(final QuestionBlock3 block, final ArrayList<AnswerGroup> pages, final QuestionRule rule, final Person person, final List<Person> persons, final Participant participant,
			final Course course)
	{
		// Ordering uses all block items and the same participant rule as addBlockItems; nested
		// blocks are ignored because only children with a question are read.
		final List<QuestionBlockChild> children = new ArrayList<>(block.getItems());
		rule.applyOrder(block, children, Initializer.isOnlineSurvey() && participant != null ? participant.getParticipantId() : null);

		// Battery blocks always ask for keep-together unless a section is already open or the rule
		// is limited.
		final boolean keepTogether = !this.inSection && rule.isUnlimited() && (block.hasBatteryLayout() || block.isKeepTogether());

		if (keepTogether)
		{
			getLastPage(pages).add(QuestionItem2.createKeepTogetherStart());
			this.inSection = true;
		}

		var incompleteSubBlock = false;

		final Integer personNumber = person == null ? null : person.getId();
		String additionalText = null;
		Integer subHeadingId = null;
		Integer explanationId = null;
		final List<Integer> choiceIds = new ArrayList<>();
		Integer firstChoiceId = null;
		var firstChoiceWeight = 0;

		// Hidden questions mark the block as incomplete; for visible ones the last sub-heading and
		// explanation ids win, and every choice id is collected in order.
		for (final QuestionBlockChild child : children)
		{
			final Frage question = child.getQuestion();
			if (question != null)
			{
				if (!rule.isVisible(question, person))
					incompleteSubBlock = true;

				else if (question.isSubHeading())
					subHeadingId = question.getRecordId();

				else if (question.isExplanation())
					explanationId = question.getRecordId();

				else if (question.isMcChoice())
				{
					// The lecturer text is taken from the first lecturer-visible choice only,
					// using the same long or short rule as addBlockItems.
					if (additionalText == null && question.isLecturerVisible())
					{
						if (person == null || rule.getFilter() != null || persons == null || persons.size() <= 1)
							additionalText = question.getForm().getLongText(this.language);

						else
							additionalText = question.getForm().getShortText(this.language);

						if (!additionalText.startsWith(" "))
							additionalText = " " + additionalText;
					}

					// The first visible choice supplies the battery's reference id and answer
					// weight.
					if (firstChoiceId == null)
					{
						firstChoiceId = question.getRecordId();
						firstChoiceWeight = question.getAnswerWeight(this.formId);
					}

					choiceIds.add(question.getRecordId());
				}
			}
		}

		// A battery row is written only when at least one choice is visible, and the keep-together
		// end is written together with it.
		if (!choiceIds.isEmpty())
		{
			final AnswerGroup page = getLastPage(pages);

			Integer participantId = null;
			if (participant != null)
				participantId = participant.getParticipantId();

			Integer courseId = null;
			if (course != null)
				courseId = course.getIdChecked();

			page.add(QuestionItem2.createBattery(choiceIds, firstChoiceId, additionalText, personNumber, subHeadingId, explanationId, firstChoiceWeight, block.getBatteryLayout(), this.language,
					participantId, courseId));

			if (keepTogether)
			{
				getLastPage(pages).add(QuestionItem2.createKeepTogetherEnd());
				this.inSection = false;
			}
		}

		return incompleteSubBlock;
	}

	// ----------------------------------------------------------------------

	/**
	 * Gives whether the the current question gets a new page.
	 * "Gibt es jetzt eine neue Seite"
	 *
	 * @param pages
	 *            The list of pages.
	 * @param block
	 *            The current block.
	 * @param question
	 *            The current question.
	 * @param b
	 *            Whether this is the last item.
	 * @return Whether we create a new page and add the question to it.
	 */

	private boolean needsNewPage(final ArrayList<AnswerGroup> pages, final QuestionBlock3 block, final Frage question, final boolean b)
	{
		// Only online surveys break here. TOPLEVEL_BLOCKWISE starts a page at each sub-heading
		// outside a vignette. ONE_BY_ONE_KLOPS keeps vignettes and images on the current page,
		// breaks after a collapsible page, keeps adding while the last page has no answer yet, and
		// lets a final explanation stay; all other modes never break.
		if (!Initializer.isOnlineSurvey())
			return false;

		if (this.layoutMode == TOPLEVEL_BLOCKWISE && question.isSubHeading())
		{
			final QuestionBlock3 parent = question.getQuestionBlock();
			if (parent.isVignette())
				return false;

			return true;
		}

		if (this.layoutMode == ONE_BY_ONE_KLOPS)
		{
			if (block.isVignette() || question.isImage())
				return false;

			if (pages.size() > 1)
			{
				// The page before the last one is checked because the last page is the one still
				// being filled.
				final AnswerGroup page = pages.get(pages.size() - 2);
				if (isCollapsible(page))
					return true;
			}

			if (pages.size() > 0 && !getLastPage(pages).hasQuestionAnswer())
				return false;

			if (question.getType() == EXPLANATION)
			{
				if (b)
					return false;
			}

			return true;
		}

		return false;
	}

	// ----------------------------------------------------------------------

	private boolean isCollapsible(final AnswerGroup page)
	{
		// A page is collapsible when it shows at least one image and no answerable question.
		final var hasAnswer = page.hasQuestionAnswer();
		var hasImage = false;
		for (final QuestionItem2 item : page.getAnswers())
		{
			if (item.getQuestion() != null && item.getQuestion().isImage())
				hasImage = true;
		}

		return !hasAnswer && hasImage;
	}

	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * @param block
	 *            Filter
	 * @return Whether the block contains images but no labelled questions.
	 * @see "hasVisibleRequirement"
	 */

	private boolean isHiddenOnly(final QuestionBlock3 block)
	{
		// Every item of the block must carry a question, since getQuestion is used without a null
		// check; labels are read in the default language.
		var isImage = false;
		var hasLabel = false;
		for (final QuestionBlockChild item : block.getItems())
		{
			if (item.getQuestion().isImage())
				isImage = true;

			else if (!Stuff.isBlank(item.getQuestion().getLabel(Language.getDefaultLanguage())))
				hasLabel = true;
		}

		return isImage && !hasLabel;
	}

	// ----------------------------------------------------------------------

	/**
	 * @return Gibt es bereits eine Polarisierte Frage auf der Seite
	 * @see "isHiddenOnly"
	 */

	private boolean hasVisibleRequirement(final QuestionBlock3 block)
	{
		// True only when the block has at least one polarity-profile question and no answerable
		// question without one. [polar, polar] gives true, [polar, plain answerable] gives false,
		// and a block with no polarity question gives false.
		var result = false;
		for (final QuestionBlockChild item : block.getItems())
		{
			if (item.hasQuestion())
			{
				final Frage quest = item.getQuestion();
				if (quest.hasPolarityProfile() && !result)
					result = true;

				if (quest.hasAnswers() && !quest.hasPolarityProfile())
					return false;
			}
		}

		return result;
	}

	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Gives the last page of the page list.
	 *
	 * @param pages
	 *            The page list.
	 * @return The last page.
	 */

	static AnswerGroup getLastPage(final ArrayList<AnswerGroup> pages)
	{
		// The list must not be empty; every caller works on lists that already hold a page.
		return pages.get(pages.size() - 1);
	}

	// ------------------------------------------------------------------------------------------

	/**
	 * Gives the last page of the page list that isn't empty. This is to be used to look back to the last question we added.
	 *
	 * @param pages
	 *            The page list.
	 * @return The last non empty page.
	 */

	private static AnswerGroup getLastNonEmptyPage(final ArrayList<AnswerGroup> pages)
	{
		// The scan stops at index 1, so page 0 is returned when all later pages are empty, even if
		// page 0 is empty too.
		for (var ptr = pages.size() - 1; ptr > 0; ptr--)
		{
			final AnswerGroup temp = pages.get(ptr);
			if (!temp.isEmpty())
				return temp;
		}

		return pages.get(0);
	}

	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Checks whether a block contains no visible questions.
	 *
	 * @param currentMode
	 *            Special rule.
	 * @param person
	 *            The person to render.
	 * @param block
	 *            The block to process.
	 */

	private boolean noQuestionVisible(final QuestionRule currentMode, final Person person, final QuestionBlock3 block)
	{
		// Sub-headings never count as visible questions, and a nested block counts when any
		// question inside it is visible.
		return StreamEx.of(block.getItems()).noneMatch(item -> {
			final Frage subQuestion = item.getQuestion();
			if (subQuestion != null)
			{
				if (subQuestion.isSubHeading())
					return false;
				return currentMode.isVisible(subQuestion, person);
			}

			return !noQuestionVisible(currentMode, person, item.getBlock());
		});
	}

	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Prunes out a pair of questions for this child.
	 *
	 * @param separate
	 *            Special rule
	 * @param followHelp
	 *            Follow-up mode
	 * @param followMap
	 *            The question map
	 * @param child
	 *            The child in focus
	 * @param iterator
	 *            The iterator to be advanced
	 */

	private void pairFollowUps(final boolean separate, final QuestionPlacement followHelp, final HashMap<Frage, List<Frage>> followMap, final QuestionBlockChild child, final Iterator<QuestionBlockChild> iterator)
	{
		// Called once per child with the shared iterator, so it can consume and remove the
		// children that follow; the leading question always stays in the list.
		final Frage question = child.getQuestion();
		if (question == null)
			return;

		// A scaled first question takes the following second question along.

		if (separate && question.isScaled() && question.getDualMarker() == FIRST)
		{
			// With separate rules a scaled first question must be followed directly by a question
			// marked second; anything else throws IllegalStateException. The second is removed and
			// stored as the only follower.
			if (!iterator.hasNext())
				throw new IllegalStateException("no second question; first was " + question.getRecordId());

			final QuestionBlockChild secondChild = iterator.next();
			final Frage questionTwo = secondChild.getQuestion();
			if (questionTwo == null)
				throw new IllegalStateException("second is not a question; first was " + question.getRecordId());

			if (!(questionTwo.getDualMarker() == SECOND))
				throw new IllegalStateException("second is not marked as second " + questionTwo.getRecordId());

			followMap.put(question, Collections.singletonList(questionTwo));
			iterator.remove();
			return;
		}

		// Number questions with a category index are dropped when follow-ups are ignored.

		if (question.isNumber())
		{
			// Under the IGNORE placement, number questions with a category index are removed
			// outright.
			if (followHelp == QuestionPlacement.IGNORE && question.getCategoryIndex() != null)
				iterator.remove();
			return;
		}

		// Only free-text and multiple-choice questions can lead followers, and only under the
		// SECONDARY_QUESTIONS placement.
		if (!question.isFreetext() && !question.isMcChoice())
			return;

		if (followHelp != QuestionPlacement.SECONDARY_QUESTIONS)
			return;

		List<Frage> others = null;
		// Following number questions with a category index are taken as followers. For [A, n1, n2,
		// B] the map gets A to [n1, n2], both are removed, and B is handled as a new lead by the
		// recursive call. A sub-block stops the scan and stays in the list.
		while (iterator.hasNext())
		{
			final QuestionBlockChild secondChild = iterator.next();
			final Frage studentQuestion = secondChild.getQuestion();
			if (studentQuestion == null)
				return;

			if (!studentQuestion.isNumber() || studentQuestion.getCategoryIndex() == null)
			{
				this.pairFollowUps(separate, followHelp, followMap, secondChild, iterator);
				return;
			}

			if (others == null)
			{
				others = new ArrayList<>();
				followMap.put(question, others);
			}

			others.add(studentQuestion);
			iterator.remove();
		}
	}

	// ------------------------------------------------------------------------------------------

	private boolean addPersonBlock(final ArrayList<AnswerGroup> pages, final Person person, final List<Person> persons, final Participant participant, final Course course, final int blockDepth,
			final QuestionBlock3 subBlock, final QuestionRule currentMode)
	{
		// personNumber is inherited from the current last page; personNumber2 is the given
		// person's id and is used only for DOZENT repetitions.
		Integer personNumber = null;
		if (!pages.isEmpty())
			personNumber = getLastPage(pages).getNumber();

		final Integer personNumber2;
		if (person != null && currentMode.isAvailable())
			personNumber2 = person.getId();

		else
			personNumber2 = null;

		// Rules are tried in order and the first match decides whether the sub-block starts a new
		// page; those that set needsTrailer also open a fresh page afterwards, so following
		// content does not share the sub-block's page.
		var needsTrailer = false;

		if (subBlock.getNodeType() == RepeatScope.DOZENT && currentMode.isAvailable() && persons.size() > 1)
		{
			needsTrailer = true;
			pages.add(new AnswerGroup(personNumber2));
		}

		else if (this.layoutMode == TOPLEVEL_BLOCKWISE && blockDepth == 1)
		{
			needsTrailer = true;
			pages.add(new AnswerGroup(personNumber));
		}

		else if (Initializer.isMultiQuestionPaging() && subBlock.isMultiQuestion())
		{
			needsTrailer = true;
			// Multi-question paging and fine online breaks open an exclusive page with the block's
			// online percent; only the former also opens a trailing page.
			pages.add(new AnswerGroup(personNumber, true, subBlock.getOnlinePercent()));
		}

		else if (this.layoutMode == BLOCK_BY_BLOCK_FINE && subBlock.isOnlineBreak())
			pages.add(new AnswerGroup(personNumber, true, subBlock.getOnlinePercent()));

		else if (this.layoutMode == BLOCK_BY_BLOCK || (this.layoutMode == ONE_BY_ONE && subBlock.hasBatteryLayout()) || (this.layoutMode == ONE_BY_ONE && hasVisibleRequirement(subBlock)))
		{
			needsTrailer = true;
			pages.add(new AnswerGroup(personNumber));
		}

		else if (this.layoutMode == ONE_BY_ONE_KLOPS && subBlock.isVignette() && !isHiddenOnly(subBlock) && getLastPage(pages).hasQuestionAnswer())
			pages.add(new AnswerGroup(personNumber));

		// In locked mode a multi-question block is wrapped in filtered-block rows; the lock is the
		// person's id when the block's first question is owned by a lecturer.
		final var useFilteredBlock = currentMode.isLocked() && subBlock.isMultiQuestion();
		if (useFilteredBlock)
		{
			Integer locked = null;
			if (person != null && subBlock.getEntry(0).getQuestion().isOwnedByLecturer())
				locked = person.getId();
			getLastPage(pages).add(QuestionItem2.createFilteredBlockStart(subBlock.getBlockId(), locked));
		}

		final var calculatedColumnsMode = subBlock.hasMultipleColumnsPaper();
		final var hasTrans = addBlockItems(subBlock, pages, currentMode, person, persons, participant, course, blockDepth + 1, calculatedColumnsMode);

		// The end row goes on the last non-empty page, so it follows the block's rows even if an
		// empty page was opened after them.
		if (useFilteredBlock)
			getLastNonEmptyPage(pages).add(QuestionItem2.createFilteredBlockEnd());

		if (needsTrailer)
			pages.add(new AnswerGroup(personNumber));

		return hasTrans;
	}

	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Gives the current language.
	 *
	 * @return The language.
	 */

	public Language getLanguage()
	{
		return this.language;
	}

	// ----------------------------------------------------------------------

	private List<QuestionItem2> getAllItems()
	{
		// All rows of all pages in page order, with each page's rows in their own order.
		return StreamEx.of(getPages()).toFlatList(AnswerGroup::getAnswers);
	}

	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Finds the nearest title or sub heading before the given item.
	 *
	 * @param item1
	 *            The item.
	 * @return The title.
	 */

	@Nullable
	public QuestionItem2 findMatchingItem(final QuestionItem2 item1)
	{
		// Uses the nearest preceding title or sub-heading across the whole questionnaire; null
		// when none precedes the item or the item is not found.
		final RowEntry row = findTitleBefore(item1, getAllItems());
		if (row != null)
			return row.row;
		return null;
	}

	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Checks whether a page is rendered for the currently active person.
	 *
	 * @param p
	 *            The page index.
	 * @return True if visible, otherwise false.
	 */

	boolean isPageVisible(final int p)
	{
		// A person page is hidden when a "-5" answer list exists and does not contain the page's
		// number. Otherwise the page is visible when any of its scale blocks is visible by
		// QuestionFilter3.
		final AnswerGroup page = this.pages.get(p);
		final Integer pn = page.getNumber();
		if (pn != null)
		{
			final List<String> selectedLecturers = this.answers.get("-5");
			if (selectedLecturers != null && !selectedLecturers.contains(String.valueOf(pn)))
				return false;
		}

		final var all = QuestionFilter3.collectScaleBlocks(this.pages).get(page);
		return StreamEx.of(all).anyMatch(node -> QuestionFilter3.isBlockVisible(node, this));
	}

	// ----------------------------------------------------------------------

	/**
	 * @see "isVisible"
	 */

	private void removeHiddenAnswers(final AnswerGroup page)
	{
		// Answers of rows whose question QuestionFilter3 reports as hidden are removed from the
		// answers map.
		for (final QuestionItem2 item : page.getAnswers())
		{
			final Frage frage = item.getQuestion();
			if (frage != null && !QuestionFilter3.isVisible(this, frage, item.getSuffixItem()))
				this.answers.remove(item.toKey());
		}
	}

	// ----------------------------------------------------------------------

	/**
	 * Creates detached copies of all inner items in a list.
	 *
	 * @param items
	 *            The source list.
	 * @return A new list with independent copies.
	 */

	private static List<QuestionItem2> copyItems(final List<QuestionItem2> items)
	{
		// Each copy is marked recursively, so the returned rows are separate from the rows held in
		// the pages.
		final List<QuestionItem2> copies = new ArrayList<>();

		for (final QuestionItem2 item : items)
		{
			final QuestionItem2 newItem = item.copy();
			newItem.markRecursively();
			copies.add(newItem);
		}
		return copies;
	}

	// ----------------------------------------------------------------------

	public Map<String, List<String>> getAnswers()
	{
		// The live map is returned; changes by the caller change the model's answers.
		return this.answers;
	}

	// ----------------------------------------------------------------------

	/**
	 * Gets the current page and converts it to an ItemList object.
	 *
	 * @return The item list.
	 */

	@Nullable
	public ItemList2 getCurrentPage()
	{
		// The page at pageIndex is wrapped together with its group id; null only when there are no
		// pages.
		if (this.pages.isEmpty())
			return null;

		final AnswerGroup page = this.pages.get(this.pageIndex);
		return new ItemList2(page.getAnswers(), page.getGroupId());
	}

	// ----------------------------------------------------------------------

	/**
	 * Checks whether the selected answers for the current page are valid.
	 *
	 * @return The invalid and unanswered items with their headings, or an empty list.
	 */

	private List<QuestionItem2> validatePageItems()
	{
		// Two passes over the current page. The first lists keyed rows that isAnswerValid accepts
		// under a single invalid-values title; the second lists rows lacking a required answer
		// under a single must-answer title. Each listed row is preceded by its nearest title, and
		// titles and scale headings are listed only once, tracked by their indexes.
		final List<QuestionItem2> hiddenItems = new ArrayList<>();

		var showErrorHeader = true;

		final List<QuestionItem2> sourceItems = this.pages.get(this.pageIndex).getAnswers();
		final Set<Integer> addedItems = new HashSet<>();

		for (final QuestionItem2 item : sourceItems)
		{
			final String id = item.toKey();
			if (id != null)
			{
				final List<String> answers = this.answers.get(id);

				if (item.isAnswerValid(answers))
				{
					if (log.isLoggable(Level.FINE))
					{
						var valMsg = "";
						// The answers are joined as quoted values, so ["a","b"] logs as "a","b".
						if (!answers.isEmpty())
							valMsg = "\"" + StringUtils.join(answers, "\",\"") + "\"";

						String errorMsg = "Illegal answers for " + item + ": [" + valMsg + "]";
						if (item.getQuestion() != null)
						{
							final Frage q = item.getQuestion();
							errorMsg += "\n" + q.getLabel(CANONICAL_LANGUAGE);
							if (q.isWildcard())
								errorMsg += "\n" + q.getFormatString(CANONICAL_LANGUAGE);
						}

						log.log(Level.FINE, errorMsg);
					}

					if (showErrorHeader)
					{
						showErrorHeader = false;
						hiddenItems.add(QuestionItem2.createTitle("intlkey:invalid.values"));
					}

					final RowEntry before = findTitleBefore(item, sourceItems);
					if (before != null && !addedItems.contains(before.index))
					{
						hiddenItems.add(before.row);
						addedItems.add(before.index);
					}

					hiddenItems.add(item);
				}
			}
		}

		var showMissingAnswerWarning = true;
		final Set<Integer> addedTitles = new HashSet<>();

		for (int index = 0; index < sourceItems.size(); index++)
		{
			final QuestionItem2 item = sourceItems.get(index);
			if (hiddenItems.contains(item))
				continue;

			// Rows already listed are skipped. A row counts as missing when it is a selection and
			// isTextValid holds for its answers, or the same holds for a non-battery linked row.
			final List<String> answers = this.answers.get(item.toKey());

			final boolean missingItemAnswer = item.isSelection() && item.isTextValid(answers);

			boolean missingLinkedAnswer = false;
			final QuestionItem2 link = item.getLink();
			if (link != null && !link.isBattery())
			{
				final List<String> linkedChoices = this.answers.get(link.toKey());
				missingLinkedAnswer = link.isSelection() && link.isTextValid(linkedChoices);
			}

			// If we don't need an answer we are good

			if (!missingItemAnswer && !missingLinkedAnswer)
				continue;

			if (showMissingAnswerWarning)
			{
				showMissingAnswerWarning = false;
				hiddenItems.add(QuestionItem2.createTitle("intlkey:must.answer.questions"));
			}

			final RowEntry before = findTitleBefore(item, sourceItems);
			if (before != null && !addedItems.contains(before.index))
			{
				hiddenItems.add(before.row);
				addedItems.add(before.index);
			}

			// Scaled question pairs are shown together with their scale headings.

			if (item.getType() == QUESTION)
			{
				final Frage q = item.getQuestion();
				if (q != null && q.isScaled())
				{
					// For a second question the partner is looked up one row back, or two when a
					// scale heading sits between. For [H1, Q1 first, H2, Q2 second] with Q2
					// missing, H1 and Q1 are listed, then H2 and Q2.
					if (q.getDualMarker() == SECOND && index > 0)
					{
						QuestionItem2 first = sourceItems.get(index - 1);
						if (first.getType() == SCALE_HEADING && index > 1)
							first = sourceItems.get(index - 2);

						if (first.getType() == QUESTION)
						{
							final Frage qa = first.getQuestion();
							if (qa != null && qa.getDualMarker() == FIRST)
							{
								if (!hiddenItems.contains(first))
								{
									final AnswerRange scale = qa.getScale();
									if (scale.hasTranslations() || scale.getTitle(this.language) != null)
									{
										final RowEntry scaleBefore = findScaleHeadingBefore(first, sourceItems);
										if (scaleBefore != null && !addedTitles.contains(scaleBefore.index))
										{
											hiddenItems.add(scaleBefore.row);
											addedTitles.add(scaleBefore.index);
										}
									}
									hiddenItems.add(first);
								}
							}
						}
					}

					// A scaled question's own heading is listed when the scale has translations or
					// a title.
					final AnswerRange scale = q.getScale();
					if (scale.hasTranslations() || scale.getTitle(this.language) != null)
					{
						final RowEntry scaleBefore = findScaleHeadingBefore(item, sourceItems);
						if (scaleBefore != null && !addedTitles.contains(scaleBefore.index))
						{
							hiddenItems.add(scaleBefore.row);
							addedTitles.add(scaleBefore.index);
						}
					}

					// For a first question the partner is looked ahead in the same way, and both
					// are listed together with the partner's heading; continue avoids adding the
					// first question twice.
					if (q.getDualMarker() == FIRST && index + 1 < sourceItems.size())
					{
						QuestionItem2 first = sourceItems.get(index + 1);
						if (first.getType() == SCALE_HEADING && index + 2 < sourceItems.size())
							first = sourceItems.get(index + 2);

						if (first.getType() == QUESTION)
						{
							final Frage qa = first.getQuestion();
							if (qa != null && qa.getDualMarker() == SECOND)
							{
								if (!hiddenItems.contains(first))
								{
									hiddenItems.add(item);

									final AnswerRange scale2 = qa.getScale();
									if (scale2.hasTranslations() || scale2.getTitle(this.language) != null)
									{
										final RowEntry scaleBefore = findScaleHeadingBefore(first, sourceItems);
										if (scaleBefore != null && !addedTitles.contains(scaleBefore.index))
										{
											hiddenItems.add(scaleBefore.row);
											addedTitles.add(scaleBefore.index);
										}
									}

									hiddenItems.add(first);
									continue;
								}
							}
						}
					}
				}
			}

			hiddenItems.add(item);
		}

		return hiddenItems;
	}

	// ----------------------------------------------------------------------

	private static RowEntry findTitleBefore(final QuestionItem2 item1, final List<QuestionItem2> items)
	{
		// Returns the nearest preceding title or sub-heading with its index; null when there is
		// none or when the item is not in the list, since indexOf then gives -1.
		var ptr = items.indexOf(item1);
		while (ptr > 0)
		{
			ptr--;
			final QuestionItem2 item = items.get(ptr);
			if (item.getType() == TITLE || item.getType() == SUB_HEADING)
				return new RowEntry(item, ptr);
		}
		return null;
	}

	// ----------------------------------------------------------------------

	private static RowEntry findScaleHeadingBefore(final QuestionItem2 item1, final List<QuestionItem2> items)
	{
		// Returns the nearest preceding scale heading with its index, used to avoid listing the
		// same heading twice.
		var ptr = items.indexOf(item1);
		while (ptr > 0)
		{
			ptr--;
			final QuestionItem2 item = items.get(ptr);
			if (item.getType() == SCALE_HEADING)
				return new RowEntry(item, ptr);
		}
		return null;
	}

	// ----------------------------------------------------------------------

	public QuestionBundle getFullResponse2(final Course course)
	{
		// Drop the answers of questions that are hidden.

		for (var p = 0; p < getPageCount(); p++)
			removeHiddenAnswers(this.pages.get(p));

		// The answers of hidden questions are dropped first, then the "-3", "-5" and "-2" entries
		// are consumed and removed from the answers map, so this call changes the model's answers.
		final List<VoteRepository> votes = new ArrayList<>();
		final List<CommentData> comments = new ArrayList<>();

		List<Integer> validPersonIds = null;

		// By default answers go to the lecturer, and tutor questions go to the additional lecturer
		// when there is exactly one.
		Person mainPerson = course.getLecturer();
		Person tutor = null;

		if (course.hasAdditionalLecturers())
		{
			final List<Person> tutors = course.getAdditionalLecturers();
			if (tutors.size() == 1)
				tutor = tutors.get(0);
		}

		// "-3" replaces the main person, parsed against all lecturers; "-5" lists the allowed
		// person ids; "-2" replaces the tutor, parsed against the additional lecturers.
		if (this.answers.containsKey("-3"))
		{
			mainPerson = parsePerson(this.answers.get("-3").get(0), course.getAllLecturers());
			this.answers.remove("-3");
		}

		if (this.answers.containsKey("-5"))
		{
			validPersonIds = new ArrayList<>();

			for (final String each : this.answers.get("-5"))
				validPersonIds.add(parsePerson(each, course.getAllLecturers()).getId());

			this.answers.remove("-5");
		}

		if (this.answers.containsKey("-2"))
		{
			tutor = parsePerson(this.answers.get("-2").get(0), course.getAdditionalLecturers());
			this.answers.remove("-2");
		}

		for (final Map.Entry<String, List<String>> each : this.answers.entrySet())
		{
			// Keys are "questionId" or "questionId+personNumber".

			final String key = each.getKey();
			int qId;
			Integer personId = null;

			// A key "12" gives question 12 with no person; "12+7" gives question 12 for person 7.
			// Keys that do not parse are logged and skipped.
			try
			{
				final var plusPos = key.indexOf("+");
				if (plusPos == -1)
					qId = Integer.parseInt(key);

				else
				{
					qId = Integer.parseInt(key.substring(0, plusPos));
					personId = Integer.parseInt(key.substring(plusPos + 1));
				}
			}

			catch (final NumberFormatException ex)
			{
				log.log(Level.SEVERE, "Invalid id: " + key);
				continue;
			}

			// Skip persons that were not selected.

			if (personId != null && validPersonIds != null && !validPersonIds.contains(personId))
				continue;

			final var answers = each.getValue();

			if (answers == null || answers.isEmpty())
				continue;

			final Frage question = Frage.loadFromDB2(qId);

			if (question == null)
				throw new IllegalStateException("frage == null in getFullResponse()");

			final Person person;

			// Tutor questions always go to the tutor; other questions go to the key's person, who
			// must be one of the course's lecturers, or otherwise to the main person. No person at
			// all throws IllegalStateException.
			if (question.isTutor())
				person = tutor;

			else if (personId != null)
			{
				person = Person.getById(personId);
				if (!course.getAllLecturers().contains(person))
					throw new IllegalStateException("bad person");
			}

			else
				person = mainPerson;

			if (person == null)
				throw new IllegalStateException("person == null in getFullResponse()");

			// Special case: Free text.

			if (question.isFreetext())
			{
				// Free text becomes a vote when the initializer says so, otherwise a comment from
				// the first answer only.
				if (Initializer.storesFreetextAsVotes())
					votes.add(new VoteRepository(answers, course, person, question));

				else
					comments.add(new CommentData(answers.get(0), course, person, question, Integer.valueOf(0)));
			}

			else if (question.isWildcard())
			{
				// An empty wildcard code is skipped and the exact code "-99" is stored as a vote;
				// any other code becomes a comment without its first character, so "x12" is stored
				// as "12".
				final String code = answers.get(0);

				if (code.isEmpty())
					continue;

				if ("-99".equals(code))
					votes.add(new VoteRepository(code, course, person, question));

				else
					comments.add(new CommentData(code.substring(1), course, person, question, Integer.valueOf(0)));
			}

			else
			{
				// Answers carrying an "other" text are also stored as comments.

				if (question.isMcChoice() && question.hasOther())
				{
					// Answers from which DbAnswer.extractId yields an id become comments with that
					// id and are removed from the list; the remaining answers are still stored as
					// one vote, even when none remain.
					for (final Iterator<String> i = answers.iterator(); i.hasNext();)
					{
						final String answer = i.next();

						final StringBuilder xx = new StringBuilder(answer);
						final Integer extractId = DbAnswer.extractId(xx);
						if (extractId != null)
						{
							comments.add(new CommentData(xx.toString(), course, person, question, extractId));
							i.remove();
						}
					}
				}

				votes.add(new VoteRepository(answers, course, person, question));
			}
		}

		return new QuestionBundle(votes, comments);
	}

	// ----------------------------------------------------------------------

	public static Person parsePerson(final String arg, final List<Person> filter)
	{
		// The argument must parse as an integer and name a person in the filter list; otherwise
		// IllegalStateException is thrown.
		final Integer id = Stuff.parseInteger(arg);

		if (id == null)
			throw new IllegalStateException("bad person ID");

		final Person ergebnis = Person.getById(id);

		if (!filter.contains(ergebnis))
			throw new IllegalStateException("bad person");

		return ergebnis;
	}

	// ----------------------------------------------------------------------

	public boolean hasSelectedId()
	{
		return this.selectedId != null;
	}

	// ----------------------------------------------------------------------

	public Integer getSelectedId()
	{
		return this.selectedId;
	}

	// ----------------------------------------------------------------------

	public void setSelectedId(final Integer selectedId)
	{
		this.selectedId = selectedId;
	}

	// ----------------------------------------------------------------------

	public List<AnswerGroup> getPages()
	{
		return this.pages;
	}

	// ----------------------------------------------------------------------

	public List<QuestionItem2> getFirstPageItems()
	{
		// The first page's live row list, or a new empty list when there are no pages.
		if (this.pages != null && !this.pages.isEmpty())
			return this.pages.get(0).getAnswers();

		return new ArrayList<>();
	}

	// ----------------------------------------------------------------------

	public AnswerGroup getFirstPage()
	{
		if (this.pages != null && !this.pages.isEmpty())
			return this.pages.get(0);

		return null;
	}

	// ----------------------------------------------------------------------

	public QuestionItem2 findItemById(final String id)
	{
		// Linear search returning the first row on any page whose key equals the given id, or
		// null.
		for (final AnswerGroup page : this.pages)
			for (final QuestionItem2 item : page.getAnswers())
				if (id.equals(item.toKey()))
					return item;

		return null;
	}

	// ----------------------------------------------------------------------

	@Nullable
	public QuestionItem2 findItemByCode(@NotNull final String codeplan)
	{
		// Matches on each question's code plan, or the default that getCodeplanOrDefault supplies.
		return findItemBy(codeplan, Frage::getCodeplanOrDefault);
	}

	@Nullable
	private QuestionItem2 findItemBy(@NotNull final String codeplan, final Function<Frage, String> getter)
	{
		for (final AnswerGroup page : this.pages)
		{
			for (final QuestionItem2 item : page.getAnswers())
			{
				// Question rows match their own question; for a first question of a pair the
				// primary question is also checked, and a match there returns the linked row.
				// Batteries are searched through their child rows.
				if (item.getType() == QUESTION)
				{
					final Frage frage = item.getQuestion();
					if (frage != null)
					{
						if (codeplan.equals(getter.apply(frage)))
							return item;

						if (frage.getDualMarker() == FIRST)
						{
							if (codeplan.equals(getter.apply(frage.getPrimaryQuestion())))
								return item.getLink();
						}
					}
				}

				else if (item.isBattery())
				{
					for (final QuestionItem2 subItem : item.getChildren())
					{
						final Frage frage = subItem.getQuestion();
						if (frage != null && codeplan.equals(getter.apply(frage)))
							return subItem;
					}
				}
			}
		}

		return null;
	}

	// ----------------------------------------------------------------------

	public int getPageCount()
	{
		return this.pages.size();
	}

	// ----------------------------------------------------------------------

	/**
	 * Validates the current page and advances to the next visible page.
	 *
	 * @return The invalid items of the current page, the next page, or null after the last page.
	 */

	@Deprecated
	public ItemList2 nextPage()
	{
		// The current page is validated first; if it lists anything, copies of those rows are
		// returned with no group id and pageIndex does not move.
		if (this.pageIndex >= 0)
		{
			final List<QuestionItem2> invalidItems = validatePageItems();
			if (!invalidItems.isEmpty())
				return new ItemList2(copyItems(invalidItems), null);
		}

		this.pageIndex++;

		// Pages that isPageVisible rejects are skipped; past the last page pageIndex equals the
		// page count and null is returned.
		while (this.pageIndex < getPageCount())
		{
			if (isPageVisible(this.pageIndex))
				break;

			this.pageIndex++;
		}

		if (this.pageIndex < getPageCount())
			return new ItemList2(this.pages.get(this.pageIndex).getAnswers(), null);

		return null;
	}

	// ----------------------------------------------------------------------

	public void replaceAnswers(final Map<String, List<String>> answers)
	{
		// All answers are cleared before the new ones are copied in.
		this.answers.clear();
		addAnswers(answers);
	}

	// ----------------------------------------------------------------------

	public void addAnswers(final Map<String, List<String>> answers)
	{
		// A null map is ignored; existing keys are overwritten by the new values.
		if (answers != null)
			this.answers.putAll(answers);
	}

	// ----------------------------------------------------------------------

	void loadResponses(final List<VoteRepository> votes)
	{
		// The answers map is rebuilt from stored votes. Lecturer-owned questions with a
		// participant get keys like "12+7", others the plain record id, and a later vote with the
		// same key replaces an earlier one.
		this.answers.clear();

		if (votes != null)
			for (final VoteRepository each : votes)
			{
				final Frage question = each.getQuestion();
				String key = String.valueOf(question.getRecordId());

				Integer suffix = null;
				if (each.getParticipant() != null && question.isOwnedByLecturer())
					suffix = each.getParticipant().getId();

				if (suffix != null)
					key += "+" + suffix;
				this.answers.put(key, new ArrayList<>(each.getAnswers()));
			}
	}
}
