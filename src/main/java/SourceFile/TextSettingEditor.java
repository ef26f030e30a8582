/*
 * Edits one `TextSetting2` in a text field. The field has a label on a new row and an optional
 * button when the setting provides button text. `load` and `save` go through the application
 * database with the setting's `readValue` and `writeValue`, and `save` stores the field text
 * unchanged.
 */
package SourceFile;

import de.talvano.common.Stuff;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.layout.CC;

/**
 * Zum editieren einer Einstellung.
 */
class TextSettingEditor extends Setting {
    private TextSetting2 setting;
    private JTextField textField;
    private String label;
    private JButton button;

    /**
     * Erstellt ein Textfeld für die Settings.
     *
     * @param setting Das korrespondierende Setting.
     */
    public TextSettingEditor(TextSetting2 setting) {
        String label = setting.getLabel();
        String buttonText = setting.getButtonText();

        this.setting = setting;
        this.label = label;

        textField = new JTextField();

        // An empty button text leaves `button` null, which `addTo` checks before adding it.
        if (!Stuff.isEmpty(buttonText)) {
            button = GuiFactory.createButton(label, buttonText);
        }
    }

    @Override
    public void addTo(JPanel panel) {
        JLabel l = GuiFactory.createLabel2(label);
        // `newline` starts each editor on its own row of the panel.
        panel.add(l, new CC().newline());

        CC cc = new CC().growX();
        panel.add(textField, cc);

        if (button != null) {
            cc.setSplit(2);
            panel.add(button);
        }
    }

    @Override
    public void load() {
        String value = setting.readValue(Application.getDatabase());
        textField.setText(value);
    }

    /**
     * Speichert das Setting in die Datenbank.
     */
    @Override
    public void save() {
        setting.writeValue(Application.getDatabase(), textField.getText());
    }

    public String getTextValue() {
        return textField.getText();
    }

    @Override
    public void setEnabledState(boolean enabled) {
        // The field is only made read-only, not disabled, so its text stays readable and
        // selectable; the optional button is not affected.
        textField.setEditable(enabled);
    }

    @Override
    public Object getValue() {
        return getTextValue();
    }
}
