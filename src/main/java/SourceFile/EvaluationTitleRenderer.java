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

    /**
     * Both the PDF and the DOCX output use the same evaluation template; only its placeholder is
     * filled with the course's evaluation.
     */
    private FontSpec fontSpec;

    private boolean suppressPageBreak;

    @Override
    void skipPdfFooter(Document document, PdfContentByte cb)
    {

    }

    @Override
    void skipDocxFooter(WordprocessingMLPackage wmlDocument)
    {

    }

    @Override
    void initPdf(Document document, PdfWriter writer, Course course, Person person, TeachingRole teachingRole,
            Language language, List<ScopeFilter> scopes)
    {
        String title = SettingSupport.fillEvaluation(course.getEvaluation(), "Evaluation: $$evaluation$$");

        Paragraph paragraph = new Paragraph();

        paragraph.addAll(UnitConverter.createChunks(title, fontSpec));
        paragraph.setAlignment(Paragraph.ALIGN_CENTER);

        // A page break is inserted before the title unless it was suppressed. The flag is reset
        // afterwards, so the suppression applies to one title only.
        if (!suppressPageBreak)
        {
            document.newPage();
        }
        suppressPageBreak = false;

        document.add(paragraph);

    }

    @Override
    void initDocx(WordprocessingMLPackage wmlDocument, Course course, Person person, TeachingRole teachingRole,
            Language language, List<ScopeFilter> scopes)
    {
        String title = SettingSupport.fillEvaluation(course.getEvaluation(), "Evaluation: $$evaluation$$");
        ReportStyles styles = ReportStyles.forDocument(wmlDocument);
        // The last argument requests a page break; the suppression flag works the same way as in
        // the PDF path and is likewise used up once.
        DocxUtils.addParagraph((ContentAccessor) wmlDocument.getMainDocumentPart(), title, styles.subheadingStyle(),
                (JcEnumeration) null, !suppressPageBreak);
        suppressPageBreak = false;
    }

    @Override
    void configure(Course course, Person person, TeachingRole teachingRole, Language language,
            List<ScopeFilter> scopes)
    {
    }

    /**
     * The section has no per-question content, so every question counts as exported and all skip
     * and store hooks do nothing.
     */
    @Override
    boolean exportPdfQuestion(Document document, PdfContentByte cb, PdfWriter writer, QuestionItem2 catalog)
    {
        return true;
    }

    @Override
    boolean exportDocxQuestion(WordprocessingMLPackage wmlDocument, QuestionItem2 catalog)
    {
        return true;
    }

    @Override
    void skipPdfQuestion(Document document, PdfContentByte cb, QuestionItem2 catalog)
    {
    }

    @Override
    void skipDocxQuestion(WordprocessingMLPackage wmlDocument, QuestionItem2 catalog)
    {
    }

    @Override
    void skipPdfExtra(Document document, PdfContentByte cb, QuestionItem2 catalog)
    {
    }

    @Override
    void skipDocxExtra(WordprocessingMLPackage wmlDocument, QuestionItem2 catalog)
    {
    }

    @Override
    void skipPdfPrefix(Document document, PdfContentByte cb, QuestionItem2 catalog)
    {
    }

    @Override
    void skipDocxPrefix(WordprocessingMLPackage wmlDocument, QuestionItem2 catalog)
    {
    }

    @Override
    void addFooterPdf(Document document, PdfWriter writer, Language language, ProgressReporter2 progress,
            int imagePadding, int firstPage)
    {
    }

    @Override
    void addFooterDocx(WordprocessingMLPackage wmlDocument, Language language, ProgressReporter2 progress,
            int imagePadding, int firstPage)
    {
    }

    @Override
    void skipPdfSuffix(Document document, PdfContentByte cb, PdfWriter writer, QuestionItem2 catalog)
    {
    }

    @Override
    void skipDocxSuffix(WordprocessingMLPackage wmlDocument, QuestionItem2 catalog)
    {
    }

    @Override
    public QuestionRule createSummary(Course current)
    {
        // A new rule is created on every call, unlike the cached rule in OtherAnswersRenderer.
        return new EvaluationTitleRule(this);
    }

    @Override
    void storePreText(Document document, PdfContentByte cb, PdfWriter writer, QuestionItem2 catalog)
    {
    }

    @Override
    void storePreTextDocx(WordprocessingMLPackage wmlDocument, QuestionItem2 catalog)
    {

    }

    @Override
    void storePostText(Document document, PdfContentByte cb, PdfWriter writer, QuestionItem2 catalog,
            QuestionItem2 previous)
    {
    }

    @Override
    void storePostTextDocx(WordprocessingMLPackage wmlDocument, QuestionItem2 catalog)
    {

    }

}
