/*
 * Inventory with GeneralCourseCatalog and ClosingCatalog as primary modules, ReferateCatalog and
 * DiscussionModule as secondary modules, an empty key and the title "Inventar 02".
 */
package SourceFile;

public class Inventory02 extends Inventory {
    @Override
    QuestionCatalog[] getPrimaryModules() {
        return new QuestionCatalog[] {
            new GeneralCourseCatalog(),
            new ClosingCatalog()
        };
    }
            
	@Override
	QuestionCatalog[] getSecondaryModules() {
		return new QuestionCatalog[] { new ReferateCatalog(), new DiscussionModule() };
	}
	
	@Override
	String getKey() {
		return "";
	}
	
	@Override
	String getTitle() {
		return "Inventar 02";
	}
}
