/*
 * Adds a subheading and four statements about student presentations to the block it is given, each
 * rated on a seven-step agreement scale. Order numbers continue from the caller's value, and the
 * next free one is returned.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.model.Frage;

import java.util.HashMap;

public class ReferateCatalog extends QuestionCatalog {


    @Override
    int addQuestions(QuestionBlock3 block, int order) {
        Frage.createSubHeading("Fragen zu Referaten", block, order++, false);

@SuppressWarnings({"UnqualifiedMethodAccess"})
        final Language language = Language.getLanguage("de");

        // Created under the catalog that owns the block, so each build of this catalog makes its
        // own range.
        final AnswerRange range
                = AnswerRange.create(block.getCatalog().getId(), AnswerRangeType.SCALED, language,
                "trifft kaum zu", "trifft vollkommen zu", null, 7, 0, AnswerRangeOptimum.LEFT,
                new HashMap<ScaleAnswer, String>());
        addScaleItem("Die Referate der Studierenden sind interessant.", range, block, order++);
        addScaleItem("Die Referate sind strukturiert und verständlich.", range, block, order++);
        addScaleItem("Die Referate sind nützlich und wertvoll.", range, block, order++);
        addScaleItem("Die Referenten werden durch die Dozentin/den Dozenten adäquat ergänzt.", range, block, order++);
        // Starting at 1: heading 1, statements 2 to 5, return value 6.
        return order;
    }

    @Override
    public String getTitle() {
        return "Fragen zu Referaten";
    }

    @Override
    public String getSummary() {
        // The summary repeats the title.
        return getTitle();
    }

    @Override
    public String getDescription() {
        return "Dieser Katalog stellt fragen zu Referaten";
    }
}
