/*
 * Turns stored question catalogs into in-memory Survey trees while reporting progress. execute
 * takes either the configured catalog list or every catalog from the database, bulk-loads each
 * catalog's questions and builds one Survey per catalog through createCatalog. It sorts the
 * results into the loaded list and a single wastebin. createCatalog copies catalog-level texts and
 * settings, lets loadBlocks walk the block tree recursively with QuestionSequencer inserting page
 * breaks, and finally attaches indicator groups. The static activeLoader, numberOfQuestions and
 * currentQuestionIndex let the static builders report progress to the running task; they report
 * nothing while activeLoader is null.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs as an ActionTask; configure or load(List, boolean) before execute restricts the run to
 * given catalogs, otherwise execute loads all catalogs from the database.
 */
public class CatalogLoader extends ActionTask {
	private static final Logger LOGGER = Logger.getLogger(CatalogLoader.class.getName());
	private static final String TITLE = Messages.getString("loadqc.pr.title", new Object[0]);
	/**
	 * Catalogs for the next run; null means all catalogs. execute sets it back to null at its end,
	 * so a configured list serves one run only.
	 */
	private List<FragenkatalogQuestionCatalog> catalogs;
	/**
	 * Whether each loaded non-wastebin Survey gets notifyChanged; a run over all catalogs forces
	 * it to false.
	 */
	private boolean refreshCatalogs;
	/**
	 * Non-wastebin Surveys of the last run; cleared at the start of each execute and handed out as
	 * is by getLoadedCatalogs.
	 */
	private List<Survey> loadedCatalogs = new ArrayList<>();
	/**
	 * Wastebin Survey of the last run; stays null when none was found and the run used a
	 * configured list.
	 */
	private Survey wastebin;

	/**
	 * Shared with the static builders: the running loader, the question total of the catalog being
	 * built and the number of children handled so far, which loadBlocks uses as progress fraction.
	 */
	private static CatalogLoader activeLoader;
	private static int numberOfQuestions;
	private static int currentQuestionIndex;

	@Override
	public void execute() throws DataException {
		// Set first so createCatalog and loadBlocks can send progress through this task.
		activeLoader = this;
		Evaluation eval = Application.getDatabase();
		loadedCatalogs.clear();
		// Captured before catalogs is filled below, so only a run over all catalogs creates a
		// missing wastebin at the end.
		boolean mustCreateWastebin = catalogs == null;
		QuestionBlock.prepare(catalogs);
		if (catalogs == null) {
			catalogs = eval.listCatalogs(true);
			// The exam editor holds the exam alone: catalog 2 is the participant ID catalog (see
			// KlausApplication.getParticipantIdModel), set in the participants tab.
			if (Initializer.isKlaus()) {
				catalogs.removeIf(catalog -> Integer.valueOf(2).equals(catalog.getRecordId()));
			}
			FragenkatalogQuestionCatalog.prepareForEvaluation(eval);
			refreshCatalogs = false;
		}
		this.wastebin = null;
		int i = 0;
		// Catalogs share 0..90 of the progress bar, 90..99 is left for paper settings. Example: 4
		// catalogs give step 22.5, so the third spans 45 to 67 after truncation; Math.max avoids
		// dividing by zero for an empty list.
		double step = 90 / (double) Math.max(catalogs.size(), 1);
		long start = System.currentTimeMillis();
		for (FragenkatalogQuestionCatalog catalog : catalogs) {
			double base = i++ * step;
			fireProgress((int) base, TITLE,
					Messages.getString("loadqc.pr.loadingcatalog", new Object[] { catalog.getName() }));
			long t = 0;
			if (LOGGER.isLoggable(Level.FINE)) {
				t = System.currentTimeMillis();
			}
			// The returned count is the denominator for loadBlocks' progress within this catalog.
			numberOfQuestions = catalog.loadQuestions(this, 0, 50, (int) base, (int) (base + step));
			if (LOGGER.isLoggable(Level.FINE)) {
				t = System.currentTimeMillis() - t;
				LOGGER.log(Level.FINE, "Question count/ turbo load: "
					+ numberOfQuestions + "(" + t + ")");
			}
			// Reset per catalog so loadBlocks counts progress from zero for each catalog.
			currentQuestionIndex = 0;
			// The bulk load has filled the caches through which the questions' dependencies
			// resolve, before a duplicate wastebin is deleted; the first wastebin seen stays. A later one is deleted from storage and never turned into a
			// Survey.
			if (wastebin != null && catalog.isWastebin()) {
				LOGGER.log(Level.SEVERE, "More than one wastebin found. Keeping only the first one.");
				catalog.delete();
				continue;
			}
			// A null evaluation makes createCatalog use the application database.
			Survey cc = createCatalog(catalog, null, (int) base, (int) (base + step));
			if (cc.isWastebin()) {
				this.wastebin = cc;
			} else {
				loadedCatalogs.add(cc);
				// Only a configured list with refresh true reaches notifyChanged.
				if (refreshCatalogs) {
					cc.notifyChanged();
				}
			}
		}
		LOGGER.log(Level.FINE, "After all: " + (System.currentTimeMillis() - start) + "ms");
		long t = System.currentTimeMillis();
		// Paper settings report in the last slice, 90 to 99.
		PaperSettings2.loadAllForCourse(eval, this, 0, 100, 90, 99);
		LOGGER.log(Level.FINE, "After pqs: " + (System.currentTimeMillis() - t) + "ms");
		// A new wastebin is made only when all catalogs were loaded and none of them was one.
		if (wastebin == null && mustCreateWastebin) {
			wastebin = Survey.createWastebin(true);
			wastebin.setName("Papierkorb");
		}
		// The next execute loads all catalogs unless configure is called again; clearing
		// activeLoader stops later static builds from reporting to this task.
		catalogs = null;
		activeLoader = null;
	}

	/**
	 * Uses the whole 0..100 progress range; a null eval falls back to the application database in
	 * the overload below.
	 */
	public static Survey createCatalog(FragenkatalogQuestionCatalog catalog, Evaluation eval) {
		return createCatalog(catalog, eval, 0, 100);
	}

	/**
	 * Builds a Survey in three steps: catalog texts and settings, the block tree in 50..90% of the
	 * given range, then indicators in 90..100%. Example: range 45..67 puts blocks at 56..64,
	 * indicator completion at 64..65 and per-indicator progress from 65 to 67; the lower half of
	 * the range gets no progress from here.
	 */
	public static Survey createCatalog(FragenkatalogQuestionCatalog catalog, Evaluation eval,
			int rangeStart, int rangeEnd) {
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.log(Level.FINE, "Creating catalog " + catalog.getName());
		}
		if (eval == null) {
			eval = Application.getDatabase();
		}
		ScoringScheme multiScoring = null;
		ScoringScheme singleScoring = null;
		ScoringScheme kprimScoring = null;
		// Scoring schemes are only set in the isKlaus mode, and kprim only when the catalog has a
		// KPRIM_SCORING_ALGORITHM setting; otherwise they stay null.
		if (Initializer.isKlaus()) {
			multiScoring = KlausApplication.getMultiSelectionScoring();
			singleScoring = KlausApplication.getSingleSelectionScoring();
			kprimScoring = catalog.getSettingValue(CatalogSetting.KPRIM_SCORING_ALGORITHM) == null ? null
					: KlausApplication.getKprimScoring();
		}
		Language canonicalLanguage = catalog.getLanguage();
		// Texts are read under Language.CANONICAL_LANGUAGE but stored under the catalog's own
		// language; the loop below adds one entry per backup language.
		Text canonicalText = new Text(canonicalLanguage,
				catalog.getText(Language.CANONICAL_LANGUAGE), true);
		Text canonicalDescription = new Text(canonicalLanguage,
				catalog.getDescription(Language.CANONICAL_LANGUAGE),
				FragenkatalogQuestionCatalog.ITERATE_KEYS, true);
		Text canonicalTitle = new Text(canonicalLanguage,
				catalog.getSetting(CatalogSetting.ITERATE_BY_QUESTION_NO_DD_SUFFIX, Language.CANONICAL_LANGUAGE),
				FragenkatalogQuestionCatalog.ITERATE_NO_DD_KEYS, true);
		// The catalog's translations: a survey keeps its main language apart from the others (see
		// Survey.createNew), and the elements read their main-language texts from the records.
		Set<Language> languages = catalog.getBackupLanguages();
		for (Language lang : languages) {
			canonicalText.setText(lang, catalog.getText(lang));
			canonicalDescription.setText(lang, catalog.getDescription(lang));
			canonicalTitle.setText(lang, catalog.getSetting(CatalogSetting.ITERATE_BY_QUESTION_NO_DD_SUFFIX, lang));
		}
		Survey cc = new Survey(catalog.getRecordId(), catalog.getRootBlock()
			.getIdentifier(), canonicalLanguage, languages, catalog.getName(), canonicalText, catalog.getName(),
				catalog.getQuestionAlignment(), multiScoring, kprimScoring, singleScoring,
				// The paper and online column ratios of the root block; null takes the default.
				catalog.getColumnDivider(), catalog.getRootBlock().getWebColumnDividerPosition(), catalog.getMcWebLayout(),
				canonicalDescription, canonicalTitle, catalog.getTargetGroup(),
				catalog.getPaperSettings(), catalog.isWastebin());
		cc.setHidden(catalog.isArchived());
		cc.setAbout(catalog.getAbout());
		// A cover is set when the catalog is used by eval or the flag checked on the catalog's own
		// evaluation holds; only then is the cover title taken from that evaluation.
		boolean hasCover = catalog.isUsedBy(eval) || catalog.getEvaluation().isQuestorPro();
		cc.setHasCover(hasCover);
		if (hasCover) {
			cc.setCoverTitle(catalog.getEvaluation().getCoverName());
		}
		cc.setCatalogSource(catalog);
		cc.setCollections(catalog.getCollections(), false);
		// The edit and delete error messages go into the comment and summary fields of the Survey.
		cc.setComment(catalog.getEditError(eval));
		cc.setSummary(catalog.getDeleteError(eval));
		cc.setAlwaysShowFirstPart(catalog.isFirstExamPartAlways());
		cc.setTitle(catalog.getMarkingSize(), false);
		if (Initializer.isKlaus()) {
			cc.setCodeplan(catalog.getCodeplan());
			cc.setOtherValues(catalog.getOtherValues());
			cc.setRenderer(catalog.getRenderer());
			cc.setRefuse(catalog.getRefuse());
			cc.setMultiSelType(catalog.getMultiSelOType());
		}
		// Progress slices of the range are computed from this width with truncation to int.
		int range = rangeEnd - rangeStart;
		loadBlocks(catalog.getRootBlock(), cc, (int) (rangeStart + range * 0.5),
				(int) (rangeStart + range * 0.9), canonicalLanguage, languages);
		//Indicators
		String progressText = Messages.getString("loadqc.pr.creatingindicatorsfor",
			new Object[] { catalog.getName() });
		List<Indicator> indicators = catalog.getIndicators();
		int i2 = 0;
		int indSize = indicators.size();
		IndikatorGroupCollector groups = new IndikatorGroupCollector();
		// All indicator ids are collected first so completeIndicators handles the whole set in one
		// call before grouping.
		Set indicatorIds = new HashSet<>();
		for (Indicator indicator : indicators) {
			indicatorIds.add(indicator.getIdOrNull());
		}
		Indicator.completeIndicators(indicatorIds, activeLoader, 0, 100, (int) (rangeStart + range * 0.9),
				(int) (rangeStart + range * 0.95));
		// Each indicator reports i2 of indSize inside the last 5% of the range, then goes into the
		// collector, whose groups are read back in sorted order.
		for (Indicator indicator : indicators) {
			if (activeLoader != null) {
				activeLoader.fireProgress(i2++, indSize, (int) (rangeStart + range * 0.95),
						rangeEnd, TITLE, progressText);
			}
			groups.add(indicator);
		}
		for (IndikatorGroup group : groups.getSorted()) {
			// One localization per language, built from the translation's name, template text and
			// fixed text.
			Map<Language, IndicatorLocalization> localizations = new HashMap<>();
			for (Map.Entry<Language, IndikatorTranslation> entry : group.getTranslationMap().entrySet()) {
				IndikatorTranslation translation = entry.getValue();
				localizations.put(entry.getKey(), new IndicatorLocalization(translation.getName(),
						translation.getTemplate().toText(), translation.getFixedText()));
			}
			Context2 ind = new Context2(group.getCounts(), cc, localizations, group.getUserId(),
					group.getRefValue(), group.getMaxDiff(), group.getType());
			// Each question of the group is reloaded by id and looked up by record id in the
			// Survey just built.
			Iterator<Integer> iiter = group.getQuestionIds().iterator();
			while (iiter.hasNext()) {
				Frage f = Frage.loadFromDB(iiter.next());
				AbstractQuestion<?> q = findQuestion(f, cc);
				// A secondary dual range question is no element of its own; loadBlocks merged it
				// into its primary, so it is reached as the primary's second scale, and a missing
				// primary aborts the build.
				if (q == null && f.getDualMarker() == ItemOrder.SECOND) {
					AbstractQuestion<?> pq = findQuestion(f.getPrimaryQuestion(), cc);
					if (pq == null) {
						throw new IllegalStateException("primary DScaledQuestion not found" + " for dual range secondary "
								+ "indicator question " + f);
					} else {
						q = pq.asScaledQuestion().getSecondScale();
					}
				}
				// Other questions absent from the tree are logged and left out of the indicator.
				if (q == null) {
					LOGGER.log(Level.SEVERE, "DQuestion not found in DCatalog for indicator question "
							+ f);
				} else {
					if (LOGGER.isLoggable(Level.FINE)) {
						LOGGER.log(Level.FINE, "Adding question " + q + " to indicator");
					}
					ind.insertItem(q, false, false, false);
				}
			}
			// Visibility follows the hidden flag, which was set from catalog.isArchived() above.
			cc.addContextElement(ind, false);
			ind.setVisible(!cc.isHidden());
		}
		// Runs after every element and indicator has been added.
		cc.finishBuild();
		return cc;
	}

	/**
	 * Depth-first search for the element whose id equals the record id of f, visiting nested
	 * blocks in child order; the first hit wins and null means no match.
	 */
	private static AbstractQuestion<?> findQuestion(Frage f, QuestionBlock<?> ctx) {
		for (int i = 0; i < ctx.getChildCount(); i++) {
			Item element = ctx.getElement(i);
			if (element.isQuestionBlock()) {
				AbstractQuestion<?> q = findQuestion(f, element.asQuestionBlock());
				if (q != null) {
					return q;
				}
			} else if (element.isQuestion() && element.getId()
				.equals(f.getRecordId())) {
				return element.getQuestion();
			}
		}
		return null;
	}

	/**
	 * Recursively turns the children of a stored block into elements of ctx. index is a 1-based
	 * position counted over everything placed, page breaks and distance items included, because
	 * the page break and distance maps are keyed by it; a dual range pair takes two positions.
	 * Blocks become an overlay, exam part, vignette or plain block and are filled by a recursive
	 * call; questions are dispatched on their type.
	 */
	private static void loadBlocks(QuestionBlock3 qb, QuestionBlock<?> ctx, int rangeStart,
			int rangeEnd, Language canonicalLanguage, Collection<Language> languages) {
		String name = qb.getName();
		String taskName = name != null ? Messages.getString("loadqc.pr.creatingqbwname",
			new Object[] { name }) : Messages.getString("loadqc.pr.creatingqbwoname", new Object[0]);
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.log(Level.FINE, new Date() + " " + taskName);
		}
		QuestionSequencer sequencer = new QuestionSequencer(qb);
		// Maps a position to the size of the DistanceItem inserted there.
		HashMap<Integer, Integer> distances = qb.getPaperDistances();
		List<QuestionBlockChild> entries = qb.getChildEntries();
		int index = 1;
		// Latest multiple choice or non-barcode free text question; later NUMBER children naming
		// it become its sub-questions. Local to this call, so they must follow it within the same
		// block.
		AbstractQuestion<?> lastQuestion = null;
		for (Iterator<QuestionBlockChild> iter = entries.iterator(); iter.hasNext();) {
			QuestionBlockChild element = iter.next();
			if (activeLoader != null) {
				activeLoader.fireProgress(currentQuestionIndex, numberOfQuestions,
						rangeStart, rangeEnd, TITLE, taskName);
			}
			// Page breaks due at the current position go in before the child, each advancing
			// index; a distance due at the resulting position follows them.
			index = sequencer.advance(ctx, index);
			Integer distance = distances.get(Integer.valueOf(index));
			if (distance != null) {
				ctx.addElement(new DistanceItem(distance.intValue()));
				index++;
			}
			QuestionBlock3 childQb = element.getBlock();
			if (childQb != null) {
				boolean hasFilters = false;
				QuestionBlock<?> newCtx;
				if (childQb.isBatteryLayout()) {
					Overlay overlay = new Overlay(childQb.getIdentifier(),
						canonicalLanguage, childQb.getName(),
							new Text(canonicalLanguage, "", true),
							new Text(canonicalLanguage, "", true),
							new Text(canonicalLanguage, "", true),
							childQb.isRandomized(), childQb.isOnlineBreak(), childQb.getOnlinePercent(),
							childQb.getNodeType(), childQb.isIterateByQuestion(),
							childQb.getBatteryLayout(), childQb.getOnlineScaledBlockSpace(),
							IntegerPair.of(childQb.getColumnDividerPosition(), childQb.getBlockColumns()),
							childQb.getOnlineQuestionSpace(), childQb.getMediaTypes());
					overlay.setIntroNumberPaper(childQb.getAttribute(QuestionBlockAttribute.QUESTION_INTRO_NUMBER_PAPER), false);
					overlay.setIntroNotePaper(childQb.getAttribute(QuestionBlockAttribute.QUESTION_INTRO_NOTE_PAPER),
						canonicalLanguage, false);
					overlay.setLabelText(canonicalLanguage, childQb.getText(canonicalLanguage), false);
					overlay.setHintText(canonicalLanguage, childQb.getDescription(canonicalLanguage),
						false);
					overlay.setMarkingSize(childQb.isMetaQuestions(), false);
					overlay.setExpanded(childQb.isQbShowNote(), false);
					// The paper intro note is the same attribute value for every language.
					for (Language l : languages) {
						overlay.setIntroNotePaper(childQb.getAttribute(QuestionBlockAttribute.QUESTION_INTRO_NOTE_PAPER),
								l, false);
						// Translated label and hint come from childQb, like the canonical
						// language.
						overlay.setLabelText(l, childQb.getText(l), false);
						overlay.setHintText(l, childQb.getDescription(l), false);
					}
					overlay.setTutor(childQb.isTutor(), false, false);
					overlay.setMarkingSizeValue(childQb.getMarkingSize(), false);
					newCtx = overlay;
				} else {
					// Exam parts and vignettes exist only in the isKlaus mode; elsewhere such
					// blocks become plain blocks.
					if (Initializer.isKlaus() && (childQb.isExamPart() || childQb.isVignette())) {
						if (childQb.isExamPart()) {
							ExamPart expart = new ExamPart(childQb.getIdentifier(),
								childQb.getName());
							String multi = childQb.getAttribute(QuestionBlockAttribute.MULTI_SCORING);
							// Each scoring attribute is applied only when it parses as the id of
							// an existing scheme.
							if (isValidScoring(multi)) {
								expart.setMultiScoring(ScoringScheme.loadFromDB(Integer.valueOf(Integer.parseInt(childQb.getAttribute(QuestionBlockAttribute.MULTI_SCORING)))));
							}
							String kprim = childQb.getAttribute(QuestionBlockAttribute.KPRIM_SCORING);
							if (kprim != null && isValidScoring(kprim)) {
								expart.setKprimScoring(ScoringScheme.loadFromDB(Integer.valueOf(Integer.parseInt(kprim))));
							}
							String single = childQb.getAttribute(QuestionBlockAttribute.SINGLE_SCORING);
							if (isValidScoring(single)) {
								expart.setSingleScoring(ScoringScheme.loadFromDB(Integer.valueOf(Integer.parseInt(childQb.getAttribute(QuestionBlockAttribute.SINGLE_SCORING)))));
							}
							expart.setKlausMinPoints(childQb.getAttribute(QuestionBlockAttribute.KLAUS_EXAMPART_MIN_PASS_POINTS));
							expart.setPoints(childQb.getKlausExampartMinPoints(), false);
							newCtx = expart;
						} else {
							newCtx = new Vignette(childQb.getIdentifier(), childQb.getName(), false);
						}
					} else {
						QuestionBlock2 qb2 = new QuestionBlock2(childQb.getIdentifier(),
								canonicalLanguage, childQb.getName(), new Text(canonicalLanguage, "", true),
								new Text(canonicalLanguage, "", true), childQb.isRandomized(),
								childQb.isOnlineBreak(), childQb.getOnlinePercent(),
								childQb.getNodeType(), childQb.isIterateByQuestion(),
								IntegerPair.of(childQb.getColumnDividerPosition(), childQb.getBlockColumns()),
								childQb.getOnlineQuestionSpace(), Grid.fromInt(childQb.getBlockColumnsPaper()),
								childQb.getMediaTypes());
						qb2.setTutor(childQb.isTutor(), false, false);
						qb2.setFilterFormula(childQb.getFilterFormula(), false);
						qb2.setValidationRule(canonicalLanguage, childQb.getValidationRule(canonicalLanguage), false);
						qb2.setLabelText(canonicalLanguage, childQb.getText(canonicalLanguage), false);
						qb2.setHintText(canonicalLanguage, childQb.getDescription(canonicalLanguage), false);
						qb2.setMarkingSize(childQb.isMetaQuestions(), false);
						qb2.setExpanded(childQb.isQbShowNote(), false);
						// Translated label and hint texts are set only for RepeatScope.DOZENT
						// blocks when this mode and feature apply; otherwise only the canonical
						// texts are set.
						if (Initializer.isUnizensusMode() && Initializer.isFeatureAllowed(Feature.PARALLELE_VERANSTALTUNGEN)
								&& childQb.getNodeType() == RepeatScope.DOZENT) {
							qb2.setAfterDozentText(childQb.getAfterDozentBlockText(canonicalLanguage), false);
							for (Language l : languages) {
								qb2.setAfterDozentText(l, childQb.getAfterDozentBlockText(l), false);
								qb2.setLabelText(l, childQb.getText(l), false);
								qb2.setHintText(l, childQb.getDescription(l), false);
							}
						}
						for (Language l : languages) {
							qb2.setValidationRule(l, childQb.getValidationRule(l), false);
						}
						qb2.setMarkingSizeValue(childQb.getMarkingSize(), false);
						newCtx = qb2;
						// Only plain blocks take filter conditions, applied after their children
						// are loaded.
						hasFilters = true;
					}
				}
				// The new block inherits the parent's active questions and is added to ctx before
				// its children are loaded into it.
				newCtx.setActiveQuestions(ctx.getActiveQuestions());
				newCtx.setKeepTogether(childQb.isKeepTogether());
				ctx.addElement(newCtx);
				loadBlocks(childQb, newCtx, rangeStart, rangeEnd, canonicalLanguage, languages);
				// Filter questions are searched from ctx.getOwnerContext() rather than the new
				// block; conditions whose question is missing or not filterable are dropped
				// without a log entry.
				if (hasFilters) {
					for (int i = 0; i < childQb.countFilters(); i++) {
						FilterCondition filter = childQb.getFilterCondition(i);
						AbstractQuestion<?> filterQuestion = findQuestion(filter.getQuestion(),
							ctx.getOwnerContext());
						if (filterQuestion != null && filterQuestion.isFilterable()) {
							AbstractQuestion<?> ownQuestion = filterQuestion.getQuestion();
							if (ownQuestion != null) {
								List sternchenAntworten = null;
								// Secondary answers are passed only for questions with the linked
								// flag, null otherwise.
								if (ownQuestion.isLinkedFlag()) {
									sternchenAntworten = filter.getSecondaryAnswers();
								}
								((QuestionBlock2) newCtx).addFilterQuestion(ownQuestion,
										filter.getAnswers(), sternchenAntworten, filter.getType(),
										filter.getConnector(), false);
							}
						}
					}
				}
			} else {
				Frage question = element.getQuestion();
				if (question.getType() == QuestionType3.SCALED) {
					if (question.hasPolarityProfile()) {
						PolarityItem pol = new PolarityItem(question, canonicalLanguage,
								languages, ctx.getOwnerContext());
						pol.setActiveQuestions(ctx.getActiveQuestions());
						ctx.addElement(pol);
					} else {
						Frage second = null;
						ItemOrder dm = question.getDualMarker();
						// A FIRST question consumes the next child as its SECOND partner and its
						// position, so the pair becomes one Question; a FIRST followed by anything
						// else, or a lone SECOND, aborts the load.
						if (dm == ItemOrder.FIRST) {
							index++;
							second = iter.next().getQuestion();
							if (second.getDualMarker() != ItemOrder.SECOND) {
								throw new IllegalStateException("secondary question (ID=" + second.getRecordId()
									+ ") for dual range without marker.");
							}
						} else if (dm == ItemOrder.SECOND) {
							throw new IllegalStateException("secondary dual range question (ID=" + question.getRecordId()
								+ ") found without first.");
						}
						Question q = new Question(question, second, canonicalLanguage, languages,
								ctx.getOwnerContext(), Mode.NORMAL);
						q.setActiveQuestions(ctx.getActiveQuestions());
						ctx.addElement(q);
					}
				} else if (question.getType() == QuestionType3.MCHOICE) {
					lastQuestion = new MultipleChoiceQuestion(question, canonicalLanguage, languages);
					((MultipleChoiceQuestion) lastQuestion).setActiveQuestions(ctx.getActiveQuestions());
					ctx.addElement(lastQuestion);
				} else if (question.getType() == QuestionType3.RANKING) {
					RankingQuestion q = new RankingQuestion(question, canonicalLanguage, languages);
					q.setActiveQuestions(ctx.getActiveQuestions());
					ctx.addElement(q);
				} else if (question.getType() == QuestionType3.EXPLANATION) {
					// In an exam part an explanation at position 2 becomes the intro and one at
					// position 3 the outro; any other position is skipped, and the continue also
					// skips the position and progress steps at the loop's end.
					if (ctx.isExamPart()) {
						ExamPart part = ctx.getExamPart();
						if (index == 2) {
							part.setIntroText(question.getQuestionText(canonicalLanguage));
							part.setIntroId(question.getRecordId());
						} else {
							if (index != 3) {
								continue;
							}
							part.setOutroText(question.getQuestionText(canonicalLanguage));
							part.setOutroId(question.getRecordId());
						}
					} else if (ctx.isVignette()) {
						// In a vignette the first explanation is the intro, the second the outro,
						// and later ones are dropped.
						Vignette part = ctx.asVignette();
						if (part.getIntroId() == null) {
							part.setIntroText(question.getQuestionText(canonicalLanguage));
							part.setIntroId(question.getRecordId());
						} else if (part.getOutroId() == null) {
							part.setOutroText(question.getQuestionText(canonicalLanguage));
							part.setOutroId(question.getRecordId());
						}
					} else if (ctx.isBattery()) {
						ctx.getBatteryInfo()
							.applyFrage(question, canonicalLanguage, languages);
					} else {
						ExplanationElement q = new ExplanationElement(question, canonicalLanguage,
								languages);
						q.setActiveQuestions(ctx.getActiveQuestions());
						ctx.addElement(q);
					}
				} else if (question.getType() == QuestionType3.FREETEXT) {
					// Free text is checked in this order: geo, image, formula, person code, then
					// plain.
					if (question.isGeoLocalization()) {
						GeoQuestion q = new GeoQuestion(question, canonicalLanguage, languages);
						q.setActiveQuestions(ctx.getActiveQuestions());
						q.setGeoMode(question.getGeoMode());
						ctx.addElement(q);
					} else if (question.isImageQuestion()) {
						ImageQuestion q = new ImageQuestion(question, canonicalLanguage, languages);
						q.setActiveQuestions(ctx.getActiveQuestions());
						ctx.addElement(q);
					} else if (question.hasFormula()) {
						FormulaQuestion q = new FormulaQuestion(question, canonicalLanguage,
								languages);
						q.setActiveQuestions(ctx.getActiveQuestions());
						q.setHideResult(question.isHideFormulaResult());
						ctx.addElement(q);
					} else if (question.isPersonCode()) {
						PersonCodeItem pci = new PersonCodeItem(question, canonicalLanguage,
								languages);
						pci.setActiveQuestions(ctx.getActiveQuestions());
						ctx.addElement(pci);
					} else {
						FreeTextQuestion q = new FreeTextQuestion(question, canonicalLanguage,
								languages);
						q.setActiveQuestions(ctx.getActiveQuestions());
						ctx.addElement(q);
						// Barcode fields never become lastQuestion, so number sub-questions cannot
						// attach to them.
						if (!question.isBarcode()) {
							lastQuestion = q;
						}
					}
				} else if (question.getType() == QuestionType3.IMAGE) {
					// An IMAGE child of a vignette fills its image and timing fields instead of
					// adding an element; the file is taken for the default language.
					if (ctx.isVignette()) {
						Vignette vignette = ctx.asVignette();
						vignette.setImageId(question.getRecordId());
						vignette.setImageFile(question.getImageFile(Language.getDefaultLanguage()));
						vignette.setEndTime(question.getMinValue());
						vignette.setStartTime(question.getMaxValue());
					} else {
						Stamp q = new Stamp(question, canonicalLanguage, languages);
						q.setActiveQuestions(ctx.getActiveQuestions());
						ctx.addElement(q);
					}
				} else if (question.getType() == QuestionType3.NUMBER) {
					// A NUMBER question with a categorized question is a sub-question of
					// lastQuestion when the ids match; when the categorized question has no record
					// id the stored question is deleted; other mismatches are only logged.
					Frage cat = question.getCategorizedQuestion();
					if (cat != null) {
						Integer catid = cat.getRecordId();
						if (catid != null) {
							if (lastQuestion != null) {
								if (catid.equals(lastQuestion.getId())) {
									if (lastQuestion.isInputQuestion()) {
										lastQuestion.asFreeText()
											.addSubQuestion(question, canonicalLanguage);
									} else if (lastQuestion.isRootLike()) {
										lastQuestion.getChoiceModel()
											.addSubQuestion(question, canonicalLanguage);
									} else {
										LOGGER.log(Level.SEVERE, "Unknown question type "
												+ lastQuestion.getType() + " for last question"
												+ " for category question "
														+ question.getRecordId());
									}
								} else {
									LOGGER.log(Level.SEVERE, "Invalid id " + lastQuestion.getId()
											+ " for last question"
											+ " for category question " + question.getRecordId());
								}
							} else {
								LOGGER.log(Level.SEVERE, "No last question for category question "
										+ question.getRecordId());
							}
						} else {
							LOGGER.log(Level.SEVERE, "Nonexistent question for category question "
									+ question.getRecordId() + ", deleting it");
							question.delete();
						}
					} else {
						NumberItem q = new NumberItem(question, canonicalLanguage, languages);
						q.setActiveQuestions(ctx.getActiveQuestions());
						ctx.addElement(q);
					}
				} else if (question.getType() == QuestionType3.DATE) {
					DateQuestion2 q = new DateQuestion2(question, canonicalLanguage, languages);
					q.setActiveQuestions(ctx.getActiveQuestions());
					ctx.addElement(q);
				} else if (question.getType() == QuestionType3.WILDCARD) {
					QuestionTextElement q = new QuestionTextElement(question, canonicalLanguage,
							languages);
					q.setActiveQuestions(ctx.getActiveQuestions());
					ctx.addElement(q);
				} else if (question.getType() == QuestionType3.SUB_HEADING) {
					String headingText = question.getQuestionText(canonicalLanguage);
					// A sub heading at the first position of a plain block with an empty heading
					// becomes that block's heading and title instead of an element.
					if (index == 1 && ctx.isQuestionBlock() && headingText != null && Stuff.isEmpty(
						ctx.getHeading(), true)) {
						QuestionBlock2 qb2 = ctx.asQuestionBlock();
						qb2.setRecordId(question.getRecordId());
						qb2.setTitle(question.getLabel(), false);
						qb2.setHeadingText(headingText, false);
						qb2.setHeadingText(canonicalLanguage, headingText, false);
						qb2.setNumberPaper(question.getPaperNumber(), false);
						qb2.setNoteText(question.getNotePaper(Language.CANONICAL_LANGUAGE), false);
						qb2.setFreetextText(question.getNoDdvariableText(Language.CANONICAL_LANGUAGE), false);
						qb2.setHtmlUnescaped(question.isHtmlUnescaped(), false);
						for (Language l : languages) {
							StringTriple translation = question.getText(l);
							qb2.setHeadingText(l, translation == null ? null : translation.getText(), false);
							qb2.setNoteText(l, question.getNotePaper(l), false);
							qb2.setFreetextText(l, question.getNoDdvariableText(l), false);
						}
					} else if (!ctx.isVignette() && !ctx.isExamPart()) {
						SubHeadingQuestion q = new SubHeadingQuestion(question, canonicalLanguage,
								languages);
						q.setActiveQuestions(ctx.getActiveQuestions());
						ctx.addElement(q);
					} else {
						// In vignettes and exam parts a sub heading fills the container's title,
						// note and heading fields and makes it visible; exam parts also take their
						// label from the parent block's title block.
						ExamPart part = null;
						BaseQuestion container;
						if (ctx.isVignette()) {
							container = ctx.asVignette();
						} else {
							part = ctx.getExamPart();
							container = part;
						}
						container.setVisible(true);
						container.setRecordId(question.getRecordId());
						container.setTitleText(question.getText(Language.CANONICAL_LANGUAGE));
						container.setNoteText(canonicalLanguage, question.getText(Language.CANONICAL_LANGUAGE));
						container.setPaperNumber(question.getPaperNumber());
						container.setHeadingText(question.getNotePaper(Language.CANONICAL_LANGUAGE));
						if (part != null) {
							part.setLabelText(qb.getTitleBlock(), false);
						}
					}
				}
			}
			// Counts this child's position, then adds a distance due right after it.
			index++;
			Integer space = distances.get(Integer.valueOf(index));
			if (space != null) {
				ctx.addElement(new DistanceItem(space.intValue()));
				index++;
			}
			// Numerator for progress across the whole catalog, not just this block.
			currentQuestionIndex++;
		}
		// Page breaks positioned past the last child are appended at the end of the block.
		sequencer.flush(ctx);
	}

	/**
	 * True only for a non-empty integer string naming an existing scheme; a non-numeric string
	 * gives false instead of an exception.
	 */
	private static boolean isValidScoring(String scoringId) {
		if (Stuff.isNullOrEmpty(scoringId)) {
			return false;
		}
		try {
			return ScoringScheme.exists(Integer.valueOf(Integer.parseInt(scoringId)));
		} catch (NumberFormatException nfe) {
			return false;
		}
	}

	@Override
	public String getName() {
		return Messages.getString("loadqc.ti", new Object[0]);
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.SINGLE;
	}

	/**
	 * Builds a catalog over the full progress range, see {@link #createCatalog(FragenkatalogQuestionCatalog, Evaluation)}.
	 */
	public static Survey load(FragenkatalogQuestionCatalog catalog, Evaluation eval) {
		return createCatalog(catalog, eval);
	}

	/**
	 * Sets the catalogs that the next run loads, see {@link #configure(List, boolean)}.
	 */
	public void load(List<FragenkatalogQuestionCatalog> catalogs, boolean refresh) {
		configure(catalogs, refresh);
	}

	/**
	 * Sets the list for the next execute, where null means all catalogs.
	 */
	public void configure(List<FragenkatalogQuestionCatalog> catalogs, boolean refresh) {
		this.catalogs = catalogs;
		this.refreshCatalogs = refresh;
	}

	/**
	 * Valid after execute; the same list is cleared and refilled by the next run.
	 */
	public List<Survey> getLoadedCatalogs() {
		return loadedCatalogs;
	}

	public Survey getWastebin() {
		return wastebin;
	}

}
