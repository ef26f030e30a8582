/*
 * Action behind ConfigPanel's import button: copies the logged-in user's personal configuration
 * map into the panel's extra settings and refreshes its fields, with a delayed progress dialog.
 */
package SourceFile;

import java.util.Map;
import java.util.Objects;

class ImportPersonalConfigAction extends ActionTask {
    final ConfigPanel owner;

    ImportPersonalConfigAction(ConfigPanel owner) {
        this.owner = owner;
    }

    @Override
    public void execute() {
        Map<String, String> extraSettings = owner.getExtraSettings();
        // putAll overwrites existing keys with the personal values; without a user, requireNonNull
        // throws.
        extraSettings.putAll(Objects.requireNonNull(Application.getUser(), "no user")
                .getVatyps()
                .getConfigMap());
        owner.refreshFields();
    }

    @Override
    public String getName() {
        return "Aktuelle persönliche Konfiguration importieren";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.DELAYED;
    }

    @Override
    public String getImageIconName() {
        return "tb_import";
    }
}
