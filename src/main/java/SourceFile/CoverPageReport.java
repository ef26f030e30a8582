/*
 * Renders an optional cover section for each course and tutor in PDF or Word output. Every
 * rendering hook first checks enabled. When it is false, the hook returns at once, or returns
 * false for the question hooks, without calling the superclass, so a disabled report writes
 * nothing through them. When enabled, renderPdf and renderDocx build a headline from headerText
 * with course and tutor values filled in. They add the footer text if it is not blank, then hand
 * over to the superclass rendering for the same course.
 */
package SourceFile;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.util.List;

import lombok.SneakyThrows;

import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.wml.ContentAccessor;
import org.docx4j.wml.JcEnumeration;

/**
 * Optional: Gibt für jeden Dozenten eine kurze Information darüber aus,
 * welche Veranstaltung ausgewertet wird.
 */
public class CoverPageReport
        extends QuestionRenderer {

    /**
     * Defaults to false, so the report stays off until setEnabled(true) is called.
     */
    private boolean enabled;

    /**
     * Headline template; its placeholders veranstaltung, tutor and nummer are replaced anew for
     * each course.
     */
    private String headerText;
    private String footerText;

    @Override
    void writePdf(Document document, PdfWriter writer, Language language, ProgressReporter2 progressReporter, int startRange, int endRange) {
        if (!enabled) {
            return;
        }
        super.writePdf(document, writer, language, progressReporter, startRange, endRange);
    }

    @Override
    void writeWord(WordprocessingMLPackage target, Language language, ProgressReporter2 progressReporter,
            int startRange, int endRange) {
        if (!enabled) {
            return;
        }
        super.writeWord(target, language, progressReporter, startRange, endRange);
    }

    @Override
    @SneakyThrows
    void renderPdf(Document document, PdfWriter writer, Course course, Person tutor, TeachingRole role,
            Language language, List<ResultFilter> filters) {
        if (!enabled) {
            return;
        }
        // Starts a new page so each cover begins on a page of its own.
        document.newPage();
        String headline = headerText;
        // Placeholders are replaced one after another on the same string: veranstaltung by
        // course.getName15(), tutor by the tutor's formal name, nummer by course.getKvvId().
        headline = Stuff.replacePlaceholder(headline, "veranstaltung", course.getName15());
        headline = Stuff.replacePlaceholder(headline, "tutor", tutor.getFormalName());
        headline = Stuff.replacePlaceholder(headline, "nummer", course.getKvvId());
        Paragraph p = new Paragraph();
        UnitConverter.appendFormatted(headline, this.context.titleFont(), p);
        p.setAlignment(Element.ALIGN_CENTER);
        document.add(p);
        // A paragraph holding one space gives a blank line between the headline and the footer
        // text.
        document.add(new Paragraph(" "));
        if (!Stuff.isBlank(footerText, true)) {
            // Italic markup takes its font from the text font (see LineSpacingDefaults.addFormula).
            UnitConverter.addFormattedText(document, footerText, this.context.textFont(), this.context.boldFont());
        }
        // The superclass output for this course follows directly after the cover text.
        super.renderPdf(document, writer, course, tutor, role, language, filters);
    }

    @Override
    void renderDocx(WordprocessingMLPackage target, Course course, Person tutor, TeachingRole role,
            Language language, List<ResultFilter> filters) {
        if (!enabled) {
            return;
        }
        // Same placeholder replacement as in renderPdf, but no page break is added before the Word
        // headline.
        String headline = headerText;
        headline = Stuff.replacePlaceholder(headline, "veranstaltung", course.getName15());
        headline = Stuff.replacePlaceholder(headline, "tutor", tutor.getFormalName());
        headline = Stuff.replacePlaceholder(headline, "nummer", course.getKvvId());

        final ReportStyles formatting = ReportStyles.forDocument(target);

        // The headline is written as one paragraph in the document's heading style with no
        // explicit alignment.
        DocxUtils.addParagraph((ContentAccessor) target.getMainDocumentPart(), headline, formatting.headingStyle(),
                (JcEnumeration) null, true);
        if (!Stuff.isBlank(footerText, true)) {
            DocxUtils.addFormattedText(target.getMainDocumentPart(), footerText, formatting.standardStyle(), formatting);
        }
        super.renderDocx(target, course, tutor, role, language, filters);
    }

    @Override
    void renderPageBreakPdf(Document document, PdfContentByte cb) {
        if (!enabled) {
            return;
        }
        super.renderPageBreakPdf(document, cb);
    }


    @Override
    void renderSubHeadingPdf(Document document, PdfContentByte cb, PdfWriter writer, QuestionItem2 row, QuestionItem2 previousRow) {
        if (!enabled) {
            return;
        }
        super.renderSubHeadingPdf(document, cb, writer, row, previousRow);
    }


    
    @Override
    void renderSubHeadingDocx(WordprocessingMLPackage target, QuestionItem2 row) {
        if (!enabled) {
            return;
        }
        super.renderSubHeadingDocx(target, row);
    }
    
    
    @Override
    boolean renderQuestionPdf(Document document, PdfContentByte cb, PdfWriter writer, QuestionItem2 row) {
        if (!enabled) {
            return false;
        }
        return super.renderQuestionPdf(document, cb, writer, row);
    }

    @Override
    boolean renderQuestionDocx(WordprocessingMLPackage target, QuestionItem2 row) {
        if (!enabled) {
            return false;
        }
        return super.renderQuestionDocx(target, row);
    }

    /**
     * Returns true whether or not the report is enabled.
     */
    @Override
    public boolean isPaged() {
        return true;
    }

    @Override
    void renderExplanationPdf(Document document, PdfContentByte cb, PdfWriter writer, QuestionItem2 row) {
        if (!enabled) {
            return;
        }
        super.renderExplanationPdf(document, cb, writer, row);
    }

    @Override
    void renderExplanationDocx(WordprocessingMLPackage target, QuestionItem2 row) {
        if (!enabled) {
            return;
        }
        super.renderExplanationDocx(target, row);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Stored as given; placeholders are filled in only at render time.
     */
    public void setHeaderText(String headline) {
        this.headerText = headline;
    }

    public void setFooterText(String footerText) {
        this.footerText = footerText;
    }
}
