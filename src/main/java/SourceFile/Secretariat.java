/*
 * Represents one row of table sekretariat, with its place, email and subject held in a
 * SecretariatData. Instances come from a cache over SecretariatSeq. create inserts the data,
 * fetches the new row by its key and invalidates the subject. The getters call load() first,
 * except on the shared none object. delete runs only when no Person row refers to the secretariat;
 * it reads the subject id before removing the row, then clears the id and invalidates the subject.
 * Equality, hash and key rest on the data's id.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.logging.Logger;

import org.jetbrains.annotations.Nullable;

/**
 * Datenstruktur für ein Sekretariat.
 * Ein Sekretariat hat eine Nummer, einen Ort, eine Mail-Adresse und einen Bezug zu einem Fach.
 */
public class Secretariat extends DbEntity implements Deletable, Comparable {
    private static final Logger logger = Logger.getLogger(Secretariat.class.getName());
    /**
     * Shared with SecretariatSeq, which prepares its INSERT through this field.
     */
    static Database db = Initializer.getDbmsConfig();
    public static SecretariatData noData = new EmptySecretariatData();
    /**
     * Returned for a null id; NONE is the same instance, and isReal compares against it by
     * identity.
     */
    public static Secretariat none = new NullSecretariat();
    public static final Secretariat NONE = none;
    SecretariatData data = new SecretariatData();
    private static RecordInserter<Secretariat, SecretariatData> seq = new SecretariatSeq();
    /**
     * loadFromDB2 looks ids up here, and seq supplies both inserts and new entries.
     */
    private static KeyedEntityStore<Integer, Secretariat> cache = CacheFactory.create(seq);

    Secretariat() {
    }

    public static Secretariat loadFromDB2(Integer id) {
        if (id == null) return none;
        return cache.find(id);
    }

    public static Secretariat create(String o, String email, SourceFile.Area2 subject) {
        return create(new SecretariatData(o, email, subject));
    }

    public static Secretariat create(String o, SourceFile.Area2 subject) {
        return create(o, "", subject);
    }

    public static Secretariat create(SecretariatData data) {
        // seq.insert returns the new key, which is then fetched through the cache. The subject
        // must be set, because both the insert and the invalidate call use it.
        Secretariat result = loadFromDB2(seq.insert(data));
        data.subject.invalidate();
        return result;
    }

    @Override
    protected AbstractQuery getSaveStatement() {
        // Writes only place and email; the subject column is not updated here.
        AbstractQuery statement = db.prepare("UPDATE sekretariat SET ort=?, email=? WHERE id=?");
        statement.setString(1, getOrt());
        statement.setString(2, getEmail());
        statement.setIntParam(3, getId());
        return statement;
    }

    @Override
    protected String getTableName() {
        return "sekretariat";
    }

    public Integer getId() {
        return data.id;
    }

    @Override
    protected void onNotFound() {
        // Clearing the id marks the object as having no row; delete reuses this after removing the
        // row.
        data.id = null;
    }

    @Override
    protected void fillFromRow(ResultSetWrapper rs) {
        // Only subject, place and email are copied from the row; the id stays as it was set when
        // the object was created.
        int subject = rs.getInt("fachid");
        String ort = rs.getString("ort");
        String email = rs.getString("email");
        data.subject = SourceFile.Area2.getById(subject);
        data.ort = ort;
        data.email = email;
    }

    public Integer getLoadedId() {
        // Calls load() before reading the id, whereas getId and getKey read it without loading.
        load();
        return data.id;
    }

    public String getOrt() {
        if (isReal()) load();
        return data.ort;
    }

    /**
     * @return the secretariat's name, its place
     */
    public String getName() {
        return getOrt();
    }

    public String getEmail() {
        // On none, no load happens, and the null email of its own fresh data is returned.
        if (isReal()) load();
        return data.email;
    }

    private boolean isReal() {
        return this != none;
    }

    @Override
    public String toString() {
        return getOrt();
    }

    public int compareByName(Secretariat other) {
        // Any real secretariat sorts after none. Places are compared without regard to case, and
        // ties fall back to the loaded ids; for example, equal places with ids 3 and 7 give 3 - 7
        // = -4.
        if (other == none) return 1;
        int result = getOrt().compareToIgnoreCase(other.getOrt());
        if (result == 0) result = getLoadedId() - other.getLoadedId();
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Secretariat)) return false;
        Secretariat x = (Secretariat) o;

        // Only the ids inside the data objects are compared, because SecretariatData.equals uses
        // the id alone.
        if (data != null ? !data.equals(x.data) : x.data != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return data.hashCode();
    }


    @Override
    public boolean canDelete() {
        // Deletion is refused when no id is loaded or when any Person row refers to this
        // secretariat; the statement is closed in finally either way.
        if (getLoadedId() == null) return false;
        AbstractQuery statement = db.prepare(Initializer.getDbmsSettings().adaptSql("SELECT id FROM Person WHERE sekretariat=?"));
        try {
            statement.setIntParam(1, getId());
            return !statement.executeQuery().next();
        } finally {
            statement.close();
        }
    }

    @Override
    public void delete() {
        if (canDelete()) {
            // The subject id must be read before the DELETE, because the row that holds it is gone
            // afterwards.
            Integer fachId = findSubjectId();
            AbstractQuery statement = db.prepare("DELETE FROM sekretariat WHERE id=?");
            try {
                statement.setIntParam(1, getId());
                statement.executeUpdate();
            } finally {
                statement.close();
            }
            // The id is cleared before close(); afterwards only a subject whose number is set is
            // invalidated.
            onNotFound();
            close();
            // Geänderte Objekte aus dem Cache entfernen

            if (fachId != null) {
                SourceFile.Area2 fach = SourceFile.Area2.loadFromDB2(fachId);
                if (fach.getNumber() != null)
                    fach.invalidate();
            }
        }
    }

    @Nullable
    private Integer findSubjectId() {
        AbstractQuery statement = db.prepare("SELECT fachid FROM sekretariat WHERE id=?");
        try {
            statement.setIntParam(1, getId());
            ResultSetWrapper rs = statement.executeQuery();
            // Returns null when no row matches the id, and delete then skips invalidating any
            // subject.
            if (!rs.next())
                return null;
            else
                return rs.getInt(1);
        } finally {
            statement.close();
        }
    }

    public SecretariatData getData() {
        return data;
    }

    @Override
    public Integer getKey() {
        // do not use internal load()
        return getId();
    }

    @Override
    public int compareTo(Object o) {
        // Casts without checking, so an argument that is not a Secretariat throws
        // ClassCastException.
        return compareByName((Secretariat) o);
    }
}
