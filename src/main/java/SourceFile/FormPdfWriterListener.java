/*
 * Page event handler for the renderer's PDF form mode: at document open it creates a
 * PdfFormBuilder with a fresh verify token, and it routes generic tags starting with pdfform to
 * that builder as question fields. All other events, and document open in every mode, go on to
 * QuestionPageEventHandler.
 */
package SourceFile;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import java.util.List;

class FormPdfWriterListener extends QuestionPageEventHandler {
    public FormPdfWriterListener(KlausPaperRenderer owner, List qbs, List worksheetPositions,
                                 List activeQuestionBlockCalibrations) {
        super(owner, qbs, worksheetPositions, activeQuestionBlockCalibrations);
        this.owner = owner;
    }

    @Override
    public void onOpenDocument(PdfWriter writer, Document document) {
        if (owner.isPdfFormMode()) {
            // Preview documents get the token preview; otherwise the paper definition's pseudonym
            // is used.
            String questionnaireToken = owner.isPreview() ? "preview" : String.valueOf(owner.paperDefinition.getPseudonym());
            owner.pdfFormHandler = new PdfFormBuilder(writer, questionnaireToken);
            // set new verify code
            String verifyToken = RandomUtil.randomVerifyToken();
            owner.pdfFormHandler.setVerify(verifyToken);
            owner.paperDefinition.setExtAtt(EvaluationOption.KLAUS_FORM_VERIFIER, verifyToken);
            // Persisted on the paper definition before any page is written; the first setVerify is
            // overwritten by the value read back.
            owner.paperDefinition.save();

            // The form carries the verify code as stored with the course, the one the import checks.
            owner.pdfFormHandler.setVerify(owner.paperDefinition.getExtAtt(EvaluationOption.KLAUS_FORM_VERIFIER));
        }
        // Runs after the form setup, whether form mode is on or off.
        super.onOpenDocument(writer, document);
    }

    @Override
    public void onGenericTag(PdfWriter writer, Document document, Rectangle rect, String text) {
        if (owner.isPdfFormMode() && text.startsWith("pdfform")) {
            owner.pdfFormHandler.addQuestionField(text, rect);
        } else {
            super.onGenericTag(writer, document, rect, text);
        }
    }

    final KlausPaperRenderer owner;

}
