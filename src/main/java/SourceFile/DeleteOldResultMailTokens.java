package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jetbrains.annotations.NonNls;

public class DeleteOldResultMailTokens extends Migration {

    @Override
    public Date getDate() {
        return new GregorianCalendar(2021,Calendar.NOVEMBER, 9, 13,0).getTime();
    }

    @Override
    @NonNls
    public String getName() {
        return "delete_old_result_mail_tokens";
    }

    @Override
    public void migrate(final Connection connection,
                        final SqlDialect sqlDialect,
                        final MigrationContext migrationContext) throws SQLException {
        // Alle "mailrl." Tokens löschen.
        // Die erste Zeile soll dafür sorgen, dass auch ja keine Shortlinks ohne zugehörige Tokens existieren und DB-Fehler deswegen entstehen
        executeUpdate3(connection,
                sqlDialect,
                "DELETE FROM shortlink WHERE token LIKE 'mailrl.%' AND token IN (SELECT textrep FROM token WHERE tokentyp=2 AND textrep LIKE 'mailrl.%')");
        executeUpdate3(connection,
                sqlDialect,
                "DELETE FROM token WHERE tokentyp=2 AND textrep LIKE 'mailrl.%'");

        // System-VAs in den Auth-Domänen "mailrl*" deregistrieren
        executeUpdate3(connection,
                sqlDialect,
                "DELETE FROM va2domain WHERE authdomainid IN (SELECT id FROM authdomain WHERE name LIKE 'mailrl.%')");

        // Auth-Domänen "mailrl*" löschen.
        executeUpdate3(connection,
                sqlDialect,
                "DELETE FROM authdomain WHERE name LIKE 'mailrl.%'");
    }
}
