/*
 * Collects the free-text, choice-comment and image answers of each question into per-participant
 * maps while the report walks its questions, then writes them out participant by participant as
 * PDF or Word. For each report group, renderPdf or renderDocx takes the selector at groupIndex
 * from the participant list or the attribute values, sets it on the shared data source and writes
 * the group title. The per-question render callbacks then only gather answers through
 * collectAnswers. Finally writePdf or writeWord emits an optional numbered question legend,
 * followed by one block per participant. The answer maps are cleared for each group, while
 * registered questions and their numbering persist across groups.
 */
package SourceFile;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import one.util.streamex.StreamEx;

import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.wml.JcEnumeration;
import org.docx4j.wml.P;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * displays an overview of all comments, first filtered by group, then by question as well as image comments of a single
 * participant, grouped by question.
 */
public class QuestionReport extends ReportSection {

    private static final Logger LOGGER = Logger.getLogger(QuestionReport.class.getName());

    private TextStore survey;
    private Language language;

    /**
     * Course of the current group, set by createEntries or renderDocxGroup; every query in
     * collectAnswers is limited to it.
     */
    private Course currentCourse;
    private SettingsMap config;
    /**
     * Package-visible so that QuestionReportPolicy can decide question visibility from it.
     */
    List<Integer> questionIds; // may be null for all questions
    /**
     * Together with participantIds, this makes createSelector build one single-participant group
     * per list entry, and it takes precedence over attributeKey.
     */
    private Integer groupId; // may be null
    private List<Integer> participantIds;
    private String attributeKey; // maybe null
    private List<String> attributeValues;
    /**
     * Number of groups started so far; before its increment it indexes participantIds or
     * attributeValues, and after it, it is the 1-based group number in the title.
     */
    private int groupIndex;
    private Filter3 currentSelector;

    /**
     * Read from the survey settings in setup; when set, questions get labels "1)", "2)", ... and a
     * legend of these labels precedes the participant blocks.
     */
    private boolean numbered;
    /**
     * When set, each participant block starts a new page, except the first block when no legend
     * was written before it.
     */
    private boolean pageBreakPerGroup;

    /**
     * Question IDs in order of first registration; this order drives the legend and the order of
     * answers inside every participant block.
     */
    private List<Integer> shownQuestionIds;
    /**
     * Maps each question ID to its number label such as "3)"; it is filled only in numbered mode.
     */
    private Map<Integer,String> questionNumbers; // questions IDs
    /**
     * Maps a number label back to its question text, with any trailing colon removed, for the
     * legend rows.
     */
    private Map<String,String> numberLabels;
    /**
     * Trimmed question text per ID, used as the answer label when numbering is off.
     */
    private Map<Integer,String> questionTexts;

    // sumamries for each participant
    // for each question ID, we have a list of answers
    private Map<Integer,Map<Integer,List<String>>> textAnswers;

    /**
     * Image comments, nested like textAnswers: first by participant raw-data ID, then by question
     * ID.
     */
    private Map<Integer,Map<Integer,List<ImageComment>>> imageAnswers;

    // indicates that the current question produced something to show
    private boolean hasContent;

    private SummaryFormatter questionFormatter;

    /**
     * Must run before any rendering: it stores the selection criteria, creates empty answer and
     * label maps, resets groupIndex to 0 and reads the numbering and page-break options from the
     * survey.
     */
    public void setup(SettingsMap config, List<Integer> questionIds, Integer groupId, List<Integer> participantIds,
                      String attributeKey, List<String> attributeValues, @NotNull TextStore survey,
                      @NotNull Language language, @NotNull BaseEvalData group) {

        this.survey = survey;
        this.language = language;
        this.group = group;
        this.config = config;
        this.questionIds = questionIds;
        this.groupId = groupId;
        this.participantIds = participantIds;
        this.attributeKey = attributeKey;
        // Sorts the caller's list in place so attribute groups come out in ascending value order;
        // attributeValues must be non-null whenever attributeKey is set.
        if (attributeKey != null) {
            Collections.sort(attributeValues);
        }
        this.attributeValues = attributeValues;
        groupIndex = 0;

        textAnswers = new HashMap<>();
        imageAnswers = new HashMap<>();

        shownQuestionIds = new ArrayList<>();
        questionNumbers = new HashMap<>();
        numberLabels = new HashMap<>();
        questionTexts = new HashMap<>();

        numbered = FilteredSingleAnswerSettings.numberedQuestionTexts.getCheckedParams(survey);
        pageBreakPerGroup = FilteredSingleAnswerSettings.pageBreakPerQuestionnaire.getCheckedParams(survey);

        questionFormatter = new SummaryFormatter(false, false, "<kein Fragetext>", language);
    }

    /**
     * Writes nothing to the PDF: it only gathers the question's answers and reports whether any
     * were found, turning a QuestionException from answer formatting into a DocumentException with
     * the same message.
     */
    @Override
    boolean renderQuestionPdf(Document document, PdfContentByte pcb, PdfWriter writer, QuestionItem2 qi) {
        try {
            return collectAnswers(qi);
        }
        catch (QuestionException e) {
            throw new DocumentException(e.getMessage());
        }
    }

    /**
     * Docx counterpart of renderQuestionPdf, rethrowing QuestionException as DataException2 with
     * the same message.
     */
    @Override
    boolean renderQuestionDocx(WordprocessingMLPackage wordMLPackage, QuestionItem2 qi) throws DataException2 {
        try {
            return collectAnswers(qi);
        }
        catch (QuestionException e) {
            throw new DataException2(e.getMessage());
        }
    }

    /**
     * Appends one formatted answer under participant, then question, creating the nested map and
     * list on first use so repeated answers keep their arrival order; it also flags the current
     * question as having content.
     */
    private void addTextAnswer(Integer participantRawDataId, Integer questionId, String text) {
        textAnswers
                .computeIfAbsent(participantRawDataId, x-> new HashMap<>())
                .computeIfAbsent(questionId, x->new ArrayList<>())
                .add(text);
        hasContent = true;
    }

    /**
     * Same nesting and content flag as addTextAnswer, for image comments.
     */
    private void addImageAnswer(Integer participantRawDataId, Integer questionId, ImageComment answer) {
        imageAnswers
                .computeIfAbsent(participantRawDataId, x-> new HashMap<>())
                .computeIfAbsent(questionId, x->new ArrayList<>())
                .add(answer);
        hasContent = true;
    }

    /**
     * Registers a question only once across all groups, giving it the next number label and
     * storing its formatted text.
     */
    private void registerQuestion(Frage question) {
        Integer questionId = question.getId();
        if (shownQuestionIds.contains(questionId)) {
            return; // did this already
        }
        shownQuestionIds.add(questionId);
        String questionText = questionFormatter.format(question).trim();
        if (numbered) {
            // Labels count from 1 in registration order: with two questions already numbered, the
            // third gets "3)".
            String numberLabel = (questionNumbers.size() + 1) + ")";
            questionNumbers.put(questionId, numberLabel);
            // A trailing colon is dropped because the legend puts the text after its label, so
            // "Remarks:" is stored as "Remarks".
            if (questionText.endsWith(":")) {
                questionText = questionText.replaceFirst(":$", "");
            }
            numberLabels.put(numberLabel, questionText);
        }
        // Stored in both modes; in numbered mode this is the text with the colon already stripped.
        questionTexts.put(questionId, questionText);
    }

    /**
     * Turns a raw stored value into display text by question kind; missing-value codes, and kinds
     * not handled here, go to question.formatValue in the report language.
     */
    private String formatAnswer(Frage question, String value) {
        if (!MissingValueCodes.isMissingValue(value)) {
            if (question.isRanking()) {
                // auf der ersten Position steht die Bedeutung des Items 1,2,3,
                // 4,.... die anderen
                // stehen auf Position + 1
                String[] parts = value.split(":");
                // A ranking value needs exactly two colon-separated parts with an integer first
                // part, which is shifted by one to an option index: "0:3" becomes "3: " plus the
                // text of option 1. Any other shape raises QuestionException.
                if (parts.length == 2) {
                    try {
                        int num = Integer.parseInt(parts[0]) + 1;
                        value = parts[1] + ": " + question.getOptionText(num, language);
                        return value;
                    } catch (NumberFormatException e) {
                        throw new QuestionException("Fehler in Bewertung für Rangordnungsfrage");
                    }
                } else {
                    throw new QuestionException("Fehler in Bewertung für Rangordnungsfrage");
                }
            } else if (question.isDate()) {
                // Date, pattern-formatted and mapped values use the canonical language for the
                // format, pattern or mapping, not the report language.
                return DateUtils2.formatInternalDate(question.getDateFormat(Language.CANONICAL_LANGUAGE), value);
            } else if (question.isFormattedText() && question.getPattern(Language.CANONICAL_LANGUAGE) != null) {
                return Strings.fillHashes(value, question.getPattern(Language.CANONICAL_LANGUAGE));
            } else if (question.isMapped()) {
                return Frage.mapValue(value, question.getMapping().forLanguage(Language.CANONICAL_LANGUAGE));
            }
        }
        return question.formatValue(value, language);
    }

    /**
     * Sorts the participant's values in place and returns the same list. For ranking questions it
     * orders by the number after the leading "n:" prefix, so "1:2" comes before "0:5".
     */
    private List<String> sortAnswers(Frage question, List<String> values) {
        // Empty and single-entry lists need no ordering.
        if (values.size() <= 1) {
            return values;
        }

        // für die Rangordnungsfragen muss explizit nach Value sortiert werden
        if (question.isRanking() && values.size() > 1) {
            // präfixe umbiegen auf Werte
            values.sort((a,b)-> Stuff.toInteger(a.replaceFirst("^\\d+:","")) < Stuff.toInteger(b.replaceFirst("^\\d+:","")) ? -1 : 1);
        }

        // für die Zahlenfrage muss auch sortiert werden
        if (question.isNumeric()) {
            // Numeric answers compare by their integer value via Stuff.toInteger, so "9" comes
            // before "10".
            values.sort((a,b) -> Stuff.toInteger(a) < Stuff.toInteger(b) ? -1 : 1);
        }

        return values;
    }

    /**
     * Gathers all answers to one question for the current course and selector into the
     * per-participant maps in four passes, and returns whether any pass added something. An item
     * without a question returns false before registration.
     */
    private boolean collectAnswers(QuestionItem2 qi) {
        List<Course> folderSource = Collections.singletonList(currentCourse);

        Frage question = qi.question();
        if (question == null) {
            return false;
        }
        Integer questionId = question.getId();
        // Registration comes before the queries, so the question gets its label and legend entry
        // even when it yields no answers.
        registerQuestion(question);

        // Reset here so that the return value reflects only this question's passes.
        hasContent = false;

        // FEET/TEXT
        Map<Integer, List<String>> textResults = group.rowsByKey(folderSource,
                question);
        // Each participant's raw values are sorted first and formatted afterwards, so the ordering
        // works on stored values, not on display text.
        for (Integer participantRawDataId: textResults.keySet()) {
            for (String value : sortAnswers(question, textResults.get(participantRawDataId))) {
                value = formatAnswer(question, value);
                addTextAnswer(participantRawDataId, questionId, value);
            }
        }

        // FEET/CHOICE
        Collection<Comment> answers = group.resultsFor(folderSource, question, false);
        for (Comment answer2 : answers) {
            String text = answer2.getText();
            Integer participantRawDataId = answer2.getNumber();
            Integer answerId = answer2.getOrder();

            String value;
            // A positive order ties the comment to an answer option whose text prefixes it, as in
            // "Other: my text"; otherwise the formatted comment stands alone.
            if (answerId > 0) {
                value = question.getOptionText(answerId, language) + ": ";
                text = formatComment(text, participantRawDataId);
                value += text;
            } else {
                text = formatComment(text, participantRawDataId);
                value = text;
            }
            addTextAnswer(participantRawDataId, questionId, value);
        }

        // FEET/IMAGE
        if(! shouldHideComments(question)) {
            // Image comments are collected only when shouldHideComments allows it for this
            // question.
            for (ImageComment answer2 : group.rowsFor( folderSource, question, false)) {
                Integer participantRawDataId = answer2.getRawDataId();
                if (answer2.getAnswerId() > 0) {
                }
                addImageAnswer(participantRawDataId, questionId, answer2);
            }
        }

        // NICHT-THEMENVERZAHNT VIA THEMENNAVIGATOR
        if (group.isAvailable()) {
            // When the source reports itself available, a second text pass and an aggregate pass
            // are added, formatted like the earlier passes.
            textResults = group.rowsByKeyAll(folderSource, question);
            for (Integer participantRawDataId : textResults.keySet()) {
                for (String value : sortAnswers(question, textResults.get(participantRawDataId))) {
                    value = formatAnswer(question, value);
                    addTextAnswer(participantRawDataId, questionId, value);
                }
            }

            List<DbAnswer> results = group.aggregatesFor(folderSource, question);

            for (DbAnswer aggregate : results) {
                String text = aggregate.getText();
                Integer participantRawDataId = aggregate.getNumber();
                String value;
                // Numeric questions prefix each aggregate with the option text for its order;
                // other kinds show only the formatted comment.
                if (question.isNumeric()) {
                    value = question.getOptionText(aggregate.getOrder(),
                            language) + ": ";
                    value += formatComment(text, participantRawDataId);
                } else {
                    value = formatComment(text, participantRawDataId);
                }
                addTextAnswer(participantRawDataId, questionId, value);
            }
        }

        return hasContent;
    }

    /**
     * Fills the survey's comment template for the report language, putting the escaped text into
     * "comment" and 1 into "count", renders it, and then passes the result with the participant to
     * RowRenderer.translateAnswer.
     */
    private String formatComment(String text, Integer participantRawDataId) {
        String template = EvalMode.COMMENTS_TEMPLATE.getValue(
                survey, language);
        template = Stuff.replacePlaceholder(template, "comment", Stuff.escape(text));
        template = Stuff.replacePlaceholder(template, "count", String.valueOf(1));
        text = Stuff.render(template);
        return RowRenderer.translateAnswer(participantRawDataId, text);
    }

    /**
     * Numeric questions never hide comments; others hide them only when the public-comments
     * clearance feature is allowed and the question allows public comments.
     */
    private boolean shouldHideComments(Frage question) {
        if (question.isNumeric()) {
            return false;
        }

        // hide comments for questions allowing public comments
        if (Initializer.isFeatureAllowed(Feature.PUBLIC_COMMENTS_CLEARANCE)) {
            if (question.allowsPublicComments()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Numbered mode gives the bare label such as "3)"; otherwise the question text prefixed with
     * the "**" marker.
     */
    private String questionLabel(Integer questionId) {
        String label;
        if (numbered) {
            label = questionNumbers.get(questionId);
        } else {
            label = "**" + questionTexts.get(questionId);
        }
        return label;
    }

    /**
     * Builds one line per question and participant: the label, then all answers joined with "; "
     * inside [b]...[/b].
     */
    private String formatTextBlock(Integer questionId, List<String> values, Participant participant) {
        String label = questionLabel(questionId);
        // An unnumbered label without closing punctuation gets a colon, e.g. "**Comments" becomes
        // "**Comments:".
        if (! numbered && ! label.matches(".*[.?!:]$")) {
            label += ":";
        }
        if (participant != null) {
            // With a known participant, group placeholders in the label are filled from the
            // participant's project.
            label = SettingSupport.fillGroups(participant, participant.getProject(), label);
        }
        // linebreaks muessen aus texten raus
        values = StreamEx.of(values).map(x->x.replace("\n", " ")).toList();
        // Answers are joined only after their newlines became spaces, which keeps each block on
        // one line.
        return label + " [b]" + Stuff.join(values, 0, "{0}", "; ", "; ", false) + "[/b]";
    }

    @Override
    void beginPdf(Document document, PdfWriter writer, Course course,
                  Person lecturer, String configurationFilename) {
        // nothing to do
    }

    @Override
    void beginDocx(WordprocessingMLPackage wordMLPackage, Course course,
                   Person lecturer, String configurationFilename) {
        // nothing to do
    }

    /**
     * Builds the filter for the next group. With groupId and participantIds it selects the single
     * participant at groupIndex; otherwise, with attributeKey, it is an equality filter on the
     * normalized attribute value at groupIndex; otherwise it is null. groupIndex must be below the
     * size of the list in use.
     */
    private Filter3 createSelector() {
        Filter3 selector = null;
        if (groupId != null && participantIds != null) {
            Integer participantId = participantIds.get(groupIndex);
            selector = new ChoiceQuestion2(groupId, Collections.singletonList(participantId));
        } else if (attributeKey != null) {
            String value = Stuff.normalize(attributeValues.get(groupIndex));
            FilterOperator operator = FilterOperator.EQUALS;
            selector = new ParticipantFilter(operator, attributeKey, value, survey.getEvaluation());

        }
        return selector;
    }

    /**
     * Fills "groupno" in the title template; callers run it after the increment, so the first
     * group shows 1.
     */
    private String buildGroupHeader() {
        String text = FilteredSingleAnswerSettings.groupTitle.getValue(survey, language);
        return Stuff.replacePlaceholder(text, "groupno", groupIndex);
    }

    private String describeSelector(Filter3 selector) {
        return selector.describe(survey, language);
    }

    /**
     * Registered questions and their numbers are kept, so labels stay the same from group to
     * group.
     */
    private void resetState() {
        // empty the storage for the next report group
        group.clear();

        textAnswers.clear();

        imageAnswers.clear();
    }

    /**
     * Only records the course for collectAnswers and sets the smiley size to 16 for PDF output;
     * renderDocxGroup uses 40.
     */
    @Override
    void createEntries(Course course, Person lecturer, TeachingRole teachingRole,
                   Language language, List<ResultFilter> restrictions) {
        currentCourse = course;
        config.setValue(ColorKey.SMILEY_WIDTH_HEIGHT, 16);
    }

    @Override
    void renderPdf(Document document, PdfWriter writer, Course course,
                 Person lecturer, TeachingRole teachingRole,
                 Language language, List<ResultFilter> restrictions) {

        createEntries(course, lecturer, teachingRole, language, restrictions);

        // Every group after the first starts on a new page.
        if (groupIndex > 0) {
            document.newPage();
        }
        resetState();

        // With no selector, groupIndex stays unchanged and neither title nor description is
        // written.
        currentSelector = createSelector();
        if (currentSelector != null) {
            // Incremented before the title, which therefore numbers groups from 1, so the next
            // call picks the next list entry.
            groupIndex++;
            group.setSource(currentSelector);
            String title = buildGroupHeader();
            if (!Stuff.isBlank(title, true)) {
                UnitConverter.addText(document, title, context.headerFont(), context.headerFont());
            }
            String description = describeSelector(currentSelector);
            if (!Stuff.isBlank(description, true)) {
                UnitConverter.addText(document, description, context.descriptionFont(), context.descriptionFont());
            }
        }
    }

    @Override
    void renderDocx(WordprocessingMLPackage wordMLPackage, Course course, Person lecturer, TeachingRole teachingRole, Language language, List<ResultFilter> restrictions) {
        // Always requests a page break on the group title paragraph, the first group included.
        renderDocxGroup(wordMLPackage, course, true);
    }

    /**
     * Docx version of the group setup in renderPdf: it records the course itself, uses a smiley
     * size of 40, and attaches the page break to the title paragraph instead of calling newPage.
     */
    private void renderDocxGroup(WordprocessingMLPackage wordMLPackage, Course course, boolean pageBreak) {
        currentCourse = course;
        config.setValue(ColorKey.SMILEY_WIDTH_HEIGHT, 40);
        resetState();

        currentSelector = createSelector();
        if (currentSelector != null) {
            groupIndex++;
            group.setSource(currentSelector);

            String title = buildGroupHeader();
            ReportStyles stype = ReportStyles.forDocument(wordMLPackage);

            if (!Stuff.isBlank(title, true)) {
                DocxUtils.addParagraph(wordMLPackage.getMainDocumentPart(), title, stype.headingStyle(),
                        stype, pageBreak);
            }

            String description = describeSelector(currentSelector);
            if (!Stuff.isBlank(description, true)) {
                DocxUtils.addParagraph(wordMLPackage.getMainDocumentPart(), description, stype.subheadingStyle(),
                        stype);
            }
        }
    }

    /**
     * Number labels in registration order; this is only meaningful in numbered mode, since
     * questionNumbers stays empty otherwise.
     */
    private List<String> collectQuestionLabels() {
        List<String> labels = new ArrayList<>();
        for (Integer questionId: shownQuestionIds) {
            labels.add(questionNumbers.get(questionId));
        }
        return labels;
    }

    private List<Integer> collectResultIds() {
        // this gets all participants with answers to any of the questions
        Set<Integer> uniqueRawIds = new HashSet<>();
        // Union of both maps, so a participant with only image answers is still listed; the result
        // is sorted by ascending raw-data ID.
        uniqueRawIds.addAll(textAnswers.keySet());
        uniqueRawIds.addAll(imageAnswers.keySet());
        List<Integer> results = new ArrayList<>(uniqueRawIds);
        Collections.sort(results);
        return results;
    }

    /**
     * Legend row made of the "##" marker, the label and the question text, e.g. "##3) Remarks".
     */
    private String formatHeading(String number) {
        return "##" + number + " " + numberLabels.get(number);
    }

    /**
     * Picks the header template by the evaluation's participant type. Only the mapped known type
     * fills groups, and the pseudonymous and grouped-anonymous types fill "pseudonym", so
     * participant must be non-null for them. In every case "listno" (1-based) and "rawid" are then
     * filled in.
     */
    private String buildParticipantHeader(int index, int rawId, Participant participant) {
        String label;
        ParticipantType type = survey.getEvaluation().getSettings();
        switch (type) {
            case KNOWN_W_MAPPING:
                label = FilteredSingleAnswerSettings.questionnaireLabelKnownMapping.getValue(
                        survey, language);
                label = SettingSupport.fillGroups(participant, survey.getEvaluation(), label);
                break;
            case KNOWN_NO_MAPPING:
            case KNOWN_INVISIBLE_MAPPING:
                label = FilteredSingleAnswerSettings.questionnaireLabelKnownNoMapping.getValue(
                        survey, language);
                break;
            case ANONYMOUS_NOGROUPS:
                label = FilteredSingleAnswerSettings.questionnaireLabelAnonymous.getValue(
                        survey, language);
                break;
            case PSEUDONYMOUS:
            case ANONYMOUS_GROUPS:
                label = FilteredSingleAnswerSettings.questionnaireLabelPseudonymous.getValue(
                        survey, language);
                label = Stuff.replacePlaceholder(label, "pseudonym", participant.getPseudonym());
                break;
            default:
                // Any other participant type stops the report with IllegalStateException.
                throw new IllegalStateException("unknown participant type: " + type);
        }
        label = Stuff.replacePlaceholder(label, "listno", index);
        label = Stuff.replacePlaceholder(label, "rawid", rawId);
        return label;
    }

    /**
     * Writes the collected group in a fixed order: a legend table, the empty notice, then one
     * table per participant with a header, its text answers and its image answers, each following
     * the registration order of the questions.
     */
    @Override
    void writePdf(Document document, PdfWriter writer, Language language, ProgressReporter2 listener, int current, int max) {
        // When the source reports data, its selector is removed via setSource(null) before
        // writing.
        if (group.hasData(true)) {
            group.setSource((Filter3) null);
        }

        String step1 = "Erzeuge PDF-Datei";
        String step2 = "Schreibe Ergebnisse";

        // One-column, full-width table for the legend and the empty notice; it is added to the
        // document even when it holds no cell.
        PdfPTable table = new PdfPTable(1);
        table.setSpacingBefore(10f);
        table.setWidthPercentage(100f);

        if (numbered) {
            PdfPCell cell = new PdfPCell();
            cell.setPadding(3);
            cell.setPaddingTop(6);
            cell.setBorder(Rectangle.NO_BORDER);

            for (String number: collectQuestionLabels()) {
                String row = formatHeading(number);
                UnitConverter.addText(cell, row, context.textFont(), context.headerFont());
            }

            table.addCell(cell);
        }

        List<Integer> participants = collectResultIds();
        // The empty notice appears only once at least one group has been started.
        if (participants.isEmpty() && groupIndex > 0) {
            PdfPCell cell = new PdfPCell();
            cell.setPadding(3);
            cell.setPaddingTop(6);
            cell.setBorder(Rectangle.NO_BORDER);
            String row = FilteredSingleAnswerSettings.groupEmptyNotice.getValue(survey, language);
            UnitConverter.addText(cell, row, context.textFont(), context.headerFont());
            table.addCell(cell);

        }

        document.add(table);

        // i is zero-based for progress reporting, while headers show i+1.
        int i = 0;
        int n = participants.size();
        for (Integer participantRawDataId : participants) {
            PdfPTable listTable = new PdfPTable(1);
            listTable.setWidthPercentage(100f);

            Participant participant = Participant.getByRawDataId(participantRawDataId, false);

            if (listener != null) {
                listener.fireProgress(i, n, current, max, step1, step2);
            }

            // The first participant gets a new page only when the legend precedes it.
            if (pageBreakPerGroup && (i > 0 || numbered)) {
                document.newPage();
            }

            // HEADER
            PdfPCell cell = new PdfPCell();
            cell.setPadding(3);
            cell.setPaddingTop(6);
            cell.setBorder(Rectangle.NO_BORDER);

            String header = buildParticipantHeader(i+1, participantRawDataId, participant);
            UnitConverter.addText(cell, header, context.textFont(), context.headerFont());
            listTable.addCell(cell);

            // TEXT ANSWERS
            Map<Integer, List<String>> participantAnswers = textAnswers.get(participantRawDataId);
            if (participantAnswers != null) {
                for (Integer questionId : shownQuestionIds) {
                    List<String> values = participantAnswers.get(questionId);
                    if (values == null) {
                        continue;
                    }

                    PdfPCell pdfPCell = new PdfPCell();
                    pdfPCell.setPadding(0);
                    pdfPCell.setBorder(Rectangle.NO_BORDER);
                    String text = formatTextBlock(questionId, values, participant);
                    LineSpacingDefaults.addFormula(pdfPCell, text, context.textFont(), context.headerFont(),
                            LineSpacingDefaults.defaultLayout, 15);
                    listTable.addCell(pdfPCell);
                }
            }

            // The page width bounds the rendered size of each image.
            int width = (int) document.getPageSize().getWidth();

            // IMAGE ANSWERS
            Map<Integer, List<ImageComment>> participantImages = imageAnswers.get(participantRawDataId);
            if (participantImages != null) {
                for (Integer questionId : shownQuestionIds) {
                    List<ImageComment> values = participantImages.get(questionId);
                    if (values == null) {
                        continue;
                    }

                    PdfPCell pdfPCell = new PdfPCell();
                    pdfPCell.setPadding(0);
                    pdfPCell.setBorder(Rectangle.NO_BORDER);
                    // Images sit under the bare question label, without the colon that text blocks
                    // may add.
                    String text = questionLabel(questionId);
                    LineSpacingDefaults.addFormula(pdfPCell, text, context.textFont(), context.headerFont(),
                            LineSpacingDefaults.defaultLayout, 15);

                    for (ImageComment imageComment : values) {
                        addImageToCell(pdfPCell, imageComment, width);
                    }
                    listTable.addCell(pdfPCell);
                }
            }
            document.add(listTable);
            i++;
        }
    }

    /**
     * Word version of writePdf. It returns right after the legend and the optional notice when no
     * participant has answers, and it counts i before the header, which gives the same 1-based
     * numbers and page-break rule.
     */
    @Override
    void writeWord(WordprocessingMLPackage wordMLPackage, Language lang, ProgressReporter2 listener, int current, int max) {
        if (group.hasData(true)) {
            group.setSource((Filter3) null);
        }

        String step1 = "Erzeuge PDF-Datei";
        String step2 = "Schreibe Ergebnisse";

        ReportStyles stype = ReportStyles.forDocument(wordMLPackage);

        if (numbered) {
            for (String number: collectQuestionLabels()) {
                String row = formatHeading(number);
                DocxUtils.addParagraph(wordMLPackage.getMainDocumentPart(), row, stype.questionTextStyle(), stype);
            }
        }

        // this gets all participants with answers to any of the questions
        List<Integer> participants = collectResultIds();
        if (participants.isEmpty()) {
            if (groupIndex > 0) {
                String notice = FilteredSingleAnswerSettings.groupEmptyNotice.getValue(survey, lang);
                DocxUtils.addParagraph(wordMLPackage.getMainDocumentPart(), notice, stype.standardStyle(), stype);
            }
            return;
        }

        int i = 0;
        int n = participants.size();
        for (Integer participantRawDataId : participants) {
            Participant participant = Participant.getByRawDataId(participantRawDataId, false);

            if (listener != null) {
                listener.fireProgress(i, n, current, max, step1, step2);
            }

            // HEADER
            i++;
            String header = buildParticipantHeader(i, participantRawDataId, participant);
            // The page break rides on the header paragraph: it is set for every participant after
            // the first, and for the first one too when numbered.
            DocxUtils.addParagraph(wordMLPackage.getMainDocumentPart(), header, stype.subheadingStyle(), stype, pageBreakPerGroup && (i > 1 || numbered));

            // TEXT ANSWERS
            Map<Integer, List<String>> participantAnswers = textAnswers.get(participantRawDataId);
            if (participantAnswers != null) {
                for (Integer questionId : shownQuestionIds) {
                    List<String> values = participantAnswers.get(questionId);
                    if (values == null) {
                        continue;
                    }
                    String text = formatTextBlock(questionId, values, participant);
                    DocxUtils.addParagraph(wordMLPackage.getMainDocumentPart(), text, stype.freeTextCommentStyle(), stype);
                }
            }

            // IMAGE ANSWERS
            Map<Integer, List<ImageComment>> participantImages = imageAnswers.get(participantRawDataId);
            if (participantImages != null) {
                for (Integer questionId : shownQuestionIds) {
                    List<ImageComment> values = participantImages.get(questionId);
                    if (values == null) {
                        continue;
                    }
                    String text = questionLabel(questionId);
                    DocxUtils.addParagraph(wordMLPackage.getMainDocumentPart(), text, stype.subheadingStyle(), stype);

                    for (ImageComment imageComment : participantImages.get(questionId)) {
                        addImageParagraph(wordMLPackage, imageComment);
                    }
                }
            }
        }
    }

    /**
     * A null image from RowRenderer is skipped, leaving the cell with only its label.
     */
    private void addImageToCell(PdfPCell pdfPCell, ImageComment diskAnswer, int width) {
        Image image = RowRenderer.renderImage(diskAnswer, width);
        if (image != null) {
            pdfPCell.addElement(image);
        }
    }

    private void addImageParagraph(WordprocessingMLPackage pkg, ImageComment diskAnswer) {
        // The width comes from RowRenderer.scalePercent converted by DocxUtils.toImageWidth; the
        // left-aligned paragraph is appended at the end of the main document part.
        long targetWidth = DocxUtils.toImageWidth(RowRenderer.scalePercent(diskAnswer));

        P paragraph = DocxUtils.createImageParagraph(
                diskAnswer.getImageFile(),
                targetWidth,
                pkg,
                JcEnumeration.LEFT);

        pkg.getMainDocumentPart().getContent().add(paragraph);
    }

    /**
     * Returns a policy bound to this report that limits visible questions to questionIds; previous
     * is not used.
     */
    @Override
    public QuestionRule createSummary(@Nullable Course previous) {
        return new QuestionReportPolicy(this);
    }

    @Override
    void renderScaleHeadingPdf(Document document, PdfContentByte cb, QuestionItem2 item) {
        // nothing to do
    }

    @Override
    void renderScaleHeadingDocx(WordprocessingMLPackage wordMLPackage, QuestionItem2 item) {
        // nothing to do
    }

    @Override
    void renderImagePdf(Document document, PdfContentByte cb, QuestionItem2 item) {
        // nothing to do
    }

    @Override
    void renderImageDocx(WordprocessingMLPackage wordMLPackage, QuestionItem2 item) {
        // nothing to do
    }

    @Override
    void renderTitlePdf(Document document, PdfContentByte cb, PdfWriter writer, QuestionItem2 item) {
        // nothing to do
    }

    @Override
    void renderTitleDocx(WordprocessingMLPackage wordMLPackage, QuestionItem2 item) {
        // nothing to do
    }

    @Override
    void renderSubHeadingPdf(Document document, PdfContentByte cb, PdfWriter writer, QuestionItem2 item, QuestionItem2 nextItem) {
        // nothing to do
    }

    @Override
    void renderSubHeadingDocx(WordprocessingMLPackage wordMLPackage, QuestionItem2 item) {
        // nothing to do
    }

    @Override
    void renderScaleFooterPdf(Document document, PdfContentByte cb, QuestionItem2 item) {
        // nothing to do
    }

    @Override
    void renderScaleFooterDocx(WordprocessingMLPackage wordMLPackage, QuestionItem2 item) {
        // nothing to do
    }

    @Override
    void renderExplanationPdf(Document document, PdfContentByte cb, PdfWriter writer, QuestionItem2 item) {
        // nothing to do
    }

    @Override
    void renderExplanationDocx(WordprocessingMLPackage wordMLPackage, QuestionItem2 item) {
        // nothing to do
    }

    @Override
    void renderPageBreakPdf(Document document, PdfContentByte cb) {
        // nothing to do
    }

    @Override
    void renderPageBreakDocx(WordprocessingMLPackage wordMLPackage) {
        // nothing to do
    }
}
