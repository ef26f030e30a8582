/*
 * Deletes every antwortrange of typ 2 together with its antwortalt and antwortrangei18n rows,
 * clears the frage references to those ranges, and changes the num_quest.layout attribute value
 * 'unary' to 'reco'. getDescription separately finds questionnaires whose xmlstring contains
 * TYPE="unary", collects their event name, evaluation name and form id into EvaluationRow objects,
 * and returns a warning text listing them, or null when there are none. Both methods pass any
 * throwable through sneakyThrow, so SQLException escapes without a throws clause.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nullable;

public class RemoveUnaryNumbersMigration extends Migration {

    private final static Logger log = Logger.getLogger(RemoveUnaryNumbersMigration.class.getName());


    @Override
    public String getName() {
        return "remove_unary_numbers";
    }


    @Override
    public Date getDate() {
        return new GregorianCalendar(2019, Calendar.APRIL, 8, 15, 0).getTime();
    }


    @Override
    public void migrate(Connection connection, SqlDialect sqlDialect, MigrationContext context) {

        try {
            // The ids are collected into memory first so they can be written literally into each
            // statement below.
            ResultSet rs = executeQuery3(connection, sqlDialect, "SELECT id FROM antwortrange WHERE typ=2");

            List<Integer> ids = new ArrayList<>();

            while (rs.next()) {
                ids.add(rs.getInt("id"));
            }

            // With no ids the deletes are skipped, since they would produce an empty IN list.
            if (!ids.isEmpty()) {
                // The ids are joined into a String before MessageFormat sees them, so no number
                // grouping is applied. For example, [3, 1234] gives "3,1234".
                String idList = StreamEx.of(ids).joining(",");

                // Dependent rows and frage references are cleared first, and the antwortrange rows
                // are deleted last.
                executeUpdate3(connection, sqlDialect, MessageFormat.format("DELETE FROM {0} WHERE antwortrangeid IN ({1})", "antwortalt", idList));
                executeUpdate3(connection, sqlDialect, MessageFormat.format("DELETE FROM {0} WHERE antwortrangeid IN ({1})", "antwortrangei18n", idList));
                executeUpdate3(connection, sqlDialect, MessageFormat.format("UPDATE frage SET antwortrangeid=NULL WHERE antwortrangeid IN ({0})", idList));
                executeUpdate3(connection, sqlDialect, MessageFormat.format("DELETE FROM antwortrange WHERE id IN ({0})", idList));
            }

            // This runs even when no typ 2 ranges were found.
            prepare(connection, sqlDialect, "UPDATE frageatt SET att='reco' WHERE attid='num_quest.layout' AND att='unary'").executeUpdate();

        } catch (Throwable ex) {
            // sneakyThrow always throws. Its RuntimeException return type only lets this line be
            // written as a throw, so the compiler sees the method end here.
            throw sneakyThrow(ex);
        }
    }


    @Override
    @Nullable
    public String getDescription(Connection connection, SqlDialect sqlDialect) {
        try {
            // The rows go into a HashSet, so the listed order follows set iteration, not query
            // order.
            Set<EvaluationRow> rows = new HashSet<>();

            String sql = "SELECT va.name vaname, e.name evalname, q.id bogenid FROM questionnare q, veranstaltung va, evaluation e WHERE q.veranstaltungid = va.id AND va.evalid = e.id AND xmlstring like '%TYPE=\"unary\"%'";

            // try-with-resources closes the result set even when reading a row fails.
            try (ResultSet rs = executeQuery3(connection, sqlDialect, sql)) {

                while (rs.next()) {
                    EvaluationRow row = new EvaluationRow();
                    row.eventName = rs.getString("vaname");
                    row.evaluationName = rs.getString("evalname");
                    row.formId = rs.getInt("bogenid");
                    rows.add(row);
                }
            }

            // null signals that there is nothing to warn about.
            if (rows.isEmpty()) {
                return null;
            }


            // Each row becomes three lines of project, event and form id, and the blocks are
            // separated by a blank line.
            String projectInfo = StreamEx.of(rows).map(row -> MessageFormat.format("Projekt: \"{0}\"\nWelle/Kategorie: \"{1}\"\nBogen-ID: {2}\n", row.evaluationName, row.eventName, row.formId)).joining("\n");

            return MessageFormat.format("\nACHTUNG:\nZahlenwertfragen mit unärem Format werden nicht mehr unterstützt.\n" +
                    "Für folgende Projekte wurde festgestellt, dass Fragebögen gedruckt sind, die Zahlenwertfragen mit unärem Format enthalten:\n{0}" +
                    "\nBitte öffnen Sie diese Projekte mit der vorherigen Questor-Version und entwerten Sie die gedruckten Fragebögen.", projectInfo);

        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }


    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because T is erased, the cast performs no check at runtime, and the original throwable
        // propagates unchanged.
        throw (T) thrown;
    }


}
