/*
 * Combo box that lists all mail settings by name; any item that is not a MailSetting, such as
 * null, is shown as "(keine Auswahl)".
 */
package SourceFile;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class EmailConfigComboBox extends AutoSizeComboBox {
    public EmailConfigComboBox() {
        super(null, MailSetting.getAll());
        setItemFormatter((Formatter) o ->
                o instanceof MailSetting mailSetting ? mailSetting.getName9() : "(keine Auswahl)");
    }

    public void calculateWidth() {
        // Replaces all items with a fresh MailSetting.getAll() result.
        clearItems();
        addItems(MailSetting.getAll());
    }

    public void filterByConfig(@Nullable MailSetting config) {
        // A null config leaves the current selection untouched.
        if (config == null) {
            return;
        }

        selectFirstMatch(o -> matchesConfig(config.getId(), o));
    }

    private boolean matchesConfig(Integer configId, Object o) {
        // Objects.equals lets a null id match another null id without throwing.
        return Objects.equals(configId, ((MailSetting) o).getId());
    }

    public MailSetting getSelectedConfig() {
        // The cast yields null when the selected item is null.
        return (MailSetting) getSelectedItem();
    }
}
