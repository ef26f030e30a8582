/*
 * Marker that closes a question block and takes its title from the parent block's end text, so it
 * needs a parent before getTitle is called. It is not a question record: duplicating it or writing
 * it to a Frage throws. It reports itself as empty, visible for every publication form, not
 * editable, not deletable, not an input element and not valid, so it is never saved as an element
 * of its own.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

import java.util.Collection;
import java.util.logging.Logger;

/**
 * Marker element at the end of a question block. Its text is the end text
 * of the parent block.
 */
public class EndOfQuestionBlockElement extends LayoutMarker<EndOfQuestionBlockElement> {
    private static final Logger logger = Logger.getLogger(EndOfQuestionBlockElement.class.getName());

    public EndOfQuestionBlockElement() {
        super(null, null);
    }

    @Override
    public String getTitle() {
        // A detached marker has no end text to show, so the call fails instead of returning null.
        if (getParentBlock() == null) {
            throw new IllegalArgumentException("Parent may not be null.");
        }

        // For an exam part this is ExamPart.getEndText, which counts elements when the part is
        // valid.
        return getParentBlock().getEndText();
    }

    public EndOfQuestionBlockElement duplicate(final String prefix, final QuestionBlock<?> target) {
        // ExamPart.duplicate copies only input elements, and this marker is not one, so a copied
        // part never reaches this call.
        throw new UnsupportedOperationException("May not be duplicated.");
    }

    @Override
    public Frage createFrage(final QuestionBlock3 savedBlock, final int index) {
        throw new UnsupportedOperationException("this does not represent a Frage");
    }

    @Override
    public int writeToFrage(final QuestionBlock3 savedBlock, final Frage datensatz, final int index) {
        throw new UnsupportedOperationException("this does not represent a Frage");
    }

    @Override
    public QuestionType2 getType() {
        return null;
    }

    public boolean isEmpty() {
        return true;
    }

    @Override
    public boolean isVisibleFor(final int pubForm) {
        return true;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public boolean isDeletable() {
        return false;
    }

    public boolean isFreeText() {
        return false;
    }

    @Override
    public boolean isInputElement() {
        return false;
    }

    public String getPromptText() {
        return "";
    }

    public String getFilterError(final Collection deleted) {
        return null;
    }

    public boolean isBlockEnd() {
        return true;
    }

    /** The footer closes its block and is not saved as an element of its own. */
    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public String toString() {
        return "EOQBElement for " + getParentBlock();
    }
}
