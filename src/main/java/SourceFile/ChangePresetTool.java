/*
 * Dialog for editing the value of exactly one selected preset setting; confirming it runs a
 * ChangePresetAction bound to this tool. The selection arrives in the inherited value field as a
 * list of Setting2. getErrorMessage and check turn a wrong count into a message, and doAction
 * loads the chosen setting into the editor. The action later reads the edited values back from
 * that same editor.
 */
package SourceFile;

import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

public class ChangePresetTool extends DataDialog {

    /**
     * Panel and editor are both null until createContent runs; doAction and ChangePresetAction
     * depend on it having run first.
     */
    MigPanel panel;
    DefaultParamEditor editor;
    final PresetItem preset;

    ChangePresetTool(PresetItem preset) {
        super("Vorgabe ändern");
        this.preset = preset;
    }

    Setting2 getSelectedPreset() {
        // Unchecked cast: a value that is not a list fails here with ClassCastException.
        List<Setting2> selection = (List<Setting2>) value;
        if (selection == null || selection.size() != 1) {
            throw new IllegalArgumentException("Es darf nur genau ein Element ausgewählt sein");
        }
        return selection.get(0);
    }

    @Nullable
    public String validateSelection(List<Setting2> selection) {
        // Null means valid; for example an empty list gives the first message and a list of two
        // gives the second.
        if (selection == null || selection.isEmpty()) {
            return "Kein Element ausgewählt";
        } else if (selection.size() > 1) {
            return "Mehr als ein Element ausgewählt";
        }
        return null;
    }

    @Override
    @Nullable
    public String getNotApplicableMessage() {
        return null;
    }

    @Override
    public ActionTask getAction() {
        return new ChangePresetAction(this);
    }

    @Override
    public String getName() {
        return "Vorgabe ändern";
    }

    @Override
    public String getActionText() {
        return getName();
    }

    /**
     * The selection check of {@link #validateSelection(List)}, run when the dialog is confirmed.
     */
    @Override
    @Nullable
    public String getErrorMessage() {
        return validateSelection((List<Setting2>) value);
    }

    @Override
    public void doAction() {
        editor.load(getSelectedPreset(), Application.getDatabase(), null);
        editor.init();
    }

    @Override
    public String getTitle() {
        return getName();
    }

    @Override
    public JComponent createContent() {
        // Built only on the first call, so later calls return the same panel and the editor keeps
        // its loaded state.
        if (panel == null) {
            panel = new MigPanel();
            editor = new DefaultParamEditor();
            panel.add(editor.getPanel());
        }
        return panel;
    }

    @Override
    public String getImageIconName() {
        return "tb_change_settings";
    }

    @Override
    @Nullable
    public String check(Object params) {
        return validateSelection((List<Setting2>) params);
    }
}
