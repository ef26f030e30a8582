/*
 * Builds the lecturer profile report: it declares the report's settings, chooses which of them to
 * validate, and assembles the ordered sections that render the document. The rendering-mode
 * setting selects either the question-based line profile or the indicator profile. That mode
 * decides which option group is checked, which chart renderer is configured, whether missing
 * translations are reported and whether a free-text section is added. resolveItemsWith
 * reconfigures the four renderer objects held in instance fields on every call, so they carry the
 * state of the latest call. formatValue reports indicator mode without matching indicators, and
 * otherwise delegates to the course's threshold message.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

public class LecturerProfileSection extends ReportType {

	/**
	 * These four renderers are created once per instance and reused. resolveItemsWith overwrites
	 * their configuration each time, and adds chartPart or indicatorPart depending on the mode.
	 */
	private ResultTableRenderer chartPart = new ResultTableRenderer();
	private IndicatorProfileRenderer indicatorPart = new IndicatorProfileRenderer();
	private ReportBuilder documentPart = new ReportBuilder();
	private PublicCommentsFilter tablePart = new PublicCommentsFilter();


	/**
	 * Defaults to QUESTION. The help HTML embeds both modes' display names, so renaming a mode
	 * changes the help text too.
	 */
	private static final EnumSetting2<ProfileMode> renderingSetting = new EnumSetting2<>("ausRend", "Allgemein: Visualisierung",
			ProfileMode.QUESTION, ProfileMode.class, "<html><h2>Visualisierung</h2><p>Das Dokument kann auf folgende Arten dargestellt werden:<dl><dt>" + ProfileMode.QUESTION.getDisplayName()
			+ "</dt><dd>Die Fragen erscheinen in einer Tabelle untereinander, rechts von den Fragen wird ein Profil der Ergebnisse abgetragen.</dd><dt>" + ProfileMode.INDICATORS.getDisplayName()
			+ "</dt><dd>Nur die Indikatoren werden tabellarisch untereinander gesetzt, rechts wird eine Profillinie abgetragen.</dd></dl></html>", null);
	private static final FlagSetting2 headerText;
	private static final FlagSetting2 titleSetting = new FlagSetting2("hdTitle", "Allgemein: Titel des Dokuments", new LocalizedDefaultProvider("aushang.de.heading", new String[]{"veranstaltung"}), GuiFactory.buildHelpText((String) null, PdfDocumentUtils.lineBreakHelp,
			ReportBuilder.placeholderHelp), null);
	private static final ExtendedStringSetting coverLetter;
	private static final ColorSetting primaryColorSetting = new ColorSetting("ausPrimCol", "Allgemein: Farbe des Mittelwertes", UiColors.accentColor);
	private static final ColorSetting secondaryColorSetting = new ColorSetting("ausSecCol", "Allgemein: Farbe des Vergleichsmittelwertes", UiColors.greyColor);
	/**
	 * Off by default. The setting carries an operator condition on the
	 * VERANSTALTUNG_AUSWTEXT_FIELD feature, and its value is handed to documentPart as the
	 * supplementary-text flag.
	 */
	private static final YesNoSetting2 supplementaryText = new YesNoSetting2("ausSuppTxt", "Allgemein: Individueller Text pro Veranstaltung", false, OperatorCondition.getInstance(Feature.VERANSTALTUNG_AUSWTEXT_FIELD));

	static {
		headerText = new FlagSetting2("ausHeader", "Allgemein: Text der Kopfzeile", "$$evaluation$$, $$veranstaltung$$ [i]($$person$$)[/i]", GuiFactory.buildHelpText((String) null, PdfDocumentUtils.lineBreakHelp,
				ReportBuilder.placeholderHelp), null);
		coverLetter = new ExtendedStringSetting("ausAnsch", "Allgemein: Anschreiben", new LocalizedDefaultProvider("aushang.de.anschreiben", new String[]{Messages.getDdValueFormatted("votesva", true),
				Messages.getDdValueFormatted("tn", true),
				Messages.getDdValueFormatted("votespercentva", true)}), GuiFactory.buildHelpText((String) null,
				PdfDocumentUtils.allRulesHtml,
				TextSection.PROFILE_LINE_LEGEND_TEMPLATE), null);
	}

	/**
	 * German yields a "Profillinie_" prefix, and every other language yields "Public_Result_".
	 * Both prefixes are followed by the same four $$...$$ placeholders.
	 */
	private static final FlagSetting2 filenamePattern = new FlagSetting2("ausFilPat", "Allgemein: Namensmuster für Lehrendenprofile", (evaluation, language) -> {
		if (Language.getLanguage("de").equals(language)) {
			return "Profillinie_$$nummer$$_$$nachname$$_$$vorname$$_$$veranstaltung$$";
		} else {
			return "Public_Result_$$nummer$$_$$nachname$$_$$vorname$$_$$veranstaltung$$";
		}

	}, null, AcceptAllFilter.INSTANCE);
	private static final IntegerSetting2 headingFontSize = new IntegerSetting2("ausHeadFS", "Layout: Schriftgröße Kopfzeile", Math.round(7.0F), 1,
			"Hier können Sie die Schriftgröße der Kopfzeile für PDF-Auswertungen einstellen.", null);
	private static final IntegerSetting2 titleFontSize = new IntegerSetting2("ausDHingFS", "Layout: Schriftgröße Dokumententitel", Math.round(14.0F), 1,
			"Hier können Sie die Schriftgröße des Dokumententitels für PDF-Auswertungen einstellen.", null);
	/**
	 * Math.round turns the float defaults into ints. For example, 11.900001 becomes 12, 10.009999
	 * becomes 10, and the graph font's 5.6 becomes 6.
	 */
	private static final IntegerSetting2 sectionHeadingFontSize = new IntegerSetting2("ausHeingFS", "Layout: Schriftgröße Überschriften", Math.round(11.900001F), 1,
			"Hier können Sie die Schriftgröße der Überschriften für PDF-Auswertungen einstellen.", null);
	private static final IntegerSetting2 subheadingFontSize = new IntegerSetting2("ausSHingFS", "Layout: Schriftgröße Unterüberschriften", Math.round(10.009999F), 1,
			"Hier können Sie die Schriftgröße der Unterüberschriften für PDF-Auswertungen einstellen.", null);
	private static final IntegerSetting2 baseFontSize = new IntegerSetting2("ausBaseFS", "Layout: Schriftgröße Text", Math.round(7.0F), 1,
			"Hier können Sie die" + " Basisschriftgröße für PDF-Auswertungen einstellen.", null);
	protected static final IntegerSetting2 graphFontSize = new IntegerSetting2("ausBaseGFS", Messages.getString("settings.layout.font.size.graph.name", new Object[0]),
			Math.round(5.6F), 1, Messages.getString("settings.layout.font.size.graph.help", new Object[0]), null);
	/**
	 * The default comes from the shared line-spacing layout. Per its help text, the value is a
	 * percentage of the font size.
	 */
	private static final IntegerSetting2 lineSpacing = new IntegerSetting2("ausLSpace", "Layout: Zeilenabstand", LineSpacingDefaults.defaultLayout.getLineSpacing(), 1,
			"Hier können Sie den Zeilenabstand für PDF-Auswertungen in Prozent der Schriftgröße einstellen.", null);

	private static final Setting2[] allSettings;

	static {
		// This block must come after every setting initializer above, since static fields are
		// assigned in textual order. The final order is common settings, line-profile options,
		// indicator-profile options, then layout settings.
		Setting2[] commonItems = {headerText, titleSetting, coverLetter, filenamePattern, renderingSetting, primaryColorSetting, secondaryColorSetting, supplementaryText};
		Setting2[] layoutItems = {headingFontSize, titleFontSize, sectionHeadingFontSize, subheadingFontSize, baseFontSize, graphFontSize, lineSpacing};
		final List<Setting2> list = new ArrayList<>();
		Collections.addAll(list, commonItems);
		Collections.addAll(list, LineProfileOptions.getInstance().getItems());
		Collections.addAll(list, IndicatorProfileOptions.getInstance().getItems());
		Collections.addAll(list, layoutItems);
		allSettings = list.toArray(new Setting2[0]);
	}

	/**
	 * The single shared instance, returned by getInstance and by getReportType.
	 */
	private static LecturerProfileSection INSTANCE = new LecturerProfileSection();

	public static LecturerProfileSection getInstance() {
		return INSTANCE;
	}

	/**
	 * The report type of the lecturer profiles, see {@link #getInstance()}.
	 */
	public static ReportType getReportType() {
		return getInstance();
	}

	@Override
	public TeachingRole createSection() {
		return TeachingRole.DOZENT;
	}

	@Override
	protected Set<Setting2> getCheckedParams(TextStore store) {
		// A new set is built on each call. It always holds the three text settings, plus only the
		// options of the selected mode, so the other mode's options are never checked.
		Set<Setting2> set = new HashSet<>();
		set.add(coverLetter);
		set.add(headerText);
		set.add(titleSetting);
		if (getRenderingMode(store) == ProfileMode.QUESTION) {
			set.addAll(LineProfileOptions.getInstance().getItemsFor(store));
		} else {
			set.addAll(IndicatorProfileOptions.getInstance().getItemsFor(store));
		}
		return set;
	}

	private ProfileMode getRenderingMode(TextStore store) {
		return renderingSetting.getEnum(store);
	}

	@Override
	public String getExtraProblems(TextStore store, Set<Language> languages, Collection<Course> courses) {
		// Only indicator mode looks for missing translations. A null course collection yields
		// null, and question mode always yields null.
		if (getRenderingMode(store) == ProfileMode.INDICATORS) {
			if (courses == null)
				return null;
			return Indicator.missingTranslationReportForQuestions(languages, courses, true);
		}
		return null;
	}

	@Override
	protected ReportSection[] resolveItemsWith(@NotNull TextStore store, @NotNull Language language, QuestionRule rule) {
		// The same comparison scope is given to the chart renderer and to documentPart, so both
		// show the same reference.
		final EventScope comparisonScope = EvalMode.getComparisonValue(store);
		// This local map only collects chart styles. It is different from the inherited
		// this.context, which is passed separately to the renderers.
		final SettingsMap context = new SettingsMap();
		ReportLayout layoutSettings = new ReportLayout(headingFontSize, titleFontSize, sectionHeadingFontSize, subheadingFontSize, baseFontSize, graphFontSize, lineSpacing, store);
		final List<ReportSection> list = new ArrayList<>();
		//**************************************
		// Text vor den Grafiken
		//**************************************
		list.add(documentPart);
		// This empty string is passed as the second argument to both documentPart.setContent and
		// tablePart.setContent.
		String string = "";

		// The question rule registered for this class (argument 1) is used both by the chart's
		// extra renderers and as the first free-text rule.
		QuestionRule defaultSettings = Initializer.getExtensions().getQuestionRule(getClass(), 1);
		//**************************************
		// Grafiken
		//**************************************
		boolean questionMode = getRenderingMode(store) == ProfileMode.QUESTION;
		ChartRenderer part;
		// In question mode the line-profile renderer is styled and configured. The value-table
		// flag and its two column headers are read in the requested language.
		if (questionMode) {
			applyQuestionChartStyles(store.getEvaluation(), context);
			list.add(chartPart);
			chartPart.configure(context, this.context, layoutSettings);
			chartPart.setExtraLabels(LineProfileOptions.valueTableShow.getBoolean(store), LineProfileOptions.valueTableAvgHeader.readValue(store, language), LineProfileOptions.valueTableStdDevHeader.readValue(store, language));
			chartPart.setScales(comparisonScope, null);
			chartPart.setContext(this.context);
			chartPart.setExtraRenderers(false, defaultSettings);
			boolean showCatalogs = LineProfileOptions.catalogHeadings.getBoolean(store);
			boolean showSubHeadings = LineProfileOptions.subHeadings.getBoolean(store);
			chartPart.setFlags(showCatalogs, showSubHeadings, LineProfileOptions.explanationsShow.getBoolean(store));

			part = chartPart;
		} else {
			// In indicator mode applyIndicatorChartStyles also sets indicatorPart's table columns,
			// and the table option is set right after.
			applyIndicatorChartStyles(store, context);
			list.add(indicatorPart);
			indicatorPart.setRenderContext(context);
			indicatorPart.setComparison(comparisonScope);
			indicatorPart.setTableOption(IndicatorProfileOptions.indicatorTableOption.getBoolean(store));
			part = indicatorPart;
		}


		// This must run after part is chosen, since documentPart receives the active chart
		// renderer together with the cover letter.
		documentPart.setContent(coverLetter.readValue(store, language), string, part, this.context);

		String headerString = headerText.readValue(store, language);
		// The header is shown only when Stuff.isEmpty(headerString, true) is false.
		documentPart.setHeader(!Stuff.isEmpty(headerString, true), headerString);
		documentPart.setTitle(titleSetting.readValue(store, language));
		documentPart.setSupplementaryText(supplementaryText.getBoolean(store));
		documentPart.setComparison(comparisonScope);

		//**************************************
		// Freitexte
		//**************************************
		tablePart.setIncluded(showsFirstOption(store), showsSecondOption(store));
		tablePart.setAdditionalOption(showsThirdOption(store));
		tablePart.setEnumerate(EvalMode.FREETEXT_ENUMERATE.getBoolean(store));
		// The rules array pairs the class default with the caller's rule.
		tablePart.setRules(false, true, false, new QuestionRule[]{defaultSettings, rule});
		String blankText = "";
		String commentsTemplate = EvalMode.COMMENTS_TEMPLATE.getText(store, language);
		String commentsEmptyTemplate = EvalMode.COMMENTS_EMPTY_TEMPLATE.getText(store, language);
		String nonAnsweredHint = EvalMode.FREETEXT_HINT_NON_ANSWERED.getText(store, language);
		UniteMode uniteMode = EvalMode.FREETEXT_UNITE.getEnum(store);

		if (questionMode) {
			if (showsFirstOption(store)) {
				list.add(tablePart);
				tablePart.setContent(LineProfileOptions.subheadingsComments.getBoolean(store), EvalMode.FREETEXT_COMMENTS_HEADING.getText(store, language), "", "", blankText, string, part, this.context,
						commentsTemplate, commentsEmptyTemplate, nonAnsweredHint, uniteMode);
			}
		}
		// The section order is documentPart, then the chart renderer, then the optional free-text
		// table. The layout is applied once the list is final.
		ReportSection[] items = list.toArray(new ReportSection[0]);
		ReportSection.applyContext(layoutSettings, items);
		return items;
	}

	/**
	 * Each value is read by casting the evaluation to TextStore. Each std-dev number flag is its
	 * fork flag ANDed with stdDevNumberDisplay. For example, if forkStdDev uses only the value and
	 * stdDevNumberDisplay uses both, the primary std-dev number is drawn and the secondary is not.
	 */
	private void applyQuestionChartStyles(Evaluation evaluation, SettingsMap context) {
		context.setValue(ColorKey.PROFILE_PRIMARY_STYLE, LineProfileOptions.lineMeanDisplay.getEnum((TextStore) evaluation));
		context.setValue(ColorKey.PROFILE_SECONDARY_STYLE, LineProfileOptions.lineComparisonDisplay.getEnum((TextStore) evaluation));

		// The same two colour settings feed the forks here and the profile lines below.
		context.setValue(ColorKey.PRIMARY_FORK_COLOR, primaryColorSetting.getColor((TextStore) evaluation));
		context.setValue(ColorKey.SECONDARY_FORK_COLOR, secondaryColorSetting.getColor((TextStore) evaluation));

		ComparisonMode value = LineProfileOptions.numberDisplay.getEnum((TextStore) evaluation);
		boolean drawPrimary = value.usesValue();
		boolean drawSecondary = value.usesReference();
		context.setBoolean(ColorKey.PROFILE_DRAW_PRIMARY_VALUE, drawPrimary);
		context.setBoolean(ColorKey.PROFILE_DRAW_SECONDARY_VALUE, drawSecondary);

		value = LineProfileOptions.forkStdDev.getEnum((TextStore) evaluation);
		drawPrimary = value.usesValue();
		drawSecondary = value.usesReference();
		context.setBoolean(ColorKey.DRAW_PRIMARY_FORK, drawPrimary);
		context.setBoolean(ColorKey.DRAW_SECONDARY_FORK, drawSecondary);

		value = LineProfileOptions.stdDevNumberDisplay.getEnum((TextStore) evaluation);
		drawPrimary &= value.usesValue();
		drawSecondary &= value.usesReference();
		context.setBoolean(ColorKey.PROFILE_DRAW_PRIMARY_STDDEV_VALUE, drawPrimary);
		context.setBoolean(ColorKey.PROFILE_DRAW_SECONDARY_STDDEV_VALUE, drawSecondary);


		context.setValue(ColorKey.PROFILE_PRIMARY_LINE_COLOR, primaryColorSetting.getColor((TextStore) evaluation));
		context.setValue(ColorKey.PROFILE_SECONDARY_LINE_COLOR, secondaryColorSetting.getColor((TextStore) evaluation));


		context.setValue(ColorKey.NUMBER_FORMATTER, IndicatorOverview.createDecimalFormat(evaluation, IndicatorOverview.decimalPlaces));
	}

	/**
	 * The reference std-dev fork and label stay off (false and NONE) when the reference scope is
	 * INDICATOR_REFERENCE. Otherwise they come from their own options. DRAW_FORK_STDDEV is always
	 * true in this mode.
	 */
	private void applyIndicatorChartStyles(TextStore reportContext, SettingsMap context) {
		context.setValue(ColorKey.PROFILE_PRIMARY_LINE_COLOR, primaryColorSetting.getColor(reportContext));
		context.setValue(ColorKey.PROFILE_SECONDARY_LINE_COLOR, secondaryColorSetting.getColor(reportContext));

		context.setValue(ColorKey.PROFILE_PRIMARY_STYLE, IndicatorProfileOptions.meanDisplayStyle.getEnum(reportContext));
		context.setValue(ColorKey.PROFILE_SECONDARY_STYLE, IndicatorProfileOptions.referenceDisplayStyle.getEnum(reportContext));

		ContentDisplayMode meanMode = IndicatorProfileOptions.meanValueLabel.getEnum(reportContext);
		ContentDisplayMode refMeanMode = IndicatorProfileOptions.referenceMeanValueLabel.getEnum(reportContext);
		ContentDisplayMode stdDevMode = IndicatorProfileOptions.stdDevValueLabel.getEnum(reportContext);
		ContentDisplayMode refStdDevMode = ContentDisplayMode.NONE;
		boolean showRefStdDev = false;
		EventScope eventScope = EventScope.fromRawValue(IndicatorProfileOptions.referenceValueOption.getRawValue(reportContext));
		if (EventScope.INDICATOR_REFERENCE != eventScope) {
			showRefStdDev = IndicatorProfileOptions.showRefStdDev.getBoolean(reportContext);
			refStdDevMode = IndicatorProfileOptions.refStdDevValueLabel.getEnum(reportContext);
		}
		context.setBoolean(ColorKey.PROFILE_DRAW_PRIMARY_VALUE, meanMode.showsGraph());
		context.setBoolean(ColorKey.PROFILE_DRAW_SECONDARY_VALUE, refMeanMode.showsGraph());

		context.setBoolean(ColorKey.PROFILE_DRAW_PRIMARY_STDDEV_VALUE, stdDevMode.showsGraph());
		context.setBoolean(ColorKey.PROFILE_DRAW_SECONDARY_STDDEV_VALUE, refStdDevMode.showsGraph());

		context.setBoolean(ColorKey.DRAW_PRIMARY_FORK, IndicatorProfileOptions.showStdDev.getBoolean(reportContext));
		context.setBoolean(ColorKey.DRAW_SECONDARY_FORK, showRefStdDev);
		context.setBoolean(ColorKey.DRAW_FORK_STDDEV, true);

		IndicatorStyle deviationStyle = IndicatorProfileOptions.deviationVisualization.getEnum(reportContext);

		context.setBoolean(ColorKey.INDI_DRAW_ARROW, deviationStyle.hasArrow());
		// The maximum arrow angle in degrees comes from the indicator overview's setting, not from
		// the profile options.
		context.setValue(ColorKey.INDI_ARROW_MAX_ANGLE, Integer.valueOf(IndicatorOverview.maxArrowAngle.getEnum(reportContext).getDegrees()));
		context.setBoolean(ColorKey.INDI_DRAW_COLOR, deviationStyle.hasColorArea());
		context.setBoolean(ColorKey.INDI_DRAW_TRAFFIC_LIGHT, deviationStyle.isTrafficLight());


		context.setValue(ColorKey.NUMBER_FORMATTER, IndicatorOverview.createDecimalFormat(reportContext, IndicatorOverview.decimalPlaces));

		// Each label mode decides the graph flag above and the matching table column here. The
		// four results are pushed straight into indicatorPart.
		boolean showMeanTable = meanMode.showsTable();
		boolean showStdDevTable = stdDevMode.showsTable();
		boolean showRefMeanTable = refMeanMode.showsTable();
		boolean showRefStdDevTable = refStdDevMode.showsTable();

		indicatorPart.setTableColumns(showMeanTable, showStdDevTable, showRefMeanTable, showRefStdDevTable);
	}

	/**
	 * These three methods read selection flags from the same includeFTA setting. Only the first
	 * one decides whether the free-text section is added.
	 */
	protected boolean showsFirstOption(TextStore reportContext) {

		return LineProfileOptions.includeFTA.getEnum(reportContext).isFirstSelected();
	}

	protected boolean showsSecondOption(TextStore reportContext) {
		return LineProfileOptions.includeFTA.getEnum(reportContext).isSecondSelected();
	}

	protected boolean showsThirdOption(TextStore reportContext) {
		return LineProfileOptions.includeFTA.getEnum(reportContext).isThirdSelected();
	}


	@Override
	public Setting2[] getParams() {
		return allSettings;
	}


	@Override
	public String getDescription() {
		return "Einstellungen für das Lehrendenprofil";
	}

	@Override
	public String shortTitle() {
		return "Lehrendenprofil";
	}

	@Override
	public boolean isActive() {
		// Always reports this report type as inactive.
		return false;
	}

	@Override
	public FlagSetting2 getFormat() {
		return filenamePattern;
	}

	/**
	 * Wenn für die Indikatorenvisualisierung keine Indikatoren im Bereich gefunden werden, tritt hier noch mal zusätzlich ein Fehler auf
	 */
	@Override
	public String formatValue(Course profile, Person person, int[] statsList, BaseEvalData voteCountProvider) {
		// In indicator mode the method looks across all groups for an indicator whose scale equals
		// AUSHANG. If there is none, it returns an error message even when statsList is null.
		if (getRenderingMode(profile.getEvaluation()).equals(ProfileMode.INDICATORS)) {
			Optional<Indicator> first = StreamEx.of(profile.getAllGroups()).flatMap(survey -> survey.getIndicators().stream()).filter(indicator -> indicator.getScale().equals(ReportType2.AUSHANG))
					.findAny();
			if (!first.isPresent())
				return ProfileMode.INDICATORS.displayName + " ist gewählt, es sind jedoch keine Indikatoren mit der Ebene " + ReportType2.AUSHANG + " vorhanden.";
		}
		// A null statsList means no message. Otherwise, entries 0 and 1 are passed on, so the
		// array needs at least two elements.
		if (statsList == null) {
			return null;
		}
		return profile.getThresholdMessage(statsList[0], statsList[1], person, true, voteCountProvider);
	}
}
