/*
 * Creates PersonMailLog objects for the shared cache and builds the insert statement for new log
 * rows. createWithId makes an entity knowing only its id, and buildInsert maps a MailLogEntry2 to
 * query parameters 2 to 6.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Types;

class PersonMailLogFactory extends RecordInserter
{
    public PersonMailLog createWithId(Integer id)
    {
        PersonMailLog r = new PersonMailLog();
        r.data.id = id;
        r.close();
        return r;
    }

    AbstractQuery buildInsert(MailLogEntry2 c)
    {
        AbstractQuery q = Initializer.getDbmsConfig()
                .prepareQuery(
                        "INSERT INTO personmaillog (id,personid,veranstaltungid,mailtype,maildate,logparameter) VALUES (?,?,?,?,?,?)");

        // Course and log parameter may be null and are written as SQL NULL. Person and mail type
        // are dereferenced, so both must be set.
        q.setIntParam(2, c.person.getId());
        q.setNullableInt(3, c.course != null ? c.course.getIdChecked() : null);
        q.setIntParam(4, c.mailType.getId());
        q.setTimestamp(5, c.mailDate);

        if (c.logParameter == null)
        {
            q.setNull(6, Types.TIMESTAMP);
        } else
        {
            q.setTimestamp(6, c.logParameter);
        }

        return q;
    }

    @Override
    String getTableName()
    {
        return "personmaillogseq";
    }

    @Override
    AbstractQuery createSelectStatement(Area2 area)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    AbstractQuery createInsertStatement(Object o)
    {
        return buildInsert((MailLogEntry2) o);
    }

    @Override
    public KeyedEntity get(Object o)
    {
        return createWithId((Integer) o);
    }
}
