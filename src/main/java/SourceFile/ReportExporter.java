/*
 * Exports an evaluation over a set of courses by running each ReportSection in turn, for PDF, Word
 * or a slide deck. PDF and Word handle each section the same way. Each renders the section start
 * and derives a question rule, narrowed by ScaleFilter when the selection has a context person. It
 * then builds a QuestionnaireModel and renders its first-page items with progress reports. Finally
 * the section finishes its output within its slice of the progress range. The slide path builds
 * the same models but hands them to PptxExporter.
 */
package SourceFile;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.io.File;
import java.util.Collection;
import java.util.List;

import one.util.streamex.StreamEx;

import org.docx4j.openpackaging.exceptions.Docx4JException;
import org.docx4j.openpackaging.packages.PresentationMLPackage;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.jetbrains.annotations.Nullable;

/**
 * Exportiert die Auswertung mehrerer Veranstaltungen als PDF, Word-Dokument oder Foliensatz.
 */
public class ReportExporter extends EvaluationSet {

    private ReportSection[] writers;
    private List<FragenkatalogQuestionCatalog> questionGroups;
    private CourseSet selection;
    private Course selectedEvaluation;
    private List<ResultFilter> filters;

    public ReportExporter(ReportSection[] writers, List<FragenkatalogQuestionCatalog> questionGroups, CourseSet selection, List<ResultFilter> filters) {
        // The listener array is empty and addListener below ignores its argument, so no listeners
        // are ever registered.
        super(new AbstractReportListener[0]);
        this.writers = writers;
        this.questionGroups = questionGroups;
        this.selection = selection;

        // Only an explicit selection of exactly one course fixes an evaluation. For any other
        // scope or count it stays null, and the section calls and title code receive null.
        if (selection.getScope() == EventScope.SELECTED_VERANSTALTUNGEN && selection.getCourses().size() == 1) {
            selectedEvaluation = selection.getFirstCourse();
        }

        this.filters = filters;
    }

    @Override
    public void addListener(AbstractReportListener listener) {
    }

    @Override
    public void onPdfStart(Document document, PdfWriter writer) {
        // Only the first section gets the start call, and only when it is a ReportBuilder; with no
        // sections nothing happens.
        if (writers.length == 0) {
            return;
        }

        if (writers[0] instanceof ReportBuilder) {
            writers[0].beginPdf(document, writer, selectedEvaluation, null, null);
        }
    }

    @Override
    public void onWordStart(WordprocessingMLPackage wmlp) {
        if (writers.length == 0) {
            return;
        }

        if (writers[0] instanceof ReportBuilder) {
            writers[0].beginDocx(wmlp, selectedEvaluation, null, null);
        }
    }

    @Nullable
    private Participant buildGroupStatistics() {
        // Returns project-level participant data only when the first course's evaluation has
        // grouping enabled and at least one question catalog is grouped; otherwise it returns
        // null. It reads the first course, so the selection must hold one, and it is recomputed
        // for each section.
        if (!selection.getFirstCourse().getEvaluation().isGroupingEnabled()) {
            return null;
        }

        if (StreamEx.of(questionGroups).anyMatch(FragenkatalogQuestionCatalog::isGrouped)) {
            return Participant.getByProjectKey(selection.getFirstCourse().getEvaluation());
        }

        return null;
    }

    @Override
    public void writePdf(Document document, PdfWriter writer, PdfContentByte cb, Language language,
                         ProgressReporter2 pl, int start, int end) {
        // j is the 1-based section number used to cut the progress range: with start 0, end 100
        // and four sections, section 2 reports within 25 to 50.
        int j = 1;
        for (ReportSection section : writers) {
            section.renderPdf(document, writer, selectedEvaluation, null, null, language, filters);

            // The cast selects the Course overload of createSummary, passing no course. With a
            // context person the rule is wrapped in ScaleFilter and only that person is visible;
            // without one, visiblePersons stays null.
            QuestionRule summaryCr = section.createSummary((Course) null);

            List<Person> visiblePersons = null;

            if (selection.getContext() != null) {
                summaryCr = new ScaleFilter(summaryCr, selection.getContext());
                visiblePersons = List.of(selection.getContext());
            }

            List<QuestionItem2> items = new QuestionnaireModel(questionGroups, summaryCr, visiblePersons, language, buildGroupStatistics()).getFirstPageItems();

            for (int i = 0; i < items.size(); i++) {
                QuestionItem2 item = items.get(i);
                QuestionItem2 next = null;

                // The following item is passed along so the section can see what comes next; for
                // the last item, next stays null.
                if (i < items.size() - 1) {
                    next = items.get(i + 1);
                }

                // Truncated share of items done: item 3 of 8 gives 37. Progress here is reported
                // against the whole start-to-end range, not the section's slice.
                int percent = (int) (i / (double) items.size() * 100d);
                pl.fireProgress(i, items.size(), start, end, "Auswertung", percent + " %");
                section.renderItemPdf(document, cb, writer, item, next);
            }

            // The int cast wraps only the product, and integer division follows. With start 0, end
            // 10 and three sections, the slices are 0 to 3, 3 to 6 and 6 to 10.
            section.writePdf(document, writer, language, pl, start + (int) ((double) (end - start) * (j - 1)) / writers.length,
                    start + (int) ((double) (end - start) * j) / writers.length);

            j++;
        }
    }

    @Override
    public void writeWord(WordprocessingMLPackage wmlp, Language language, ProgressReporter2 pl, int start, int end) throws DataException2 {
        int j = 1;
        for (ReportSection section : writers) {
            section.renderDocx(wmlp, selectedEvaluation, null, null, language, filters);

            QuestionRule summaryCr = section.createSummary((Course) null);

            List<Person> visiblePersons = null;

            if (selection.getContext() != null) {
                summaryCr = new ScaleFilter(summaryCr, selection.getContext());
                visiblePersons = List.of(selection.getContext());
            }

            List<QuestionItem2> items = new QuestionnaireModel(questionGroups, summaryCr, visiblePersons, language, buildGroupStatistics()).getFirstPageItems();

            for (QuestionItem2 item : items) {
                int i = items.indexOf(item);

                int percent = (int) (i / (double) items.size() * 100d);
                pl.fireProgress(i, items.size(), start, end, "Auswertung", percent + " %");
                section.renderItemDocx(wmlp, item);
            }

            section.writeWord(wmlp, language, pl, start + (int) ((double) (end - start) * (j - 1)) / writers.length,
                    start + (int) ((double) (end - start) * j) / writers.length);

            j++;
        }
    }

    @Override
    public void exportFile(ProgressReporter2 pl, int start, int end, Language language, File f) throws DataException2 {
        PptxExporter renderer = new PptxExporter();

        //Title
        Person person;
        if (selectedEvaluation == null) {
            person = null;
        }
        else {
            person = selectedEvaluation.getLecturer();
        }

        // The template is read from the database through EvalMode.PPTX_TEMPLATE. The title text
        // comes from the first section cast to ReportBuilder, so writers must be non-empty with a
        // ReportBuilder first. The package itself is passed only to renderTitle and
        // savePresentation.
        try {
            //Open the template
            PresentationMLPackage presentationMLPackage = PresentationChecker.loadPresentation(EvalMode.PPTX_TEMPLATE.getTemplate((TextStore) Application.getDatabase()));

            //render title
            renderer.renderTitle(presentationMLPackage, ((ReportBuilder) writers[0]).buildText(selectedEvaluation, person), shortTitle());

            //Initialise slides
            renderer.initSlides(language);

            //Render everything
            for (int i = 0; i < writers.length; i++) {

                QuestionRule summaryCr = writers[i].createSummary((Course) null);

                List<Person> visiblePersons = null;

                if (selection.getContext() != null) {
                    summaryCr = new ScaleFilter(summaryCr, selection.getContext());
                    visiblePersons = List.of(selection.getContext());
                }

                QuestionnaireModel model = new QuestionnaireModel(questionGroups, summaryCr, visiblePersons, language, buildGroupStatistics());

                // Slice for section i: with start 0, end 100 and four sections, i=1 gives 25 to
                // 50. The end bound divides as a double before truncating, unlike the start bound.
                int partSetStart = start + (int) ((double) (end - start) * i) / writers.length;
                int partSetEnd = start + (int) ((double) (end - start) * (i + 1) / writers.length);

                renderer.renderSection(writers[i], partSetStart, partSetEnd, shortTitle(), language, model);
            }

            PresentationChecker.savePresentation(presentationMLPackage, f);
        }
        catch (ImportException e) {
            throw new DataException2(e.getMessage());
        }
        catch (Docx4JException e) {
            throw new DataException2(e.getMessage(), e);
        }
    }

    @Override
    public Collection<TeacherCourseKey> getSourceItems() {
        // The return value of filterRows is not used, so the rows returned are the list as
        // filterRows leaves it.
        List<TeacherCourseKey> rows = Course.createEntries(selection.getCourses());

        ResultFilters.filterRows(rows, filters);

        return rows;
    }

    @Override
    public String shortTitle() {
        return WideDetailSettings.getInstance().shortTitle();
    }

    @Override
    public String getLongLabel() {
        return Stuff.toDisplayString(selection.getDescription());
    }

    @Override
    public String getShortLabel() {
        return Stuff.toDisplayString(selection.getName());
    }
}
