package SourceFile;

import java.sql.Connection;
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
        return (new GregorianCalendar(2022, 11, 23, 14, 0).getTime());
    }

    @Override
    public void migrate(Connection conn, SqlDialect dialect, MigrationContext context) {
        EvalPropertyConverter epc = new EvalPropertyConverter(conn, dialect);
        // mdest.file and upload.image.mode map to names that differ from their keys:
        // destilleExportFileName and imageUploadMaxSize.
        epc.conversionError("mdest.file", "destilleExportFileName");
        epc.conversionError("upload.image.mode", "imageUploadMaxSize");
        // Only indiview.calcstddev is converted, as a boolean. The other keys go to
        // conversionError.
        epc.convertBoolean("indiview.calcstddev", "indiviewCalcstddev");
        epc.conversionError("evalres.pdfpat", "evalresPdfpat");
        epc.conversionError("groupingres.pdfpat.text", "groupingresPdfpatText");
        epc.conversionError("groupingres.pdfpat.graph", "groupingresPdfpatGraph");
        epc.conversionError("cph.filename.pattern", "cphFilenamePattern");
        epc.conversionError("qp_token_practice", "qpTokenPractice");
        epc.conversionError("qp.paperq.partis", "qpPaperqPartis");

    }
}
