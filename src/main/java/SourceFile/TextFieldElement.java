/*
 * Stamps one configurable text box on the first page. Its template text gets placeholders filled
 * from the participant, the current date, the project and the survey, and it is laid out in a
 * fixed rectangle. Text that does not fit raises a DetailedException. Factory methods build the
 * fields either from per-page QuestionnaireStampField records or from active StampField records of
 * an evaluation and target; the PseudonymQR field becomes a PseudonymQrCode. In a flowing
 * document, stampPageInDocument inserts blank space so that later content starts below the field.
 */
package SourceFile;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

import lombok.SneakyThrows;

import org.jetbrains.annotations.Nullable;

public class TextFieldElement extends PdfStamperTask<Participant> {
    private static final Logger logger = Logger.getLogger(TextFieldElement.class.getName());

    /**
     * The box in PDF points. top is the y of the box's lower edge, measured from the page bottom.
     */
    protected float left;
    protected float top;
    protected float width;
    protected float height;
    /**
     * The template text with placeholders, resolved by buildText.
     */
    private String fieldKey;
    /**
     * Stays null for fields made by createField, so setData then does nothing.
     */
    private StampField fieldConfig;
    private String label;
    private float fontSize;

    protected TextFieldElement(StampField s, String label) {
        this(s.getBounds(), s.getTextValue(), s.getFontSize(), label);
        fieldConfig = s;
    }

    protected TextFieldElement(Rectangle rect, String key, float fontSize, String label) {
        this.fontSize = fontSize;

        // The top of the field is given, but in PDF the top of the page is Y_MAX,
        // so we convert the position:
        //noinspection SuspiciousNameCombination
        left    = UnitConverter.toPoints(rect.getLeft());
        width   = UnitConverter.toPoints(rect.getWidth());
        height  = UnitConverter.toPoints(rect.getHeight());
        // Turns the given bottom, measured from the page top, into a PDF y. For example, on A4
        // (842 pt) with a bottom of 100 pt and a height of 50 pt, top is 692.
        top     = PageSize.A4.getHeight() - UnitConverter.toPoints(rect.getBottom()) - height;
        fieldKey = key;
        this.label = label;
    }

    @Override
    @SneakyThrows
    public void stampPageContent(Participant participant, int pageIndex, PdfContentByte cb, FontSpec defaultStyle, AnswerDao questionnaire, Course course, Language language) {
        String text = buildText(participant, course);

        Paragraph p = new Paragraph();
        FontSpec fontSpec = defaultStyle.withSize(fontSize);
        UnitConverter.appendText(p, text, fontSpec, null);

        ColumnText ct = new ColumnText(cb);

        float rectLeft   = left;
        float rectRight  = left + width;
        float rectTop    = top;
        float rectBottom = top + height;

        // setSimpleColumn takes lower y before upper y, so the column runs from top up to top +
        // height.
        ct.setSimpleColumn(rectLeft, rectTop, rectRight, rectBottom);
        // The leading is 3 points plus 1 × the font size, so a 10-point font gives 13-point lines.
        ct.setLeading(3f, 1f);
        ct.setText(p);
        ct.setAlignment(Element.ALIGN_LEFT);

        // This is a real, not simulated, pass, so the text that fits is already drawn when the
        // overflow exception below is thrown.
        int completed = ct.go();

        if ((completed & ColumnText.NO_MORE_TEXT) == 0) {
            throw new DetailedException("Anschreiben: " + this.label + ": Folgender Text ist zu lang:\n" + text);
        }
    }

    /**
     * The pseudonym URL placeholder gets the portal base URL for a dummy participant, otherwise
     * the participant's validated short name. Dates come from the current time.
     */
    private String buildText(Participant participant, Course course) {
        Evaluation eval = course.getEvaluation();

        String text = SettingSupport.fillGroups(participant, eval, fieldKey);

        String pseudonym = participant.isDummy() ? PortalUrls.getBaseUrl() : ShortlinkService.validateShortname(participant.getPseudonym().getTextrep());
        text = Stuff.replacePlaceholder(text, "pseudonymurl", pseudonym);

        text = SettingSupport.fillDates(text, new Date());
        text = SettingSupport.fillProject(text, eval);
        text = SettingSupport.fillSurveyFields(course, participant, text);

        return text;
    }

    @Override
    public void stampOverlay(int pageNo, PdfContentByte cb, FontSpec defaultStyle, Course course, Language language) {
        Participant participant = Participant.getByProjectKey(course.getEvaluation());
        stampPageContent(participant, pageNo, cb, defaultStyle, null, course, language);

    }

    @Override
    protected void stampPageInDocument(int page, PdfWriter pw, Document doc, FontSpec defaultStyle, @Nullable Course course) {
        // Adds a blank paragraph whose spacing after it is A4 height − current y + field height +
        // 0.5 (converted). This pushes the following content below the field.
        float yPos = pw.getVerticalPosition(false);
        Paragraph p = new Paragraph(" ");
        p.setSpacingAfter(PageSize.A4.getHeight() - yPos + height + UnitConverter.toPoints(0.5f));
        doc.add(p);
    }

    @Override
    protected StampMode getStampMode() {
        // isVisible applies the same rule and is false for any page but 1.
        return StampMode.FIRST_PAGE;
    }

    /**
     * True only on page 1 with non-empty resolved text. In preview, the participant looked up by
     * project key replaces the given one.
     */
    public boolean isVisible(boolean preview, Participant participant, Course course, int pageno) {
            if(pageno != 1) {
                return false;
            }

        participant = preview ? Participant.getByProjectKey(course.getEvaluation()) : participant;
        String text = buildText(participant, course);
        return !Stuff.isEmpty(text);
    }


    /**
     * Same as {@link #isVisible(boolean, Participant, Course, int)}: whether the field shows text.
     */
    public boolean hasContent(boolean preview, Participant participant, Course course, int pageno) {
        return isVisible(preview, participant, course, pageno);
    }

    /**
     * Same as {@link #stampPageContent(Participant, int, PdfContentByte, FontSpec, AnswerDao, Course, Language)}.
     */
    public void renderText(Participant participant, int pageIndex, PdfContentByte cb, FontSpec defaultStyle, AnswerDao questionnaire, Course course, Language language) {
        stampPageContent(participant, pageIndex, cb, defaultStyle, questionnaire, course, language);
    }

    @Override
    public void setData(AnswerDao questionnaire) {
        // Only an active field configuration is attached to the questionnaire.
        if(fieldConfig != null && fieldConfig.isActive()) {
            fieldConfig.attachTo(questionnaire);
        }

    }

    /**
     * Reverses the constructor's conversion, giving the field's bottom plus its height in points,
     * measured from the page top.
     */
    public float getBottomOffset() {
        return PageSize.A4.getHeight() - top;
    }

    /**
     * Tries the address field, the pseudonym QR field and every default name, labelled
     * "Zusätzliches Feld 1", 2 and so on. Names without a record for the page are skipped, and an
     * empty result is returned as null.
     */
    public static List<TextFieldElement> createFields(int page) {
        List<TextFieldElement> fields = new ArrayList<TextFieldElement>();

        addField(page, fields, "Adressfeld", "Adressfeld");
        addField(page, fields, "PseudonymQR", "Pseudonym-Link QR-Code");

        int count = 1;
        for (String defaultName : StampField.getDefaultNames()) {
            addField(page, fields, defaultName, "Zusätzliches Feld " + count++);
        }

        return fields.isEmpty() ? null : fields;
    }

    public static List<TextFieldElement> createFieldsFor(Evaluation evaluation, StampFieldTarget target) {
        // Returns null without the QuestorPro setup or under strict settings. Otherwise it returns
        // a list that may be empty, unlike createFields.
        if(!Initializer.isQuestorPro() || evaluation.getSettings().isStrict()) {
            return null;
        }

        List<TextFieldElement> fields = new ArrayList<TextFieldElement>();

        addFieldFor(evaluation, fields, "Adressfeld", "Adressfeld", target);
        addFieldFor(evaluation, fields, "PseudonymQR", "Pseudonym-Link QR-Code", target);

        int count = 1;
        for (String defaultName : StampField.getDefaultNames()) {
            addFieldFor(evaluation, fields, defaultName, "Zusätzliches Feld " + count++, target);
        }

        return fields;
    }

    private static void addField(int page, List<TextFieldElement> rv, String fieldName, String label) {
        TextFieldElement field = createField(page, fieldName, label);
        if (field != null) {
            rv.add(field);
        }
    }

    private static TextFieldElement createField(int pageNo, String fieldName, String label) {
        QuestionnaireStampField dbField = QuestionnaireStampField.findByFieldName(fieldName, pageNo);
        // Always builds a plain TextFieldElement, even for PseudonymQR, and leaves fieldConfig
        // null.
        return dbField != null ? new TextFieldElement(dbField.getBounds(), dbField.getValue(), dbField.getFontSize(), label) : null;
    }

    private static void addFieldFor(Evaluation evaluation, List<TextFieldElement> rv, String fieldName, String label, StampFieldTarget target) {
        TextFieldElement field = createFieldFor(evaluation, fieldName, label, target);
        if (field != null) {
            rv.add(field);
        }
    }

    private static TextFieldElement createFieldFor(Evaluation evaluation, String fieldName, String label, StampFieldTarget target) {
        StampField dbField = StampField.findByName(fieldName, target, evaluation);
        // Missing or inactive fields are left out.
        if(dbField == null || !dbField.isActive()) {
            return null;
        }

        if (dbField.getFieldName().equals("PseudonymQR")) {
            return new PseudonymQrCode(dbField);
        } else {
            return new TextFieldElement(dbField, label);
        }

    }

    public StampField getFieldConfig() {
        return fieldConfig;
    }
}
