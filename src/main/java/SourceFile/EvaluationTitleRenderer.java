/*
 * Renders one centered heading built from the template "Evaluation: $$evaluation$$", filled from
 * the evaluation of the given course, into PDF or DOCX output. The PDF path builds chunks in the
 * subheading font taken in setContext, and the DOCX path uses the document's subheading style.
 * Each title starts a new page unless suppressPageBreak is true, and every render clears that
 * flag, so a suppression covers at most one title. Every question, scale, image, explanation and
 * page-break hook is empty or returns true without output, so this section contributes only the
 * heading.
 */
package SourceFile;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import de.talvano.common.Language;

import java.util.List;

import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.wml.ContentAccessor;
import org.docx4j.wml.JcEnumeration;

/**
 * Rendered die Zwischenüberschrift eines Reports.
 */
public class EvaluationTitleRenderer extends ReportSection
{

    private FontSpec fontSpec;

    /**
     * When true, the next title is placed without a page break; each PDF or DOCX render resets it
     * to false.
     */
    private boolean suppressPageBreak;

    /**
     * Takes the layout's subheading font for the PDF title, as the DOCX title takes the subheading
     * style.
     */
    @Override
    protected void setContext(ReportLayout value)
    {
        super.setContext(value);
        fontSpec = value.getSubtitleStyle();
    }

    /**
     * The page break is not done here; renderPdf calls document.newPage itself right before adding
     * the title.
     */
    @Override
    void renderPageBreakPdf(Document document, PdfContentByte cb)
    {

    }

    @Override
    void renderPageBreakDocx(WordprocessingMLPackage wmlDocument)
    {

    }

    @Override
    void renderPdf(Document document, PdfWriter writer, Course course, Person person, TeachingRole teachingRole,
            Language language, List<ResultFilter> scopes)
    {
        // Uses the same template and fill call as renderDocx, so both formats show identical
        // heading text.
        String title = SettingSupport.fillEvaluation(course.getEvaluation(), "Evaluation: $$evaluation$$");

        Paragraph paragraph = new Paragraph();

        paragraph.addAll(UnitConverter.createChunks(title, fontSpec));
        paragraph.setAlignment(Paragraph.ALIGN_CENTER);

        // The new page is opened before the paragraph is added, so the title heads the fresh page
        // rather than ending the previous one.
        if (!suppressPageBreak)
        {
            document.newPage();
        }
        // Reset after use, so a suppression applies to a single title only.
        suppressPageBreak = false;

        document.add(paragraph);

    }

    @Override
    void renderDocx(WordprocessingMLPackage wmlDocument, Course course, Person person, TeachingRole teachingRole,
            Language language, List<ResultFilter> scopes)
    {
        String title = SettingSupport.fillEvaluation(course.getEvaluation(), "Evaluation: $$evaluation$$");
        ReportStyles styles = ReportStyles.forDocument(wmlDocument);
        // The last argument reuses the PDF path's condition !suppressPageBreak, passed together
        // with the subheading style and no explicit justification.
        DocxUtils.addParagraph((ContentAccessor) wmlDocument.getMainDocumentPart(), title, styles.subheadingStyle(),
                (JcEnumeration) null, !suppressPageBreak);
        suppressPageBreak = false;
    }

    @Override
    void createEntries(Course course, Person person, TeachingRole teachingRole, Language language,
            List<ResultFilter> scopes)
    {
    }

    @Override
    boolean renderQuestionPdf(Document document, PdfContentByte cb, PdfWriter writer, QuestionItem2 row)
    {
        // Reports true without drawing anything for the row.
        return true;
    }

    @Override
    boolean renderQuestionDocx(WordprocessingMLPackage wmlDocument, QuestionItem2 row)
    {
        return true;
    }

    @Override
    void renderScaleHeadingPdf(Document document, PdfContentByte cb, QuestionItem2 row)
    {
    }

    @Override
    void renderScaleHeadingDocx(WordprocessingMLPackage wmlDocument, QuestionItem2 row)
    {
    }

    @Override
    void renderScaleFooterPdf(Document document, PdfContentByte cb, QuestionItem2 row)
    {
    }

    @Override
    void renderScaleFooterDocx(WordprocessingMLPackage wmlDocument, QuestionItem2 row)
    {
    }

    @Override
    void renderImagePdf(Document document, PdfContentByte cb, QuestionItem2 row)
    {
    }

    @Override
    void renderImageDocx(WordprocessingMLPackage wmlDocument, QuestionItem2 row)
    {
    }

    @Override
    void writePdf(Document document, PdfWriter writer, Language language, ProgressReporter2 progress,
            int imagePadding, int firstPage)
    {
    }

    @Override
    void writeWord(WordprocessingMLPackage wmlDocument, Language language, ProgressReporter2 progress,
            int imagePadding, int firstPage)
    {
    }

    @Override
    void renderExplanationPdf(Document document, PdfContentByte cb, PdfWriter writer, QuestionItem2 row)
    {
    }

    @Override
    void renderExplanationDocx(WordprocessingMLPackage wmlDocument, QuestionItem2 row)
    {
    }

    @Override
    public QuestionRule createSummary(Course current)
    {
        // Builds a new EvaluationTitleRule on every call; nothing is cached, unlike
        // OtherAnswersRenderer.
        return new EvaluationTitleRule(this);
    }

    @Override
    void renderTitlePdf(Document document, PdfContentByte cb, PdfWriter writer, QuestionItem2 row)
    {
    }

    @Override
    void renderTitleDocx(WordprocessingMLPackage wmlDocument, QuestionItem2 row)
    {

    }

    @Override
    void renderSubHeadingPdf(Document document, PdfContentByte cb, PdfWriter writer, QuestionItem2 row,
            QuestionItem2 previous)
    {
    }

    @Override
    void renderSubHeadingDocx(WordprocessingMLPackage wmlDocument, QuestionItem2 row)
    {

    }

}
