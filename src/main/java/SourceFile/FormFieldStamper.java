/*
 * Stamps per-course content onto a questionnaire PDF: parkPage reads the input file, applies a
 * fixed sequence of stamp elements through one PdfStamper and writes the result to the output
 * path. Which elements are applied depends on the application mode fixed at construction and on
 * the course's results. Read and write errors surface as DataException.
 */
package SourceFile;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import lombok.SneakyThrows;

public class FormFieldStamper implements PageParkSink {
    private final Evaluation event;
    private PaperSettings2 formData;
    private final boolean anonymousMode;

    public FormFieldStamper(Evaluation event, PaperSettings2 formData2) {
        this.event = event;
        this.formData = formData2;
        // The back-page barcode is stamped only outside Unizensus mode and when participants are
        // not ANONYMOUS_NOGROUPS.
        anonymousMode = !Initializer.isUnizensusMode() && event.getParticipantType() != ParticipantType.ANONYMOUS_NOGROUPS;
    }

    @Override
    @SneakyThrows
    public void parkPage(String input, String output, Course myExam, Language language) {
        Barcode128Element backPageBarcode = new Barcode128Element();
        PageBorderRenderer backPageBarcode2 = new PageBorderRenderer();
        TemplateTextElement templateText = null;
        List<TextFieldElement> fields = null;
        // Text fields are stamped only in QuestorPro mode; template text also needs a missing
        // course or one without custom-type results.
        if (Initializer.isQuestorPro()) {
            fields = TextFieldElement.createFieldsFor(event, StampFieldTarget.QUESTIONNAIRE);
            if (myExam == null || !myExam.hasResultsFor(QuestionnaireMode.TYPE_CUSTOM)) {
                templateText = new TemplateTextElement(formData);
            }
        }
        DataMatrixElement dataMatrixStamper = new DataMatrixElement();

        FileInputStream in = null;
        PdfReader reader = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(input);
            reader = new PdfReader(in);
            out = Stuff.createOutputStream(output);
            PdfStamper stamper = new PdfStamper(reader, out);

            // Page border and data matrix are always stamped; the others only when prepared above.
            backPageBarcode2.stampDocument(reader, stamper, null, myExam, language);
            if (anonymousMode)
                backPageBarcode.stampDocument(reader, stamper, null, myExam, language);
            if (templateText != null)
                templateText.stampDocument(reader, stamper, null, myExam, language);
            dataMatrixStamper.stampDocument(reader, stamper, null, myExam, language);
            if (fields != null) {
                FontSpec context = CoverLetterTask.createContext(event.getLayerCount(), event);
                for (TextFieldElement field : fields) {
                    field.stampDocument(reader, stamper, context, myExam, language);
                }
            }
            // Closing the stamper writes the output, so it must come before the streams are closed
            // in finally.
            stamper.close();
        } catch (DocumentException e) {
            throw new DataException("Fehler beim Einfügen der variablen Felder");
        } catch (FileNotFoundException e) {
            throw new DataException(Messages.getString("generic.could.not.create.tempfile"));
        } catch (IOException e) {
            throw new DataException("Ein/Ausgabefehler");
        } finally {
            if (out != null)
                out.close();
            if (reader != null)
                reader.close();
            if (in != null)
                in.close();
        }
    }

    @Override
    public String getLabel() {
        return "Variable Felder einfügen";
    }
}
