/*
 * Prepares two link tables for primary keys and removes exact repeats from rawdata. migrate runs
 * in a fixed order. Each dedupe step reads the rows to keep into memory, empties its table and
 * reinserts them, and only then is the matching primary key added. rebuildRawData copies rawdata
 * into a scratch table, skipping any row equal to the row just before it in a sorted scan, then
 * refills rawdata from that copy and drops it.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class AddImpexConstraints extends Migration
{

    @Override
    public String getName()
    {
        return "addmconstraintsforimpexport";
    }

    @Override
    public Date getDate()
    {
        return new GregorianCalendar(2020, Calendar.OCTOBER, 12, 14, 0).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect sqlDialect, MigrationContext migrationContext) throws SQLException
    {
        // Each dedupe must run before its key step, because ALTER TABLE ... PRIMARY KEY fails if
        // any key pair still occurs twice.
        dedupeEvalDomain(connection, sqlDialect);
        addEvalDomainPrimaryKey(connection, sqlDialect);
        dedupeVatokatalog(connection, sqlDialect);
        addVatokatalogPrimaryKey(connection, sqlDialect);
        rebuildRawData(connection, sqlDialect);
    }

    private void addEvalDomainPrimaryKey(Connection connection, SqlDialect sqlDialect) throws SQLException
    {
        executeUpdate3(connection, sqlDialect, "ALTER TABLE eval2domain " +
                "ADD CONSTRAINT eval2domain_pkey PRIMARY KEY (evalid,authdomainid)");
    }

    /**
     * The key is (fragenkatalog, veranstaltungid). dedupeVatokatalog leaves one row per pair,
     * keeping the lowest reihenfolge.
     */
    private void addVatokatalogPrimaryKey(Connection connection, SqlDialect sqlDialect) throws SQLException
    {
        executeUpdate3(connection, sqlDialect, "ALTER TABLE vatokatalog " +
                "ADD CONSTRAINT vatokatalog_pkey PRIMARY KEY (fragenkatalog,veranstaltungid)");
    }

    private void rebuildRawData(Connection connection, SqlDialect sqlDialect) throws SQLException
    {
        // This scratch table has the same six columns as rawdata and holds the filtered rows while
        // rawdata is emptied. The method drops it at its end.
        executeUpdate3(connection, sqlDialect, "CREATE TABLE rawdata_help (" +
                "  id       INT NOT NULL," +
                "  frageid  INT NOT NULL," +
                "  personid INT NOT NULL," +
                "  antwort  VARCHAR(4000)," +
                "  layer    INT NOT NULL," +
                "  anzahl   INT NOT NULL" +
                ")");

        // insert rows into help table, skipping consecutive duplicates
        {
            PreparedStatement st = connection.prepareStatement("INSERT INTO rawdata_help (id,frageid,personid,antwort,layer,anzahl) VALUES (?,?,?,?,?,?)");
            // The sort covers every column except anzahl, which puts rows sharing those five
            // values next to each other. Only the directly preceding row is compared, so two equal
            // rows with a row of another anzahl between them are both kept.
            final ResultSet data = executeQuery3(connection, sqlDialect, "select * from rawdata order by id, personid, layer, frageid, antwort");
            // lastRow starts as null, and RawDataRow.equals returns false for null, so the first
            // row is always written.
            RawDataRow lastRow = null;

            while (data.next())
            {
                final RawDataRow row = new RawDataRow(this, data);

                if (!row.equals(lastRow))
                {
                    row.bind(st);
                    st.executeUpdate();
                }

                // lastRow moves on for every row, whether or not it was written, so a run of three
                // equal rows keeps only the first.
                lastRow = row;
            }
        }

        // copy from help table to rawdata
        executeUpdate3(connection, sqlDialect, "DELETE FROM rawdata");

        PreparedStatement st = connection.prepareStatement("INSERT INTO rawdata (id,frageid,personid,antwort,layer,anzahl) VALUES (?,?,?,?,?,?)");

        final ResultSet data = executeQuery3(connection, sqlDialect, "select * from rawdata_help");

        while (data.next())
        {
            // RawDataRow turns a null antwort into an empty string, so null answers come back into
            // rawdata as empty strings.
            final RawDataRow row = new RawDataRow(this, data);

            row.bind(st);
            st.executeUpdate();
        }

        // drop help table
        executeUpdate3(connection, sqlDialect, "DROP TABLE rawdata_help");
    }

    private void dedupeEvalDomain(Connection connection, SqlDialect sqlDialect) throws SQLException
    {
        List<EvalDomainRow> p = new ArrayList<EvalDomainRow>();

        // DISTINCT collapses repeated pairs. For example, rows (3,1), (3,1) and (3,2) come back as
        // (3,1) and (3,2).
        ResultSet set = executeQuery3(connection, sqlDialect, "select distinct evalid,authdomainid from eval2domain");

        while (set.next())
        {
            p.add(new EvalDomainRow(this, set.getInt("evalid"), set.getInt("authdomainid")));
        }

        executeUpdate3(connection, sqlDialect, "DELETE FROM eval2domain");
        PreparedStatement st = connection.prepareStatement("INSERT INTO eval2domain (evalid, authdomainid) values (?,?) ");

        for (EvalDomainRow row : p)
        {
            st.setInt(1, row.evalId);
            st.setInt(2, row.authDomainId);
            st.executeUpdate();
        }
    }

    private void dedupeVatokatalog(Connection connection, SqlDialect sqlDialect) throws SQLException
    {
        List<EventCatalogRow> p = new ArrayList<EventCatalogRow>();

        // One row per (veranstaltungid, fragenkatalog); the lowest reihenfolge is kept.
        ResultSet set = executeQuery3(connection, sqlDialect, "select veranstaltungid,fragenkatalog, min(reihenfolge) as reihenfolge from vatokatalog group by veranstaltungid,fragenkatalog");

        while (set.next())
        {
            // Example: two rows for veranstaltungid 7 and fragenkatalog 2, with reihenfolge 3 and
            // 1, come back as one row with reihenfolge 1, and only that row is reinserted.
            p.add(new EventCatalogRow(this, set.getInt("veranstaltungid"), set.getInt("fragenkatalog"), set.getInt("reihenfolge")));
        }

        // The delete is what actually removes the duplicates, because the list already holds the
        // one row to keep per pair.
        executeUpdate3(connection, sqlDialect, "DELETE FROM vatokatalog");
        PreparedStatement st = connection.prepareStatement("INSERT INTO vatokatalog (veranstaltungid, fragenkatalog, reihenfolge) values (?,?, ?) ");

        for (EventCatalogRow row : p)
        {
            st.setInt(1, row.eventId);
            st.setInt(2, row.catalogId);
            st.setInt(3, row.position);

            st.executeUpdate();
        }
    }

}
