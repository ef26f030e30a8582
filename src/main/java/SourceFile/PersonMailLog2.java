/*
 * Holds one person's mail log entries and persists them as part of the person. loadData either
 * takes rows already collected in bulk through a MailLogRows or, when none are given, queries the
 * entry ids and loads each entry. getMailsOf and addMail call load first, so the list is current
 * before it is read or extended. addMail marks the entity as modified, while saveData itself only
 * checks that the person still has an id. deleteForIds hands a set of person ids to
 * loadIdsByColumn together with a fresh MailLogRows.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

public class PersonMailLog2 extends LoadableEntity<Person, MailLogRows>
{
    private static final Logger log = Logger.getLogger(PersonMailLog2.class.getName());
    private final List<PersonMailLog> mailLogs = new LinkedList<>();


    public PersonMailLog2(Person entity)
    {
        super(entity);
    }


    @Override
    protected boolean loadData(MailLogRows rows)
    {
        // A null id is taken to mean the person was deleted, so the list keeps its old contents
        // and loading reports failure; the query below selects by this id.
        if (entity.getId() == null)
        {
            log.log(Level.WARNING, "nothing initialized - person deleted (ID was null)");
            return false;
        }

        // From this point on each path replaces the list: bulk rows are copied in, otherwise
        // entries are reloaded one by one.
        mailLogs.clear();

        // Rows collected in bulk are used directly, without touching the database.
        if (rows != null)
        {
            mailLogs.addAll(rows.entries);
            return true;
        }
        try (AbstractQuery cmd = loaderCache.createQuery(
                "SELECT id FROM personmaillog WHERE personid=?"))
        {
            cmd.setIntParam(1, entity.getId());
            ResultSetWrapper rs = cmd.executeQuery();
            // On a query error the list stays empty and loading reports failure.
            if (cmd.hasError())
            {
                return false;
            }
            while (rs.next())
            {
                mailLogs.add(PersonMailLog.loadFromDB2(rs.getInt("id")));
            }
            return true;
        }
    }


    @Override
    protected boolean saveData()
    {
        if (entity.getId() == null)
        {
            log.log(Level.WARNING, "nothing saved - person's primary ID was null");
            return false;
        }
        return true;
    }


    /**
     * Entries without an event id are skipped. The remaining entries match when their event's
     * evaluation equals the given one.
     */
    public List<PersonMailLog> getMailsOf(@NotNull Evaluation evaluation)
    {
        load();

        return StreamEx.of(mailLogs).filter(
                e -> e.getEventId() != null && evaluation.equals(e.getEventId().getEvaluation())
        ).toList();
    }


    /**
     * The date is turned into a Timestamp with the same millisecond value. The new entry is only
     * held in memory here, and markModified flags the entity.
     */
    public void addMail(Course course, MailKind mailKind, Date timestamp, Timestamp login)
    {
        load();

        mailLogs.add(PersonMailLog.fromRecord(
                new MailLogEntry2(entity, course, mailKind, new Timestamp(timestamp.getTime()),
                        login)
        ));
        markModified();
    }


    @Override
    protected void deleteRows(Connection conn) throws SQLException
    {
        // This deletes all mail log rows of the person.
        try (PreparedStatement p = conn.prepareStatement("DELETE FROM personmaillog WHERE personid=?"))
        {
            p.setInt(1, entity.getId());
            p.executeUpdate();
        }
    }


    public static <V extends EntityProvider<Person, LoadableEntity<Person, MailLogRows>>> void deleteForIds(
            Collection<Integer> ids, V provider, ProgressReporter2 progress, int extraTimeoutNs,
            int timeoutS2, int timeoutS, int timeoutNs, String retryReason)
    {
        // An empty id collection returns at once without running any query.
        if (ids.isEmpty())
        {
            return;
        }

        loadIdsByColumn("personmaillog", "personid", ids, null, provider, new MailLogRows(),
                progress, extraTimeoutNs, timeoutS2, timeoutS, timeoutNs, retryReason);
    }
}
