/*
 * Makes questionblockatt language-aware. It drops the primary key, adds a two-letter lang column,
 * fills it with the canonical language code, indexes it, and rebuilds the key over (id, attid,
 * lang). The key must come off first and go back only after every row has a lang value.
 */
package SourceFile;

import de.talvano.common.Language;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

public class AddQbattLanguage extends Migration
{
    private static final Logger logger = Logger.getLogger(AddQbattLanguage.class.getName());

    @Override
    public String getName()
    {
        return "addqbattlang";
    }

    @Override
    public Date getDate()
    {
        return new GregorianCalendar(2014, Calendar.MAY, 3, 12, 0).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect sqlDialect, MigrationContext migrationContext) throws SQLException
    {
        final String canonicalLang = Language.CANONICAL_LANGUAGE.getTwoLetterCode();

        executeUpdate3(connection, sqlDialect, "ALTER TABLE questionblockatt DROP CONSTRAINT questionblockatt_pkey");
        executeUpdate3(connection, sqlDialect, "ALTER TABLE questionblockatt ADD COLUMN lang VARCHAR(2)");
        // The code is concatenated into the SQL literal, and every existing row gets the same one.
        // Pairs of (id, attid) that were unique before therefore stay unique under the wider key.
        executeUpdate3(connection, sqlDialect, "UPDATE questionblockatt SET lang='" + canonicalLang + "'");
        sqlDialect.createIndex(connection, "questionblockatt", "lang", "VARCHAR(2)");
        executeUpdate3(connection, sqlDialect, "ALTER TABLE questionblockatt ADD CONSTRAINT questionblockatt_pkey PRIMARY KEY(id,attid,lang)");
    }
}
