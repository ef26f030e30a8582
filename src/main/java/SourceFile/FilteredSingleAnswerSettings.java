/*
 * Defines the settings of a PDF evaluation of filtered single answers and turns them into a list
 * of report sections. Static setting objects cover font sizes, line spacing, two yes/no switches,
 * header, title, group headings, questionnaire labels per participant type and a file name
 * pattern; they are gathered in one array that getParams and getFieldCount expose. One shared
 * instance also holds per-run state: filter ids and grouping, stored by setFilterIds and
 * setGrouping. resolveItemsWith reads whatever those setters last stored to decide how often the
 * shared QuestionReport renderer appears, and applies one layout built from the font settings to
 * every section.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Manages settings for the evaluation of filtered single answers.
 */
public class FilteredSingleAnswerSettings extends ReportType {

	private static final IntegerSetting2 baseFontSize = new IntegerSetting2("geaBaseFS", "Schriftgr\u00f6\u00dfe Text",
			Math.round(7f), 1, "Hier k\u00f6nnen Sie die Basisschriftg\u00f6\u00dfe f\u00fcr das PDF einstellen.", null);

	/**
	 * Defaults are rounded to whole numbers, so 5.6f becomes 6 here, 11.9f gives 12 for headings
	 * and 10.01f gives 10 for subheadings.
	 */
	protected static final IntegerSetting2 graphFontSize = new IntegerSetting2("geaBaseGFS",
			Messages.getString("settings.layout.font.size.graph.name"), Math.round(5.6f), 1,
			Messages.getString("settings.layout.font.size.graph.help"), null);

	private static final IntegerSetting2 titleFontSize = new IntegerSetting2("geaDHingFS", "Schriftgr\u00f6\u00dfe Dokumententitel",
			Math.round(14f), 1, "Hier k\u00f6nnen Sie die Schriftgr\u00f6\u00dfe des Dokumententitels f\u00fcr das PDF einstellen.",
			null);

	private static final IntegerSetting2 headerFontSize = new IntegerSetting2("geaHeadFS", "Schriftgr\u00f6\u00dfe Kopfzeile", Math.round(7f),
			1, "Hier k\u00f6nnen Sie die Schriftgr\u00f6\u00dfe der Kopfzeile f\u00fcr das PDF einstellen.", null);

	private static final IntegerSetting2 headingFontSize = new IntegerSetting2("geaHeingFS", "Schriftgr\u00f6\u00dfe \u00dcberschriften",
			Math.round(11.9f), 1, "Hier k\u00f6nnen Sie die Schriftgr\u00f6\u00dfe der \u00dcberschriften f\u00fcr das PDF einstellen.",
			null);

	private static final IntegerSetting2 subheadingFontSize = new IntegerSetting2("geaSHingFS", "Schriftgr\u00f6\u00dfe Unter\u00fcberschriften",
			Math.round(10.01f), 1, "Hier k\u00f6nnen Sie die Schriftgr\u00f6\u00dfe der Unter\u00fcberschriften f\u00fcr das PDF einstellen.",
			null);

	/**
	 * The default comes from the shared line spacing layout; the help text states the value is a
	 * percentage of the font size.
	 */
	private static final IntegerSetting2 lineSpacing = new IntegerSetting2("geaLSpace",
																"Zeilenabstand",
																LineSpacingDefaults.defaultLayout.getLineSpacing(), 1,
																"Hier k\u00f6nnen Sie den Zeilenabstand in PDF-Auswertungen in " +
																	"Prozent der Schriftgr\u00f6\u00dfe einstellen.", null);

	public static final YesNoSetting2 numberedQuestionTexts =
		new YesNoSetting2("geaCodeQTx",
			"Fragetexte nummeriert ausgeben",
			false, "Nummerierte Fragetexte werden zu Beginn einmal aufgelistet, und in der Auswertung " +
			"stehen dann nur noch die Fragenummern + Antworten, statt " +
			"Fragetexte + Antworten.");

	public static final YesNoSetting2 pageBreakPerQuestionnaire =
		new YesNoSetting2("geaPgBreak", "Seitenumbruch nach jedem Fragebogen einf\u00fcgen", false,
			"Wenn diese Option eingeschalten ist, dann wird f\u00fcr jeden Fragebogen eine neue Seite begonnen.");

	/**
	 * The default is computed per evaluation and language: the formatted project value and the
	 * category-or-survey value joined by ", ".
	 */
	public static final TextOption header = new TextOption("geaHeader", "Text der Kopfzeile",
		(eval, l) -> Messages.getDdValueFormatted("project", true) + ", " +
			Messages.getDdValueFormatted(SettingSupport.categoryOrSurveyKey(eval), true), null,
			(HeaderFormatter) eval -> GuiFactory.buildHelpText("Die Kopfzeile des Dokuments", (String) null,
				SettingSupport.buildHtml(SettingSupport.surveyKeys(eval, false))));

	public static final TextOption heading = new TextOption("geaHeading", "Titel des Dokuments",
		new LocalizedDefaultProvider("gea.result.header"), null,
			(HeaderFormatter) eval -> GuiFactory.buildHelpText("Der Titel des Dokuments", PdfDocumentUtils.paragraphRulesHelp,
				SettingSupport.buildHtml(SettingSupport.surveyKeys(eval, false))));


  public static final TextOption groupTitle = new TextOption("geaGrpTit", "Gruppen-Titelzeile",
	  new LocalizedDefaultProvider("gea.result.group.title", new String[]{Messages.getDdValueFormatted("groupno", true)}),
	  GuiFactory.buildHelpText("Die Zwischen\u00fcberschriften f\u00fcr Gruppen", PdfDocumentUtils.paragraphRulesHelp,
		SettingSupport.buildHtml(new String[]{"groupno"})), null);

  public static final TextOption groupEmptyNotice = new TextOption("geaGrpNul",
	  "Hinweis bei Gruppe ohne Ergebnisse",
	  new LocalizedDefaultProvider("gea.result.group.empty"));

	/**
	 * Each questionnaire label variant is limited by its ReportFilterSet to certain participant
	 * types. Together, the four variants cover KNOWN_W_MAPPING, KNOWN_NO_MAPPING,
	 * KNOWN_INVISIBLE_MAPPING, ANONYMOUS_NOGROUPS, PSEUDONYMOUS and ANONYMOUS_GROUPS. This variant
	 * passes the filter set before a help text built from the evaluation's pseudonym fields, while
	 * the three that follow pass a fixed help text first.
	 */
	public static final TextOption questionnaireLabelKnownMapping = new TextOption("geaQuLiKm",
		"Fragebogenbeschriftung",
		new LocalizedDefaultProvider("gea.result.questionnaire.list.known.mapping",
			new String[]{Messages.getDdValueFormatted("listno", true),
				Messages.getDdValueFormatted(SettingSupport.firstNameVar, true),
				Messages.getDdValueFormatted(SettingSupport.lastNameVar, true) }),
		ReportFilterSet.of(ParticipantType.KNOWN_W_MAPPING), eval -> GuiFactory.buildHelpText((String) null, PdfDocumentUtils.paragraphRulesHelp,
			SettingSupport.buildHtml(SettingSupport.pseudonymFieldKeys(eval, false), new String[]{"listno", "rawid"})));

	public static final TextOption questionnaireLabelKnownNoMapping = new TextOption("geaQuLiKo",
			"Fragebogenbeschriftung",
			new LocalizedDefaultProvider("gea.result.questionnaire.list.known.nomapping",
					new String[]{Messages.getDdValueFormatted("listno", true)}),
			GuiFactory.buildHelpText((String) null, PdfDocumentUtils.paragraphRulesHelp, SettingSupport.buildHtml(new String[]{"listno", "rawid"})),
			ReportFilterSet.of(ParticipantType.KNOWN_NO_MAPPING, ParticipantType.KNOWN_INVISIBLE_MAPPING));

	public static final TextOption questionnaireLabelAnonymous =
		new TextOption("geaQuLiAP", "Fragebogenbeschriftung",
			new LocalizedDefaultProvider("gea.result.questionnaire.list.anonymous",
				new String[]{Messages.getDdValueFormatted("listno", true)}),
			GuiFactory.buildHelpText((String) null, PdfDocumentUtils.paragraphRulesHelp, SettingSupport.buildHtml(new String[]{"listno", "rawid"})),
			ReportFilterSet.of(ParticipantType.ANONYMOUS_NOGROUPS));

	public static final TextOption questionnaireLabelPseudonymous =
		new TextOption("geaQuLiPP", "Fragebogenbeschriftung",
			new LocalizedDefaultProvider("gea.result.questionnaire.list.pseudonymous", new String[]{
				Messages.getDdValueFormatted("listno", true),
				Messages.getDdValueFormatted("pseudonym", true)}),
			GuiFactory.buildHelpText((String) null, PdfDocumentUtils.paragraphRulesHelp, SettingSupport.buildHtml(new String[]{
				"pseudonym",
				"listno", "rawid"})),
			ReportFilterSet.of(ParticipantType.PSEUDONYMOUS,
				ParticipantType.ANONYMOUS_GROUPS));

  public static final TextOption filePattern = new TextOption("geaFilPat", "Dateinamensmuster",
	  (eval, l) -> Messages.getString(l, "gea.default.filename.pattern.it",
		Messages.getDdValueFormatted(SettingSupport.categoryOrSurveyKey(eval), true)), null,
	  (HeaderFormatter) eval -> FileNameBuilder.buildObjectHelp(eval, false));

	/**
	 * getParams returns this very array and getFieldCount its length, 18, so adding or removing a
	 * setting here changes both.
	 */
	private static final Setting2[] settingFields =
		{baseFontSize, graphFontSize, titleFontSize, headerFontSize, headingFontSize, subheadingFontSize,
			lineSpacing, numberedQuestionTexts, pageBreakPerQuestionnaire,
			header, heading, groupTitle, groupEmptyNotice, questionnaireLabelKnownMapping,
			questionnaireLabelKnownNoMapping, questionnaireLabelAnonymous,
			questionnaireLabelPseudonymous, filePattern };
	/**
	 * Declared after every setting field, so static initialization has assigned them all when this
	 * constructor runs.
	 */
	private static final FilteredSingleAnswerSettings instance = new FilteredSingleAnswerSettings();

	/**
	 * A single renderer object is added to the section list once per group, so every group entry
	 * refers to this same instance.
	 */
	private QuestionReport renderer = new QuestionReport();
	private List<Integer> filterIds;
	private Integer groupingQuestion;
	private List<Integer> groupingAnswers;
	private String groupingParticipantColumn;
	private List<String> groupingParticipantValues;

	/**
	 * Being shared, the filter and grouping state set on this instance is seen by every caller
	 * until it is set again.
	 */
	public static FilteredSingleAnswerSettings getInstance() {
		return instance;
	}

	@Override
	public Setting2[] getParams() {
		return settingFields;
	}

	@Override
	public TeachingRole createSection() {
		return TeachingRole.DOZENT;
	}

	@Override
	protected Set<Setting2> getCheckedParams(TextStore context) {
		Set<Setting2> result = new HashSet<>();
		result.add(header);
		result.add(heading);
    result.add(groupTitle);
		result.add(questionnaireLabelKnownMapping);
		result.add(questionnaireLabelKnownNoMapping);
		result.add(questionnaireLabelAnonymous);
		result.add(questionnaireLabelPseudonymous);
		return result;
	}

	public void setFilterIds(List<Integer> filterIds) {
		// An empty list is stored as null, so "no filter" has a single representation for the
		// renderer.
		if (filterIds != null && filterIds.isEmpty())
			filterIds = null;
		this.filterIds = filterIds;
	}

	public void setGrouping(Integer groupingQuestion, List<Integer> groupingAnswers,
				String groupingParticipantColumn, List<String> groupingParticipantValues) {
		// A grouping question needs at least one answer, e.g. question 5 with an empty answer list
		// throws.
		if (groupingQuestion != null && (groupingAnswers == null || groupingAnswers.isEmpty()))
			throw new IllegalArgumentException("groupingAnswers must not be null or empty, " +
				"when groupingQuestion is not null!");
		// A participant column must be non-blank and come with at least one value; a null column
		// skips these checks and leaves the values list unchecked.
		if (groupingParticipantColumn != null) {
			if (Stuff.isEmpty(groupingParticipantColumn, true))
				throw new IllegalArgumentException("groupingParticipantColumn must not be empty, " +
					"when it is not null!");
			if (groupingParticipantValues == null || groupingParticipantValues.isEmpty())
				throw new IllegalArgumentException("groupingParticipantValues must not be null or empty, " +
					"when groupingParticipantColumn is not null!");
			// Null values are replaced in place by "", e.g. [a, null, b] becomes [a, "", b]. This
			// edits the caller's list, so it must support remove and add at an index.
			for (int i = 0; i < groupingParticipantValues.size(); ++i) {
				if (groupingParticipantValues.get(i) == null) {
					groupingParticipantValues.remove(i);
					groupingParticipantValues.add(i, "");
				}
			}
		}
		// Both grouping kinds may be stored together; resolveItemsWith then uses only the question
		// grouping.
		this.groupingQuestion = groupingQuestion;
		this.groupingAnswers = groupingAnswers;
		this.groupingParticipantColumn = groupingParticipantColumn;
		this.groupingParticipantValues = groupingParticipantValues;
	}

	@Override
	protected ReportSection[] resolveItemsWith(@NotNull TextStore context, @NotNull Language outlang,
															 QuestionRule settings) {

		ReportBuilder docSection = new ReportBuilder();
		// The document section starts with this fixed marker line, followed by the title and the
		// optional header.
		docSection.addText("$$filter$$\n", null, null, getContext());
		docSection.setTitle(heading.resolve(context, outlang));

		String hText = header.resolve(context, outlang);
		// The header is switched on only when the resolved text is not blank.
		docSection.setHeader(!Stuff.isEmpty(hText, true), hText);

		List<ReportSection> sections = new ArrayList<>();
		sections.add(docSection);
		// A fresh, empty context is made for each call and handed to the renderer in setup.
		SettingsMap renderContext = new SettingsMap();
		// Question grouping takes precedence over participant-column grouping. Each answer or
		// value adds one renderer entry, e.g. answers [1, 2, 3] give the document section plus
		// three entries, four sections in all. Without grouping, exactly one entry is added.
		if (groupingQuestion != null && groupingAnswers != null) {
			for (Integer groupingAnswer : groupingAnswers) {
				sections.add(renderer);
			}
		} else if (groupingParticipantColumn != null && groupingParticipantValues != null) {
			for (String groupingParticipantValue : groupingParticipantValues) {
				sections.add(renderer);
			}
		} else {
			sections.add(renderer);
		}

		// Setup runs once after the list is built and receives the whole grouping state, not one
		// entry per loop pass.
		renderer.setup(renderContext, filterIds, groupingQuestion, groupingAnswers, groupingParticipantColumn,
			groupingParticipantValues, context, outlang, getContext());

		ReportSection[] results = sections.toArray(new ReportSection[0]);
		// One layout from the six font sizes, the line spacing and the context is applied to all
		// sections, including each repeated renderer entry.
		ReportSection.applyContext(new ReportLayout(headerFontSize, titleFontSize, headingFontSize, subheadingFontSize,
																		baseFontSize, graphFontSize, lineSpacing, context) , results);
		return results;
	}

	@Override
	public String getDescription() {
		return "Einstellungen f\u00fcr Gefilterte Einzelantworten-Auswertungen";
	}

	@Override
	public String shortTitle() {
		return "Gefilterte Einzelantworten";
	}

	@Override
	public TextOption getFormat() {
		return filePattern;
	}

	/**
	 * The file name pattern in the language, read from the current database like
	 * {@link #localizedTitle(Language)}.
	 */
	public String getFilePattern(Language language) {
		// Resolves against the application's current database, cast to a TextStore, rather than
		// against a passed-in context.
		return filePattern.resolve((TextStore) Application.getDatabase(), language);
	}

	/**
	 * Counts the entries of settingFields, currently 18.
	 */
	public static int getFieldCount() {
		return settingFields.length;
	}

}
