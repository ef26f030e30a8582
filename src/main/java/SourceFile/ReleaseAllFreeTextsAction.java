package SourceFile;

import java.util.List;

/**
 * Releases every quarantined entry of the evaluation instead of the selection.
 */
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
    protected List<Distribution> getEntries() {
        return Distribution.findQuarantinedForEvaluation(Application.getDatabase());
    }

    @Override
    public String validateSelection(List<Distribution> selection) {
        // The selection argument is ignored; the check runs against all quarantined entries.
        for (Distribution distribution : getEntries()) {
            if (distribution.getState().needsRelease()) {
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
    public String validate(Object value) {
        return validateSelection((List<Distribution>) value);
    }
}
