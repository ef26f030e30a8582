/*
 * Renders a text-only report section to PDF and Word. A legend template is filled with course,
 * person, vote, ranking and date values, then laid out with the subclass's body text, images and
 * optional footer. configure supplies the template and renderer. prepare must run before rendering
 * when the template uses ranking or lecturer-average placeholders, because it fills the
 * rankCalculator and comparisonCache fields that replacePlaceholders reads. beginPdf turns the
 * subclass's alternative text into header lines and registers a WatermarkPageEvent that draws them
 * on every page.
 */
package SourceFile;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.jetbrains.annotations.NotNull;

public abstract class TextSection extends ReportSection {
    private static final Logger LOGGER = Logger.getLogger(TextSection.class.getName());
    /**
     * Legend template. When it is blank or null, resolveLegendText returns null and no legend is
     * drawn.
     */
    private String text;
    /**
     * Substituted as is for the textlegend and visualisierungserklärung placeholders at the end of
     * replacePlaceholders.
     */
    private String alternateText;
    private ChartRenderer chartRenderer;
    /**
     * Evaluation used when no course is given, both by getComparisonGroup and for filter filling.
     */
    private Evaluation fallbackGroup;
    /**
     * Set only by prepare when the template needs ranking values. While it is null, rank stays -1
     * and rankscore and rankmean are left in the text.
     */
    private ComparisonCache rankCalculator;
    /**
     * Set only by prepare when the template contains dozBereichsMittelwert. While it is null, that
     * placeholder is left untouched.
     */
    private PersonRankingCache comparisonCache;
    /**
     * Scope used when the course defines none, and always when no course is given. It is set
     * through setComparisonScope.
     */
    private EventScope defaultComparisonScope;
    /**
     * HTML list items documenting course-level placeholders, used to build the help templates
     * below.
     */
    protected static final String BASE_PLACEHOLDERS = SettingSupport.buildHtml("veranstaltung",
                                                                                   "nummer",
                                                                                   "lehrende",
                                                                                   "allelehrendenvornach",
                                                                                   "allelehrendennachvoll",
                                                                                   "allelehrendenvoll",
                                                                                   "allelehrenden",
                                                                                   "kategorie",
                                                                                   "typ",
                                                                                   "evaluation",
                                                                                   "enddatum",
                                                                                   "tn") + SettingSupport.allListHtml()
            + SettingSupport.categoryListHtml();
    /**
     * Smaller help list for category-level placeholders, without the lecturer-name and participant
     * placeholders.
     */
    protected static final String CATEGORY_PLACEHOLDERS = SettingSupport.buildHtml("veranstaltung",
                                                                                       "nummer",
                                                                                       "kategorie",
                                                                                       "typ", "evaluation", "enddatum") + SettingSupport.categoryAndSurveyHtml()
            + SettingSupport.categoryListHtml();
    /**
     * Evaluated once at class load. It is empty when the ranking feature is not allowed, so the
     * help texts then omit rankscore and rankmean.
     */
    private static final String RANKING_PLACEHOLDERS =
            !Initializer.isFeatureAllowed(Feature.RANKING) ? "" : "<li>$$rankscore$$ wird durch den Ranglistenwert für " + "diese Veranstaltung " +
                                                                  "ersetzt. Allerdings nur dann, wenn die Veranstaltung in der Rangliste berücksichtigt wird." +
                                                                  " Dies sollte durch die Bedingung <code>" + "{inrangliste}{Text wenn berücksichtigt}" + "{sonst}</code> " +
                                                                  "sichergestellt werden.</li>" + "<li>$$rankmean$$ wird durch den mittleren " + "Ranglistenwert aller " +
                                                                  "Veranstaltungen in der Vergleichsgruppe " + "ersetzt.</li>";
    /**
     * Shared start of both legend help texts: the base placeholders plus an open list item for the
     * graphical legend placeholder, which TEXT_LEGEND_SUFFIX closes.
     */
    private static final String GRAPHIC_LEGEND_PREFIX = BASE_PLACEHOLDERS + "<li>" + Messages.getDdValueFormatted("graphicallegend", true) +
                                                        " wird ersetzt durch eine grafische Legende";
    private static final String TEXT_LEGEND_SUFFIX = ".</li>" + SettingSupport.buildHtml("compscope") + "<li>" + Messages.getDdValueFormatted("textlegend",
                                                                                                                                                   true) + " wird ersetzt durch die passende " + "textuelle Erläuterung (Balken " + "oder Kreise) der gewählten Visualisierung. Der Text der " +
                                                     "Erläuterungen ist unter \"Allgemein\" einstellbar.</li>" + SettingSupport.buildHtmlList(SettingSupport.voteFieldNames, new String[0]) + RANKING_PLACEHOLDERS
            + SettingSupport.buildHtml("incompleteQuestionnaires") + SettingSupport.buildHtml("onlineQuestsShown");
    /**
     * Full help text: the graphical legend item, the remaining placeholders, then the print date
     * keys.
     */
    public static final String FULL_LEGEND_TEMPLATE = GRAPHIC_LEGEND_PREFIX + TEXT_LEGEND_SUFFIX + SettingSupport.buildHtmlList(SettingSupport.printDateKeys(), new String[0]);
    /**
     * Variant for the profile-line visualisation. The print date list and a note that the
     * graphical legend is unavailable are placed before the suffix.
     */
    public static final String PROFILE_LINE_LEGEND_TEMPLATE = GRAPHIC_LEGEND_PREFIX + SettingSupport.buildHtmlList(SettingSupport.printDateKeys(), new String[0]) + " (nicht verfügbar für die Visualisierung &quot;Profillinie&quot;)" + TEXT_LEGEND_SUFFIX;

    /**
     * Configures without a fallback evaluation, so getComparisonGroup yields null whenever no
     * course is given.
     */
    public void configure(String text, String alternateText, ChartRenderer chartRenderer, @NotNull BaseEvalData group) {
        configure(text, alternateText, chartRenderer, group, null);
    }

    /**
     * Stores the rendering inputs, replacing all five on each call. group is the inherited field
     * that enables filter filling in resolveLegendText and vote filling in replacePlaceholders.
     */
    public void configure(String text, String alternateText, ChartRenderer chartRenderer, BaseEvalData group, Evaluation fallbackGroup) {
        this.text = text;
        this.alternateText = alternateText;
        this.chartRenderer = chartRenderer;
        this.group = group;
        this.fallbackGroup = fallbackGroup;
    }

    /**
     * Text sections emit no page breaks, entries, titles or question parts, so these overrides
     * leave the document unchanged.
     */
    @Override
    void renderPageBreakPdf(Document document, PdfContentByte pdfcb) {
    }

    @Override
    void renderPageBreakDocx(WordprocessingMLPackage wmlp) {
    }

    @Override
    void createEntries(Course evaluationContext, Person subject, TeachingRole role, Language language, List<ResultFilter> filters) {
    }

    /**
     * PDF output order is the header block (body text, images and a textual legend), then a
     * graphical legend, then the footer. The graphical check looks at the already filled legend
     * text.
     */
    @Override
    void renderPdf(Document document, PdfWriter writer, Course evaluationContext, Person subject, TeachingRole role, Language language, List<ResultFilter> filters) {
        String legendText = resolveLegendText(evaluationContext, subject, role, language);
        boolean isGraphic = Stuff.containsPlaceholder(legendText, "graphicallegend");
        String bodyText = buildText(evaluationContext, subject);
        PageImagePair filter = buildFilter(evaluationContext);
        // Skips the header block only when there is no body text, no image and no text legend. A null
        // legend alone does not suppress it.
        if (!Stuff.isEmpty(bodyText) || filter.countImages() > 0 || (!isGraphic && !Stuff.isEmpty(legendText))) {
            // Passes 1 to the layout when the pair holds neither a first nor a second image,
            // otherwise 0.
            boolean preferFirstImage = !filter.hasFirstImage() && !filter.hasSecondImage();
            // A graphical legend stays out of the header block because addFormattedText draws it
            // separately below.
            String textLegend = isGraphic ? null : legendText;
            PdfDocumentUtils.addHeaderBlockLayout(bodyText, preferFirstImage ? 1 : 0, context.getFootnoteFont(),
                                                  textLegend, context.getHeaderFont(), context.getBodyFont(),
                                                  document, writer, filter);
        }
        if (isGraphic) {
            PdfDocumentUtils.addFormattedText(document, writer, chartRenderer, legendText, context, getComparisonGroup(evaluationContext), language);
        }
        // The default buildFooterText returns null, so a footer appears only when a subclass
        // supplies non-empty text.
        String footerText = buildFooterText(evaluationContext, language);
        if (!Stuff.isEmpty(footerText)) {
            UnitConverter.addTextBlock(document, footerText, context.getFootnoteFont(), context.getHeaderFont());
        }
    }

    /**
     * Supplies the images shown beside the body text. It must not return null, because renderPdf
     * calls countImages on the result directly.
     */
    @NotNull
    abstract PageImagePair buildFilter(Course evaluationContext);

    /**
     * Returns the course's own evaluation when a course is given, otherwise the configured
     * fallback, which may be null.
     */
    Evaluation getComparisonGroup(Course evaluationContext) {
        return evaluationContext == null ? fallbackGroup : evaluationContext.getEvaluation();
    }

    /**
     * Returns null for a blank template. The scope comes from the course, falling back to
     * defaultComparisonScope; without a course it is always the default. Filter placeholders are
     * filled only when group is set, using the course's evaluation or the fallback.
     */
    private String resolveLegendText(Course evaluationContext, Person subject, TeachingRole role, Language language) {
        if (Stuff.isBlank(text, true)) {
            return null;
        }
        EventScope scope = null;
        Evaluation evaluation;
        if (evaluationContext != null) {
            scope = evaluationContext.getComparisonScope();
            evaluation = evaluationContext.getEvaluation();
        } else {
            evaluation = fallbackGroup;
        }
        if (scope == null) {
            scope = defaultComparisonScope;
        }

        // alternateText becomes the replacement for the legend placeholders. The caches passed
        // here stay null unless prepare computed them.
        String legendText = replacePlaceholders(evaluationContext, subject, role, text, alternateText, scope, rankCalculator, comparisonCache, group, date);

        if (group != null) {
            legendText = SettingSupport.fillFilter(legendText, evaluation, language, group);
        }
        return legendText;
    }

    /**
     * Word output order is the body text in heading style, then the legend, then the footer. Only
     * a null body is skipped here, whereas renderPdf also skips an empty one. Graphical and
     * textual legends alike go to the inherited addLegend.
     */
    @Override
    void renderDocx(WordprocessingMLPackage wmlp, Course evaluationContext, Person subject, TeachingRole role, Language language, List<ResultFilter> filters) {
        String bodyText = buildText(evaluationContext, subject);
        ReportStyles styles = ReportStyles.forDocument(wmlp);
        if (bodyText != null) {
            DocxUtils.appendText(wmlp.getMainDocumentPart(), bodyText, styles.headingStyle());
        }
        String legendText = resolveLegendText(evaluationContext, subject, role, language);
        if (legendText != null) {
            addLegend(wmlp, chartRenderer, legendText, styles.standardStyle(), false, getComparisonGroup(evaluationContext), language);
        }
        String footerText = buildFooterText(evaluationContext, language);
        if (!Stuff.isEmpty(footerText)) {
            DocxUtils.appendTextWithStyles(wmlp.getMainDocumentPart(), footerText, styles.standardStyle(), styles);
        }
    }

    /**
     * Without a subject the course's addressee name is used, so a course is required in that case.
     */
    static String resolveSubjectName(Course evaluationContext, Person subject) {
        if (subject == null) {
            return evaluationContext.getAddresseeName((Person) null);
        }
        return subject.getDisplayName();
    }

    /**
     * Fills a template in a fixed order. Without a course, only project values are filled, and
     * only when both the Initializer and Application checks pass. With a course, the steps fill
     * course values, votes, ranking, lecturer average, area code, comparison scope, person name
     * and questionnaire counts in turn. Dates and the legend text come last in both cases, so
     * placeholders inside legendTemplate are not processed by the earlier steps.
     */
    public static String replacePlaceholders(Course evaluationContext, Person subject, TeachingRole role, String template,
                                             String legendTemplate, EventScope defaultScope, ComparisonCache rankCalculator,
                                             PersonRankingCache comparisonCache, BaseEvalData group, Date reportDate) {
        String result;
        if (evaluationContext == null) {
            if (Initializer.isQuestorPro() && Application.hasDatabase()) {
                result = SettingSupport.fillProject(template, Application.getDatabase());
            } else {
                result = template;
            }
        } else {
            result = SettingSupport.fillAll(evaluationContext, subject, template);
            // Votes use the modern mode for a missing role or the lecturer role; role TUTOR, for
            // example, gives false.
            boolean modernMode = role == null || role.equals(TeachingRole.DOZENT);
            result = SettingSupport.fillVotes(evaluationContext, subject, result, modernMode, group);
            if (Initializer.isFeatureAllowed(Feature.RANKING)) {
                // -1 marks no rank. With rankCalculator null, rank stays -1, so inrangliste
                // evaluates to false and rankscore and rankmean stay in the text.
                int rank = -1;
                if (rankCalculator != null) {
                    rank = rankCalculator.getScore(evaluationContext, subject);
                }
                result = Stuff.replaceDivisionPlaceholder(result, "rankthirds", 3, rank);
                result = Stuff.replaceCondition(result, "inrangliste", rank != -1);
                if (rankCalculator != null) {
                    result = Stuff.replacePlaceholder(result, "rankscore", rankCalculator.getScoreText(evaluationContext, subject));
                }
                if (rankCalculator != null) {
                    result = Stuff.replacePlaceholder(result, "rankmean", rankCalculator.getMean());
                }
            }
            if (comparisonCache != null) {
                // A missing average yields an empty string, whereas a null cache leaves the
                // placeholder untouched.
                Double dozBereich = comparisonCache.getPersonAverage(subject);
                String mean = "";
                if (dozBereich != null) {
                    mean = Stuff.formatNumber(dozBereich);
                }
                result = Stuff.replacePlaceholder(result, "dozBereichsMittelwert", mean);
            }
            result = Stuff.replacePlaceholder(result, "bereich", evaluationContext.getEvaluation().getCode());
            // Scope chain: the course's scope, then defaultScope, then the fixed German notice.
            // compscope and comparisonscope both receive the same label.
            EventScope comparisonScope = evaluationContext.getComparisonScope();
            if (comparisonScope == null) {
                comparisonScope = defaultScope;
            }
            String displayScope;
            if (comparisonScope == null) {
                displayScope = "Keine Vergleichsgruppe angegeben";
            } else {
                displayScope = comparisonScope.getLabel();
            }
            result = Stuff.replacePlaceholder(result, "compscope", displayScope);
            result = Stuff.replacePlaceholder(result, "comparisonscope", displayScope);
            result = Stuff.replacePlaceholder(result, "person", resolvePersonName(evaluationContext, subject, role));
            // Counts pending questionnaires. The online count follows, and Stuff.normalize is
            // applied to the whole result only in this course branch.
            result = Stuff.replacePlaceholder(result, "incompleteQuestionnaires", Integer.toString(evaluationContext.countByStatus(ResponseCountType.PENDING)));
            result = Stuff.normalize(Stuff.replacePlaceholder(result, "onlineQuestsShown", Integer.toString(evaluationContext.countByStatus(ResponseCountType.ONLINE_QUEST_SHOWN))));
        }
        // Runs in both branches, using the section's report date.
        result = SettingSupport.fillDates(result, reportDate);
        result = Stuff.replacePlaceholder(result, "visualisierungserklärung", legendTemplate);
        result = Stuff.replacePlaceholder(result, "textlegend", legendTemplate);
        return result;
    }

    /**
     * With the tutor role or doz-select mode, the result is the subject's own name, or the course
     * addressee when there is no subject. In iterate mode with a subject and at least one
     * additional lecturer, it is the extended addressee name. Otherwise it is the course addressee
     * for the subject, which may be null.
     */
    private static String resolvePersonName(Course evaluationContext, Person subject, TeachingRole role) {
        String result;
        if (role == TeachingRole.TUTOR || ParallelModes.isDozSelectMode(evaluationContext)) {
            if (subject == null) {
                result = evaluationContext.getAddresseeName((Person) null);
            } else {
                result = subject.getDisplayName();
            }
        } else if (subject != null && ParallelModes.isIterateMode(evaluationContext) && evaluationContext.countAdditionalLecturersList() > 0) {
            result = evaluationContext.getExtendedAddresseeName(subject, true);
        } else {
            result = evaluationContext.getAddresseeName(subject);
        }
        return result;
    }

    /**
     * Hook for a closing text block. Null or empty suppresses the footer in both PDF and Word.
     */
    protected String buildFooterText(Course evaluationContext, Language language) {
        return null;
    }

    /**
     * Body text shown in the PDF header block or as a Word heading. Null means no body.
     */
    protected abstract String buildText(Course evaluationContext, Person subject);

    /**
     * Alternative text that beginPdf lays out as page header lines and beginDocx appends as HTML.
     * Null means none.
     */
    protected abstract String buildAltText(Course evaluationContext, Person subject);

    /**
     * Used when a course has no comparison scope of its own, and always when no course is given.
     */
    public void setComparisonScope(EventScope defaultComparisonScope) {
        this.defaultComparisonScope = defaultComparisonScope;
    }

    /**
     * Splits the alternative text into centred header lines that fit the page width. It enlarges
     * the top margin by one font size per line (at least one) and the bottom margin by one font
     * size, then registers a page event that draws the lines, the pageTemplate as a watermark, and
     * a page number.
     */
    @Override
    void beginPdf(Document document, PdfWriter writer, Course evaluationContext, Person subject, String pageTemplate) {
        // The same list object goes to the page event, which reads it at every page end.
        List phrases = new LinkedList();
        String watermarkText = buildAltText(evaluationContext, subject);
        FontSpec fontStyle = context.getDefaultFont();
        if (!Stuff.isBlank(watermarkText, true)) {
            float pageWidth = document.right() - document.left();
            List lines = LineSpacingDefaults.splitLines(watermarkText);
            Phrase currentPhrase = new Phrase();
            phrases.add(currentPhrase);
            Iterator lineIterator = lines.iterator();
            // Once a single chunk is wider than the page, the remaining chunks are appended without wrapping
            boolean wrappingDisabled = false;
            while (lineIterator.hasNext()) {
                String line = (String) lineIterator.next();
                // A line consisting only of a newline starts a new header line.
                if (line.equals("\n")) {
                    currentPhrase = new Phrase();
                    phrases.add(currentPhrase);
                } else {
                    List parts = LineSpacingDefaults.toChunks(line, fontStyle);
                    for (Iterator partIterator = parts.iterator(); partIterator.hasNext(); ) {
                        Element elem = (Element) partIterator.next();
                        Chunk chunk = (Chunk) elem;
                        if (!wrappingDisabled) {
                            if (!chunk.isEmpty()) {
                                Phrase chunkPhrase = new Phrase(chunk);
                                float chunkWidth = ColumnText.getWidth(chunkPhrase);
                                // Wraps when the chunk would push the current line past the page
                                // width. A newline chunk then opens an empty line instead of
                                // carrying the newline.
                                if (ColumnText.getWidth(currentPhrase) + chunkWidth > pageWidth) {
                                    if (chunk.getContent().equals("\n")) {
                                        currentPhrase = new Phrase();
                                    } else {
                                        currentPhrase = chunkPhrase;
                                        // A chunk wider than the whole page starts its own line
                                        // and switches wrapping off, so every later chunk is
                                        // appended to that line without measuring.
                                        if (chunkWidth > pageWidth) {
                                            wrappingDisabled = true;
                                        }
                                    }
                                    phrases.add(currentPhrase);
                                } else {
                                    currentPhrase.add(chunk);
                                }
                            } else {
                                currentPhrase.add(chunk);
                            }
                        } else {
                            currentPhrase.add(chunk);
                        }
                    }
                }
            }
        }
        // Example: a top margin of 36 and font size 10 with three lines gives 66. With no
        // alternative text the list is empty, and one line is still reserved, giving 46.
        float pageYOffset = document.topMargin() + fontStyle.getSize() * Math.max(1, phrases.size());
        document.setMargins(document.leftMargin(), document.rightMargin(), pageYOffset,
                            document.bottomMargin() + fontStyle.getSize());
        // The pageTemplate is passed as the watermark text. The alternative text reaches the event
        // only as phrases.
        writer.setPageEvent(new WatermarkPageEvent(this, pageTemplate, evaluationContext, phrases, fontStyle));
    }

    @Override
    void beginDocx(WordprocessingMLPackage wmlp, Course evaluationContext, Person subject, String pageTemplate) {
        // Word output has no header lines or watermark; the alternative text is appended as HTML
        // together with the page template.
        DocxUtils.appendHtml(wmlp, buildAltText(evaluationContext, subject), pageTemplate);
    }

    @Override
    void renderTitlePdf(Document document, PdfContentByte pdfcb, PdfWriter writer, QuestionItem2 item) {
    }

    @Override
    void renderTitleDocx(WordprocessingMLPackage wmlp, QuestionItem2 item) {
    }

    @Override
    void renderSubHeadingPdf(Document document, PdfContentByte pdfcb, PdfWriter writer, QuestionItem2 item, QuestionItem2 pairRow) {
    }

    @Override
    void renderSubHeadingDocx(WordprocessingMLPackage wmlp, QuestionItem2 item) {
    }

    @Override
    boolean renderQuestionPdf(Document document, PdfContentByte pdfcb, PdfWriter writer, QuestionItem2 item) {
        return true;
    }

    @Override
    boolean renderQuestionDocx(WordprocessingMLPackage wmlp, QuestionItem2 item) {
        return true;
    }

    /**
     * Computes caches only for placeholders the template uses, and text must be non-null because
     * contains is called on it directly. By Java precedence, ranking runs when the feature is
     * allowed and rankthirds is present, or whenever rankscore or rankmean appears. Ranking
     * reports progress from 0 to 100, while the person ranking uses startProgress to endProgress.
     */
    @Override
    public void prepare(ComparisonCache rankCalculator, PersonRankingCache comparisonCache, List<Course> data, ActionTask observer, int startProgress, int endProgress) {
        if (Initializer.isFeatureAllowed(Feature.RANKING) && Stuff.containsDivisionPlaceholder(text, "rankthirds", 3) || text.contains("rankscore") || text.contains("rankmean")) {
            EventScope defaultScope = EvalMode.getEventScope(Application.getDatabase());
            rankCalculator.calculate(defaultScope, data, observer, 0, 100);
            this.rankCalculator = rankCalculator;
        }
        // Adds a key for each lecturer of each input course, paired with each course that lecturer
        // holds in any evaluation sharing the database's code. A lecturer who appears in several
        // input courses adds those keys once per appearance.
        if (text.contains("dozBereichsMittelwert")) {
            Area2 project = Application.getProject();
            Evaluation evaluation = Application.getDatabase();
            Evaluation recentReport = project.getUnpublishedEvaluations();
            List<TeacherCourseKey> courses = new ArrayList(data.size());
            List<Evaluation> relatedEvaluations = Evaluation.findByCode(project, evaluation.getCode(), null, null);
            Iterator courseIterator = data.iterator();
            while (courseIterator.hasNext()) {
                Course questionnaire = (Course) courseIterator.next();
                for (Person lecturer : questionnaire.getAllLecturers()) {
                    Iterator evaluationIterator = relatedEvaluations.iterator();
                    while (evaluationIterator.hasNext()) {
                        Evaluation relatedEvaluation = (Evaluation) evaluationIterator.next();
                        List<Course> coursesWithLecturer = Course.findByLecturer(relatedEvaluation,
                                                                                 lecturer, false);

                        for (Course questData2 : coursesWithLecturer) {
                            courses.add(new TeacherCourseKey(questData2, lecturer, true));
                        }
                    }
                }
            }
            // Thresholds come from the settings of the evaluation returned by
            // getUnpublishedEvaluations.
            comparisonCache.calculatePersonRanks(courses, observer, startProgress, endProgress,
                                      ReportSettings.MIN_VOTES.getValue(recentReport),
                                      ReportSettings.MIN_RESPONSE_RATE.getValue(recentReport),
                                      ReportSettings.WORST_VALUE.getValue(recentReport),
                                      ReportSettings.BEST_VALUE.getValue(recentReport));
            // Stored only after calculation. When the placeholder is absent, the field keeps its
            // previous value.
            this.comparisonCache = comparisonCache;
        } else {
            LOGGER.log(Level.FINE, "Not necessary to initialize ComparisonCache");
        }
    }

    @Override
    void renderScaleHeadingPdf(Document document, PdfContentByte pdfcb, QuestionItem2 item) {
    }

    @Override
    void renderScaleHeadingDocx(WordprocessingMLPackage wmlp, QuestionItem2 item) {
    }

    @Override
    void renderImagePdf(Document document, PdfContentByte pdfcb, QuestionItem2 item) {
    }

    @Override
    void renderImageDocx(WordprocessingMLPackage wmlp, QuestionItem2 item) {
    }

    @Override
    void renderScaleFooterPdf(Document document, PdfContentByte pdfcb, QuestionItem2 item) {
    }

    @Override
    void renderScaleFooterDocx(WordprocessingMLPackage wmlp, QuestionItem2 item) {
    }

    @Override
    void writePdf(Document document, PdfWriter writer, Language language, ProgressReporter2 listener, int minPages, int maxPages) {
    }

    @Override
    void writeWord(WordprocessingMLPackage wmlp, Language language, ProgressReporter2 exporter, int pageNumberBase, int totalPages) {
    }

    @Override
    void renderExplanationPdf(Document document, PdfContentByte pdfcb, PdfWriter writer, QuestionItem2 item) {
    }

    @Override
    void renderExplanationDocx(WordprocessingMLPackage wmlp, QuestionItem2 item) {
    }

    /**
     * Returns a new TextSectionRule wrapping this section on every call.
     */
    @Override
    public QuestionRule createSummary(Course evaluationContext) {
        return new TextSectionRule(this);
    }
}
