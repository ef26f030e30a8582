/*
 * Declares the settings of the per-lecturer detail report and turns one settings store into the
 * ordered list of sections that render it. Each static setting object carries a key, a label, a
 * default and a help text. The static initializer gathers these, plus the items of
 * IndicatorProfileOptions2 and ProfileLineOptions, into one array returned by getParams, and then
 * creates the single instance. On each call, resolveItemsWith reads the store and reconfigures the
 * renderer objects held in instance fields. It links them as delegates according to where
 * free-text and other answers go, then returns them in output order; getCheckedParams picks the
 * settings to be checked for the same store.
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
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Enthält alle Optionen, die für die Detail-Auswertungen der DozentInnen
 * relevant sind.
 */
public class LecturerDetailReport extends ReportType {

	/**
	 * The renderer objects are created once per instance and reconfigured on every
	 * resolveItemsWith call. Because the report is reached through one shared instance, a later
	 * call reconfigures the same objects that an earlier call returned.
	 */
	protected ReportBuilder reportBuilder = new ReportBuilder();
	protected QuestionRenderer questionRenderer = new QuestionRenderer();
	protected CoverPageReport coverPage = new CoverPageReport();
	protected ProfileRenderer profileRenderer = new ProfileRenderer();
	protected PublicCommentsFilter commentsFilter = new PublicCommentsFilter();
	protected OtherAnswersRenderer commentRenderer = new OtherAnswersRenderer();

	/**
	 * Field initialisers run in declaration order, so the profile, table and comments fields
	 * already hold objects when the conditional filter below receives them.
	 */
	private ResultTableRenderer tableRenderer = new ResultTableRenderer();
	private ConditionalTextFilter conditionalFilter = new ConditionalTextFilter(this.profileRenderer, this.tableRenderer, this.commentsFilter);

	/**
	 * The chosen chart type is passed to the question renderer and to the tutorial cover page. In
	 * resolveItemsWith, BLUBBER selects the circle legend and any other value selects the bar
	 * legend.
	 */
	protected static final EnumSetting2<ChartType3> detailsVisualization = new EnumSetting2<ChartType3>("details:visualization", "Histogramm: Visualisierung", ChartType3.BLUBBER,
			List.of(ChartType3.PROFILE_LINE), ChartType3.class,
			"<html><h2>Visualisierung</h2><p>Die grafischen Auswertungen der einzelnen Fragen werden wahlweise mit einem Kreis- oder Balkenhistogramm dargestellt.</p></html>");

	/**
	 * The default header text is computed per evaluation and language, and the help lambda shows
	 * placeholder rules in Unizensus mode and the survey keys of the evaluation otherwise.
	 */
	public static final TextOption documentHeaderText = new TextOption("details:document_header_text", "Allgemein: Text der Kopfzeile",
			(evaluation, language) -> {
				final String reportKey;
				final String questionnaireKey;
				// In QuestorPro mode, the report key depends on the survey type and the
				// questionnaire key is "project"; otherwise the fixed keys "veranstaltung" and
				// "evaluation" are used.
				if (Initializer.isQuestorPro()) {
					// A null evaluation skips the survey type lookup and falls back to the
					// "survey" key, so a default can still be computed without an evaluation.
					reportKey = (evaluation != null) && evaluation.getSurveyType().isCategory() ? Messages.getDdValueFormatted("category", true) : Messages.getDdValueFormatted("survey", true);
					questionnaireKey = Messages.getDdValueFormatted("project", true);
				} else {
					reportKey = Messages.getDdValueFormatted("veranstaltung", true);
					questionnaireKey = Messages.getDdValueFormatted("evaluation", true);
				}
				// The questionnaire key, the report key and the formatted "displayname" are passed
				// as message arguments in this order.
				return Messages.getString(language, "dozentresult.default.header.it", questionnaireKey, reportKey, Messages.getDdValueFormatted("displayname", true));
			}, null, (HeaderFormatter) evaluation -> Initializer.isUnizensusMode() ? ComponentFactory.buildHelpText((String) null, PdfDocumentUtils.lineBreakHelp, ReportBuilder.DEFAULT_HELP)
					: ComponentFactory.buildHelpText("Dieser Text wird als Kopfzeile des Auswertungsdokuments verwendet", (String) null, SettingSupport.buildHtml(SettingSupport.surveyKeys(evaluation, false))));

	public static final TextOption documentTitleText = new TextOption("details:document_title_text", "Allgemein: Titel des Dokuments",
			(evaluation, language) -> {
				// The "category" key is chosen only in QuestorPro mode with a non-null evaluation
				// whose survey type is a category; every other case, including a null evaluation,
				// uses "survey".
				final String reportKey = (Initializer.isQuestorPro() && (evaluation != null) && evaluation.getSurveyType().isCategory()) ? Messages.getDdValueFormatted("category", true)
						: Messages.getDdValueFormatted("survey", true);
				return Messages.getString(language, "dozentresult.default.heading.it", reportKey, Messages.getDdValueFormatted("veranstaltung", true));
			}, null, (HeaderFormatter) evaluation -> Initializer.isUnizensusMode() ? ComponentFactory.buildHelpText((String) null, PdfDocumentUtils.lineBreakHelp, ReportBuilder.DEFAULT_HELP)
			: ComponentFactory.buildHelpText("Dieser Text wird als \u00dcberschrift des Auswertungsdokuments verwendet", (String) null, SettingSupport.buildHtml(SettingSupport.surveyKeys(evaluation, false))));

	/**
	 * The default comes from a localized message key. The help is built by buildIntroHelp unless
	 * Unizensus mode is active, in which case it lists the report placeholder rules.
	 */
	public static final TextOption introductionText = new TextOption("details:introduction_text", "Allgemein: Anschreiben", new LocalizedDefaultProvider("doz.de.intro"), null,
			(HeaderFormatter) evaluation -> {
				if (Initializer.isUnizensusMode()) {
					String defaultExplanation = ReportBuilder.DEFAULT_TEXT;
					// The ranking feature adds two further placeholders and the additional
					// placeholder help to the Unizensus help text; without it, only the default
					// text is listed.
					if (Initializer.isFeatureAllowed(Feature.RANKING_MULTI_EVAL_PROFILE)) {
						defaultExplanation += "<li>$$bereich$$ wird durch den Namen des Bereichs der Evaluation ersetzt.</li><li>$$dozBereichsMittelwert$$ wird durch den zeitlichen Mittelwert des Ranglistenwertes \u00fcber alle Veranstaltungen der Lehrperson im Bereich der aktuellen Evaluation ersetzt.</li>"
								+ Stuff.getAdditionalPlaceholderHelp();
					}
					return ComponentFactory.buildHelpText((String) null, PdfDocumentUtils.paragraphRulesHelp, defaultExplanation);
				}
				// Outside Unizensus mode the help lists the survey keys together with the fixed
				// statistic keys added by buildIntroHelp.
				return buildIntroHelp(evaluation, "Dieser Text wird am Beginn des Auswertungsdokuments eingef\u00fcgt");
			});

	/**
	 * Individueller Text pro Veranstaltung im Auswertungsdokument.
	 */

	protected static final YesNoSetting2 individualCourseText = new YesNoSetting2("dozSuppTxt", "Allgemein: Individueller Text pro Veranstaltung", false,
			OperatorCondition.getInstance(Feature.VERANSTALTUNG_AUSWTEXT_FIELD));

	/**
	 * The default comes from a localized message that gets the "graphicallegend" value as its
	 * single argument. The same text is used as the cover page outro, and it is placed behind
	 * whichever section ends the document in resolveItemsWith.
	 */
	public static final TextOption outroText = new TextOption("details:outro_text", "Allgemein: Legende am Ende des Dokuments",
			new LocalizedDefaultProvider("dozentresult.default.comment.at.end.it", new String[] { Messages.getDdValue("graphicallegend") }), null, (HeaderFormatter) evaluation -> {
				if (Initializer.isUnizensusMode()) {
					return ComponentFactory.buildHelpText("Dieser Text wird am Ende jedes Auswertungsdokumentes eingef\u00fcgt", PdfDocumentUtils.paragraphRulesHelp, ReportBuilder.DEFAULT_TEXT);
				}
				return buildIntroHelp(evaluation, "Dieser Text wird am Ende des Auswertungsdokuments eingef\u00fcgt");
			});

	/**
	 * The label and help are read from messages at class initialisation. In resolveItemsWith the
	 * value, prefixed with a newline, becomes the heading of the conditional filter.
	 */
	public static final TextOption histogramHeadingText = new TextOption("details:histogram_heading_text", Messages.getString("dozentresult.heading.before.histo.title", new Object[0]),
			new LocalizedDefaultProvider("indiprofile.de.heading.after"), Messages.getString("dozentresult.heading.before.histo.help", new Object[0]), null);

	/**
	 * getLockLevel reads this value per evaluation.
	 */
	public static final EnumSetting2<PrintOption> lockPdf = new EnumSetting2<PrintOption>("details:lock_pdf", "Ausgabe: PDF-Dokument sperren", PrintOption.NONE,
			List.of(PrintOption.USER_PASSWORD), PrintOption.class, PrintOption.getHelpText(), null);

	/**
	 * The primary colour is shared by three outputs: the histogram primary fork, the indicator
	 * profile primary line, and the profile line table.
	 */
	protected static final ColorSetting colorPrimary = new ColorSetting("details:color_primary", "Histogramm: Farbe des Mittelwertes", UiColors.accentColor);

	/**
	 * The secondary colour is used in the same three places for the comparison value.
	 */
	protected static final ColorSetting colorSecondary = new ColorSetting("details:color_secondary", "Histogramm: Farbe des Vergleichsmittelwertes",
			UiColors.greyColor);

	protected static final ColorSetting colorFill = new ColorSetting("details:color_fill", "Histogramm: F\u00fcllfarbe der Balken bzw. Kreise", UiColors.highlightColor);

	/**
	 * The hatching and border switches are written into the histogram settings map as
	 * DETAIL_HATCH_FILLING and HISTO_DRAW_OUTLINES.
	 */
	protected static final YesNoSetting2 hatchedFilling = new YesNoSetting2("details:hatched_filling", "Histogramm: Balken bzw. Kreise schraffieren", false);

	protected static final YesNoSetting2 drawBorder = new YesNoSetting2("details:draw_border", "Histogramm: Rahmen um Balken bzw. Kreise zeichnen", true);

	/**
	 * showN and showNz feed both the histogram settings map and the legend builders, so the
	 * printed counts and their legend entries follow one switch.
	 */
	public static final YesNoSetting2 showN = new YesNoSetting2("details:show_n", "Histogramm: Anzahl N (Grundmenge) einblenden", false);

	public static final YesNoSetting2 showNz = new YesNoSetting2("details:show_nz", "Histogramm: Anzahl Nz (Verweigerungen) einblenden", false);

	protected static final YesNoSetting2 showPercent = new YesNoSetting2("details:show_percent", "Histogramm: Prozentwerte zus\u00e4tzlich einblenden", false);

	/**
	 * This switch sets DRAW_FORK_STDDEV only for histograms; configureProfile always sets that key
	 * to true and reads its own stddev options.
	 */
	protected static final YesNoSetting2 showStddev = new YesNoSetting2("details:show_stddev", "Histogramm: Standardabweichung/Quartile anzeigen", true,
			ComponentFactory.buildHelpText("Wenn diese Option aktiviert ist, so wird unter der detaillierten Visualisierung neben dem Mittelwert bzw. Sch\u00e4tzmedian auch die Standardabweichung bzw. die ersten und dritten Quartile visualisiert. Schalten Sie diese Option ab, wenn Ihnen die Darstellung dadurch zu kompliziert wird.",
					(String) null, (String) null));

	/**
	 * Maps to setHeaderEnabled of the question renderer.
	 */
	protected static final YesNoSetting2 showCatalogTitle = new YesNoSetting2("details:show_catalog_title", "Allgemein: Katalogtitel-\u00dcberschriften anzeigen", true);

	/**
	 * Maps to setFooterEnabled of the question renderer; tutorialExplanations does the same for
	 * the cover page.
	 */
	protected static final YesNoSetting2 showExplanations = new YesNoSetting2("details:show_explanations", "Allgemein: Erl\u00e4uterungen anzeigen", false,
			explanationHelpText());

	/**
	 * In resolveItemsWith, INLINE makes the other-answers renderer the secondary delegate of the
	 * question renderer. AFTER adds it as its own section behind the questions. Any other value
	 * detaches it and adds no section for it.
	 */
	public static final EnumSetting2<SummaryPosition> mcOtherAnswersMode = new EnumSetting2<>("details:mc_other_answers_mode", "Allgemein: Sonstiges-Antworten anzeigen",
			SummaryPosition.INLINE, List.of(SummaryPosition.BEFORE), SummaryPosition.class,
			"<html><p>W\u00e4hlen Sie hier, wie Sonstiges-Antworten in der Auswertung angezeigt werden.</p></html>", null);

	/**
	 * The chosen value supplies three flags through showsFreeTextImages, isPublicOnlyFreeText and
	 * isAnonymizedFreeText. With images shown, getCheckedParams also checks the free-text comments
	 * heading.
	 */
	public static final EnumSetting2<FreeTextVisibility2> freetextAnswersType = new EnumSetting2<>("details:freetext_answers_type", FreeTextVisibility2.getParameterLabel("Allgemein"),
			FreeTextVisibility2.ALL_WITH_IMAGES, FreeTextVisibility2.class, FreeTextVisibility2.getParameterHelp(FreeTextVisibility2.getParameterLabel("Allgemein")), FreeTextVisibility2.createRule());

	/**
	 * BEFORE places the comments filter ahead of the questions and enables the conditional filter.
	 * INLINE makes the filter the primary delegate of the question renderer. AFTER appends it
	 * after the questions with the outro and legend.
	 */
	public static final EnumSetting2<SummaryPosition> freetextAnswersMode = new EnumSetting2<SummaryPosition>("details:freetext_answers_mode", "Allgemein: Antworten auf Freitextfragen anzeigen (Wo)",
					SummaryPosition.INLINE,
					SummaryPosition.class, "<html><p>W\u00e4hlen Sie hier, wie Antworten auf Freitextfragen in der Auswertung angezeigt werden.</p></html>", null);

	/**
	 * The same headings switch is passed to both the free-text filter and the other-answers
	 * renderer when either is configured as its own section.
	 */
	protected static final YesNoSetting2 freetextHeadings = new YesNoSetting2("details:freetext_answers_headings", "Allgemein: Zwischen\u00fcberschriften bei Antworten auf Freitextfragen anzeigen", true);

	/**
	 * Maps to setBoxEnabled of the question renderer.
	 */
	protected static final YesNoSetting2 showCatalogImages = new YesNoSetting2("details:show_catalog_images", "Allgemein: Abbildungen aus dem Fragebogen anzeigen", true,
			"<html><h2>Abbildungen aus dem Fragebogen anzeigen</h2><p>Abbildungen, die im Fragebogen verwendet wurden, erscheinen auch in der Auswertung.</p></html>");

	/**
	 * Enables the tutorial cover page through showTutorialDetails; getCheckedParams also needs the
	 * tutorial feature before it checks the tutorial texts.
	 */
	protected static final YesNoSetting2 tutorialDetails = new YesNoSetting2("dozTutAusw", "\u00dcbungsgruppendetails: F\u00fcr Lehrende erzeugen", false,
			"<html><h2>\u00dcbungsgruppendetails f\u00fcr Lehrende</h2><p>Der/die Lehrende erh\u00e4lt zus\u00e4tzlich zu der eigenen Auswertung alle Auswertungen der \u00dcbungsgruppen der Veranstaltung.</html>",
			OperatorCondition.getInstance(Feature.UEBUNGSGRUPPEN));

	/**
	 * Becomes the header text of the cover page.
	 */
	protected static final TextOption tutorialTitle = new TextOption("resFor", "\u00dcbungsgruppendetails: Titel", new LocalizedDefaultProvider("doz.de.uebung.title"),
			ComponentFactory.buildHelpText((String) null, PdfDocumentUtils.lineBreakHelp,
					"<li>$$veranstaltung$$ wird ersetzt durch den Namen der Veranstaltung</li>"
							+ "<li>$$nummer$$ wird ersetzt durch die Nummer der Veranstaltung</li>"
							+ "<li>$$tutor$$ wird ersetzt durch den Namen der aktuellen \u00dcbungsgruppenleitung.</li>"),
			OperatorCondition.getInstance(Feature.UEBUNGSGRUPPEN));

	/**
	 * Becomes the footer text of the cover page.
	 */
	protected static final TextOption tutorialIntro = new TextOption("dozTutHead", "\u00dcbungsgruppendetails: Anschreiben",
			new LocalizedDefaultProvider("doz.de.tutfdoz.anschreiben"), ComponentFactory.buildHelpText((String) null, PdfDocumentUtils.paragraphRulesHelp, (String) null), OperatorCondition.getInstance(Feature.UEBUNGSGRUPPEN));

	/**
	 * The title and cover letter of the tutorial group page, which is appended once to the report
	 * and not repeated per lecturer block; a repeating report leaves them out.
	 */
	public static final TextOption nonRepeatingSetting = tutorialTitle;

	/**
	 * Refers to the same setting object as tutorialIntro, so both names read and write one value.
	 */
	public static final TextOption nonRepeatingOption = tutorialIntro;

	/**
	 * Maps to setFooterEnabled of the cover page and reuses the help text of showExplanations.
	 */
	protected static final YesNoSetting2 tutorialExplanations = new YesNoSetting2("dozTExpl", "\u00dcbungsgruppendetails: Erl\u00e4uterungen anzeigen", false,
			explanationHelpText(), OperatorCondition.getInstance(Feature.UEBUNGSGRUPPEN));

	/**
	 * Math.round turns the float into the nearest int, so the default is 7.
	 */
	protected static final IntSetting contentFontSize = new IntSetting("details:content_font_size", "Layout: Schriftgr\u00f6\u00dfe Text",
			Math.round(7.0F), 1, "Hier k\u00f6nnen Sie die Basisschriftgr\u00f6\u00dfe f\u00fcr PDF-Auswertungen einstellen.", null);

	/**
	 * The default 5.6 rounds to 6.
	 */
	protected static final IntSetting graphicsFontSize = new IntSetting("details:graphics_font_size", Messages.getString("settings.layout.font.size.graph.name", new Object[0]),
			Math.round(5.6F), 1, Messages.getString("settings.layout.font.size.graph.help", new Object[0]), null);

	/**
	 * The default rounds to 14.
	 */
	protected static final IntSetting documentTitleFontSize = new IntSetting("details:document_title_font_size", "Layout: Schriftgr\u00f6\u00dfe Dokumententitel",
			Math.round(14.0F), 1, "Hier k\u00f6nnen Sie die Schriftgr\u00f6\u00dfe des Dokumententitels f\u00fcr PDF-Auswertungen einstellen.", null);

	protected static final IntSetting documentHeaderFontSize = new IntSetting("details:document_header_font_size", "Layout: Schriftgr\u00f6\u00dfe Kopfzeile",
			Math.round(7.0F), 1, "Hier k\u00f6nnen Sie die Schriftgr\u00f6\u00dfe der Kopfzeile f\u00fcr PDF-Auswertungen einstellen.", null);

	/**
	 * The default 11.900001 rounds to 12.
	 */
	protected static final IntSetting headingsFontSize = new IntSetting("details:headings_font_size", "Layout: Schriftgr\u00f6\u00dfe \u00dcberschriften",
			Math.round(11.900001F), 1, "Hier k\u00f6nnen Sie die Schriftgr\u00f6\u00dfe der \u00dcberschriften f\u00fcr PDF-Auswertungen einstellen.", null);

	/**
	 * The default 10.009999 rounds to 10.
	 */
	protected static final IntSetting subheadingsFontSize = new IntSetting("details:subheadings_font_size", "Layout: Schriftgr\u00f6\u00dfe Unter\u00fcberschriften",
			Math.round(10.009999F), 1, "Hier k\u00f6nnen Sie die Schriftgr\u00f6\u00dfe der Unter\u00fcberschriften f\u00fcr PDF-Auswertungen einstellen.", null);

	/**
	 * The default comes from the shared line spacing defaults; the value is read into ReportLayout
	 * together with the five font sizes.
	 */
	protected static final IntSetting lineSpacing = new IntSetting("details:line_spacing", "Layout: Zeilenabstand",
			LineSpacingDefaults.defaultLayout.getLineSpacing(), 1, "Hier k\u00f6nnen Sie den Zeilenabstand in PDF-Auswertungen in Prozent der Schriftgr\u00f6\u00dfe einstellen.", null);

	/**
	 * The default pattern combines the category or survey key with the name parts from
	 * buildNamePattern. The help is null in Unizensus mode and otherwise lists object placeholders
	 * with a footer.
	 */
	public static final TextOption filenamePattern = new TextOption("details:filename_pattern", "Ausgabe: Namensmuster f\u00fcr Detailauswertungen",
			(evaluation, language) -> {
				final String reportKey = Messages.getDdValueFormatted(SettingSupport.categoryOrSurveyKey(evaluation), true);
				return Messages.getString(language, "dozentresult.default.filename.pattern.it", reportKey, buildNamePattern());
			}, null, (HeaderFormatter) evaluation -> Initializer.isUnizensusMode() ? null : FileNameBuilder.buildObjectHelpWithFooter(evaluation, false));

	/**
	 * Filled once in the static block below, in this order: the report options, the layout
	 * options, the indicator profile items, then the profile line items.
	 */
	private static final Setting2[] allOptions;

	/** Singleton. */
	private static LecturerDetailReport instance;

	static {
		// Static fields initialise in textual order, so every setting declared above exists before
		// this block reads it; a trailing comma in an array initializer is legal Java.
		Setting2[] group1 = { filenamePattern, lockPdf, documentHeaderText, documentTitleText, introductionText,
				individualCourseText, mcOtherAnswersMode, freetextAnswersType, freetextAnswersMode, histogramHeadingText, showCatalogImages,
				showCatalogTitle, freetextHeadings, showExplanations,
				detailsVisualization, hatchedFilling, drawBorder, colorFill, showN, showNz,
				showPercent, colorPrimary, colorSecondary, showStddev, outroText,
				tutorialDetails, tutorialTitle, tutorialIntro, tutorialExplanations, };
		Setting2[] group2 = { documentTitleFontSize, documentHeaderFontSize, headingsFontSize, subheadingsFontSize,
				contentFontSize, lineSpacing, graphicsFontSize };
		List<Setting2> paramBuilder = new ArrayList<>();
		Collections.addAll(paramBuilder, group1);
		Collections.addAll(paramBuilder, group2);
		// Items are appended to a list, so a setting that appears in both option groups would be
		// listed twice.
		Collections.addAll(paramBuilder, IndicatorProfileOptions2.getInstance().getItems());
		Collections.addAll(paramBuilder, ProfileLineOptions.getInstance().getItems());
		allOptions = paramBuilder.toArray(new Setting2[0]);
		// The instance is created last, after all settings and allOptions are set, so its field
		// initialisers and constructor can rely on them.
		instance = new LecturerDetailReport();
	}

	/**
	 * Singleton verwenden!
	 */
	protected LecturerDetailReport() {
		super();
	}

	/**
	 * After class initialisation this always returns the instance from the static block.
	 */
	public static LecturerDetailReport getInstance() {
		return instance;
	}

	@Override
	public Setting2[] getParams() {
		// Each call returns the same array object built in the static block.
		return allOptions;
	}

	/**
	 * Joins formatted display keys with underscores. With SEKRETARIATE allowed the result has five
	 * parts and four underscores: "nummer", "sekretariat", "nachname", "vorname", "veranstaltung".
	 * Without that feature "sekretariat" is left out, giving four parts and three underscores.
	 */
	private static String buildNamePattern() {
		StringBuilder b = new StringBuilder();
		b.append(Messages.getDdValueFormatted("nummer", true));
		if (Initializer.isFeatureAllowed(Feature.SEKRETARIATE)) {
			b.append("_").append(Messages.getDdValueFormatted("sekretariat", true));
		}
		b.append("_").append(Messages.getDdValueFormatted("nachname", true));
		b.append("_").append(Messages.getDdValueFormatted("vorname", true));
		b.append("_").append(Messages.getDdValueFormatted("veranstaltung", true));
		return b.toString();
	}

	@Override
	public TeachingRole createSection() {
		return TeachingRole.DOZENT;
	}

	@Override
	protected Set<Setting2> getCheckedParams(TextStore context) {
		// A HashSet collapses settings added twice and keeps no order.
		Set<Setting2> group = new HashSet<>();
		group.add(EvalMode.ANSWERS_NOT_VISIBLE_HINT);
		EvalMode.addLegendScaleItems(group);
		EvalMode.addHistogramLegends(detailsVisualization, context, group, showN, showNz);
		group.add(introductionText);
		group.add(documentTitleText);
		// The header, like the title and introduction elsewhere, goes through a protected hook so
		// that a subclass's replacement setting is the one checked.
		group.add(getHeaderSetting());
		final FreeTextVisibility2 commentsVisibility = freetextAnswersType.getEnum(context);
		if (commentsVisibility.showsImages()) {
			group.add(EvalMode.FREETEXT_COMMENTS_HEADING);
		}
		group.add(EvalMode.FREETEXT_HINT_PUBLIC);
		group.add(outroText);
		group.add(EvalMode.OTHER_ANSWERS_HEADING);
		// The tutorial texts are checked only when the tutorial feature is allowed and the
		// report's tutorial switch is on.
		if (Initializer.isFeatureAllowed(Feature.UEBUNGSGRUPPEN) && showTutorialDetails(context)) {
			group.add(tutorialIntro);
			group.add(tutorialTitle);
		}
		boolean drawIndicator = IndicatorProfileOptions2.showIndicatorProfile.getBoolean(context);
		boolean drawLine = ProfileLineOptions.showProfileLine.getBoolean(context);
		// The histogram heading is checked under the same three conditions that make
		// resolveItemsWith add the conditional filter that prints it: indicator profile, profile
		// line, or free text BEFORE.
		if (drawIndicator || drawLine || (this.freetextAnswersMode.getEnum(context) == SummaryPosition.BEFORE)) {
			group.add(histogramHeadingText);
		}
		if (drawIndicator) {
			group.addAll(IndicatorProfileOptions2.getInstance().getItemsFor(context));
		}
		if (drawLine) {
			group.addAll(ProfileLineOptions.getInstance().getItemsFor(context));
		}
		return group;
	}

	@Override
	protected ReportSection[] resolveItemsWith(@NotNull TextStore context, @NotNull Language language, QuestionRule rule) {
		ChartType3 chartType = detailsVisualization.getEnum(context);
		// One settings map serves both the question renderer and the cover page, so both draw
		// histograms with the same colours and flags.
		SettingsMap defaultContext = new SettingsMap();
		defaultContext.setBoolean(ColorKey.DRAW_PRIMARY_FORK, true);
		defaultContext.setBoolean(ColorKey.DRAW_SECONDARY_FORK, true);
		defaultContext.setBoolean(ColorKey.HISTO_PRINT_Y_AXIS_CENTER, true);
		defaultContext.setBoolean(ColorKey.DRAW_FORK_STDDEV, showStddev.getBoolean(context));
		defaultContext.setValue(ColorKey.PRIMARY_FORK_COLOR, colorPrimary.getColor(context));
		defaultContext.setValue(ColorKey.SECONDARY_FORK_COLOR, colorSecondary.getColor(context));
		defaultContext.setValue(ColorKey.DETAIL_FILL_COLOR, colorFill.getColor(context));
		defaultContext.setBoolean(ColorKey.DETAIL_HATCH_FILLING, hatchedFilling.getBoolean(context));
		defaultContext.setBoolean(ColorKey.HISTO_DRAW_OUTLINES, drawBorder.getBoolean(context));
		defaultContext.setBoolean(ColorKey.HISTO_PRINT_N, showN.getBoolean(context));
		defaultContext.setBoolean(ColorKey.HISTO_PRINT_NZ, showNz.getBoolean(context));
		defaultContext.setBoolean(ColorKey.HISTO_MARK_MEDIAN_ANSWER, EvalMode.MEDIAN_ANSWER_MARK.getBoolean(context));
		defaultContext.setValue(ColorKey.HISTO_ANSWERS_NOT_VISUALIZABLE, EvalMode.ANSWERS_NOT_VISIBLE_HINT.readValue(context, language));
		EvalMode.fillGraphicalLegend(defaultContext, context, language);
		// The extension rule for this class and index 1 is passed, together with the caller's
		// rule, to every renderer configured below.
		QuestionRule rule2 = Initializer.getExtensions().getRule(this.getClass(), 1);
		// The layout bundles the six font sizes and the line spacing. It is applied to every
		// returned section at the end of the method.
		ReportLayout layout = new ReportLayout(documentHeaderFontSize, documentTitleFontSize, headingsFontSize,
				subheadingsFontSize, contentFontSize, graphicsFontSize, lineSpacing, context);
		ChartPosition textPosition = EvalMode.HISTOGRAM_TEXT_POSITION_PDF.getEnum(context);
		this.questionRenderer.configure(chartType, defaultContext, textPosition, getContext(), layout, EvalMode.HISTOGRAM_BORDER_EMPTY_FIELDS.getBoolean(context),
				EvalMode.MC_QUESTIONS_POPULATION.getEnum(context), EvalMode.ANSWERS_DISPLAY_ALGORITHM.getEnum(context),
				EvalMode.DATE_QUESTION_DAYS.readValue(context, language), EvalMode.DATE_QUESTION_MONTHS.readValue(context, language));
		Alignment alignment = EvalMode.HISTOGRAM_LEGEND_POSITION.getEnum(context);
		FontSizeEnum legendSize = EvalMode.HISTOGRAM_LEGEND_SIZE.getEnum(context);
		// The question renderer starts with empty outro and legend texts. These are filled in
		// further down only when no comments section follows the questions.
		this.questionRenderer.initReport("", "", null, alignment, legendSize);
		EventScope infoScope = EvalMode.getComparisonValue(context);
		this.questionRenderer.setEventScope(infoScope);
		// The compact, footer and separation flags come from the protected hooks, so subclasses
		// change them without touching this method.
		this.questionRenderer.configureOptions(false, true, isCompact(context), showsFooter(context), isSeparated(context), rule2, rule);
		this.questionRenderer.setHeaderEnabled(showCatalogTitle.getBoolean(context));
		this.questionRenderer.setFooterEnabled(showExplanations.getBoolean(context));
		this.questionRenderer.setBoxEnabled(showCatalogImages.getBoolean(context));
		this.questionRenderer.setPercentPerAnswer(showPercent.getBoolean(context));
		String histogramLegend;
		// For example, BLUBBER with showN on builds the circle legend including N; any other chart
		// type builds the bar legend.
		if (chartType == ChartType3.BLUBBER) {
			histogramLegend = EvalMode.getCirclesLegend(context, language, showN, showNz);
		} else {
			histogramLegend = EvalMode.getBarsLegend(context, language, showN, showNz);
		}
		this.reportBuilder.setScope(infoScope);
		String introText = getIntroductionSetting().readValue(context, language);
		this.reportBuilder.initialise(introText, histogramLegend, this.questionRenderer, getContext());
		this.reportBuilder.setEnabled(individualCourseText.getBoolean(context));
		this.reportBuilder.setTitleText(getTitleSetting().readValue(context, language));
		String headerText = getHeaderSetting().readValue(context, language);
		// The flag passed with the header text is computed by Stuff.isEmpty with its second
		// argument true, and is negated.
		this.reportBuilder.addText(!Stuff.isEmpty(headerText, true), headerText);
		// The cover page is always added to the result near the end; this flag decides whether it
		// contributes output.
		this.coverPage.setEnabled(showTutorialDetails(context));
		this.coverPage.configure(chartType, defaultContext, textPosition, getContext(), layout, EvalMode.HISTOGRAM_BORDER_EMPTY_FIELDS.getBoolean(context),
				EvalMode.MC_QUESTIONS_POPULATION.getEnum(context), EvalMode.ANSWERS_DISPLAY_ALGORITHM.getEnum(context),
				EvalMode.DATE_QUESTION_DAYS.readValue(context, language), EvalMode.DATE_QUESTION_MONTHS.readValue(context, language));
		this.coverPage.setFooterText(tutorialIntro.readValue(context, language));
		String outro = outroText.readValue(context, language);
		// The cover page gets the outro and the histogram legend.
		this.coverPage.initReport(outro, histogramLegend, null, alignment, legendSize);
		this.coverPage.setPercentPerAnswer(showPercent.getBoolean(context));
		this.coverPage.configureOptions(true, false, false, false, null, rule2, rule);
		this.coverPage.setHeaderText(tutorialTitle.readValue(context, language));
		this.coverPage.setEventScope(infoScope);
		this.coverPage.setFooterEnabled(tutorialExplanations.getBoolean(context));
		// The mode for other answers is read once here and drives both the renderer placement and
		// the INLINE/AFTER branches below.
		SummaryPosition commentsLocation = mcOtherAnswersMode.getEnum(context);
		this.commentRenderer.setShowOther(true);
		this.commentRenderer.setPlacement(commentsLocation);
		this.commentRenderer.setRenderers(false, true, isCompact(context), rule2, rule);
		// Anonymized free text makes both the other-answers renderer and the free-text filter skip
		// children.
		this.commentRenderer.setSkipChildren(isAnonymizedFreeText(context));
		this.commentsFilter.setOptions(showsFreeTextImages(context), isPublicOnlyFreeText(context));
		this.commentsFilter.setSkipChildren(isAnonymizedFreeText(context));
		this.commentsFilter.setNumbered(EvalMode.FREETEXT_ENUMERATE.getBoolean(context));
		this.commentsFilter.setRenderers(false, true, isCompact(context), rule2, rule);
		// Sections are collected in output order: report builder, indicator profile, profile line
		// table, free text BEFORE, conditional filter, questions, other answers AFTER, free text
		// AFTER, cover page. For example, with only the indicator profile on and both answer modes
		// INLINE, the list is builder, profile, conditional filter, questions, cover page.
		List<ReportSection> result = new ArrayList<>();
		result.add(this.reportBuilder);
		boolean iProfile = showsIndicatorProfile(context);
		boolean lProfile = showsProfileLine(context);
		if (iProfile) {
			result.add(this.profileRenderer);
		}
		if (lProfile) {
			result.add(this.tableRenderer);
			this.tableRenderer.setTitle(ProfileLineOptions.headingText.readValue(context, language));
		}
		final String commentsTemplate = EvalMode.COMMENTS_TEMPLATE.readValue(context, language);
		final String noImageCommentsTemplate = EvalMode.COMMENTS_EMPTY_TEMPLATE.readValue(context, language);
		final String nonCommentedHint = EvalMode.FREETEXT_HINT_NON_ANSWERED.readValue(context, language);
		final UniteMode uniteComments = EvalMode.FREETEXT_UNITE.getEnum(context);
		// Set only when the free-text filter was placed before the questions; it is one of the
		// three reasons for adding the conditional filter.
		boolean handled = false;
		final SummaryPosition commentsLocationPage2 = freetextAnswersMode.getEnum(context);
		if (commentsLocationPage2 == SummaryPosition.BEFORE) {
			result.add(this.commentsFilter);
			this.commentsFilter.configureQuestion(freetextHeadings.getBoolean(context), EvalMode.FREETEXT_COMMENTS_HEADING.readValue(context, language),
					EvalMode.FREETEXT_HINT_PUBLIC.readValue(context, language), "", "", "", null, getContext(),
					commentsTemplate, noImageCommentsTemplate, nonCommentedHint, uniteComments);
			handled = true;
		}
		// The conditional filter is added only when at least one section precedes the questions.
		// It is told which of the three sources are active and carries the histogram heading.
		if (iProfile || lProfile || handled) {
			this.conditionalFilter.setEnabledSources(iProfile, lProfile, commentsLocationPage2 == SummaryPosition.BEFORE);
			this.conditionalFilter.initReport("", "", null, getContext());
			this.conditionalFilter.setActive(false);
			// The heading is prefixed with a newline.
			this.conditionalFilter.setHeadingText("\n" + histogramHeadingText.readValue(context, language));
			this.conditionalFilter.setVisibleText(false, "");
			result.add(this.conditionalFilter);
		}
		result.add(this.questionRenderer);
		// INLINE sets the other-answers renderer as a delegate of the question renderer instead of
		// a section, so it is configured statically rather than per question.
		if (commentsLocation == SummaryPosition.INLINE) {
			this.questionRenderer.setSecondaryDelegate(this.commentRenderer);
			this.commentRenderer.configureStatic("", null, getContext(), commentsTemplate, noImageCommentsTemplate, nonCommentedHint, uniteComments);
		} else {
			this.questionRenderer.setSecondaryDelegate(null);
			if (commentsLocation == SummaryPosition.AFTER) {
				result.add(this.commentRenderer);
				this.commentRenderer.configureQuestion(freetextHeadings.getBoolean(context), EvalMode.OTHER_ANSWERS_HEADING.readValue(context, language),
						"", "", "", "", null, getContext(),
						commentsTemplate, noImageCommentsTemplate, nonCommentedHint, uniteComments);
			}
		}
		// The same choice is made for free text: INLINE makes the filter the primary delegate,
		// AFTER makes it a trailing section that carries the outro and legend.
		if (commentsLocationPage2 == SummaryPosition.INLINE) {
			this.questionRenderer.setPrimaryDelegate(this.commentsFilter);
			this.commentsFilter.configureStatic(EvalMode.FREETEXT_HINT_PUBLIC.readValue(context, language), this.questionRenderer, getContext(),
					commentsTemplate, noImageCommentsTemplate, nonCommentedHint, uniteComments);
		} else {
			this.questionRenderer.setPrimaryDelegate(null);
			if (commentsLocationPage2 == SummaryPosition.AFTER) {
				result.add(this.commentsFilter);
				this.commentsFilter.configureQuestion(freetextHeadings.getBoolean(context), EvalMode.FREETEXT_COMMENTS_HEADING.readValue(context, language),
						EvalMode.FREETEXT_HINT_PUBLIC.readValue(context, language), "", outroText.readValue(context, language),
						histogramLegend, this.questionRenderer, getContext(), commentsTemplate, noImageCommentsTemplate, nonCommentedHint, uniteComments);
			}
		}
		// True only when no comments section follows the questions. Free text AFTER puts the
		// filter after the questions and makes this false. Free text and other answers both INLINE
		// make it true, so the question renderer is re-initialised with the outro and legend.
		if (((commentsLocationPage2 == SummaryPosition.BEFORE) || !result.contains(this.commentsFilter)) && !result.contains(this.commentRenderer)) {
			String text = outroText.readValue(context, language);
			this.questionRenderer.initReport(text, histogramLegend, null, alignment, legendSize);
			if (IndicatorProfileOptions2.showIndicatorProfile.getBoolean(context)) {
				this.questionRenderer.setOutputFormat(this.profileRenderer);
			}
			// The other-answers renderer gets the same outro, legend and profile formatter.
			this.commentRenderer.setTexts(outroText.readValue(context, language), histogramLegend, this.questionRenderer);
			this.commentRenderer.setFormatter(this.profileRenderer);
			if (IndicatorProfileOptions2.showIndicatorProfile.getBoolean(context)) {
				this.questionRenderer.setOutputFormat(this.profileRenderer);
			}
		}
		// The cover page is always the last section.
		result.add(this.coverPage);
		if (iProfile) {
			// The profile is configured after its position in the list is fixed; the last argument
			// is the compact flag.
			configureProfile(context, language, this.profileRenderer, isCompact(context));
		}
		if (lProfile) {
			this.tableRenderer.setExtraRenderers(isCompact(context), rule2, rule);
			// The profile line settings map comes from buildProfileLineSettings, which is separate
			// from the histogram map above.
			this.tableRenderer.configure(buildProfileLineSettings(context), getContext(), layout);
			this.tableRenderer.setExtraLabels(ProfileLineOptions.showValueTable.getBoolean(context), ProfileLineOptions.meanColumnHeader.readValue(context, language),
					ProfileLineOptions.stddevColumnHeader.readValue(context, language));
			this.tableRenderer.setScales(infoScope, null);
			this.tableRenderer.setContext(getContext());
			boolean showCatalogs = ProfileLineOptions.showCatalogHeadings.getBoolean(context);
			boolean showSubs = ProfileLineOptions.showSubHeadings.getBoolean(context);
			this.tableRenderer.setFlags(showCatalogs, showSubs, ProfileLineOptions.showExplanations.getBoolean(context));
		}
		ReportSection[] finalResult = result.toArray(new ReportSection[0]);
		// Every returned section receives the same layout.
		ReportSection.applyContext(layout, finalResult);
		return finalResult;
	}

	protected DefaultableSetting getTitleSetting() {
		return documentTitleText;
	}

	protected DefaultableSetting getIntroductionSetting() {
		return introductionText;
	}

	protected boolean showsIndicatorProfile(final TextStore context) {
		return IndicatorProfileOptions2.showIndicatorProfile.getBoolean(context);
	}

	protected boolean showsProfileLine(final TextStore context) {
		return ProfileLineOptions.showProfileLine.getBoolean(context);
	}

	/**
	 * Builds a new settings map for the indicator profile from the report colours and the
	 * indicator options, then passes it, the scope, the value modes, the label visibility and the
	 * heading to the given renderer. The last parameter only controls setLabelsVisible.
	 */
	public static void configureProfile(final TextStore context, final Language language, final ProfileRenderer profileRenderer, final boolean showsFooter) {
		SettingsMap defaultContext = new SettingsMap();
		defaultContext.setValue(ColorKey.PROFILE_PRIMARY_LINE_COLOR, colorPrimary.getColor(context));
		defaultContext.setValue(ColorKey.PROFILE_SECONDARY_LINE_COLOR, colorSecondary.getColor(context));
		defaultContext.setValue(ColorKey.PROFILE_PRIMARY_STYLE, IndicatorProfileOptions2.meanDisplay.getEnum(context));
		defaultContext.setValue(ColorKey.PROFILE_SECONDARY_STYLE, IndicatorProfileOptions2.comparisonDisplay.getEnum(context));
		ValueDisplay meanDisplay = IndicatorProfileOptions2.meanValueDisplay.getEnum(context);
		ValueDisplay reference = IndicatorProfileOptions2.comparisonValueDisplay.getEnum(context);
		ValueDisplay stddevDisplay = IndicatorProfileOptions2.stddevDisplay.getEnum(context);
		boolean comparisonStddevTable = false;
		EventScope reportScope = EventScope.of(IndicatorProfileOptions2.comparisonScope.readValue(context));
		ValueDisplay comparisonStddev;
		// For the indicator reference scope, the comparison standard deviation is neither drawn
		// nor tabled, and the secondary fork stays false. Any other scope reads both settings.
		if (EventScope.INDICATOR_REFERENCE == reportScope) {
			comparisonStddev = ValueDisplay.NONE;
		} else {
			comparisonStddevTable = IndicatorProfileOptions2.showComparisonStddev.getBoolean(context);
			comparisonStddev = IndicatorProfileOptions2.comparisonStddevValueDisplay.getEnum(context);
		}
		// Each ValueDisplay answers separately whether it draws a graph and whether it shows a
		// table. The graph flags go into the map here, and the table flags go to setValueModes
		// below.
		defaultContext.setBoolean(ColorKey.PROFILE_DRAW_PRIMARY_VALUE, meanDisplay.showsGraph());
		defaultContext.setBoolean(ColorKey.PROFILE_DRAW_SECONDARY_VALUE, reference.showsGraph());
		defaultContext.setBoolean(ColorKey.PROFILE_DRAW_PRIMARY_STDDEV_VALUE, stddevDisplay.showsGraph());
		defaultContext.setBoolean(ColorKey.PROFILE_DRAW_SECONDARY_STDDEV_VALUE, comparisonStddev.showsGraph());
		defaultContext.setBoolean(ColorKey.DRAW_PRIMARY_FORK, IndicatorProfileOptions2.showStddev.getBoolean(context));
		defaultContext.setBoolean(ColorKey.DRAW_SECONDARY_FORK, comparisonStddevTable);
		// Fork stddev drawing is always on for profiles; whether forks appear at all depends on
		// the two fork flags above.
		defaultContext.setBoolean(ColorKey.DRAW_FORK_STDDEV, true);
		DeviationDisplay deviation = IndicatorProfileOptions2.comparisonDeviationDisplay.getEnum(context);
		defaultContext.setBoolean(ColorKey.INDI_DRAW_ARROW, deviation.hasArrow());
		defaultContext.setBoolean(ColorKey.INDI_DRAW_COLOR, deviation.hasColorArea());
		defaultContext.setBoolean(ColorKey.INDI_DRAW_TRAFFIC_LIGHT, deviation.isTrafficLight());
		// The maximum arrow angle is stored in degrees as an Integer.
		defaultContext.setValue(ColorKey.INDI_ARROW_MAX_ANGLE,
				Integer.valueOf(IndicatorOverview.maxArrowAngle.getEnum(context).getDegrees()));
		defaultContext.setValue(ColorKey.NUMBER_FORMATTER, IndicatorOverview.createDecimalFormat(context, IndicatorOverview.decimalPlaces));
		profileRenderer.setSettings(defaultContext);
		profileRenderer.setEventScope(reportScope);
		profileRenderer.setValueModes(meanDisplay.showsTable(), stddevDisplay.showsTable(),
				reference.showsTable(), comparisonStddev.showsTable());
		profileRenderer.setLabelsVisible(showsFooter);
		profileRenderer.setGroupByKey(IndicatorProfileOptions2.groupByComparisonKey.getBoolean(context));
		profileRenderer.setHeading(IndicatorProfileOptions2.headingText.readValue(context, language));
	}

	/**
	 * Builds the profile line settings from the profile line options and the two report colours.
	 */
	private SettingsMap buildProfileLineSettings(TextStore context) {
		SettingsMap rc = new SettingsMap();
		rc.setValue(ColorKey.PROFILE_PRIMARY_STYLE, ProfileLineOptions.primaryMeanDisplay.getEnum(context));
		rc.setValue(ColorKey.PROFILE_SECONDARY_STYLE, ProfileLineOptions.comparisonMeanDisplay.getEnum(context));
		rc.setValue(ColorKey.PRIMARY_FORK_COLOR, colorPrimary.getColor(context));
		rc.setValue(ColorKey.SECONDARY_FORK_COLOR, colorSecondary.getColor(context));
		NumberDisplay mean = ProfileLineOptions.meanNumberDisplay.getEnum(context);
		rc.setBoolean(ColorKey.PROFILE_DRAW_PRIMARY_VALUE, mean.usesValue());
		rc.setBoolean(ColorKey.PROFILE_DRAW_SECONDARY_VALUE, mean.usesReference());
		NumberDisplay stddev = ProfileLineOptions.stddevDisplay.getEnum(context);
		rc.setBoolean(ColorKey.DRAW_PRIMARY_FORK, stddev.usesValue());
		rc.setBoolean(ColorKey.DRAW_SECONDARY_FORK, stddev.usesReference());
		NumberDisplay stddevNumber = ProfileLineOptions.stddevNumberDisplay.getEnum(context);
		// A standard deviation number is drawn only when the deviation itself is drawn and the
		// number display asks for it. For example, stddev usesValue true and stddevNumber
		// usesValue false draws the primary fork without its number.
		rc.setBoolean(ColorKey.PROFILE_DRAW_PRIMARY_STDDEV_VALUE, stddev.usesValue() && stddevNumber.usesValue());
		rc.setBoolean(ColorKey.PROFILE_DRAW_SECONDARY_STDDEV_VALUE, stddev.usesReference() && stddevNumber.usesReference());
		rc.setValue(ColorKey.PROFILE_PRIMARY_LINE_COLOR, colorPrimary.getColor(context));
		rc.setValue(ColorKey.PROFILE_SECONDARY_LINE_COLOR, colorSecondary.getColor(context));
		rc.setValue(ColorKey.NUMBER_FORMATTER, IndicatorOverview.createDecimalFormat(context, IndicatorOverview.decimalPlaces));
		return rc;
	}

	protected DefaultableSetting getHeaderSetting() {
		return documentHeaderText;
	}

	/**
	 * This group is never compact, unless a subclass includes the catalogs of the "Meta" result
	 * level, see {@link #includesMetaCatalogs(TextStore)}.
	 */
	protected boolean isCompact(final TextStore context) {
		return includesMetaCatalogs(context);
	}

	/**
	 * Footers are shown as long as the report is visible for the context, see
	 * {@link #isVisibleFor(TextStore)}.
	 */
	protected boolean showsFooter(final TextStore context) {
		return isVisibleFor(context);
	}

	/**
	 * Sections are separated only for an aggregated report, see {@link #isAggregated(TextStore)}.
	 */
	protected boolean isSeparated(final TextStore context) {
		return isAggregated(context);
	}

	/**
	 * Hook for subclasses. This group is always visible.
	 */
	protected boolean isVisibleFor(final TextStore context) {
		return true;
	}

	/**
	 * Hook for subclasses. Catalogs of the "Meta" result level are not included here.
	 */
	protected boolean includesMetaCatalogs(final TextStore context) {
		return false;
	}

	/**
	 * Hook for subclasses. This group is never aggregated.
	 */
	protected boolean isAggregated(final TextStore context) {
		return false;
	}

	protected boolean showTutorialDetails(final TextStore context) {
		return tutorialDetails.getBoolean(context);
	}

	@Override
	public PrintOption getLockLevel(final Evaluation evaluation) {
		// The cast requires the evaluation object to also be a TextStore; otherwise a
		// ClassCastException is thrown.
		return lockPdf.getEnum((TextStore) evaluation);
	}

	/**
	 * The three free-text flags below all read the same enum value from freetextAnswersType.
	 */
	protected boolean showsFreeTextImages(final TextStore context) {
		return freetextAnswersType.getEnum(context).showsImages();
	}

	protected boolean isPublicOnlyFreeText(final TextStore context) {
		return freetextAnswersType.getEnum(context).isPublicOnly();
	}

	protected boolean isAnonymizedFreeText(final TextStore context) {
		return freetextAnswersType.getEnum(context).isAnonymized();
	}

	@Override
	public String shortTitle() {
		// The short title and the description depend only on QuestorPro mode.
		return Initializer.isQuestorPro() ? "Detail" : "Lehrendendetails";
	}

	@Override
	public String getDescription() {
		return Initializer.isQuestorPro() ? "Einstellungen f\u00fcr Detailauswertungen" : "Einstellungen f\u00fcr Lehrendendetails";
	}

	@Override
	public String getExtraProblems(final TextStore context, final Set<Language> languages, final Collection<Course> courses) {
		// The translation check runs only when the indicator profile is shown and a course
		// collection is given; otherwise null is returned.
		if (showsIndicatorProfile(context) && (courses != null)) {
			return Indicator.missingTranslationReportForQuestions(languages, courses, true);
		}
		return null;
	}

	@Override
	public FlagSetting2 getFormat() {
		// The filename pattern setting serves as the format of this report.
		return filenamePattern;
	}

	@Override
	public String formatValue(final Course course, final Person participant, final int[] countValueInt, final BaseEvalData context) {
		// A null count array gives null. Otherwise the first two elements are passed as the count
		// values, so the array needs at least two entries.
		return countValueInt == null ? null : course.getThresholdMessage(countValueInt[0], countValueInt[1], participant, true, context);
	}

	public static int countOptions() {
		// The count includes the items of both profile option groups added in the static block.
		return allOptions.length;
	}

	/**
	 * The same help text is used by showExplanations and tutorialExplanations, and is returned by
	 * the two public accessors below.
	 */
	public static String explanationHelpText() {
		return "<html><h2>Erl\u00e4uterungen anzeigen</h2><p>Wenn diese Option an ist, so werden auch die in den Fragenkatalogen definierte Erl\u00e4uterungen angezeigt. Dies betrifft auch den Einleitungstext von MC-Batterien.</p></html>";
	}

	/**
	 * The help of the "show explanations" options of the other reports, see
	 * {@link #explanationHelpText()}.
	 */
	public static String getExplanationsHelp() {
		return explanationHelpText();
	}

	/**
	 * Returns the same text as explanationHelpText.
	 */
	public static String getExplanationDefaults() {
		return explanationHelpText();
	}

	/**
	 * The report type of the lecturer details, see {@link #getInstance()}.
	 */
	public static ReportType getReportType() {
		return getInstance();
	}

	/**
	 * The first argument becomes the lead text of the help. The list is copied before the fixed
	 * keys are added, so the list returned by surveyKeys is left unchanged.
	 */
	private static String buildIntroHelp(final Evaluation evaluation, final String participants) {
		List<String> keys = new ArrayList<>(SettingSupport.surveyKeys(evaluation, false));
		keys.add("filter");
		keys.add("graphicallegend");
		keys.add("tn");
		keys.add("votes");
		keys.add("votespercent");
		keys.add("incompleteQuestionnaires");
		keys.add("onlineQuestsShown");
		// Two help fragments, the key list and the paragraph rules, are joined with a line break
		// and wrapped as HTML.
		return HtmlUtils.wrapHtml(ComponentFactory.buildHelpText(participants, null, SettingSupport.buildHtml(keys), false)
				+ "<br/>"
				+ ComponentFactory.buildHelpText((String) null, PdfDocumentUtils.paragraphRulesHelp, (String) null, false));
	}

}
