/*
 * Edits the participant information text. Which of the three `TextSetting2` values is read and
 * written depends on the current print mode. `load`, `save` and, with the second field, `addTo`
 * all pick the setting anew through `activeSetting`.
 */
package SourceFile;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.layout.CC;

/**
 * Editor für die Participant Info.
 */
class ParticipantInfoSetting extends Setting<String> {
    private JTextField textField;
    private TextSetting2 genericSetting;
    private TextSetting2 noPartIdSetting;
    private TextSetting2 partIdSetting;
    private boolean withSecondField;

    public ParticipantInfoSetting(TextSetting2 genericSetting, TextSetting2 noPartIdSetting, TextSetting2 partIdSetting, boolean withSecondField) {
        this.genericSetting = genericSetting;
        this.noPartIdSetting = noPartIdSetting;
        this.partIdSetting = partIdSetting;
        this.withSecondField = withSecondField;

        textField = new JTextField();
    }

    @Override
    public void addTo(JPanel panel) {
        JLabel l = GuiFactory.createLabel2(Messages.getString("printexam.print.participant.information"));
        panel.add(l);

        if (withSecondField) {
            panel.add(textField, new CC().split(2).growX());

            // The help button is bound to the setting that is active when the layout is built.
            sharedButton = createHelpButton(activeSetting());
            CC ucc = new CC().alignY("top");
            panel.add(sharedButton, ucc);
        } else {
            panel.add(textField, new CC().growX());
        }
    }

    /**
     * Online with two sheets uses `partIdSetting`. Offline with two sheets uses `noPartIdSetting`.
     * Offline with one sheet uses `genericSetting`. Online with one sheet throws, so every caller
     * fails in that mode.
     */
    private TextSetting2 activeSetting() {
        boolean onlinePrint = KlausApplication.isOnlineMode();
        boolean twoSheetPrint = KlausApplication.isTwoSheetPrint();

        if (onlinePrint && twoSheetPrint) {
            return partIdSetting;
        }
        if (!onlinePrint && twoSheetPrint) {
            return noPartIdSetting;
        }
        if (!onlinePrint) {
            return genericSetting;
        }

        // Kombi aus online und nicht twosheet gibt es nicht
        throw new IllegalStateException("generic and not partIdNo not possible");
    }

    @Override
    public void load() {
        TextSetting2 active = activeSetting();
        // The mode is checked again on each call, so if it changes between `load` and `save`, the
        // loaded text is written to a different setting.
        textField.setText(active.readValue(Application.getDatabase()));
    }

    /**
     * Speichert das Setting in die Datenbank.
     */
    @Override
    public void save() {
        TextSetting2 active = activeSetting();
        active.writeValue(Application.getDatabase(), textField.getText());
    }

    public String getTextValue() {
        return textField.getText();
    }

    @Override
    public void setEnabledState(boolean enabled) {
        textField.setEnabled(enabled);
        // `sharedButton` is only assigned by `addTo` when `withSecondField` is true, so it can
        // still be null here.
        if (sharedButton != null) sharedButton.setEnabled(enabled);
    }

    @Override
    public String getValue() {
        return getTextValue();
    }
}
