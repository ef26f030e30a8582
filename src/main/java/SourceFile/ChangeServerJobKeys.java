/*
 * Rewrites the classname column of serverjob rows, replacing fully qualified job factory class
 * names with short keys. migrate builds a fixed map from each old class name to its new key, then
 * runs one prepared UPDATE per entry. Rows whose classname matches no entry are left untouched.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public class ChangeServerJobKeys extends Migration {

    @Override
    public String getName() {
        return "change_serverjob_keys";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2021, Calendar.APRIL, 24, 17, 0).getTime();
    }

    @Override
    public void migrate(final Connection connection, final SqlDialect dialect, final MigrationContext migrationContext)
        throws SQLException {
        // Keys are the old stored class names and values are the short keys written in their
        // place. No new key equals any old name, so the order of the map entries does not matter:
        // no update can match a value that an earlier update wrote.
        Map<String, String> mapping = new HashMap<>();
        mapping.put("de.talvano.zensus.serverjobs.mail.MailTestJobFactory", "mail_test");
        mapping.put("de.talvano.zensus.serverjobs.sendtoken.SendPersonTokensJobFactory", "person_tokens");
        mapping.put("de.talvano.zensus.serverjobs.sendtoken.SendParticipantTokenJobFactory", "participant_tokens");
        mapping.put("de.talvano.zensus.serverjobs.sendresult.SendDetailResultsJobFactory", "detail_results");
        mapping.put("de.talvano.zensus.serverjobs.mail.sendresponserate.SendResponseRateJobFactory", "response_rate");
        mapping.put("de.talvano.zensus.serverjobs.sendresult.SendDetailResultsSpecificVaJobFactory", "detail_results_specific");
        mapping.put("de.talvano.zensus.serverjobs.sendresult.SendUnderEvaluatedLecturerMailJobFactory", "underevaluated_lecturers");
        mapping.put("de.talvano.zensus.serverjobs.portalstatus.ChangePortalStatusJobFactory", "portal_status");
        mapping.put("de.talvano.zensus.exchange.studip.RefreshJobFactory", "studip_refresh");
        mapping.put("de.talvano.zensus.action.UmantisFetchJobFactory", "umantis_fetch");
        mapping.put("de.talvano.zensus.action.ReportAddedPersonsJobFactory", "report_added_persons");
        mapping.put("de.talvano.zensus.custom.ewfb.EwfbImportJobFactory", "ewfb_import");
        mapping.put("de.talvano.zensus.serverjobs.sendresult.EzafSendZippedResultsJobFactory", "ezaf_zipped_results");

        // The statement is prepared once and reused for every entry. Parameter 1 is the new key
        // and parameter 2 is the old class name matched in WHERE.
        PreparedStatement pst = connection.prepareStatement("UPDATE serverjob SET classname=? WHERE classname=?");
        for (Map.Entry<String, String> e : mapping.entrySet()) {
            String oldKey = e.getKey();
            pst.setString(1, e.getValue());
            pst.setString(2, oldKey);
            // A class name with no matching rows updates zero rows and raises no error.
            pst.execute();
        }
    }

}
