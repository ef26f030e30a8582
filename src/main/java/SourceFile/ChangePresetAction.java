/*
 * Writes the edited value back into the one preset setting selected in the owning
 * ChangePresetTool, taking it from that tool's editor. execute branches on the setting's group
 * kind: binary settings go through BinaryPersister with values read from the database, and all
 * others take the editor's per-language strings on the preset's target.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

class ChangePresetAction extends ParameterizedAction<Object> {

    final ChangePresetTool tool;

    ChangePresetAction(ChangePresetTool tool) {
        super();
        this.tool = tool;
    }

    @Override
    public void execute() {
        // Throws IllegalArgumentException unless exactly one setting is selected, so nothing is
        // written in that case.
        Setting2 setting = tool.getSelectedPreset();
        if (setting.getGroup().getKind() == ParamKind.BINARY) {
            BinaryPersister binary = (BinaryPersister) setting;
            tool.editor.updateCrop();
            Evaluation evaluation = Application.getDatabase();
            // Both casts to TextStore require the database to be one for binary settings;
            // otherwise a ClassCastException ends execute before anything is written.
            binary.writeBinaryValue(tool.preset.getTarget().getPublishedEvaluations(), binary.readFile((TextStore) evaluation), binary.readEvaluated((TextStore) evaluation), binary.readValue(evaluation));
        } else {
            Map<Language, String> params = tool.editor.getAllValues();
            // A null map leaves the stored strings as they are.
            if (params != null) {
                setting.setStringValues(tool.preset.getTarget(), 0, params);
            }
        }

    }
    @Override
    public String getName() {
        return "ChangePresetAction";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.NONE;
    }

    @Override
    @Nullable
    public String getDescription() {
        return null;
    }

    /**
     * Accepts every setting; check casts, so params must be a Setting2.
     */
    @Nullable
    public String checkPreset(Setting2 setting) {
        return null;
    }

    @Override
    @Nullable
    public String check(Object params) {
        return checkPreset((Setting2) params);
    }

}
