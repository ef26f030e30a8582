/*
 * Inventory with CompactSheetModule as its only primary module, no secondary modules, an empty key
 * and the title "Inventar 01".
 */
package SourceFile;

public class Inventory01 extends Inventory {
    @Override
    QuestionCatalog[] getPrimaryModules() {
        return new QuestionCatalog[] { new CompactSheetModule() };
    }
    
    @Override
    QuestionCatalog[] getSecondaryModules() {
        return new QuestionCatalog[] {
        };
    }
    
    @Override
    String getKey() {
        return "";
    }
    
    @Override
    String getTitle() {
        return "Inventar 01";
    }
}
