/*
 * Converts nine unrelated properties through one EvalPropertyConverter, each from an old key to a
 * new name.
 */
package SourceFile;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * migration for miscellaneous properties
 *
 */
public class MiscellaneousPropertiesMigration extends EvalResourceMigration {


    @Override
    public String getName() {
        return "convert_miscellaneous_properties";
    }

    @Override
    public Date getDate() {
        return (new GregorianCalendar(2022, Calendar.DECEMBER, 23, 14, 0).getTime());
    }

    @Override
    public void migrate(Connection conn, SqlDialect dialect, MigrationContext context) {
        EvalPropertyConverter epc = new EvalPropertyConverter(conn, dialect);
        // Some new names are not derived from the old key: mdest.file becomes
        // destilleExportFileName and upload.image.mode becomes imageUploadMaxSize.
        epc.convert("mdest.file", "destilleExportFileName");
        epc.convert("upload.image.mode", "imageUploadMaxSize");
        // indiview.calcstddev is converted as a boolean.
        epc.convertBoolean("indiview.calcstddev", "indiviewCalcstddev");
        epc.convert("evalres.pdfpat", "evalresPdfpat");
        epc.convert("groupingres.pdfpat.text", "groupingresPdfpatText");
        epc.convert("groupingres.pdfpat.graph", "groupingresPdfpatGraph");
        epc.convert("cph.filename.pattern", "cphFilenamePattern");
        epc.convert("qp_token_practice", "qpTokenPractice");
        epc.convert("qp.paperq.partis", "qpPaperqPartis");

    }
}
