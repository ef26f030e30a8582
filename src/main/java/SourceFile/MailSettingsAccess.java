/*
 * Loads a user's mail settings on demand. It picks the mailsetting row with the highest id for
 * that user, or builds settings from the local Config values when none exists. saveData writes
 * nothing; changes are persisted by saving the MailSetting itself. deleteRows removes all of the
 * user's rows on the given connection.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

public class MailSettingsAccess extends LoadableEntity<User, List<MailSetting>> {
    private MailSetting settings = null;

    public MailSettingsAccess(User user) {
        super(user);
    }

    public MailSetting getSettings() {
        load();
        return settings;
    }

    @Override
    protected boolean loadData(List<MailSetting> _data) {
        // Cleared first so a reload does not keep an earlier result. Loading counts as successful
        // even when settings had to be imported.
        settings = null;
        try (AbstractQuery stmt = Database.statement(
                "SELECT id FROM mailsetting WHERE benutzerid=? ORDER BY id DESC")) {
            stmt.setIntParam(1, entity.getId());
            ResultSetWrapper rs = stmt.executeQuery();
            if (rs.next()) {
                settings = MailSetting.findById(rs.getInt(1));
            } else {
                importLocalSettings();
            }
        }
        return true;
    }

    public void importLocalSettings() {
        // Works on the settings field as it stands, without calling load(). When no settings are
        // held, new ones are created under the root area; otherwise the name, note and values of
        // the held settings are overwritten. They are saved either way.
        HashMap<String, String> values = new HashMap<String, String>();
        // Copies the current Config value of every key MailSender lists.
        for (String key : MailSender.settingKeys) {
            values.put(key, Config.getValue(key));
        }
        String name = String.format("E-Mail-Einstellungen von %s",
                entity.getName13());
        if (settings == null) {
            settings = MailSetting.create(
                    Area2.getRoot(), name,
                    "Von den lokalen E-Mail-Einstellungen importiert", values);
            settings.loadFromDB2(entity.getId());
        } else {
            settings.setName(name);
            settings.setNote("Von den lokalen E-Mail-Einstellungen importiert");
            settings.setConfigMap(values);
        }
        settings.save();
    }

    @Override
    protected boolean saveData() {
        // Reports nothing saved; the MailSetting is saved on its own.
        return false;
    }

    @Override
    protected void deleteRows(Connection con) throws SQLException {
        PreparedStatement stmt =
                con.prepareStatement(
                        "DELETE FROM mailsetting WHERE benutzerid=?");
        stmt.setInt(1, entity.getId());
        stmt.executeUpdate();
    }
}
