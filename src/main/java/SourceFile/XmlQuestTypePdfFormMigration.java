/*
 * Migration whose migrate step is empty: running it changes no schema or data, and only its name
 * and timestamp set it apart.
 */
package SourceFile;

import java.sql.Connection;
import java.util.Date;
import java.util.GregorianCalendar;

public class XmlQuestTypePdfFormMigration extends Migration {

    @Override
    public String getName() {
        return "xml_questtype_pdfform";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2021,GregorianCalendar.JUNE,5,14,0).getTime();
    }

    @Override
    public void migrate(Connection con, SqlDialect dialect, MigrationContext ctx) {
        //Nothing to migrate
    }
}
