/*
 * Clears the stored presets of every selected setting on the preset's target, then reloads the
 * preset. The selection comes in the inherited value field as a list of Setting2, and
 * validateSelection accepts any list, including an empty one.
 */
package SourceFile;

import java.util.List;

public class DeletePresetAction extends ParameterizedAction {

    final PresetItem preset;

    protected DeletePresetAction(PresetItem preset) {
        super();
        this.preset = preset;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public void execute() {
        for (Setting2 setting : (List<Setting2>) value) {
            setting.setStringValues(preset.getTarget(), 0, null);
        }
        // Reloads once after the loop rather than once per setting; an empty list still reloads.
        preset.reload2();
    }
    @Override
    public String getName() {
        return "Vorgaben löschen";
    }

    @Override
    public String getImageIconName() {
        return "tb_delete_default";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.DELAYED;
    }

    public String validateSelection(List<Setting2> selection) {
        return null;
    }

    @Override
    public String check(Object params) {
        return validateSelection((List<Setting2>) params);
    }
}
