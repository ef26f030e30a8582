/*
 * Rewrites the config of each mailsetting row that lacks trans_sec: the two legacy flags are
 * removed, turned into one TransportSecurity key and stored back. Rows that already have trans_sec
 * are left as they are, so running the migration again changes nothing.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Gives every stored mail setting without a trans_sec entry one, worked out from the older TLS and
 * SSL flags by the rule of TransportSecurity.migrateLegacy, and drops those flags, since
 * MailSetting.getTransportSecurity reads only trans_sec.
 */
public class SendMailConfigV2Conversion extends Migration {

    private static final String TRANS_SEC = "trans_sec";

    @Override
    public String getName() {
        return "convert_send_mail_config_v2";
    }

    @Override
    public Date getDate() {
        // After convert_send_mail_config, which copies the flags into the mail settings.
        return new GregorianCalendar(2019, Calendar.OCTOBER, 31, 12, 0).getTime();
    }

    @Override
    public void migrate(final Connection connection, final SqlDialect dialect, final MigrationContext context) throws SQLException {
        // id -> converted config; collected first, so the select is closed before the updates
        Map<Integer, String> converted = new LinkedHashMap<>();
        try (ResultSet rs = executeQuery3(connection, dialect, "SELECT id, config FROM mailsetting")) {
            while (rs.next()) {
                Map<String, String> config = Stuff.stringToMap(rs.getString(2));
                if (config.containsKey(TRANS_SEC)) {
                    continue;
                }
                // Boolean.parseBoolean gives false for a missing flag and for any text other than
                // true (ignoring case). Examples: both flags true gives TLS_21, only mail_use_ssl
                // true gives SSL, and neither gives NONE.
                boolean useTls = Boolean.parseBoolean(config.remove(SendMailConfigConversion.USE_TLS));
                boolean useSsl = Boolean.parseBoolean(config.remove(SendMailConfigConversion.USE_SSL));
                // TLS wins over SSL; neither flag set means no transport security.
                TransportSecurity security = useTls ? TransportSecurity.TLS_21 : (useSsl ? TransportSecurity.SSL : TransportSecurity.NONE);
                config.put(TRANS_SEC, security.getKey());
                // All other keys of the config are kept: only the two flags leave and trans_sec
                // comes in.
                converted.put(rs.getInt(1), Stuff.mapToString(config));
            }
        }
        try (PreparedStatement update = prepare(connection, dialect, "UPDATE mailsetting SET config=? WHERE id=?")) {
            for (Map.Entry<Integer, String> entry : converted.entrySet()) {
                update.setString(1, entry.getValue());
                update.setInt(2, entry.getKey());
                // One update runs per converted row, in the order the select returned the rows.
                update.executeUpdate();
            }
        }
    }
}
