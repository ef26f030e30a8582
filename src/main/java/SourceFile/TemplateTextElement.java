/*
 * Stamps a centred header text at the top of every page. The text, font size and line count come
 * from the questionnaire when one is given, otherwise from the template. resolveText fills group,
 * course, survey and date placeholders. The text is then trial-laid out with ColumnText and
 * shortened by four characters per attempt until it fits the frame, and only the fitting version
 * is drawn. The overlay reuses the same path with a participant looked up by project key and no
 * questionnaire.
 */
package SourceFile;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.util.Date;
import java.util.logging.Logger;

import org.jetbrains.annotations.Nullable;

public class TemplateTextElement extends PdfStamperTask<Participant> {
    private static final Logger logger = Logger.getLogger(TemplateTextElement.class.getName());

    /**
     * May start null. The first call to stampPageContent or createDefaultStyle fills it from the
     * course's result type, and it is kept afterwards.
     */
    private PaperSettings2 template;

    public TemplateTextElement(PaperSettings2 template) {
        this.template = template;
    }

    @Override
    protected void stampPageInDocument(int page, PdfWriter pw, Document doc, FontSpec defaultSpec, @Nullable Course course) {
        // overlay only
    }

    @Override
    protected void stampPageContent(Participant participant, int page, PdfContentByte cb, FontSpec fontSpec, AnswerDao questionnaire, Course course,
                              Language language) {
        String layoutText;
        int fontSize;
        int lines;

        // A questionnaire replaces the course and language that were passed in.
        if(questionnaire != null) {
            course = questionnaire.getCourse();
            language = questionnaire.getLanguage();

            layoutText = questionnaire.getHeaderText(language);
            fontSize = questionnaire.getHeaderFontSize();
            lines = questionnaire.getHeaderLineSize();
        }
        else {
            if(template == null) {
                template = course.getResultType();
            }
            layoutText = template.getHeader(language);
            fontSize = template.getHeaderFooterFontSize();
            lines = template.getPageCount();
        }

        // The frame height is the line count times 1.3 × font size. For example, 10 pt and 3 lines
        // give a 13 pt leading and a 39 pt frame.
        float leading = fontSize * 1.3f;
        float frameHeight = lines * leading;

        String text = resolveText(participant, layoutText, course, language);

        Paragraph p = new Paragraph();
        FontSpec localizedFontSpec = fontSpec.withSize(fontSize);
        UnitConverter.appendText(p, text, localizedFontSpec, localizedFontSpec, UnitConverter.defaultLayout);

        ColumnText ct = new ColumnText(cb);

        // The top baseline sits 3.5 points above the top border margin, lowered by one font size.
        // The column spans 36 to 559 points horizontally.
        float top = PageSize.A4.getHeight() - PageBorderRenderer.MARGIN + 3.5f - fontSize;

        // fixed left and right column bounds in points
        ct.setSimpleColumn(36f, top - frameHeight, 559f, top);

        ct.setText(p);
        // The actual line leading comes from the layout, not from the 1.3 factor that sized the
        // frame, so the two can differ.
        ct.setLeading(UnitConverter.defaultLayout.getLeading(localizedFontSpec));
        ct.setAlignment(Element.ALIGN_CENTER);
        // Remembered so that every trial, and the final pass, starts from the same line.
        float firstYLine = ct.getYLine();

        // go(true) only simulates. If text is left over, four characters are cut and the layout is
        // retried, so an overflowing 120-character text is retried at 116, then 112, and so on.
        int completed = ct.go(true);

        while ((completed & ColumnText.NO_MORE_TEXT) == 0) {
            text = Stuff.truncate(text, text.length() - 4);

            p = new Paragraph();
            UnitConverter.appendText(p, text, localizedFontSpec, localizedFontSpec, UnitConverter.defaultLayout);
            ct.setText(p);
            ct.setYLine(firstYLine);

            completed = ct.go(true);
        }
        // A simulated go consumes the text and moves the y line, so both must be set again before
        // the real pass.
        ct.setYLine(firstYLine);  // line positioning is reset after test run = true
        ct.setText(p);
        ct.go(false);
    }

    /**
     * Order matters: group fields (only with a participant), then course and lecturer fields, then
     * survey defaults, then date placeholders.
     */
    private static String resolveText(@Nullable Participant participant, String layoutText, Course course, Language language) {
        if(participant != null) {
            layoutText = SettingSupport.fillGroups(participant, course.getEvaluation(), layoutText);
        }

        layoutText = SettingSupport.fillAll(course, course.getLecturer(), layoutText);
        layoutText = SettingSupport.fillSurveyDefault(course, layoutText);
        layoutText = replaceDatePlaceholders(layoutText, participant, course, language);
        return layoutText;
    }

    @Override
    protected FontSpec createDefaultStyle(@Nullable Course course) {
        if(course == null) {
            return super.createDefaultStyle(null);
        }

        if(template == null) {
            template = course.getResultType();
        }

        // The style uses the template's header/footer font size with normal weight.
        return FontSpec.of(course.getEvaluation(), template.getHeaderFooterFontSize(), Font.NORMAL);
    }

    private static String replaceDatePlaceholders(String text, @Nullable Participant participant, Course course, Language language) {
        // Without a date, the print-date placeholders are left in the text as they are.
        Date date = course.getDate(language, participant);

        if(date != null) {
            text = Stuff.replacePlaceholder(text, "printdate", Stuff.formatDate(date));
            text = Stuff.replacePlaceholder(text, "printdatetime", Stuff.formatDateTime(date));
            text = Stuff.replacePlaceholder(text, "printdatelong", Stuff.formatDateLong(date));
            text = Stuff.replacePlaceholder(text, "printdatetimelong", Stuff.formatDateTimeLong(date));
        }

        return text;
    }

    @Override
    protected void stampOverlay(int page, PdfContentByte cb, FontSpec defaultStyle, Course course, Language language) {
        // Passing a null questionnaire sends stampPageContent down the template branch.
        Participant dummy = Participant.getByProjectKey(course.getEvaluation());

        stampPageContent(dummy, page, cb, defaultStyle, null, course, language);
    }

    @Override
    public void setData(AnswerDao questionnaire) {
        // nothing to do
    }

    @Override
    protected StampMode getStampMode() {
        return StampMode.ALL_PAGES;
    }
}
