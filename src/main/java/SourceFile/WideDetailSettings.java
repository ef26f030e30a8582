/*
 * Defines the settings for the overall evaluation report and assembles the report sections from
 * them. The settings are static fields. A static initializer merges them with the histogram,
 * profile-line and indicator-profile items into one array, which getParams exposes and
 * getCheckedParams narrows for a given context. createDocuments resolves a context if none is
 * given and checks the request against resultInterface, then calls buildSections. buildSections
 * configures either a histogram builder or a profile-line provider and fills placeholders in the
 * intro, heading and header. It places freetext and other answers before, inline or after the
 * charts, and applies one layout and one date to every section at the end.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**Diese Klasse soll die verschiedenen Einstellungen/Parameter für
 * die Auswertungskomponenten auf Gesamtebene enthalten
 *
 */
public class WideDetailSettings extends AbstractResultSource {
	
	/** Art der Visualisierung */
	protected static final EnumSetting2<ChartType3> renderer = 
			new EnumSetting2<ChartType3>("eval_wide_detail:renderer", "Allgemein: Visualisierung",
			ChartType3.BLUBBER, ChartType3.class,
			"<html><h2>Visualisierung</h2>" +
			"<p>Die grafischen Auswertungen der einzelnen Fragen werden wahlweise mit einem " +
			"Kreis- oder Balkenhistogramm oder in Form einer Profillinie dargestellt.</html>");
	/** Bezugsgruppe für den Vergleichsmittelwert */
	protected static final ConfigSetting comparisonScope = new ConfigSetting("eval_wide_detail:comparison_scope", Messages.getString("ewd.de.compscope.title"), 
			EventScope.NONE.toDbValue(), EventScope::getChoices);

	/** Kopfzeile am Anfang des Dokuments ein-/ausschalten */
	private static final YesNoSetting2 showHeader = 
			new YesNoSetting2("eval_wide_detail:show_header","Allgemein: Kopfzeile anzeigen", true);
	/** Text der Kopfzeile am Anfang des Dokuments */
	public static final FlagSetting2 headerText =
			new FlagSetting2("eval_wide_detail:header_text", "Allgemein: Text der Kopfzeile",
					(s,l) -> {
						// When isQuestorPro is true, the default header is the "project" message.
						// Otherwise it is the localized "ewd.de.header" text with the "evaluation"
						// argument for language l.
						if (Initializer.isQuestorPro()) {
							return Messages.getString("project", true);
						}
						return Messages.getStringIfSupported(l, "ewd.de.header", "evaluation");
					},
					(RowCondition) null, s -> {
				// Builds the help text that lists the placeholders the header may contain. The
				// list differs by mode, so it is rebuilt for each call.
				List<String> list = new ArrayList<String>();
				String intro;
				if (Initializer.isQuestorPro()) {
					intro = "Dieser Text wird als Kopfzeile des Dokuments verwendet.";
					// In isQuestorPro mode, the help lists the result keys followed by the project
					// key, with no group keys.
					list.addAll(SettingSupport.resultKeys());
					list.add("project");
				} else {
					// In the other mode, the help lists the group keys (which buildSections
					// replaces from the course set), the result keys, evaluation and enddatum.
					intro = "Dieser Text wird dann als Kopfzeile des Dokuments verwendet, wenn die Gruppe der auszuwertenden Veranstaltungen automatisch anhand z.B. des Veranstaltungstyps bestimmt wird.";
					list.add("grouptype");
					list.add("group");
					list.addAll(SettingSupport.resultKeys());
					list.add("evaluation");
					list.add("enddatum");
				}
				// Both modes append the print-date keys, because buildSections fills dates into
				// the header in either mode.
				list.addAll(SettingSupport.printDateKeys());
				return GuiFactory.buildHelpText(intro,
						PdfDocumentUtils.lineBreakHelp,
						SettingSupport.buildHtml(list));
			});
	/** Fallback für den Text der Vorkopfzeile für eine selbst gewählte Gruppe von Veranstaltungen */
	public static final FlagSetting2 specificCoursesHeaderText =
			new FlagSetting2("eval_wide_detail:specific_courses_header_text", "Allgemein: Text der Kopfzeile (selbstgewählte Veranstaltungen)",	
					(s,l) -> Messages.getStringIfSupported(l, "ewd.de.header", "evaluation"), Initializer.compactTextProvider,
					s -> {
						// The help for the manually selected courses lists only the group keys and
						// the result keys. Unlike the automatic header, it adds no date keys.
						List<String> list = new ArrayList<String>();
						list.add("grouptype");
						list.add("group");
						list.addAll(SettingSupport.resultKeys());
						return GuiFactory.buildHelpText("Dieser Text erscheint als Kopfzeile des Auswertungsdokuments, " +
										"wenn die auszuwertenden Veranstaltungen manuell von Ihnen ausgewählt werden.",
								PdfDocumentUtils.lineBreakHelp,
								SettingSupport.buildHtml(list));
					});
	/** Text der Vorkopfzeile für eine einzelne Veranstaltung */
	public static final FlagSetting2 singleCourseHeaderText = 
			new FlagSetting2("eval_wide_detail:single_course_header_text", "Allgemein: Text der Kopfzeile (pro Veranstaltung)",
					"$$evaluation$$, $$veranstaltung$$ [i]($$person$$)[/i]",
					GuiFactory.buildHelpText("Dieser Text erscheint als Kopfzeile der Auswertungsdokumente, " +
							"wenn eine Auswertung pro Veranstaltung erzeugt wird.",
					PdfDocumentUtils.lineBreakHelp,
					ReportBuilder.DEFAULT_HELP_TEXT), Initializer.compactTextProvider);
	/** Titel des Dokuments, wenn eine Auswertung mehrerer Veranstaltungen erzeugt wird.
	 * Dieser Text wird verwendet, wenn Typ und Gruppe automatisch bestimmt wurden */
	public static final FlagSetting2 documentHeading = new FlagSetting2("eval_wide_detail:document_heading", "Allgemein: Titel des Dokuments", 
			(s,l) -> {
				// In isQuestorPro mode, the default heading is the "qp.ewd.de.heading" text filled
				// with the project label. Otherwise it is "ewd.de.heading" carrying the grouptype
				// and group placeholders, which buildSections later replaces with the course set's
				// name and description.
				if (Initializer.isQuestorPro()) {
					return Messages.getStringNonNull(l, "qp.ewd.de.heading", Messages.getString("project", true));
				}
				return Messages.getStringNonNull(l, "ewd.de.heading", "grouptype", "group");
			}, (RowCondition) null, s -> {
				// Builds the heading help the same way as the header help. The automatic-group
				// branch adds no evaluation or enddatum keys.
				List<String> list = new ArrayList<String>();
				String intro;
				if (Initializer.isQuestorPro()) {
					intro = "Dieser Text erscheint als Überschrift des Auswertungsdokuments.";
					list.addAll(SettingSupport.resultKeys());
					list.add("project");
				} else {
					intro = "Dieser Text erscheint als Überschrift des Auswertungsdokuments, " +
							"wenn die Gruppe der auszuwertenden Veranstaltungen automatisch anhand z.B. des Veranstaltungstyps bestimmt wird.";
					list.add("grouptype");
					list.add("group");
					list.addAll(SettingSupport.resultKeys());
				}
				// Date keys are listed in both modes, matching the date filling that buildSections
				// applies to the heading.
				list.addAll(SettingSupport.printDateKeys());
				return GuiFactory.buildHelpText(intro,
					PdfDocumentUtils.lineBreakHelp,
					SettingSupport.buildHtml(list));
			});
	/** Titel des Dokuments, das pro Veranstaltung erzeugt wird */
	public static final FlagSetting2 singleCourseHeading = new FlagSetting2("eval_wide_detail:single_course_heading", "Allgemein: Titel des Dokuments (pro Veranstaltung)",	
			new LocalizedDefaultProvider("dozentresult.default.heading.it", Messages.getString("survey", true) , Messages.getString("veranstaltung", true)),
			GuiFactory.buildHelpText("Dieser Text erscheint als Überschrift der Auswertungsdokumente, " +
				"wenn eine Auswertung pro Veranstaltung erzeugt wird.",
				PdfDocumentUtils.lineBreakHelp, ReportBuilder.DEFAULT_HELP_TEXT), Initializer.compactTextProvider);
	/** Fallback für den Text der Überschrift des Dokuments, wenn eine selbst gewählte Gruppe von Veranstaltungen ausgewertet wird */
	public static final FlagSetting2 specificCoursesHeading = new FlagSetting2("eval_wide_detail:specific_courses_heading", "Allgemein: Titel des Dokuments (selbstgewählte Veranstaltungen)",
			new LocalizedDefaultProvider("ewd.de.heading.spec.va", Messages.getString("vaanzahl", true)),
			GuiFactory.buildHelpText("Dieser Text erscheint als Überschrift des Auswertungsdokuments, " +
				"wenn die auszuwertenden Veranstaltungen manuell von Ihnen ausgewählt werden.",
			PdfDocumentUtils.lineBreakHelp,
			SettingSupport.buildHtml(SettingSupport.resultKeys())), Initializer.compactTextProvider);
	/** Text des Anschreibens, das dem Dokument vorangestellt wird */
	public static final ExtendedStringSetting documentIntroText = new ExtendedStringSetting("eval_wide_detail:document_intro_text", 
			"Allgemein: " + Messages.getString("ewd.de.anschreiben.title"),
			new LocalizedDefaultProvider("ewd.de.anschreiben"), (RowCondition) null, 
			s -> GuiFactory.buildHelpText("Dieser Text wird oberhalb der Tabelle angezeigt.",
					PdfDocumentUtils.paragraphAndTextFormatting, (Initializer.isQuestorPro() ? SettingSupport.buildHtml("filter") : "") +
				SettingSupport.buildHtml(Initializer.isQuestorPro() ? SettingSupport.reportFieldNames : SettingSupport.resultKeys()) +
				SettingSupport.buildHtml(SettingSupport.printDateKeys()) +
				"<li>" + Messages.getString("graphicallegend", true) + " wird ersetzt durch eine grafische Legende " +
								"(nicht verfügbar für die Visualisierung &quot;Profillinie&quot;)</li>"));
	/** Text am Ende des Dokuments */
	public static final ExtendedStringSetting documentOutroText = new ExtendedStringSetting("eval_wide_detail:document_outro_text", "Allgemein: Legende am Ende des Dokuments",
			new LocalizedDefaultProvider("dozentresult.default.comment.at.end.it", Messages.getDdValue("graphicallegend")),
			GuiFactory.buildHelpText("Dieser Text wird am Ende des Dokuments eingefügt.", PdfDocumentUtils.paragraphAndTextFormatting,
					SettingSupport.buildHtml(SettingSupport.printDateKeys()) +
					"<li>" + Messages.getString("graphicallegend", true) + " wird ersetzt durch eine grafische Legende " +
							"(nicht verfügbar für die Visualisierung &quot;Profillinie&quot;)</li>"), null);
	
	/** Farbe des Mittelwertes */
	protected static final ColorSetting meanPrimaryColor = new ColorSetting("eval_wide_detail:mean_primary_color", "Allgemein: Farbe des Mittelwertes", UiColors.accentColor);
	/** Farbe des Vergleichsmittelwertes */
	protected static final ColorSetting meanComparisonColor = new ColorSetting("ewrSecCol", "Allgemein: Farbe des Vergleichsmittelwertes", UiColors.greyColor);
	
	/** Ankreuzfragen anzeigen? */
	private static final YesNoSetting2 showNormalQuestions = 
			new YesNoSetting2("eval_wide_detail:show_normal_questions", "Allgemein: Ankreuzfragen anzeigen", true);
	/** Sonstigen-Antworten anzeigen? */
	private static final EnumSetting2<SummaryPosition> showOtherAnswers = 
			new EnumSetting2<SummaryPosition>("eval_wide_detail:show_other_answers", "Allgemein: Sonstiges-Antworten anzeigen",
					SummaryPosition.INLINE, Collections.singletonList(SummaryPosition.BEFORE),
					SummaryPosition.class,
		"Wählen Sie hier, ob und wenn ja wo Sonstiges-Antworten in der Auswertung angezeigt werden. " +
		"Bei einer Profilauswertung werden die Antworten immer am Ende des Dokuments aufgeführt.", null);
	/** Freitextantworten anzeigen? */
	private static final EnumSetting2<SummaryPosition> showFreetextAnswers = 
			new EnumSetting2<SummaryPosition>("eval_wide_detail:show_freetext_answers", "Allgemein: Antworten auf Freitextfragen anzeigen",
					SummaryPosition.INLINE,
					SummaryPosition.class,
		"Wählen Sie hier, ob und wenn ja wo Antworten auf Freitextfragen in der Auswertung angezeigt werden. " +
		"Bei einer Profilauswertung werden die Antworten immer am Ende des Dokuments aufgeführt.", null);
	/** Antworten mit Zwischenüberschriften markieren? */
	private static final YesNoSetting2 showCommentHeadings = 
			new YesNoSetting2("eval_wide_detail:show_comments_headings", "Allgemein: Zwischenüberschriften bei Kommentaren", true);
	/** Auch nicht öffentliche Kommentare anzeigen? */
	private static final YesNoSetting2 showNonPublicComments =
			new YesNoSetting2("eval_wide_detail:show_non_public_comments", "Allgemein: Auch nichtöffentliche Kommentare anzeigen", true,
					"Auch Antworten auf Fragen, die nicht als öffentlich markiert sind, werden angezeigt.", Initializer.extendedTextProvider);
	/** Übungsgruppenrückmeldungen anzeigen? */
	public static final EnumSetting2<ReviewScope> showTutorials = 
			new EnumSetting2<ReviewScope>("eval_wide_detail:show_tutorials", "Allgemein: Übungsgruppenbewertungen anzeigen", ReviewScope.ONLY_DOZ, ReviewScope.class, null, OperatorCondition.getInstance(Feature.UEBUNGSGRUPPEN));
	/** Überschriften für Kataloge anzeigen? */
	protected static final YesNoSetting2 showCatalogTitleHeadings =
			new YesNoSetting2("eval_wide_detail:show_catalog_title_headings", "Allgemein: Katalogtitel-Überschriften anzeigen", true);
	/** Erläuterungen anzeigen? */
	protected static final YesNoSetting2 showExplanations = new YesNoSetting2("eval_wide_detail:show_explanations", "Allgemein: Erläuterungen anzeigen", false,
			LecturerDetailReport.getExplanationDefaults());
	
	/** Überschrift vor der Histogramm-Auswertung, wenn zuvor noch eine andere Auswertung erscheint */
	public static final FlagSetting2 headingBeforeHistogram = 
			new FlagSetting2("eval_wide_detail:heading_before_histogram", "Allgemein: Überschrift vor der Histogrammauswertung (nach Profil oder Freitextantworten)", new LocalizedDefaultProvider("indiprofile.de.heading.after"));

	/** Schriftgröße für Kopf- und Fußzeile */
	private static final IntegerSetting2 layoutHeaderFooterFontSize = 
			new IntegerSetting2("eval_wide_detail:layout_header_footer_font_size", "Layout: Schriftgröße Kopf-/Fußzeile", Math.round(7.0F), 1,
			"Hier können Sie die Schriftgröße der Kopf- und Fußzeile für PDF-Auswertungen einstellen.", null);
	/** Schriftgröße für den Dokumententitel */
	private static final IntegerSetting2 layoutDocumentHeadingFontSize = 
			new IntegerSetting2("eval_wide_detail:layout_document_heading_font_size", "Layout: Schriftgröße Dokumententitel", Math.round(14.0F), 1,
			"Hier können Sie die Schriftgröße des Dokumententitels für PDF-Auswertungen einstellen.", null);
	/** Schriftgröße für Überschriften */
	private static final IntegerSetting2 layoutHeadingFontSize = 
			new IntegerSetting2("eval_wide_detail:layout_heading_font_size", "Layout: Schriftgröße Überschriften", Math.round(11.900001F), 1,
			"Hier können Sie die Schriftgröße der Überschriften für PDF-Auswertungen einstellen.", null);
	/** Schriftgröße für Unterüberschriften */
	private static final IntegerSetting2 layoutSubheadingFontSize = 
			new IntegerSetting2("eval_wide_detail:layout_subheading_font_size", "Layout: Schriftgröße Unterüberschriften", Math.round(10.009999F), 1,
			"Hier können Sie die Schriftgröße der Unterüberschriften für PDF-Auswertungen einstellen.", null);
	/** Basisschriftgröße (für maßgebliche Schriftgröße des Dokuments) */
	private static final IntegerSetting2 layoutTextBaseFontSize = 
			new IntegerSetting2("eval_wide_detail:layout_text_base_font_size", "Layout: Schriftgröße Text", Math.round(7.0F), 1,
			"Hier können Sie die Basisschriftgröße für PDF-Auswertungen einstellen.", null);
	/** Schriftgröße für Diagramme */
	protected static final IntegerSetting2 layoutDiagramFontSize = 
			new IntegerSetting2("eval_wide_detail:layout_diagram_font_size", Messages.getString("settings.layout.font.size.graph.name"), Math.round(5.6F), 1,
					Messages.getString("settings.layout.font.size.graph.help"), null);
	/** Zeilenabstand */
	private static final IntegerSetting2 layoutLineSpacing = 
			new IntegerSetting2("eval_wide_detail:layout_line_spacing", "Layout: Zeilenabstand", LineSpacingDefaults.defaultLayout.getLineSpacing(), 1,
			"Hier können Sie den Zeilenabstand in PDF-Auswertungen in Prozent der Schriftgröße einstellen.", null);
	/** Namensmuster für die Ausgabedatei */
	public static final FlagSetting2 filenamePattern =
			new FlagSetting2("eval_wide_detail:filename_pattern", "Ausgabe: Namensmuster", (s,l) -> {
				// The default filename pattern comes from the localized message for language l.
				// When the QUESTIONNAIRE_I18N feature is allowed, "_" plus the language
				// placeholder is appended, so files for different questionnaire languages get
				// different names.
				String pattern = Messages.getString(l, "ewd.default.filename.pattern.it");
				if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N))
					pattern += "_" + Messages.getString("language", true);
				return pattern;
			}, (RowCondition) null, s -> {
				// The help starts from the project keys and adds "language" only under the same
				// feature check, so the listed keys match the default pattern built above.
				List<String> list = new ArrayList<String>(SettingSupport.projectKeys(false));
				if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
					list.add("language");
				}
				return GuiFactory.buildHelpText("Dies ist das Muster für den Dateinamen der erzeugten Datei.",
						"",
						SettingSupport.buildHtml(list));
			});


	/** List aller Settings-Items */
	private static Setting2[] allSettings;
	
	static {
		// allgemeine Settings-Items
		Setting2[] main = new Setting2[] { renderer, comparisonScope, showHeader, headerText,
			documentHeading, specificCoursesHeaderText, specificCoursesHeading,
			singleCourseHeaderText, singleCourseHeading, documentIntroText, documentOutroText,
			meanPrimaryColor, meanComparisonColor, showNormalQuestions, showOtherAnswers, showFreetextAnswers,
			showCommentHeadings, showNonPublicComments, showTutorials, showCatalogTitleHeadings, showExplanations,
			filenamePattern, headingBeforeHistogram
		};
		// Sammlung der Items für das Layout
		Setting2[] layoutSettings = new Setting2[] { layoutHeaderFooterFontSize, layoutDocumentHeadingFontSize,
			layoutHeadingFontSize, layoutSubheadingFontSize, layoutTextBaseFontSize, layoutDiagramFontSize, layoutLineSpacing
		};
		// Fixes the order of allSettings: general items, histogram options, profile-line items,
		// indicator-profile items, then the layout items. getParams and getSettingCount both
		// depend on this merged list.
		List<Setting2> temp = new ArrayList<Setting2>();
		Collections.addAll(temp, main);
		Collections.addAll(temp, HistogramOptions.getInstance().getItems());
		Collections.addAll(temp, ProfileLineSettings.getInstance().getItems());
		Collections.addAll(temp, IndicatorProfileSettings.getInstance().getItems());
		Collections.addAll(temp, layoutSettings);
		// The array is built once, when the class is initialized. Every call to getParams returns
		// this same array object.
		allSettings = temp.toArray(new Setting2[0]);
	}
	
	/** Statische Instanz der Klasse */
	private static WideDetailSettings instance =  new WideDetailSettings();

	/** Geschützter Konstruktor */
	protected WideDetailSettings() {
	}
	
	/** @return statische Instanz */
	public static synchronized WideDetailSettings getInstance() {
		// The instance is created eagerly during class initialization, so this always returns the
		// same object and the lock only guards the read.
		return instance;
	}
	
	/**
	 * Wraps the three visibility settings (normal questions, other answers, freetext answers) in a
	 * placement policy for the given context. buildSections reads its isEnabled, getBefore and
	 * getAfter results to decide what is rendered where.
	 */
	public static PlacementPolicy createRenderOptions(@NotNull TextStore context) {
		return new PlacementPolicyImpl(context, showNormalQuestions, showOtherAnswers, showFreetextAnswers);
	}
	
	@Override
	public Setting2[] getParams() {
		// Returns the shared merged array, including the items of the three option groups, not
		// only the fields declared here.
		return allSettings;
	}

	@Override
	protected Set<Setting2> getCheckedParams(TextStore context) {
		// Collects only the settings that affect output under the given context. A HashSet is
		// used, so items added from several groups appear once and carry no order.
		Set<Setting2> set = new HashSet<Setting2>();
		// For a profile-line renderer, only the profile-line items count. Any other renderer uses
		// the histogram items plus the legend scale items added by EvalMode.
		if (renderer.getEnum(context) == ChartType3.PROFILE_LINE) {
			set.addAll(ProfileLineSettings.getInstance().getItemsFor(context));
		} else {
			set.addAll(HistogramOptions.getInstance().getItemsFor(context));
			EvalMode.addLegendScaleItems(set);
		}
		// The heading, intro and outro texts are always relevant, whichever renderer is chosen.
		set.add(documentHeading);
		set.add(documentIntroText);
		set.add(documentOutroText);
		
		// The header text matters only when the header is switched on; otherwise it is left out of
		// the checked set.
		if (showHeader.getBoolean(context)) {
			set.add(headerText);
		}

		// The indicator-profile items are included only when that profile is enabled in this
		// context.
		if (IndicatorProfileSettings.showProfile.getBoolean(context)) {
			set.addAll(IndicatorProfileSettings.getInstance().getItemsFor(context));
		}
		
		return set;
	}

	@Override
	public String getExtraProblems(TextStore context, Set<Language> languages, Collection<Course> courses) {
		// Translation gaps in indicator questions are reported only when the indicator profile is
		// shown and a course collection is given. In every other case the result is null.
		if (IndicatorProfileSettings.showProfile.getBoolean(context) && courses != null) {
			return Indicator.missingTranslationReportForQuestions(languages, courses, true);
		}
		return null;
	}

	/** Erzeugt ein Auswertungsdokument aus den übergebenen Objekten.
	 * @param courses Liste der auszuwertenden Veranstaltungen
	 * @param items Liste der auszuwertenden Items (Fragebögen) (TODO funktioniert das so überhaupt?)
	 * @param groupType Typ der auszuwertenden Veranstaltungen
	 * @param groupName Gruppe
	 * @param language Sprache, e.g. veranstaltungsspezifisch
	 * @return Liste mit dem Auswertungsdokument, leer bei Abbruch
	 * @throws LimitReachedException wenn nach dem Filtern keine Veranstaltungen übrig bleiben */
	public List<EvaluationSet> createDocuments(TextStore context, List<Course> courses, List<FragenkatalogQuestionCatalog> items, String groupType, String groupName,
			Language language, @NotNull BaseEvalData resultInterface, List<ResultFilter> filters) throws LimitReachedException {
		// A missing context is resolved from the database when there are no courses. Otherwise it
		// is resolved from the first course's evaluation, so that createRenderOptions can read its
		// settings.
		if (context == null) {
			if (courses.isEmpty()) {
				context = resolveContext(Application.getDatabase());
			} else {
				context = resolveContext(courses.get(0).getEvaluation());
			}
		}
		// The placement policy is derived from the resolved context here. The overload below lets
		// a caller pass its own policy instead.
		return createDocuments(context, courses, items, groupType, groupName, language, resultInterface, filters, createRenderOptions(context));
	}

	/** Erzeugt ein Auswertungsdokument aus den übergebenen Objekten.
	 * @param courses Liste der auszuwertenden Veranstaltungen
	 * @param items Liste der auszuwertenden Items (Fragebögen) (TODO funktioniert das so überhaupt?)
	 * @param groupType Typ der auszuwertenden Veranstaltungen
	 * @param groupName Gruppe
	 * @param language Sprache, e.g. veranstaltungsspezifisch
	 * @return Liste mit dem Auswertungsdokument, leer bei Abbruch
	 * @throws LimitReachedException wenn nach dem Filtern keine Veranstaltungen übrig bleiben */
	public List<EvaluationSet> createDocuments(TextStore context, List<Course> courses, List<FragenkatalogQuestionCatalog> items, String groupType, String groupName,
			Language language, @NotNull BaseEvalData resultInterface, List<ResultFilter> filters, @NotNull PlacementPolicy renderOption) throws LimitReachedException {
		// If resultInterface rejects this combination of courses and items, an empty list is
		// returned instead of throwing.
		if (resultInterface.hasMatchingOptions(courses, items)) {
			if (context == null) {
				// This overload can still receive a null context. It is resolved from the first
				// course, so this path needs at least one course.
				context = resolveContext(courses.get(0).getEvaluation());
			}
			
			// The selected courses and the group type and name become one course set. Headings,
			// comparison scope and filtering are all based on it.
			CourseSet coursePreset = CourseSet.ofSelected(courses, groupType, groupName);

			// The comparison scope is read only for a non-empty course list. It stays null
			// otherwise, and buildSections treats null as no comparison.
			EventScope comparisonValueScope = null;
			if (!courses.isEmpty()) {
				comparisonValueScope = getComparisonScope(context);
			}
			
			// May throw LimitReachedException when filtering leaves no courses, which propagates
			// out of createDocuments.
			ReportSection[] sections = buildSections(coursePreset, items, comparisonValueScope, language, resultInterface, filters,
					renderOption, context);
			
			// The result always holds exactly one exporter, which carries all built sections
			// together with the items, course set and filters.
			List<EvaluationSet> list = new LinkedList<EvaluationSet>();
			list.add(new ReportExporter(sections, items, coursePreset, filters));
			return list;
		} else {
			return new LinkedList<EvaluationSet>();
		}
	}

	/**
	 * Assembles the ordered report sections. The intro section comes first, then the optional
	 * indicator profile, then freetext placed BEFORE, then the heading filter, then the chart, and
	 * then other answers and freetext placed AFTER. The placement of other answers and freetext
	 * decides which builder gets the outro text and the graphical legend.
	 */
	private ReportSection[] buildSections(CourseSet coursePreset, List<FragenkatalogQuestionCatalog> items, EventScope scope,
			@NotNull Language language, @NotNull BaseEvalData resultInterface, List<ResultFilter> filters,
			@NotNull PlacementPolicy renderOptions, TextStore context) throws LimitReachedException {
		// gleiche Gruppe ermitteln wie Auswertungsobjekt
		if (scope != null && !scope.isApplicableTo(coursePreset)) {
			// A scope that does not fit this course set is dropped. The histogram then draws no
			// secondary fork, because withScope becomes false.
			scope = null;
		}
		
		// The report builder produces the introductory section: intro text, title and header. It
		// always comes first in the section list.
		ReportBuilder reportBuilder = new ReportBuilder();
		reportBuilder.setScope(scope);
		
		// This list holds the other answers. It is aliased later as otherEvaluation and is either
		// attached inline to the histogram or added as its own section.
		CommentList commentEvaluation = new CommentList();
		// The legend stays empty unless the histogram branch runs, so profile-line documents pass
		// an empty legend on.
		String graphicalLegend = "";
		
		// Works on a copy so that filtering below cannot change the course set's own collection.
		List<Course> courses = new ArrayList<Course>(coursePreset.getCourses());
		// Survey filters apply only when filters are given and the extensions are active. If no
		// course survives, the build stops with the extensions' no-evaluation message.
		if (filters != null && Initializer.getExtensions().isActive()) {
			ResultFilters.filterSurveys(courses, filters);
			if (courses.isEmpty()) {
				throw new LimitReachedException(Initializer.getExtensions().getResultFilters().getNoEvaluationMessage());
			}
		}
		
		
		// The renderer choice selects the branch below: PROFILE_LINE builds a profile, and any
		// other type builds a histogram.
		ChartType3 chartType = renderer.getEnum(context);
		
		// cd collects the drawing options (colors, forks, flags) that the chosen chart builder
		// receives.
		SettingsMap cd = new SettingsMap();
		
		QuestionReportBuilder qea = null;
		ReportSection profileEvaluation = null;

		// Both branches use the same mean and comparison colors. The profile branch also copies
		// them into its line-color keys.
		cd.setValue(ColorKey.PRIMARY_FORK_COLOR, meanPrimaryColor.getColor(context));
		cd.setValue(ColorKey.SECONDARY_FORK_COLOR, meanComparisonColor.getColor(context));
		
		// ONLY_DOZ gives showDozent false and showTutorial true, and ONLY_TUT gives the reverse.
		// Any other value leaves both true. The two flags go to the histogram, the comment list
		// and the freetext filter.
		ReviewScope rm = showTutorials.getEnum(context);
		boolean showDozent = (rm != ReviewScope.ONLY_DOZ);
		boolean showTutorial = (rm != ReviewScope.ONLY_TUT);
		
		// gf gathers freetext answers. Depending on their placement, it becomes a section before
		// the charts, a delegate of the histogram, or a section after them.
		ScopeFilter gf = new ScopeFilter();
		
		// Three cases follow. Enabled and not a profile line builds a histogram, and enabled with
		// a profile line builds a profile. Disabled builds neither, so profileEvaluation stays
		// null and is never added.
		boolean showHistogramOrProfile = renderOptions.isEnabled();
		boolean showProfile = (chartType == ChartType3.PROFILE_LINE);
		
		// A single layout built from the seven layout settings is applied to every section at the
		// end of this method.
		ReportLayout layout = new ReportLayout(layoutHeaderFooterFontSize, layoutDocumentHeadingFontSize, layoutHeadingFontSize, layoutSubheadingFontSize, layoutTextBaseFontSize, layoutDiagramFontSize, layoutLineSpacing, context);
		
		ChartPosition textPosition = EvalMode.HISTOGRAM_TEXT_POSITION_PDF.getEnum(context);
		
		// The rule is built from this class and the number of courses left after filtering. The
		// histogram, profile, comments and freetext all use the same rule.
		QuestionRule rule = Initializer.getExtensions().buildRule(getClass(), courses.size());
		
		if (showHistogramOrProfile && !showProfile) {
			qea = new QuestionReportBuilder();
			
			// The secondary mean fork is drawn only when there is a real comparison scope, meaning
			// one that is neither null nor NONE.
			boolean withScope = (scope != null) && (scope != EventScope.NONE);
			cd.setBoolean(ColorKey.DRAW_PRIMARY_FORK, true);
			cd.setBoolean(ColorKey.DRAW_SECONDARY_FORK, withScope);

			cd.setValue(ColorKey.DETAIL_FILL_COLOR, HistogramOptions.fillColor.getColor(context));
			cd.setBoolean(ColorKey.DETAIL_HATCH_FILLING, HistogramOptions.useHatchFilling.getBoolean(context));
			cd.setBoolean(ColorKey.HISTO_DRAW_OUTLINES, HistogramOptions.drawOutlines.getBoolean(context));
			// Setzen die Standardabweichung?
			NumberDisplay histoStdDev = HistogramOptions.showStandardDev.getEnum(context);
			// The standard-deviation fork is drawn for any display mode except NONE.
			cd.setBoolean(ColorKey.DRAW_FORK_STDDEV, histoStdDev != NumberDisplay.NONE);
			cd.setBoolean(ColorKey.HISTO_PRINT_Y_AXIS_CENTER, true);
			// Anzahl Antworten anzeigen?
			cd.setBoolean(ColorKey.HISTO_PRINT_N, HistogramOptions.showNumAnswers.getBoolean(context));
			// Anzahl Antwortverweigerungen anzeigen?
			cd.setBoolean(ColorKey.HISTO_PRINT_NZ, HistogramOptions.showNumRefuses.getBoolean(context));
			// Median farblich absetzen?
			cd.setBoolean(ColorKey.HISTO_MARK_MEDIAN_ANSWER, EvalMode.MEDIAN_ANSWER_MARK.getBoolean(context));
			// Hinweistext, wenn Anzeige nicht möglich
			cd.setValue(ColorKey.HISTO_ANSWERS_NOT_VISUALIZABLE, EvalMode.ANSWERS_NOT_VISIBLE_HINT.readValue(context, language));
			// Legende für Grafik der Skaliertiefe
			EvalMode.fillGraphicalLegend(cd, context, language);
			
			// Text zu Grafiken erzeugen
			if (chartType == ChartType3.BLUBBER) {
				// A BLUBBER renderer gets the circles legend. Every other histogram type gets the
				// bars legend, built with the same answer and refusal counters.
				graphicalLegend = EvalMode.getCirclesLegend(context, language, HistogramOptions.showNumAnswers, HistogramOptions.showNumRefuses);
			} else {
				graphicalLegend = EvalMode.getBarsLegend(context, language, HistogramOptions.showNumAnswers, HistogramOptions.showNumRefuses);
			}

			// Chart type, drawing options, text position, layout and the date-question labels are
			// passed in a single configure call.
			qea.configure(chartType, cd, textPosition, resultInterface,
					layout, EvalMode.HISTOGRAM_BORDER_EMPTY_FIELDS.getBoolean(context),
					EvalMode.MC_QUESTIONS_POPULATION.getEnum(context),
					EvalMode.ANSWERS_DISPLAY_ALGORITHM.getEnum(context),
					EvalMode.DATE_QUESTION_DAYS.readValue(context, language),
					EvalMode.DATE_QUESTION_MONTHS.readValue(context, language));
			// Initializes the report with empty text first. It may be called again near the end
			// with the outro text when nothing after the histogram carries the outro.
			qea.initReport("", "", null, EvalMode.HISTOGRAM_LEGEND_POSITION.getEnum(context), EvalMode.HISTOGRAM_LEGEND_SIZE.getEnum(context));
			// Passes the lecturer and tutorial visibility flags and the shared rule to the
			// histogram.
			qea.configureOptions(showDozent, showTutorial, false, true, null, rule);
			
			qea.setHeaderEnabled(showCatalogTitleHeadings.getBoolean(context));
			qea.setFooterEnabled(showExplanations.getBoolean(context));
			
			qea.setBoxEnabled(HistogramOptions.showImages.getBoolean(context));
			qea.setPercentPerAnswer(HistogramOptions.showPercent.getBoolean(context));
			// Daten und Optionen gesetzt  
			  
			qea.configure(scope, coursePreset, filters);			
		    
		    // The histogram builder serves as the chart section, while qea keeps the handle used
		    // for delegates and the outro below.
		    profileEvaluation = qea;
		} else if (showHistogramOrProfile) {
			// Chartdaten erzeugen
			CachedResultProvider b = new CachedResultProvider(coursePreset, filters, language);
			// The profile branch reads its results through a cached provider, which gets its own
			// evaluation-data context.
			b.setContext(BaseEvalData.create(context));

			// Einstellungen der Farbwerte für das Profil
			NumberDisplay profMod = ProfileLineSettings.showStandardDev.getEnum(context);
			// Each NumberDisplay mode decides separately whether the own value and the comparison
			// value are drawn. Forks and mean lines are set from two different settings.
			cd.setBoolean(ColorKey.DRAW_PRIMARY_FORK, profMod.usesValue());
			cd.setBoolean(ColorKey.DRAW_SECONDARY_FORK, profMod.usesReference());
			NumberDisplay meanMode = ProfileLineSettings.showMeanValue.getEnum(context);
			cd.setBoolean(ColorKey.PROFILE_DRAW_PRIMARY_VALUE, meanMode.usesValue());
			cd.setBoolean(ColorKey.PROFILE_DRAW_SECONDARY_VALUE, meanMode.usesReference());
			
			cd.setValue(ColorKey.PROFILE_PRIMARY_STYLE, ProfileLineSettings.meanStyle.getEnum(context));
			cd.setValue(ColorKey.PROFILE_SECONDARY_STYLE, ProfileLineSettings.comparisonScopeStyle.getEnum(context));
			cd.setValue(ColorKey.PROFILE_PRIMARY_LINE_COLOR, meanPrimaryColor.getColor(context));
			cd.setValue(ColorKey.PROFILE_SECONDARY_LINE_COLOR, meanComparisonColor.getColor(context));
			
			// Numbers in the profile are formatted with the indicator overview's decimal places.
			cd.setValue(ColorKey.NUMBER_FORMATTER, IndicatorOverview.createDecimalFormat(context, IndicatorOverview.decimalPlaces));

			b.configure(cd, resultInterface, layout);
			// This branch reads the comparison scope again from the context instead of using the
			// scope parameter. A null or non-applicable scope falls back to NONE.
			EventScope scopeEv = getComparisonScope(context);
			if (scopeEv == null || !scopeEv.isApplicableTo(coursePreset)) {
				scopeEv = EventScope.NONE;
			}
			b.setScales(scopeEv, null);
			b.setExtraRenderers(false, rule);
			// The optional value table gets its column headings from the localized profile-line
			// settings.
			b.setExtraLabels(ProfileLineSettings.showTable.getBoolean(context),
					ProfileLineSettings.tableColHeadingMean.readValue(context, language),
					ProfileLineSettings.tableColHeadingStandardDev.readValue(context, language));

			b.setFlags(showCatalogTitleHeadings.getBoolean(context), ProfileLineSettings.showSubheadings.getBoolean(context), showExplanations.getBoolean(context));

			profileEvaluation = b;
		}
	    
	    // One timestamp is shared by the intro, heading, header and every section through
	    // applyDate, so the whole document shows the same date.
	    Date date = new Date();
	    
	    // The policy's getAfter result controls freetext placement and its getBefore result
	    // controls other-answer placement. Each result is BEFORE, INLINE or AFTER.
	    SummaryPosition freetextPlacement = renderOptions.getAfter();
	    SummaryPosition otherPlacement = renderOptions.getBefore();
	    
	    // Einleitungstext aufbauen
		String intro = documentIntroText.readValue(context, language);

	    // The summary of the filtered courses supplies the values for the result placeholders in
	    // the intro, heading and header.
	    EvaluationSummary summ = new EvaluationSummary(courses);
	    // The intro has its result placeholders filled first, then its date placeholders. In
	    // isQuestorPro mode, project placeholders are filled as well.
	    String introText = SettingSupport.fillDates(SettingSupport.fillResults(summ, intro), date);
		if (Initializer.isQuestorPro()) {
		    introText = SettingSupport.fillProject(introText, context.getEvaluation());
	    }
		// The report builder receives the intro, the legend and the histogram builder, which is
		// null for profile or disabled charts.
		reportBuilder.setReportContent(introText, graphicalLegend, qea, resultInterface, context.getEvaluation());
		reportBuilder.setTitleVisible(false);
		
		String headingText;
		String headerText0;
		// In isQuestorPro mode, the heading and header always use the general texts, filled with
		// results and project values. No group-type distinction is made.
		if (Initializer.isQuestorPro()) {
			headingText = SettingSupport.fillProject(SettingSupport.fillResults(summ, WideDetailSettings.documentHeading.readValue(context, language)), context.getEvaluation());
			headerText0 = SettingSupport.fillProject(SettingSupport.fillResults(summ, WideDetailSettings.headerText.readValue(context, language)), context.getEvaluation());
		} else {
			String heading;
			String headerText;
		    // For manually selected courses, exactly one course uses the single-course texts and
		    // two or more use the specific-courses texts. Example: one selected course yields
		    // singleCourseHeading. Automatically grouped courses use the general heading and
		    // header.
		    if (coursePreset.getScope() == EventScope.SELECTED_VERANSTALTUNGEN) {
		    	if (courses.size() == 1) {
		    		heading = WideDetailSettings.singleCourseHeading.readValue(context, language);
		    		headerText = WideDetailSettings.singleCourseHeaderText.readValue(context, language);
		    	} else {
		    		heading = WideDetailSettings.specificCoursesHeading.readValue(context, language);
		    		headerText = WideDetailSettings.specificCoursesHeaderText.readValue(context, language);
		    	}
			} else {
				heading = WideDetailSettings.documentHeading.readValue(context, language);
				headerText = WideDetailSettings.headerText.readValue(context, language);
		    }
		    // The heading gets group replaced by the course set's description and grouptype by its
		    // name, then result placeholders, then date placeholders.
		    String temp = SettingSupport.fillDates(SettingSupport.fillResults(summ, Stuff.replacePlaceholder(Stuff.replacePlaceholder(heading, "group", coursePreset.getDescription()), "grouptype", coursePreset.getName())), date);
		    headingText = temp;
		    // The header is filled in the order results, evaluation, group and group type, then
		    // dates. It also gets the evaluation step that the heading skips.
		    headerText0 = SettingSupport.fillResults(summ, headerText);
		    String headerText1 = SettingSupport.fillEvaluation(context.getEvaluation(), headerText0);
		    String useText = Stuff.replacePlaceholder(Stuff.replacePlaceholder(headerText1, "group", coursePreset.getDescription()), "grouptype", coursePreset.getName());
		    headerText0 = SettingSupport.fillDates(useText, date);
		}
		
		reportBuilder.setTitle(headingText);
		// The header text is computed even when the header is switched off. The flag passed here
		// decides whether it is shown.
		reportBuilder.setHeader(WideDetailSettings.showHeader.getBoolean(context), headerText0);
		
		CommentList otherEvaluation = commentEvaluation;
		// isAfter marks that content precedes the chart. It is true when freetext is placed
		// BEFORE, and the indicator profile forces it true.
		boolean isAfter = (freetextPlacement == SummaryPosition.BEFORE);
		IndicatorProfileChart indiProfile = null;
		
		ConditionalTextFilter text = null;
		boolean enableIndiProfile = IndicatorProfileSettings.showProfile.getBoolean(context);
		if (enableIndiProfile) {
			// The indicator profile uses the filtered courses and the items, and it is configured
			// from its own settings.
			indiProfile = new IndicatorProfileChart(courses, items);
			IndicatorProfileSettings.configureChart(context, indiProfile);

			// dieses Profil steht vor dem Histogramm!
			isAfter = true;
			
		}
		
		// Profil Fragen nur, wenn Auswertung angezogen werden soll
		if (showHistogramOrProfile && isAfter) {
			// The text filter inserts the heading before the histogram. It enables the indicator
			// profile as a source, and freetext only when freetext is placed BEFORE.
			text = new ConditionalTextFilter(indiProfile, null, gf);
			(text).setEnabledSources(enableIndiProfile, false, freetextPlacement == SummaryPosition.BEFORE);
			(text).configure("", "", null, null, context.getEvaluation());
			(text).setCollapsed(false);
			
			(text).addText("\n" + WideDetailSettings.headingBeforeHistogram.readValue(context, language));
			(text).setLabel(false, "");
		}

		// Einstellungen für die Kommentare
		commentEvaluation.setCompact(true);
		// The comment list takes the other-answer placement, which decides below whether it is
		// attached inline or added as a section.
		commentEvaluation.setPlacement(otherPlacement);
		commentEvaluation.setRules(showDozent, showTutorial, false, rule);
		
		boolean useRecode = true;
		// When non-public comments are hidden, the answer creators are masked, and recoding is
		// always on.
		boolean maskCreator = !showNonPublicComments.getBoolean(context);
		gf.setOptions(useRecode, maskCreator);
		gf.setEnabled(EvalMode.FREETEXT_ENUMERATE.getBoolean(context));		
		gf.setRules(showDozent, showTutorial, false, rule);
		
		// rowset decides between flat and grouped entries. A lecturer context yields one row per
		// course that lecturer teaches. Without a context, no filters keep the plain course list
		// with rowset null, and filters yield per-survey rows reduced by the filters.
		List<TeacherCourseKey> rowset = null;
		if (coursePreset.getContext() != null) {
			List<TeacherCourseKey> ref = new ArrayList<>();
			courses.forEach(s -> {
				if (s.getAllLecturers().contains(coursePreset.getContext())) {
					ref.add(new TeacherCourseKey(s, coursePreset.getContext(), true));
				}
			});
			rowset = ref;
			gf.setGroups(ref);
		} else {
			if (filters == null) {
				gf.setVas(courses);
			} else {
				List<TeacherCourseKey> cs = Course.createEntriesWithSurvey(courses);
				ResultFilters.filterRows(cs, filters);
				rowset = cs;
				gf.setGroups(cs);
			}
		}
					
		// The report builder always comes first, so intro, title and header open the document.
		List<ReportSection> rs = new ArrayList<ReportSection>();
		rs.add(reportBuilder);
		
		if (indiProfile != null) {
			rs.add(indiProfile);
		}

		
		String commentTemplate = EvalMode.COMMENTS_TEMPLATE.readValue(context, language);
		String commentTemplateNone = EvalMode.COMMENTS_EMPTY_TEMPLATE.readValue(context, language);
		String useHintNonAnswered = EvalMode.FREETEXT_HINT_NON_ANSWERED.readValue(context, language);

		UniteMode uniteMode = EvalMode.FREETEXT_UNITE.getEnum(context);

		// Anschreiben, Sonstiges, Profil und Kommentare?
		if (freetextPlacement == SummaryPosition.BEFORE) {
			// Freetext placed BEFORE becomes a section right after the intro and the indicator
			// profile, with the comment heading and its public hint.
			rs.add(gf);
			boolean numberComments = showCommentHeadings.getBoolean(context);
			gf.configure(numberComments,
					EvalMode.FREETEXT_COMMENTS_HEADING.readValue(context, language),
					EvalMode.FREETEXT_HINT_PUBLIC.readValue(context, language),
					"", "", "", null,
					resultInterface, context.getEvaluation(), commentTemplate,
					commentTemplateNone, useHintNonAnswered, uniteMode);
		}
		if (text != null) {
			rs.add(text);
		}
		// The chart section is added only when a chart was built. The disabled case adds nothing
		// here.
		if (showHistogramOrProfile) {
			rs.add(profileEvaluation);
		}
		
		// Inline other answers attach only to a histogram, as its secondary delegate. A rowset
		// selects the grouped entries, and inline entries get an empty heading.
		if (qea != null && otherPlacement == SummaryPosition.INLINE) {
			qea.setSecondaryDelegate(otherEvaluation);
			if (rowset == null) {
				otherEvaluation.addEntries(courses, "", resultInterface, commentTemplate, commentTemplateNone, useHintNonAnswered, context.getEvaluation(), uniteMode);
			} else {
				otherEvaluation.addEntriesGrouped(rowset, "", resultInterface, commentTemplate, commentTemplateNone, useHintNonAnswered, context.getEvaluation(), uniteMode);				
			}
		} else {
			if (qea != null) {
				// Any other case clears the histogram's secondary delegate, so other answers are
				// not drawn inside it.
				qea.setSecondaryDelegate((RowRenderer) null);
			}
			// AFTER adds the other answers as their own section with the localized heading. For
			// BEFORE or inline-without-histogram, they are not added anywhere.
			if (otherPlacement == SummaryPosition.AFTER) {
				rs.add(otherEvaluation);
				if (rowset == null) {
					otherEvaluation.addEntries(courses, EvalMode.OTHER_ANSWERS_HEADING.readValue(context, language),
						resultInterface, commentTemplate, commentTemplateNone, useHintNonAnswered, context.getEvaluation(), uniteMode);
				} else {
					otherEvaluation.addEntriesGrouped(rowset, EvalMode.OTHER_ANSWERS_HEADING.readValue(context, language),
							resultInterface, commentTemplate, commentTemplateNone, useHintNonAnswered, context.getEvaluation(), uniteMode);				
				}
			}
		}
		
		// Inline freetext attaches to the histogram as its primary delegate, and gf is configured
		// with the histogram as its partner.
		if (qea != null && freetextPlacement == SummaryPosition.INLINE) {
			qea.setPrimaryDelegate(gf);
			gf.configure(EvalMode.FREETEXT_HINT_PUBLIC.readValue(context, language), qea, resultInterface,
					context.getEvaluation(), commentTemplate, commentTemplateNone, useHintNonAnswered, uniteMode);
		} else {
			if (qea != null) {
				qea.setPrimaryDelegate((RowRenderer) null);
			}
			// Freetext placed AFTER becomes a section that also carries the outro text and the
			// graphical legend, because it is the last section in this case.
			if (freetextPlacement == SummaryPosition.AFTER) {
				rs.add(gf);
				boolean numberCommentHeadings = showCommentHeadings.getBoolean(context);
				gf.configure(numberCommentHeadings, EvalMode.FREETEXT_COMMENTS_HEADING.readValue(context, language),
						EvalMode.FREETEXT_HINT_PUBLIC.readValue(context, language),
						"", documentOutroText.readValue(context, language), graphicalLegend, qea,
						resultInterface, context.getEvaluation(), commentTemplate, commentTemplateNone, useHintNonAnswered, uniteMode);				
			}
		}
		// When freetext is not the trailing section, the outro goes to the other-answer section if
		// that section is present. If it is not, the histogram gets it through a second
		// initReport. Example: freetext BEFORE, other answers INLINE and a histogram leads to qea
		// receiving the outro and legend.
		if (freetextPlacement == SummaryPosition.BEFORE || !rs.contains(gf)) {
			if (!rs.contains(otherEvaluation)) {
				if (qea != null) {
					qea.initReport(documentOutroText.readValue(context, language), graphicalLegend, context.getEvaluation(),
							EvalMode.HISTOGRAM_LEGEND_POSITION.getEnum(context), EvalMode.HISTOGRAM_LEGEND_SIZE.getEnum(context));
				}
			} else {
				otherEvaluation.addFooter(documentOutroText.readValue(context, language), graphicalLegend, qea);
			}
		}
		ReportSection[] sections = rs.toArray(new ReportSection[0]);
		// Layout and date are applied only after the section list is complete, so every added
		// section receives them.
		ReportSection.applyContext(layout, sections);
		ReportSection.applyDate(date, sections);
		return sections;
	}

	
	@Override
	public String getDescription() {
		// The description depends on the product mode, and the short title below follows the same
		// split.
		if (Initializer.isQuestorPro()) {
			return "Einstellungen für Gesamtauswertungen";
		}
		return "Einstellungen zu Gesamtdetails";
	}
	@Override
	public String shortTitle() {
		if (Initializer.isQuestorPro()) {
			return "Gesamt";
		}
		return "Gesamtdetails";
	}

	public static EventScope getComparisonScope(TextStore context) {
		// Maps the stored value back to an EventScope. The setting's default is stored as the
		// value of NONE.
		return EventScope.fromDbValue(comparisonScope.readValue(context));
	}

	/** Gibt die Anzahl der Elemente dieser Einstellung zurück
	 * @return Anzahl der Elemente */
	public static int getSettingCount() {
		// Counts the merged settings, including the histogram, profile-line, indicator-profile and
		// layout items.
		return allSettings.length;
	}
	
}
