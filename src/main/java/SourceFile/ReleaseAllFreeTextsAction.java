/*
 * Releases every quarantined free text of the evaluation instead of a selection. getEntries
 * queries the database, so the inherited execute works on that list, and validateSelection ignores
 * its argument and checks the same query.
 */
package SourceFile;

import java.util.List;

public class ReleaseAllFreeTextsAction extends ReleaseFreeTextsAction {

    @Override
    public String getName() {
        return "Alle freizugebenden Einträge freigeben";
    }

    @Override
    public String getImageIconName() {
        return "tb_decontrol_all";
    }

    @Override
    protected List<ImageComment> getEntries() {
        return ImageComment.findQuarantinedForEvaluation(Application.getDatabase());
    }

    /**
     * Returns null as soon as one stored entry needs release.
     */
    @Override
    public String validateSelection(List<ImageComment> selection) {
        for (ImageComment comment : getEntries()) {
            if (comment.getState().needsRelease()) {
                return null;
            }
        }
        return "Keiner der vorhandenen Einträge muss freigegeben werden.";
    }

    @Override
    public String getDescription() {
        return "Alle abgetippten Freitexte, die freigegeben werden müssen, freigeben";
    }

    @SuppressWarnings("unchecked")
    @Override
    public String check(Object value) {
        return validateSelection((List<ImageComment>) value);
    }
}
