/*
 * Represents one logged mail sent to a person, optionally tied to a course, read from the
 * personmaillog table through a shared cache keyed by id. New entries are written only by
 * inserting a MailLogEntry2 through the factory and then loading the returned id, and saving an
 * existing object throws. Each getter calls load() before reading data. Deletion goes through a
 * ChangeTracker wrapped around PersonMailLogLifecycle.
 */
package SourceFile;

import java.sql.Timestamp;

import org.jetbrains.annotations.Nullable;

public class PersonMailLog extends DbEntity implements Deletable, Comparable<Object>
{
    /**
     * Holds the row's values. equals and hashCode compare this object, and the factory sets its id
     * directly.
     */
    final MailLogEntry2 data = new MailLogEntry2();

    private static final RecordInserter<PersonMailLog, MailLogEntry2> mapper = new PersonMailLogFactory();
    private static final KeyedEntityStore<Integer, PersonMailLog> cache = CacheFactory.create(mapper);

    private final ChangeTracker lifecycle = new ChangeTracker(new PersonMailLogLifecycle(this));

    PersonMailLog()
    {

    }

    public static PersonMailLog loadFromDB2(Integer id)
    {
        return cache.find(id);
    }

    /**
     * Inserts the record, then returns the cached entity for the id the insert reports.
     */
    public static PersonMailLog fromRecord(MailLogEntry2 record)
    {
        return loadFromDB2(mapper.insert(record));
    }

    @Override
    protected String getTableName()
    {
        return "personmaillog";
    }

    public Integer getId()
    {
        return data.id;
    }

    /**
     * Clearing the id makes PersonMailLogLifecycle.isUnsaved report true.
     */
    @Override
    protected void onNotFound()
    {
        data.id = null;
    }

    @Override
    protected void fillFromRow(ResultSetWrapper row)
    {
        data.id = row.getInt("id");

        data.person = Person.getById(row.getInt("personid"));
        // A null veranstaltungid leaves the course null instead of looking one up.
        Integer i = row.getNullableInt("veranstaltungid");
        data.course = i == null ? null : Course.forId(i);
        data.mailType = MailKind.fromId(row.getInt("mailtype"));
        data.mailDate = row.getTimestamp("maildate");
        data.logParameter = row.getTimestamp("logparameter");
    }

    @Override
    protected AbstractQuery getSaveStatement()
    {
        throw new UnsupportedOperationException();
    }

    public Person getPersonId()
    {
        load();
        return data.getPerson();
    }

    @Nullable
    public Course getEventId()
    {
        load();
        return data.getCourse();
    }

    public MailKind getMailType()
    {
        load();
        return data.getMailType();
    }

    public Timestamp getMailDate()
    {
        load();
        return data.getMailDate();
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof PersonMailLog))
        {
            return false;
        }

        PersonMailLog that = (PersonMailLog) o;

        if (data != null ? !data.equals(that.data) : that.data != null)
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        return data != null ? data.hashCode() : 0;
    }

    @Override
    public boolean canDelete()
    {
        return lifecycle.isDirty();
    }

    @Override
    public void delete()
    {
        lifecycle.flush();
    }

    /**
     * Orders by person, then by course, with entries that have no course sorting before those that
     * have one and courses compared by name. Ties then go to mail type and finally to mail date.
     */
    public int compareWith(PersonMailLog o2)
    {
        int i = getPersonId().compareWith(o2.getPersonId());
        if (i != 0)
            return i;
        Course ev1 = getEventId();
        Course ev2 = o2.getEventId();
        if (ev1 != null && ev2 == null) return 1;
        if (ev1 == null && ev2 != null) return -1;
        if (ev1 != null)
        {
            i = ev1.compareByName(ev2);
            if (i != 0)
                return i;
        }

        i = getMailType().compareTo(o2.getMailType());
        if (i != 0)
            return i;

        return getMailDate().compareTo(o2.getMailDate());
    }

    @Override
    public Integer getKey()
    {
        return getId();
    }

    /**
     * Any argument that is not a PersonMailLog raises ClassCastException.
     */
    @Override
    public int compareTo(Object o)
    {
        return compareWith((PersonMailLog) o);
    }


}
