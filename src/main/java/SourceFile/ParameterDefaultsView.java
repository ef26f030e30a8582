/*
 * Page for editing parameter defaults (presets) over the root area. The constructors pass name,
 * title, description and setting sections to PresetItem; the shorter one leaves the help text
 * null. getExtraActions supplies the toolbar: one ORGANIZE group with tools to change a preset,
 * show its status and delete it after confirmation. The page has no evaluation, title editor or
 * detail tabs, so those hooks return null.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

import javax.swing.border.Border;

/**
 * Fassade für die GUI zur Parametrierung
 */
public class ParameterDefaultsView extends PresetItem {

    private List<DataSection<List<Setting2>>> sections;
    private String helpText;

    ParameterDefaultsView(ParamGroup2 editedArea) {
        super(editedArea);
    }

    /**
     * Erzeuge ein neues Element.
     *
     * @param name        Symbolischer technischer Name der angezeigten Parametergruppen
     * @param title       Titel
     * @param description Zugehörige Beschreibung
     * @param roots       Parameterbaumobjekte
     */
    ParameterDefaultsView(final String name, final String title, final String description, final SettingsSection... roots) {
        this(name, title, description, null, roots);
    }

    public ParameterDefaultsView(final String name, final String title, final String description, final String helpText, final SettingsSection... roots) {
        super(name, title, description, roots);
        this.helpText = helpText;
    }

    @Override
    protected Area2 getTarget() {
        return Area2.getRoot();
    }

    @Override
    protected Evaluation getEvaluation() {
        return null;
    }

    /**
     * Liefere eine Liste von Aktionen (Buttons und Untermenüs) für die Hautpgruppe.
     *
     * @return Aktionsgruppen
     */
    @Override
    protected List<DataSection<List<Setting2>>> getExtraActions() {
        // Built once and cached, so every call returns the same list holding the same tool
        // instances. The delete entry is wrapped in a ConfirmDialog that lists each affected
        // parameter by its name before the preset is removed.
        if (sections == null) {
            sections = new ArrayList<>();
            sections.add(new SectionGroup<>(ActionType.ORGANIZE, List.of(
                    new ChangePresetTool(this),
                    new PresetStatusTool(this),
                    new ConfirmDialog<List<Setting2>>(new DeletePresetAction(this),
                            "Für die folgenden Parameter wird die Vorgabe gelöscht:\n",
                            "Bestätigen",
                            parameter -> ((Setting2) parameter).getName())
            )));
        }
        return sections;
    }

    @Override
    protected AbstractModelEditor<Setting2> getTitle() {
        return null;
    }

    @Override
    protected List<ObservableTab<Setting2>> onEnter() {
        return null;
    }

    public String getHelpText() {
        return helpText;
    }

    @Override
    protected Border createBorder() {
        return super.createBorder();
    }
}
