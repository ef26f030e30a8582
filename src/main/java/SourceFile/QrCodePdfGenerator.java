/*
 * Dialog producing a QR-code PDF for the single evaluation held in value, which setEvaluation can
 * set. Languages come from that evaluation, each getAction call saves settings and returns a new
 * QrCodePdfTask, and check accepts every evaluation.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.List;

public class QrCodePdfGenerator extends AbstractQrCodeSheetDialog {

    public QrCodePdfGenerator() {
        super("PDF mit QR-Code erzeugen", false);
    }

    /**
     * The evaluation the sheet is made for, when the dialog is started without a value.
     */
    public void setEvaluation(Evaluation evaluation) {
        value = evaluation;
    }

    @Override
    List<Language> getLanguages() {
        return ((Evaluation) value).getLanguageList();
    }

    public String validateEvaluation(Evaluation value) {
        return null;
    }

    @Override
    public ActionTask getAction() {
        saveSettings();
        return new QrCodePdfTask(this);
    }

    @Override
    public String check(Object value){
        return validateEvaluation((Evaluation) value);
    }
}
