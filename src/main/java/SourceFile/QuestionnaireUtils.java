/*
 * Small lookups: an area's FRIDAPOOL evaluations, and one part of a catalog's root block chosen by
 * index.
 */
package SourceFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class QuestionnaireUtils {
    public static Evaluation getFridaPool(Area2 area) {
        return area.getEvaluations(CatalogKind.FRIDAPOOL);
    }

    public static QuestionBlock3 getPartAt(@NotNull FragenkatalogQuestionCatalog questionnaire, int index) {
        List<QuestionBlockChild> parts = questionnaire.getRootBlock().getChildren();
        // An index outside the list falls back to the first part, e.g. index 5 with three parts or
        // index -1 returns part 0; at least one child is required.
        if (index >= 0 && index <= parts.size() - 1) {
            return parts.get(index).getBlock();
        }

        return parts.get(0).getBlock();
    }

}
