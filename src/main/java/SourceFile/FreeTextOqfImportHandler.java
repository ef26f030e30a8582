/*
 * Builds a free-text question from a free-question element's attributes, passing a ROWS value of
 * zero as null rows. It then sets the question's place and appends it to the shared question list
 * as soon as the element starts, not at its end.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.util.logging.Logger;

import org.xml.sax.Attributes;

/**
 * Handle import of freetext questions, setting rows to null if they are zero
 */
public class FreeTextOqfImportHandler extends OqfImportHandler {

    private static final Logger logger = Logger.getLogger(FreeTextOqfImportHandler.class.getName());


    public FreeTextOqfImportHandler(QuestionnaireImportTask importContext) {
        super(importContext);
    }

    @Override
    protected void startFreeQuestion(Attributes attributes) {
        String text = attributes.getValue("TEXT");
        Boolean publicFlag = parseBooleanAttribute(attributes, "PUBLIC");
        Boolean zwangFlag = parseBooleanAttribute(attributes, "ZWANG");
        Boolean tutorFlag = parseBooleanAttribute(attributes, "TUTOR");
        // readIntAttribute returns 0 for a missing or non-numeric ROWS, so those cases also end up
        // as null rows below.
        Long rows = (long) readIntAttribute(attributes, "ROWS");
        String noteLabel = attributes.getValue("NOTELABEL");
        String note = attributes.getValue("NOTE");

        if (rows == 0)
            rows = null;

        int place = readPlace(attributes);
        // The final flag is true only when NOTE is non-empty, so a NOTELABEL without a NOTE is
        // stored but not flagged.
        question = Frage.createWithAnswers(new QuestionSpec(null, null, text, QuestionType3.FREETEXT, currentBlock,
                place, tutorFlag, zwangFlag, null, rows, publicFlag, noteLabel, note, !Stuff.isEmpty(note)), null);
        question.setPlace( place);
        questions.add(question);

    }
}
