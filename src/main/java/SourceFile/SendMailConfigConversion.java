/*
 * Migration that first reads every legacy mail key of each fach from properties into memory. It
 * then writes one mailsetting row for each fach that had any of those keys, and finally deletes
 * the keys from properties. The config column holds the fach's key-value pairs serialized by
 * Stuff.mapToString, including the two legacy flags, which SendMailConfigV2Conversion later
 * replaces.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Moves the send-mail settings that a fach kept in the properties table (the keys of
 * MailSender.settingKeys, plus the TLS and SSL flags that TransportSecurity.migrateLegacy still
 * knows) into one row of the mailsetting table per fach, where MailSetting reads them.
 */
public class SendMailConfigConversion extends Migration {

    /**
     * The two flags that came before the trans_sec key; SendMailConfigV2Conversion turns them into
     * trans_sec.
     */
    static final String USE_TLS = "mail_use_tls";
    static final String USE_SSL = "mail_use_ssl";

    @Override
    public String getName() {
        return "convert_send_mail_config";
    }

    @Override
    public Date getDate() {
        // Right after the mailsetting table is created.
        return new GregorianCalendar(2019, Calendar.OCTOBER, 30, 16, 0).getTime();
    }

    @Override
    public void migrate(final Connection connection, final SqlDialect dialect, final MigrationContext context) throws SQLException {
        // A copy, so adding the two flag keys leaves MailSender.settingKeys itself unchanged.
        List<String> keys = new ArrayList<>(MailSender.settingKeys);
        keys.add(USE_TLS);
        keys.add(USE_SSL);

        // fachid -> the mail settings found for it
        Map<Integer, Map<String, String>> configs = new LinkedHashMap<>();
        try (PreparedStatement select = prepare(connection, dialect, "SELECT fachid, value FROM properties WHERE keyrep=?")) {
            for (String key : keys) {
                select.setString(1, key);
                try (ResultSet rs = select.executeQuery()) {
                    while (rs.next()) {
                        // Each fach gets its own map the first time it appears, and the
                        // LinkedHashMap keeps facher in that order for the inserts. If a fach has
                        // the same key in two rows, the later row's value wins.
                        configs.computeIfAbsent(rs.getInt(1), fachId -> new HashMap<>()).put(key, rs.getString(2));
                    }
                }
            }
        }

        try (PreparedStatement insert = prepare(connection, dialect,
                "INSERT INTO mailsetting (id,fachid,name,lastsuccessful,lastchanged,config,note) VALUES (?,?,?,?,?,?,?)")) {
            for (Map.Entry<Integer, Map<String, String>> entry : configs.entrySet()) {
                // Each row draws its own id from the sequence, one call per fach, in the map's
                // order.
                insert.setInt(1, dialect.nextSequenceValueOn(connection, "mailsettingseq"));
                insert.setInt(2, entry.getKey());
                insert.setString(3, "E-Mail-Einstellungen");
                // never mailed with this setting yet
                insert.setNull(4, Types.TIMESTAMP);
                // lastchanged is set to the time of the migration run.
                insert.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
                insert.setString(6, Stuff.mapToString(entry.getValue()));
                insert.setString(7, "Aus den E-Mail-Einstellungen des Bereichs übernommen");
                insert.executeUpdate();
            }
        }

        // Every key is deleted, including keys that no fach had. Facher without any mail key got
        // no mailsetting row.
        try (PreparedStatement delete = prepare(connection, dialect, "DELETE FROM properties WHERE keyrep=?")) {
            for (String key : keys) {
                delete.setString(1, key);
                delete.executeUpdate();
            }
        }
    }
}
