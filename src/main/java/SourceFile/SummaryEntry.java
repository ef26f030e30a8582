/*
 * Holds one stored answer value with its question id and page, and turns a participant's answers
 * into a summary table. renderSummary loads the vote and indexes its raw text and image comments
 * by outer id, question and answer key. It then builds a filtered layout from the answers, merges
 * repeated ranking and multi-select answers into one entry, groups entries by page and question,
 * and walks the layout rows in appendSummaryRows to emit table markup. formatAnswers and
 * formatLinkedValue turn each question's entries and raw comments into cell text. Merged choices
 * live in the mutable selectedValues field, so multi-select answers only appear merged if
 * deduplicateAnswers ran before formatting.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.swing.ImageIcon;

import org.apache.commons.text.StringEscapeUtils;
import org.jetbrains.annotations.Nullable;

public class SummaryEntry
{

	/**
	 * Row types that can reach the summary table; isHiddenRow drops every other type.
	 */
	private static final Set<RowType> displayTypes =
			EnumSet.of(RowType.SUB_HEADING, RowType.EXPLANATION, RowType.QUESTION);
	private int         questionId;
	private int			page;
	private int 		position;
	private String value;

	/**
	 * Null until addToSelection merges a second answer of the same question into this entry; from
	 * then on it holds this entry's own value first, then each merged value. formatAnswers also
	 * seeds it for ranking entries that were never merged.
	 */
	private List<String> selectedValues;

	public SummaryEntry(String value, int questionId, int page, int position)
	{
		this.value = value;
		this.questionId = questionId;
		this.page = page;
		this.position = position;
	}

	public String getValue()
	{
		return value;
	}

	public int getQuestionId() {
		return questionId;
	}

	public int getPage() {
		return page;
	}

	public int getPosition() {
		return position;
	}

	/**
	 * Image renderer used by the public renderSummary: an img tag pointing at the file URI, scaled
	 * to at most 700 pixels wide with the aspect ratio kept, or a plain message when the comment
	 * has no file.
	 */
	private static Function<ImageComment, String> createImageFormatter() {
		return comment -> {
			File imageFile = comment.getImageFile();
			if (imageFile == null)
				return "Kann Bild nicht laden";

			ImageIcon image = new ImageIcon(imageFile.getAbsolutePath());
			int width = image.getIconWidth();
			int height = image.getIconHeight();
			// Example: a 1400 x 900 image becomes width 700 and height 700 * 900 / 1400 = 450;
			// images up to 700 wide keep their size.
			if (width > 700)
			{
				height = (int) (700d * height / (double) width);
				width = 700;
			}
			return "<img width=\"" + width + "\" height=\"" + height + "\" src=\"" + imageFile.toURI() + "\">";
		};
	}

	/**
	 * Sorts in place by the number after the last colon; Collections.sort is stable, so values
	 * with equal numbers, including those without a number, which count as 0, keep their order.
	 */
	public static void sortAnswers(List<String> selectedValues)
	{
		Collections.sort(selectedValues, answerOrder);
	}

	private static final Comparator<String> answerOrder = Comparator.comparingInt(s -> parseTrailingNumber(s));

	/**
	 * Returns the integer after the last colon, so "4:2" gives 2 and "a:-3" gives -3; null, a
	 * value without a colon-number suffix, or a number that overflows int gives 0 through the
	 * swallowed NumberFormatException.
	 */
	public static int parseTrailingNumber(String value) {
		if (value != null && value.matches("^.*:-?\\d+$"))
		{
			try
			{
				return Integer.parseInt(value.replaceFirst("^.*:(-?\\d+)$", "$1"));
			}
			catch (NumberFormatException e)
			{
			}
		}
		return 0;
	}

	// Fasst aufeinanderfolgende Antworten einer Rangfolge- oder Mehrfachauswahlfrage
	// zu einem Eintrag zusammen
	public static void deduplicateAnswers(List<SummaryEntry> answers, QuestionnaireModel layout)
	{
		// Sorting by layout position first puts all entries of one question next to each other, so
		// one pass comparing each entry with the previously kept one finds every repeat.
		Collections.sort(answers, new AnswerOrderComparator2(layout));
		SummaryEntry last = null;
		for (Iterator<SummaryEntry> it = answers.iterator(); it.hasNext(); )
		{
			SummaryEntry current = it.next();
			// last stays on the first kept entry of the current question; a following entry with
			// the same id is folded into it and removed, and if addToSelection refuses, the entry
			// remains in the list while last is unchanged.
			if (last != null && last.getQuestionId() == current.getQuestionId())
			{
				if (last.addToSelection(current.getValue()))
				{
					it.remove();
				}
			}
			else
				last = current;
		}
	}

	/**
	 * Merges value only for ranking or multi-select questions with an id of at least 1; the first
	 * merge seeds the list with this entry's own value, so merging "3" into an entry holding "1"
	 * yields ["1", "3"]. The result tells the caller whether the merged entry may be dropped.
	 */
	private boolean addToSelection(String value) {
		if (questionId < 1)
			return false;

		Frage f = Frage.loadFromDB2(questionId);
		if (f.isRanking() || f.hasMultiSelect())
		{
			if (selectedValues == null)
			{
				selectedValues = new ArrayList<>();
				selectedValues.add(this.value);
			}
			selectedValues.add(value);
			return true;
		}

		return false;
	}

	private static String buildTableHeader(boolean showPerson, boolean html, Language language, String extraStyle) {
		StringBuilder result = new StringBuilder();
		if (html)
			result.append("<html>");

		// With an extraStyle, a class attribute is inserted before the single closing bracket of
		// the table tag; an empty or null style leaves the tag unchanged.
		String base = PRINT_TABLE_WITH_GRID;
		if (Stuff.isNullOrEmpty(extraStyle))
			result.append(base);
		else
			result.append(base.replace(">", " class=\"" + extraStyle + "\">"));

		result.append("<tr>");
		if (showPerson) {
			result.append("<th>");
			result.append(Messages.getString(language, "generic.person"));
			result.append("</th>");
		}
		result.append("<th>");
		result.append(Messages.getString(language,"generic.question"));
		result.append("</th>");
		result.append("<th>");
		result.append(Messages.getString(language,"generic.answer"));
		result.append("</th>");
		result.append("</tr>");
		return result.toString();
	}

	private static final String PRINT_TABLE_WITH_GRID = "<table " +
			"cellpadding=\"8\" border=\"1\">";

	/**
	 * Closes the table opened by buildTableHeader; pass the same html flag so the html wrapper is
	 * balanced.
	 */
	static String buildTableFooter(boolean html) {
		StringBuilder result = new StringBuilder();
		result.append("</table>");
		if (html)
			result.append("</html>");
		return result.toString();
	}

	/**
	 * Erzeugt eine Antwortübersichtsmeldung für einen durch eine ID bestimmten Raw
	 * Datensatz.
	 * @param id ID des Rohdatensatzeintrags, für den die Übersicht erzeugt werden soll
	 * @param source Datenquelle der Antworten
	 * @param language  Sprache, die für einige Antworten genutzt wird
	 * @param survey   Fragebogen; ohne Angabe wird der Fragebogen des Datensatzes benutzt
	 * @param showRealName Wenn true, wird eine Spalte mit der Person angezeigt
	 * @param isHtml     Die Meldung wird in html-Tags eingeschlossen
	 * @param imageFormatter Wandelt ein Bild in HTML um
	 * @return HTML-erzeugte Antwortübersichtsmeldung
	 */
	private static String renderSummary(Integer id, DataSourceType source, Language language,
										Course survey, boolean showRealName, boolean isHtml,
										SmileyRenderMode smileyMode,
										QuestionnaireChannel channelOverride,
										Function<ImageComment, String> imageFormatter)
	{
		// Any missing link in the chain of id, vote and survey yields an empty summary instead of
		// an exception.
		if (id == null)
			return "";

		SurveyParticipation vote = VoteRepository.loadVote(id);
		if (vote == null)
			return "";
		if (survey == null)
			survey = vote.getSurvey();
		if (survey == null)
			return "";

		// Falls back to the survey's first language when none is given or the requested one is not
		// offered; get(0) needs a non-empty language list.
		if (language == null || !survey.getLanguagesInGroups().contains(language))
			language = survey.getLanguages().get(0);
		List<SummaryEntry> answers = vote.getItems(source);
		// Raw answers keyed outer id, then question record id, then answer key: text comments use
		// their appointment id and order, image comments their person id and answer id. An entry
		// with the same keys as an earlier one replaces it.
		Map<Integer, Map<Integer, Map<Integer, AnswerHolder>>> rawEntries = new HashMap<>();
		for (Comment comment : Comment.loadForRawData(id, DataSourceType.DEFAULT))
		{
			Map<Integer, AnswerHolder> entryHolder = rawEntries
					.computeIfAbsent(comment.getAppointment().getId(), (key) -> new HashMap<>())
					.computeIfAbsent(comment.getQuestion().getRecordId(), (key) -> new HashMap<>());
			entryHolder.put(comment.getOrder(), new AnswerHolder(comment));
		}
		for (ImageComment comment : ImageComment.findByRawData(id))
		{
			Map<Integer, AnswerHolder> entryHolder = rawEntries
					.computeIfAbsent(comment.getPerson().getId(), (key) -> new HashMap<>())
					.computeIfAbsent(comment.getQuestion().getRecordId(), (key) -> new HashMap<>());
			entryHolder.put(comment.getAnswerId(), new AnswerHolder(comment));
		}

		if (channelOverride == null)
			channelOverride = vote.getMode();

		// The layout is built from the answers before deduplication, so the filter sees every
		// stored value, and deduplicateAnswers needs this layout for its comparator.
		QuestionnaireModel layout = createLayout(survey, vote.getGroup(),
				groupAnswersByKey(answers), language, channelOverride);
		// A vote without items gets an empty list so the grouping below still works.
		if (answers != null)
			deduplicateAnswers(answers, layout);
		else
			answers = Collections.emptyList();
		Map<Integer, Map<Integer, List<SummaryEntry>>> answersByPage = groupByPageAndQuestion(answers);

		StringBuilder result = new StringBuilder();
		// Only WEB mode produces web markup; every other mode, null included, takes the Swing
		// path.
		boolean isWeb = smileyMode == SmileyRenderMode.WEB;
		// Row labels come from a SummaryFormatter, cell values pass unchanged through the identity
		// wrapper, and page labels are written in bracket markup.
		appendSummaryRows(result, answersByPage, rawEntries, survey, layout, new SummaryOptions(
				language,
				isWeb,
				vote.isPendingOrShown(),
				isHtml,
				showRealName,
				new SummaryFormatter(true,
						isWeb, "",
						language),
				Function.identity(),
				imageFormatter,
				pageNumber -> "[b]Seite " + pageNumber + "[/b]"));

		// The collected text is converted once at the end, through either the web or the Swing
		// conversion.
		return isWeb ? MarkupFormatter.toWebText(result.toString()) : MarkupFormatter.toSwingText(result.toString());
	}

	/**
	 * Returns the language the vote was submitted in, but only when the i18n feature is on and the
	 * survey offers more than one language; every other case, including a missing vote or survey,
	 * returns null.
	 */
	public static Language getSummaryLanguage(Integer id)
	{
		if (id == null)
			return null;
		if (!Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N))
			return null;

		SurveyParticipation vote = VoteRepository.loadVote(id);
		if (vote == null)
			return null;

		Course survey = vote.getSurvey();
		if (survey == null)
			return null;

		List<Language> allLanguages = survey.getLanguages();
		if (allLanguages == null || allLanguages.size() <= 1)
			return null;

		return vote.getLanguage();
	}

	public static String renderSummary(
			Integer id,
			DataSourceType source,
			Language language,
			Course survey,
			boolean showRealName,
			boolean isHtml)
	{
		// The note from buildLanguageNote is empty unless getSummaryLanguage returns a language;
		// rendering uses Swing mode, file-based images and the vote's own channel.
		return buildLanguageNote(id) + renderSummary(id, source, language, survey, showRealName, isHtml,
				SmileyRenderMode.SWING, null, createImageFormatter());
	}

	private static String buildLanguageNote(Integer id)
	{
		String note = "";
		Language summaryLanguage = getSummaryLanguage(id);
		if (summaryLanguage != null)
			note = "Abgabesprache: " + summaryLanguage.getDisplayName();
		return note;
	}

	@org.jetbrains.annotations.NotNull
	public static QuestionnaireModel createLayout(Course survey, Participant person, Map<String, List<String>> answersByKey, Language language, QuestionnaireChannel channelOverride) {
		// The filter gets the grouped answer values together with survey, participant, language
		// and channel, and is handed to the model built over the survey data.
		SecondaryQuestionFilter filter = new SecondaryQuestionFilter(answersByKey, survey, person, language, channelOverride);
		return new QuestionnaireModel(survey.getData(), person, survey, filter, language);
	}

	@org.jetbrains.annotations.NotNull
	private static Map<String, List<String>> groupAnswersByKey(@org.jetbrains.annotations.Nullable List<SummaryEntry> answers) {
		Map<String, List<String>> answersByPage = new HashMap<>();
		if (answers != null)
			for (SummaryEntry entry : answers)
			{
				String key = String.valueOf(entry.getQuestionId());
				if (Frage.loadFromDB2(entry.getQuestionId()).isRepeatedPerPage())
					key = key + "+" + entry.getPage();
				answersByPage.computeIfAbsent(key, (k) -> new ArrayList<>())
						.add(entry.value);
			}
		return answersByPage;
	}

	@org.jetbrains.annotations.NotNull
	public static Map<Integer, Map<Integer, List<SummaryEntry>>> groupByPageAndQuestion(List<SummaryEntry> answers) {
		// J8: einfach mit groupBy
		Map<Integer, Map<Integer, List<SummaryEntry>>> answersByPage = new HashMap<>();
		for (SummaryEntry answer : answers)
			answersByPage.computeIfAbsent(answer.getPage(),  (i) -> new HashMap<>())
					.computeIfAbsent(answer.getQuestionId(), (i) -> new ArrayList<>(2))
					.add(answer);
		return answersByPage;
	}

	public static void appendSummaryRows(StringBuilder result,
										 Map<Integer, Map<Integer, List<SummaryEntry>>> answers,
										 Map<Integer, Map<Integer, Map<Integer, AnswerHolder>>> rawEntries,
										 Course survey,
										 QuestionnaireModel layout,
										 SummaryOptions options)
	{
		result.append(buildTableHeader(options.showPerson, options.html, options.language, "summary"));

		// Page links appear only for web output of a pending or shown vote on a layout with more
		// than one page; each link carries its 1-based page number in data-step.
		boolean multiples = options.web && options.pendingOrShown && layout.getPageCount() > 1;
		int pageNumber = 0;
		for (AnswerGroup page : layout.getPages())
		{
			boolean firstPageRow = true;
			// Counted before rows are checked, so a page whose rows are all hidden still advances
			// the number and later links stay aligned with the layout.
			pageNumber++;

			for (QuestionItem2 answer : page.getAnswers())
			{
				if (isHiddenRow(answer))
					continue;

				if (firstPageRow && multiples)
				{
					// Die Seitenbeschriftung wird nur angelegt, wenn es für die Seite
					// tatsächlich Layout-Elemente gibt, die sichtbar sind.
					firstPageRow = false;
					result.append("<tr>");
					result.append("<td>".replace(">", " colspan=\"2\">"));

					result.append("<a class=\"page-annotation\" href=\"#\" data-step=%d>".formatted(pageNumber));
					result.append(formatText(options.pageLabel.apply(pageNumber), options.web));
					result.append("</a>");

					result.append("</td>");
					result.append("</tr>");
				}


				// Person aus dem Suffix der Zeile ermitteln
				int person = 0;
				try
				{
					// A numeric row suffix names the person; a null or non-numeric suffix falls
					// back to the only outer key of answers when there is exactly one, otherwise
					// to the survey lecturer's id. person then selects the outer entry of both
					// answers and rawEntries.
					person = Integer.parseInt(answer.getSuffix());
				}
				catch (NumberFormatException e)
				{
					if (answers.keySet().size() == 1)
						person = answers.keySet().iterator().next();
					else
						person = survey.getLecturer().getId();
				}


				result.append("<tr>".replace(">", " class=\"zebra\">"));

				if (options.showPerson)
				{
					try
					{
						result.append("<td>");
						result.append(Person.formatPersonCode(person));
						result.append("</td>");
					}
					catch(NumberFormatException e)
					{
					}
				}

				// Explanations and subheadings fill both the question and the answer column.
				if (answer.getType() == RowType.EXPLANATION)
				{
					result.append("<td>".replace(">", " colspan=\"2\">"));
					result.append(formatText(options.formatter.format(answer), options.web));
					result.append("</td>");
				}
				else if (answer.getType() == RowType.SUB_HEADING)
				{
					result.append("<td>".replace(">", " class=\"summary-headline\" colspan=\"2\">"));
					result.append(formatText(options.formatter.format(answer), options.web));
					result.append("</td>");
				}
				else if (answer.getType() == RowType.QUESTION)
				{
					Frage q = answer.getQuestion();

					result.append("<td>");
					result.append(formatText(options.formatter.format(answer), options.web));
					result.append("</td>");


					result.append("<td>");

					// Formula free-text questions show the raw answer under key 0 through
					// formatText; other free-text answers go through formatAnswers, which turns
					// line breaks into br tags, and are appended without formatText, followed by a
					// newline when not empty.
					if (q.isFreetext())
					{
						if (q.hasFormula())
							result.append(formatText(formatLinkedValue(q, null, rawEntries.get(person), options.language, options.imageFormatter), options.web));
						else
						{
							String value = formatAnswers(q, answers.get(person), rawEntries.get(person), options.language, options.textWrapper, options.imageFormatter);
							result.append(value);
							if (!Stuff.isNullOrEmpty(value))
								result.append("\n");
						}
					}
					else
					{
						String value = formatText(formatAnswers(q, answers.get(person), rawEntries.get(person), options.language, options.textWrapper, options.imageFormatter), options.web);
						// A linked row renders as "value / otherValue", an en dash standing in for
						// an empty side; when both sides are empty the cell stays empty.
						if (answer.getLink() != null)
						{
							String otherValue = formatText(formatAnswers(answer.getLink().getQuestion(), answers.get(person), rawEntries.get(person), options.language, options.textWrapper, options.imageFormatter), options.web);
							if (!Stuff.isNullOrEmpty(value) || !Stuff.isNullOrEmpty(otherValue))
							{
								result.append(Stuff.isNullOrEmpty(value) ? "\u2013" : value)
										.append(" / ")
										.append(Stuff.isNullOrEmpty(otherValue) ? "\u2013" : otherValue);
							}
						}
						else
							result.append(value);
					}
					result.append("</td>");
				}

				result.append("</tr>");
			}
		}

		result.append(buildTableFooter(options.html));
	}

	/**
	 * Explanations and subheadings without text are hidden, as is every type outside displayTypes.
	 */
	private static boolean isHiddenRow(QuestionItem2 answer) {
		if (answer.getType() == RowType.EXPLANATION
			&& Stuff.isNullOrEmpty(answer.getText()))
			return true;
		if (answer.getType() == RowType.SUB_HEADING
			&& Stuff.isNullOrEmpty(answer.getText()))
			return true;

		return !displayTypes.contains(answer.getType());
	}

	/**
	 * Callers pass the web flag here, so web output goes through toHtmlBody and Swing output
	 * through toHtmlWithRules.
	 */
	static String formatText(String text, boolean isHtml) {
		if (isHtml)
			return MarkupFormatter.toHtmlBody(text, false);
		return MarkupFormatter.toHtmlWithRules(text, false);
	}

	private static String formatAnswers(Frage item,
										Map<Integer, List<SummaryEntry>> answers,
										Map<Integer, Map<Integer, AnswerHolder>> rawEntries,
										Language language, Function<String, String> wrapText,
										Function<ImageComment, String> imageFormatter) {
		// Free-text answers ignore the entries and read the raw answer stored under key 0.
		if (item.isFreetext())
			return formatLinkedValue(item, null, rawEntries, language, imageFormatter).replaceAll("\n", "<br>");

		// wenn die refuse-Antwort gewählt wurde (erkennbar an -99),
		// wird statt des Kommentars der refuse-Wert angezeigt
		if (item.isWildcard())
		{
			if (answers != null && item.hasRefuse())
			{
				List<SummaryEntry> actual = answers.get(item.getRecordId());
				if (actual != null && !actual.isEmpty())
				{
					for (SummaryEntry ritem : actual)
					{
						if (ritem.getValue().equals("-99"))
							return item.getRefuseValue(language);
					}
				}
			}
			// Without a refuse hit, wildcard questions show their raw comment under key 0,
			// reformatted to the language's input mask.
			return formatLinkedValue(item, null, rawEntries, language, imageFormatter);
		}

		// No entries for this person or question gives an empty cell.
		if (answers == null)
			return "";
		List<SummaryEntry> actual = answers.get(item.getRecordId());
		if (actual == null || actual.isEmpty())
			return "";

		StringBuilder value = new StringBuilder();

		// Each entry is converted by the first matching rule in order: missing-value code,
		// formatted number, date, scale, ranking, multiple choice, then the raw value; results of
		// separate entries are joined without a separator.
		for (SummaryEntry ritem : actual)
		{
			String itemValue = ritem.getValue();
			// Missing-value codes are only translated for questions with a refuse option;
			// otherwise they fall through to the later rules.
			if (item.hasRefuse() && MissingValueCodes.isMissingValue(itemValue))
			{
				value.append(item.fromStoredValue(itemValue, language));
				continue;
			}
			// Number formatting applies only when the language has a format string, which
			// Strings.fillHashes combines with the stored value.
			if (item.isNumber() && item.getFormatString(language) != null)
			{
				value.append(Strings.fillHashes(itemValue, item.getFormatString(language)));
				continue;
			}
			if (item.isDate())
			{
				value.append(DateUtils2.formatInternalDate(item.getDateFormat(language), itemValue));
				continue;
			}
			if (item.isScaled())
			{
				value.append(Frage.resolveAnswer(itemValue, item.getScale().getOptionValues(language)));
				continue;
			}
			// Ranking values look like "answerIndex:position"; after sorting by position, each one
			// with a position above 0 becomes "position: label" plus a br tag, so "2:1" with
			// labels [A, B, C] gives "1: C". An index that is not a number or lies outside the
			// labels gives "1: -", and positions of 0 or below are skipped.
			if (item.isRanking()) {
				if (ritem.selectedValues == null)
				{
					// Seeding the list here lets a ranking entry that was never merged use the
					// same path; it changes the entry itself.
					ritem.selectedValues = new ArrayList<>();
					if (ritem.value != null)
						ritem.selectedValues.add(ritem.value);
				}
				sortAnswers(ritem.selectedValues);
				for (String ritemValue : ritem.selectedValues)
				{
					int pos = parseTrailingNumber(ritemValue);

					if (pos > 0)
					{
						value.append(pos);

						// welche Antwort wurde an die Position gewählt?
						String answerValue = ritemValue.replaceFirst(":-?\\d+$", "");
						try
						{
							int ans = Integer.parseInt(answerValue);
							List<String> answerValues = item.getValues(language);
							if (ans >= 0 && ans < answerValues.size())
							{
								value.append(": ");
								value.append(answerValues.get(ans));
								value.append("<br/>");
								continue;
							}
						}
						catch (NumberFormatException ignored)
						{
						}
						value.append(": -");
						value.append("<br/>");
					}
				}
				continue;
			}

			// Canonical "other" option values in display form; appendAnswer checks each stored
			// value against them.
			List<String> otherValues = null;
			if (item.hasOther())
				otherValues = item.toCanonicalDisplay(item.getOtherValues(Language.CANONICAL_LANGUAGE));

			if (item.isMcChoice()) {
				// Merged multi-select choices are joined with ", " and the trailing separator is
				// cut; values containing a colon are skipped here and in the single-value branch.
				if (item.hasMultiSelect() && ritem.selectedValues != null)
				{
					for (String ritemValue : ritem.selectedValues)
					{
						if (ritemValue.contains(":"))
							continue;
						appendAnswer(value, item, ritemValue, language, otherValues, rawEntries, imageFormatter);
						value.append(", ");

					}
					if (value.toString().contains(", "))
						value.setLength(value.length() - 2);
				}
				else
				{
					if (itemValue.contains(":"))
						continue;

					appendAnswer(value, item, itemValue, language, otherValues, rawEntries, imageFormatter);
				}
			}
			else
			{
				value.append(itemValue);
			}
		}
		return wrapText.apply(value.toString());
	}

	private static void appendAnswer(
			StringBuilder value,
			Frage item,
			String itemValue,
			Language language,
			List<String> otherValues,
			Map<Integer, Map<Integer, AnswerHolder>> rawEntries, Function<ImageComment, String> imageFormatter)
	{
		// The label is trimmed before the colon check below, so trailing spaces do not hide a
		// closing colon.
		String answer = item.fromStoredValue(itemValue, language).trim();
		value.append(answer);
		// For a numeric "other" value the text typed for it, stored under that value as key,
		// follows the label: "Other" and "blue" give "Other: blue", and a label already ending in
		// ':' gets no second colon.
		if (otherValues != null && otherValues.contains(itemValue))
		{
			Integer othItem = Stuff.parseInteger(itemValue);
			if (othItem != null)
			{
				String linked = formatLinkedValue(item, othItem, rawEntries, language, imageFormatter);
				if (!answer.endsWith(":"))
					value.append(":");
				value.append(" ");
				value.append(linked);
			}
		}
	}

	private static String formatLinkedValue(
			Frage item,
			@Nullable Integer othItem,
			Map<Integer, Map<Integer, AnswerHolder>> rawEntries,
			Language language, Function<ImageComment, String> imageFormatter) {

		// No raw entries for this person means no linked text.
		if (rawEntries == null)
			return "";

		// Keys below 1 and null both map to 0, the key used for plain free-text and wildcard
		// answers.
		if (othItem == null || othItem < 1)
			othItem = 0;

		AnswerHolder value = null;
		if (rawEntries.containsKey(item.getRecordId()))
		{
			Map<Integer, AnswerHolder> item2 = rawEntries.get(item.getRecordId());
			value = item2.get(othItem);
		}
		if (value == null)
			return "";

		// Text comments are HTML-escaped; for wildcard questions they are first converted from the
		// canonical input mask to the language's mask and its literals inserted.
		if (value.commentAnswer != null)
		{
			String comment = value.commentAnswer.getText();
			if (item.isWildcard()) {
				String oldFormat = item.getFormatString(Language.CANONICAL_LANGUAGE);
				String newFormat = item.getFormatString(language);
				comment = InputMaskFormatter.reformat(comment, oldFormat, newFormat);
				comment = InputMaskFormatter.insertLiterals(comment, newFormat);
			}
			return StringEscapeUtils.escapeHtml4(comment);
		}
		// Image answers are rendered by the caller's formatter, dbAnswer text is escaped, and a
		// holder with nothing set yields an empty string.
		if (value.imageAnswer != null)
			return imageFormatter.apply(value.imageAnswer);
		if (value.dbAnswer != null)
			return StringEscapeUtils.escapeHtml4(value.dbAnswer.getText());
		return "";
	}
}
