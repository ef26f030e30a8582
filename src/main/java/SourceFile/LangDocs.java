/*
 * Adds a lang column with default text -- to documents and evalimage, then rebuilds each table's
 * primary key so that lang is part of it. For each table the steps run in this order: add the
 * column, drop the old key, add the new key. The new key lists lang, so the column must already
 * exist when the key is added.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

public class LangDocs extends Migration
{
    private static final Logger logger = Logger.getLogger(LangDocs.class.getName());

    @Override
    public String getName()
    {
        return "lang_docs";
    }

    @Override
    public Date getDate()
    {
        return new GregorianCalendar(2015, Calendar.APRIL, 23, 13, 0).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect sqlDialect, MigrationContext migrationContext) throws SQLException
    {
        // documents
        {
            sqlDialect.addColumnWithDefault(connection, "documents", "lang", "VARCHAR(2)", "--");
            // Adding a column to a key that was already unique cannot create clashes. The rebuilt
            // key therefore accepts the existing rows as long as lang holds a value in each.
            sqlDialect.dropConstraint(connection, "documents", "documents_pkey");
            executeUpdate3(connection, sqlDialect, "ALTER TABLE documents ADD CONSTRAINT documents_pkey PRIMARY KEY (keyrep,fachid,lang)");
        }

        // evalimage
        {
            sqlDialect.addColumnWithDefault(connection, "evalimage", "lang", "VARCHAR(2)", "--");
            sqlDialect.dropConstraint(connection, "evalimage", "evalimage_pkey");
            executeUpdate3(connection, sqlDialect, "ALTER TABLE evalimage ADD CONSTRAINT evalimage_pkey PRIMARY KEY (keyrep,typ,evalid,lang)");
        }
    }
}
