/*
 * Inventory whose only primary module is the filter questionnaire, with no secondary modules, a
 * fixed title and an empty key.
 */
package SourceFile;

public class FilterInventory extends Inventory {


        @Override
        QuestionCatalog[] getPrimaryModules() {
            return new QuestionCatalog[]{
                    new FilterQuestionnaire()
            };
        }

        @Override
        QuestionCatalog[] getSecondaryModules() {
            return new QuestionCatalog[]{
            };
        }

        @Override
        String getTitle() {
            return "Kurzer Filterfragenbogen";
        }

        @Override
        String getKey() {
            return "";
        }

}
