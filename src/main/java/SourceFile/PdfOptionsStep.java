/*
 * Wizard step for the token PDF, holding four text templates (title, subtitle, body text, footer),
 * whether to print a QR code, and the code's size in millimetres. The constructor builds the
 * fields and fills them from the option store through loadFields. createComponent lays them out
 * with help buttons that list the variables in keywords. getErrorMessage2 checks the variables and
 * the QR size. getAction copies the values into the wizard data and writes them back into the
 * option store.
 */
package SourceFile;

import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.awt.Component;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JButton;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class PdfOptionsStep extends WizardStep<TokenWizardData> {

    private static final java.util.logging.Logger logger = java.util.logging.Logger.getLogger(PdfOptionsStep.class.getName());
    private TextField2 titleField;
    private TextField2 subtitleField;
    private TextField2 textField;
    private TextField2 footerField;
    private ListenedCheckBox qrCheckBox;
    private NumberField qrSizeField;
    /**
     * These are the only variable names offered in the help text and passed to each variable check
     * in getErrorMessage2.
     */
    private final List<String> keywords = Arrays.asList("project", "projecturl", "qptoken");

    public PdfOptionsStep() {
        // Each field is sized 30 wide with a text limit; the limits match the lengths passed to
        // Stuff.limitLength in the *Text helpers (80, or 40 for the body text).
        titleField = ComponentFactory.createSizedField(30,80);
        subtitleField = ComponentFactory.createSizedField(30,80);
        textField = ComponentFactory.createSizedField(30,40);
        footerField = ComponentFactory.createSizedField(30,80);
        qrCheckBox = ComponentFactory.createOptionBox("QR-Code aufdrucken");
        qrCheckBox.setSelected(true);
        qrSizeField = new NumberField(5, null);
        // This must run after every field is created, because it writes into all six of them.
        loadFields();
    }

    @Override
    public Component createComponent() {
        JButton resetButton = ComponentFactory.createButton(
                Messages.getString("qptokenpdfoptionsstep.bt.setdefaults"));
        // Resetting changes only the fields. Nothing reaches the option store until getAction
        // runs.
        resetButton.addActionListener(e -> resetDefaults());

        // The panel wraps after two cells: labels go in a right-aligned first column, and inputs
        // go in a left-aligned second column.
        MigPanel panel = new MigPanel(new LC().wrapAfter(2), new AC().align("right").gap().align("left"));

        panel.add(ComponentFactory.createLabel2(Messages.getString(
                "qptokenpdfoptionsstep.title")));
        // split(2) puts the field and its help button together in the second column's cell.
        panel.add(titleField, new CC().growX().split(2));
        panel.add(ComponentFactory.createHelpButton(Messages.getString("qptokenpdfoptionsstep.he.coupontitle"),
                buildVariableHelp(keywords)));

        panel.add(ComponentFactory.createLabel2(Messages.getString("qptokenpdfoptionsstep.subtitle")));
        panel.add(subtitleField, new CC().growX().split(2));
        panel.add(ComponentFactory.createHelpButton(Messages.getString("qptokenpdfoptionsstep.he.couponsubtitle"),
                buildVariableHelp(keywords)));

        panel.add(ComponentFactory.createLabel2("Text"));
        panel.add(textField, new CC().growX().split(2));
        panel.add(ComponentFactory.createHelpButton("Text auf dem Cpoupon",buildVariableHelp(keywords)));

        panel.add(ComponentFactory.createLabel2(Messages.getString("qptokenpdfoptionsstep.footer")));
        panel.add(footerField, new CC().growX().split(2));
        panel.add(ComponentFactory.createHelpButton(Messages.getString("qptokenpdfoptionsstep.he.couponfooter"),
                buildVariableHelp(keywords)));

        // skip(1) leaves the label column empty, so the checkbox lines up under the text fields.
        panel.add(qrCheckBox, new CC().skip(1).growX().split(2));
        panel.add(ComponentFactory.createHelpButton("QR-Code aufdrucken",Messages.getString(
                "qptokenpdfoptionsstep.he.qrcode")));

        // split(3) keeps the size label, the number field and the "mm" unit in one cell.
        panel.add(ComponentFactory.createLabel2("Größe: "), new CC().skip(1).split(3));
        panel.add(qrSizeField);
        panel.add(ComponentFactory.createLabel2("mm"));

        // The reset button spans both columns and is centred below the form with an unrelated-size
        // gap above it.
        panel.add(resetButton, new CC().span(2).alignX("center").gapTop("unrel"));
        return panel;
    }

    /**
     * The boolean and int getters take the store cast to Evaluation. The text helpers take it
     * uncast.
     */
    protected void loadFields() {
        TextStore db = Application.getDatabase();

        titleField.setText(titleText( false));
        subtitleField.setText(subtitleText(false));
        textField.setText(textText(false));
        footerField.setText(footerText(false));
        qrCheckBox.setSelected(TokenPdfOptions.qrcodeOption.getBoolean((Evaluation) db));
        qrSizeField.setInt(TokenPdfOptions.qrsizeOption.getInt((Evaluation) db));
    }

    protected void resetDefaults() {
        titleField.setText(titleText( true));
        subtitleField.setText(subtitleText( true));
        textField.setText(textText( true));
        footerField.setText(footerText( true));
        qrCheckBox.setSelected(true);
        // 18 is the QR size in millimetres that this reset applies.
        qrSizeField.setInt(18);
    }

    /**
     * b selects the stored default (true) or the current value (false); the result passes through
     * Stuff.limitLength with a length of 80.
     */
    private String titleText(boolean b) {
        TextStore db = Application.getDatabase();
        final String v;
        if (b)
            v = TokenPdfOptions.titleOption.getDefaultValue(db);
        else
            v = TokenPdfOptions.titleOption.getValue(db);
        return Stuff.limitLength(v, 80);
    }

    /**
     * Works like titleText for the subtitle option, with the same length limit of 80.
     */
    private String subtitleText( boolean b) {
        TextStore db = Application.getDatabase();

        final String v;
        if (b)
            v = TokenPdfOptions.subtitleOption.getDefaultValue(db);
        else
            v = TokenPdfOptions.subtitleOption.getValue(db);
        return Stuff.limitLength(v, 80);
    }

    /**
     * Works like titleText for the body text option, but with the shorter limit of 40, which
     * matches this field's text limit.
     */
    private String textText( boolean b) {
        TextStore db = Application.getDatabase();

        final String v;
        if (b)
            v = TokenPdfOptions.textOption.getDefaultValue(db);
        else
            v = TokenPdfOptions.textOption.getValue(db);
        return Stuff.limitLength(v, 40);
    }

    /**
     * Works like titleText for the footer option, with a limit of 80.
     */
    private String footerText( boolean b) {
        TextStore db = Application.getDatabase();


        final String v;
        if (b)
            v = TokenPdfOptions.footerOption.getDefaultValue(db);
        else
            v = TokenPdfOptions.footerOption.getValue(db);
        return Stuff.limitLength(v, 80);
    }

    @Override
    public String getErrorMessage2() {

        StringBuffer sb = new StringBuffer();

        // ok is passed through every check in turn. Each check receives the previous result and
        // appends its messages to sb.
        boolean ok = false;
        ok = Stuff.checkVariables(ok, titleField.getText(), Messages.getString("reasonnotplausible.er.wrongvariablesinfield",Messages.getString("qptokenpdfoptionsstep.title")), sb, keywords);
        ok = Stuff.checkVariables(ok, subtitleField.getText(), Messages.getString("reasonnotplausible.er.wrongvariablesinfield",Messages.getString("qptokenpdfoptionsstep.subtitle")), sb, keywords);
        ok = Stuff.checkVariables(ok, textField.getText(), Messages.getString("reasonnotplausible.er.wrongvariablesinfield","Text"), sb, keywords);
        ok = Stuff.checkVariables(ok, footerField.getText(), Messages.getString("reasonnotplausible.er.wrongvariablesinfield",Messages.getString("qptokenpdfoptionsstep.footer")), sb, keywords);

        // When checkQrSize receives true it returns true without encoding, so the QR code is only
        // generated while ok is still false.
        ok = checkQrSize(ok, sb, qrSizeField.getInt());

        // When the flag ends up true, the collected text is returned. Otherwise the result is
        // null.
        if (ok)
            return sb.toString();
        else
            return null;
    }


    private boolean checkQrSize(boolean ok, StringBuffer err,
                                int qrSize) {
        if (ok)
            return true;

        // Converts the size entered in millimetres into points, the unit used to compare against
        // the encoded matrix width.
        int size = (int) LineSpacingDefaults.mmToPoints(qrSize);

        // Builds a link with the same shape as a real token link, using a random identifier, so
        // the encoded matrix has a realistic module count.
        String token = RandomUtil.randomIdentifier();
        Language lang = Language.getDefaultLanguage();
        String link = ShortlinkService.buildShortlinkUrl(token, ShortlinkTarget.QUESTOR_LOGIN, lang);
        try {
            BitMatrix code = CodeImages.encodeQr(link, size);
            // If the encoded code is wider than the requested size, the message reports the width
            // in millimetres: points are converted to centimetres, multiplied by 10 and truncated.
            if (code.getWidth() > size) {
                err.append("Die eingestellte Größe für den QR-Code ist zu klein.\nEs werden mindestens ");
                err.append((int) (LineSpacingDefaults.ptToCm((float) code.getWidth()) * 10));
                err.append("mm benötigt.");
                return true;
            }
        } catch (WriterException e) {
            err.append(e.getLocalizedMessage());
            logger.log(Level.SEVERE, "", e);
        }

        return false;
    }

    @Override
    public ActionTask getAction() {
        // The wizard data receives the four texts under the field names assigned here. The same
        // texts are then stored below under their matching options.
        data.headerTemplate = titleField.getText();
        data.textTemplate = subtitleField.getText();
        data.footerTemplate = textField.getText();
        data.titleTemplate = footerField.getText();
        data.withLinks = qrCheckBox.isSelected();
        // maxResults in the wizard data receives the QR size in millimetres.
        data.maxResults = qrSizeField.getInt();

        TextStore db = Application.getDatabase();

        TokenPdfOptions.titleOption.setValue(db, titleField.getText());
        TokenPdfOptions.subtitleOption.setValue(db, subtitleField.getText());
        TokenPdfOptions.textOption.setValue(db, textField.getText());
        TokenPdfOptions.footerOption.setValue(db, footerField.getText());
        TokenPdfOptions.qrcodeOption.setBoolean((Evaluation) db, qrCheckBox.isSelected());
        TokenPdfOptions.qrsizeOption.setInt(db, qrSizeField.getInt());
        return null;
    }


    @Override
    public String getTitle() {
        return Messages.getString("qptokenpdfoptionsstep.ti");
    }


    /**
     * Wraps the localized intro text, the keyword list rendered by SettingSupport.buildHtml inside
     * a ul element, and the closing text in one HTML string for the help button.
     */
    private String buildVariableHelp(List<String> keywords) {
        StringBuilder sb = new StringBuilder();
        sb.append("<html>");

        sb.append("<p>");
        sb.append(Messages.getString("generic.in.variables.repl.text"));
        sb.append("<ul>");
        sb.append(SettingSupport.buildHtml(keywords));
        sb.append("</ul>");
        sb.append(Messages.getString("generic.in.variables.repl.endtext"));

        sb.append("</html>");
        return sb.toString();
    }
}
