/*
 * Drops and re-adds the primary keys of documents and evalimage with the same column lists
 * LangDocs uses, (keyrep,fachid,lang) and (keyrep,typ,evalid,lang). No columns are added or
 * changed.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

public class LangDocs2 extends Migration
{
    private static final Logger logger = Logger.getLogger(LangDocs2.class.getName());

    @Override
    public String getName()
    {
        return "lang_docs_2";
    }

    @Override
    public Date getDate()
    {
        return new GregorianCalendar(2016, Calendar.NOVEMBER, 12, 13, 0).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect sqlDialect, MigrationContext migrationContext) throws SQLException
    {
        // documents
        sqlDialect.dropConstraint(connection, "documents", "documents_pkey");
        // The drop above uses dropConstraint rather than the IfExists form, so a key named
        // documents_pkey is expected to be present. The same holds for evalimage_pkey below.
        executeUpdate3(connection, sqlDialect, "ALTER TABLE documents ADD CONSTRAINT documents_pkey PRIMARY KEY (keyrep,fachid,lang)");

        // evalimage
        sqlDialect.dropConstraint(connection, "evalimage", "evalimage_pkey");
        executeUpdate3(connection, sqlDialect, "ALTER TABLE evalimage ADD CONSTRAINT evalimage_pkey PRIMARY KEY (keyrep,typ,evalid,lang)");
    }
}
