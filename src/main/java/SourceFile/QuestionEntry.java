/*
 * Collects one question's type, position, optional sub-index and sub-count, the positioned
 * elements that belong to it, and optional string attributes.
 */
package SourceFile;

import de.talvano.common.pdf.QuestionType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.jetbrains.annotations.Nullable;

public class QuestionEntry {
    List<PositionedElement> elements = new Vector<>();
    QuestionType type;
    int position;
    Integer subIndex;
    Integer subCount;

    Map<String,String> attributes;

    public QuestionEntry(QuestionType type, int position, @Nullable Integer subIndex, @Nullable Integer subCount) {
        this.type = type;
        this.position = position;
        this.subIndex = subIndex;
        this.subCount = subCount;
    }

    /**
     * Position 4 with subIndex 2 gives "4+2"; with no subIndex the label is just "4".
     */
    public String label() {
        return position+(subIndex != null ? "+"+subIndex : "");
    }

    /**
     * Only free-text and barcode questions count as text input.
     */
    public boolean isTextInput() {
        return type == QuestionType.FREETEXT_QUESTION
                || type == QuestionType.BARCODE_QUESTION;
    }

    /**
     * The map is created on the first call, and a repeated key replaces the earlier value.
     */
    public void addAttribute(String key, String value) {
        if (attributes == null) {
            attributes = new HashMap<>();
        }
        attributes.put(key, value);
    }
}
