/*
 * Represents a database-backed person from the person table. Instances are loaded lazily:
 * PersonFactory creates them with only an id, and most accessors call load() before reading the
 * shared PersonData holder, which fillFromRow fills or onNotFound marks as missing. Setters change
 * a field only when it differs under collation and then call setModified2; getSaveStatement writes
 * the fields back. Static finders select ids and resolve each one through getById and the keyed
 * cache. Attributes, mail logs, course counts and course lists are attached as child loadables,
 * deletion runs through a ChangeTracker, and several Formatter constants render persons as labels,
 * HTML details or names.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.text.StringEscapeUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class Person extends DbEntity implements Deletable, Comparable {
    @SuppressWarnings({"NonConstantLogger"})
    private static final Logger LOG = Logger.getLogger(Person.class.getName());
    @SuppressWarnings({"StaticVariableMayNotBeInitialized"})
    static Database database = Initializer.getDbmsConfig();
    @NonNls
    @SuppressWarnings({"StaticVariableMayNotBeInitialized"})
    private static String[] cachedQueries = null;
    /**
     * Non-Person items are shown with toString, and null is shown as an empty string. For example,
     * an archived "Meier, Anna" is shown as "Meier, Anna (archiviert)".
     */
    public static final Formatter LABEL_FORMATTER = new Formatter() {
        public String format(Object item) {
            if (item instanceof Person) {
                Person person = (Person) item;
                // The name is passed to Stuff.abbreviateText with 65 before " (archiviert)" is appended, so the
                // suffix is added after that call.
                return Stuff.abbreviateText(person.toString(), 65) + (person.isArchived() ? " (archiviert)" : "");
            } else {
                return (item != null) ? item.toString() : "";
            }
        }
    };

    public static final Formatter DETAIL_FORMATTER = new Formatter() {
        public String format(Object item) {
            if (item instanceof Person) {
                Person person = (Person) item;
                // Builds HTML lines joined with <br/>: the formal name, then the mail if
                // non-empty, the secretariat unless it is none, the code if not empty, and each
                // non-blank free value after its template name.
                StringBuilder b = new StringBuilder(person.getFormalName());

                String mail = person.getEmail();
                if (!mail.isEmpty()) {
                    b.append("<br/>").append(mail);
                }
                Secretariat sec = person.getGender();
                if (sec != null && !Secretariat.none.equals(sec)) {
                    b.append("<br/>").append(sec);
                }
                String code = person.getCode();
                if (!Stuff.isEmptyText(code)) {
                    b.append("<br/>").append(code);
                }
                int i=1;
                String templateName = Initializer.getTemplateName(i);
                // Template numbers are tried from 1 upward and the loop stops at the first null
                // name. Because getFreeValue accepts only 1 to 3, this relies on template names
                // ending by number 3.
                while(templateName!=null) {
                    String freeValue = person.getFreeValue(i);
                    if (!Stuff.isNullOrBlank(freeValue, true)) {
                        b.append("<br/>").append(templateName).append(": ").append(freeValue);
                    }
                    i++;
                    templateName = Initializer.getTemplateName(i);
                }

                return HtmlTags.wrapHtml(b.toString());
            } else {
                return (item != null) ? item.toString() : "";
            }
        }
    };

    /**
     * Delegates to PersonData.getDisplayName; SHORT_NAME_FORMATTER below uses getFormalName
     * instead.
     */
    public static final Formatter NAME_FORMATTER = new Formatter() {
        public String format(Object item) {
            if (item instanceof Person) {
                Person person = (Person) item;
                return person.getDisplayName();
            } else {
                return (item != null) ? item.toString() : "";
            }
        }
    };

    public static final Formatter SHORT_NAME_FORMATTER = new Formatter() {
        public String format(Object item) {
            if (item instanceof Person) {
                Person person = (Person) item;
                return person.getFormalName();
            } else {
                return (item != null) ? item.toString() : "";
            }
        }
    };

    /**
     * Holds the row values. PersonFactory sets data.id directly, and the other fields are filled
     * by fillFromRow when load() runs.
     */
    PersonData data = new PersonData();
    private static RecordInserter<Person, PersonData> factory = new PersonFactory();
    /**
     * Id lookups in this class go through cache.find, which is built from the factory.
     */
    static KeyedEntityStore<Integer, Person> cache = CacheFactory.create(factory);

    TranslationStore<Person> attributes = new TranslationStore<>(this, "personatt");
    PersonMailLog2 mailLogs = new PersonMailLog2(this);

    private CourseCounts courseCounts = new CourseCounts(this);
    private PersonCourses personCourses = new PersonCourses(this);

    /**
     * The order of this list is the order in which getPrimaryChildren reports the child loadables.
     */
    private List<? extends LoadableEntity<Person, ?>> loadables = Arrays.asList(attributes, mailLogs, courseCounts,
            personCourses);

    private ChangeTracker changeTracker = new ChangeTracker(new PersonDeletion(this));

    /**
     * Package-private, so new instances come from PersonFactory, which sets the id and closes the
     * object.
     */
    Person() {
    }

    public static Person getById(int id) {
        // A missing id does not give null here: the returned person has a null nullable id after
        // load, which is what exists() checks.
        return cache.find(Integer.valueOf(id));
    }

    /**
     * Same as {@link #getById(int)}.
     */
    public static Person loadPerson(int id) {
        return getById(id);
    }

    /**
     * The code of the person with the given id, as shown in the person column of summaries.
     */
    public static String formatPersonCode(int id) {
        return getById(id).getCode();
    }

    /**
     * The steps run in order: insert to obtain the new id, fetch the person through the cache,
     * dispatch the data change, then tell the faculty that its persons changed. A null faculty in
     * data would throw at the last step.
     */
    public static Person create(PersonData data) {
        Integer id = factory.insert(data);
        Person created = getById(id);
        DataChangeDispatcher.dispatch(CacheKey.current());
        data.faculty.personsChanged();
        return created;
    }

    /**
     * The preview has only the localised names and the default language; its other texts are
     * empty, and it is neither active nor archived.
     */
    public static Person createPreview(Area2 faculty) {
        return create(Messages.getString("paperview.preview.name"),
                Messages.getString("paperview.preview.forename"), "", "", "", "", Secretariat.none, "", false,
                false,
                faculty, Language.getDefaultLanguage(), null, null);
    }

    public static Person create(String lastName, String firstName, String academicTitleSuffix, String title,
            String suffix, String email, Secretariat secretariat, String code, boolean active, boolean archived,
            Area2 Fachbereich, Language language, String[] freeNames, String note) {
        return create(new PersonData(email, lastName, firstName, secretariat, code, active, archived, Fachbereich,
                academicTitleSuffix, title, suffix, language, freeNames, note));
    }

    /**
     * Reuses the person whose external id is "dummy" in this area. Otherwise it creates one with
     * "dummy" as the note, which the insert writes to the extid column that findByExternalId
     * searches, so later calls find it.
     */
    public static Person createDummy(Area2 fach) {
        Person result = findByExternalId("dummy", fach);
        if (result != null) {
            return result;
        }
        return create("dummy", "dummy", "", "", "", "", Secretariat.none, "", false, false,
                fach, Language.getDefaultLanguage(), null, "dummy");
    }

    @NotNull
    public String formatLabel(boolean escapeHtml) {
        // Produces "<formal name> <<email>>". With escaping, escapeHtml4 turns the angle brackets
        // into &lt; and &gt;, so the address shows as text in HTML.
        String labelText = getFormalName() + " <" + getEmail() + ">";
        if (!escapeHtml) {
            return labelText;
        }
        return StringEscapeUtils.escapeHtml4(labelText);
    }

    @Override
    protected AbstractQuery getSaveStatement() {
        // The UPDATE has no fachid column, so a save keeps the faculty stored at insert. The id is
        // bound last, as parameter 16, for the WHERE clause.
        AbstractQuery query = database.prepareQuery("UPDATE person SET name=?, email=?, sekretariat=?, "
                + "zusatz=?, resultspublic=?, archived=?, vorname=?, title=?, "
                + "suffixtitle=?, free1=?, free2=?, free3=?, extid=?, preflang=?, "
                + "salutation=? WHERE id=?");

        query.setString(1, getLastName());
        query.setString(2, getEmail());
        // A secretariat of none is stored as SQL NULL rather than as an id.
        if (getGender() != Secretariat.none) {
            query.setIntParam(3, getGender().getId());
        } else {
            query.setNull(3, Types.INTEGER);
        }
        query.setString(4, getCode());
        query.setIntParam(5, data.active ? 1 : 0);
        query.setIntParam(6, isArchived() ? 1 : 0);
        query.setString(7, getFirstName());
        query.setString(8, getTitle());
        query.setString(9, getSuffix());
        // Free values 1 to 3 go to parameters 10 to 12, i.e. free1 to free3.
        for (int i = 0; i < 3; i++) {
            query.setStringParam(10 + i, getFreeValue(i + 1));
        }
        query.setStringParam(13, getExternalId());
        query.setString(14, getLanguage().getTwoLetterCode());
        query.setString(15, getAcademicTitleSuffix());
        query.setIntParam(16, getId());
        return query;
    }

    @Override
    protected String getTableName() {
        return "person";
    }

    public Integer getId() {
        return data.id;
    }

    @Override
    protected void onNotFound() {
        data.id = null;
    }

    @Override
    protected void fillFromRow(ResultSetWrapper t) {
        // Column mapping: resultspublic fills active, archived fills the field named visible,
        // extid fills note, and salutation fills academicTitleSuffix. Null zusatz and free values
        // become empty strings, and a null sekretariat is passed on to Secretariat.loadFromDB2.
        data.email = t.getString("email");
        data.lastName = t.getString("name");
        data.firstName = t.getString("vorname");
        data.gender = Secretariat.loadFromDB2(t.getNullableInt("sekretariat"));
        data.code = Stuff.orEmpty(t.getString("zusatz"));
        data.active = (t.getInt("resultspublic") == 1);
        data.visible = (t.getInt("archived") == 1);
        data.faculty = Area2.getById(t.getInt("fachid"));
        data.title = t.getString("title");
        data.suffix = t.getString("suffixtitle");
        data.language = Language.getLanguage(t.getString("preflang"));
        data.extraNames = new String[3];
        for (int i = 0; i < data.extraNames.length; i++) {
            data.extraNames[i] = Stuff.orEmpty(t.getString("free" + (i + 1)));
        }
        data.note = t.getString("extid");
        data.academicTitleSuffix = t.getString("salutation");
    }

    /**
     * Deletes all persons and their attributes.
     */
    public static void deleteAll(Connection connection) throws SQLException {
        // Allowed only for the listed distribution type; attribute rows are removed before the
        // person rows.
        Initializer.requireDistributionTypeAny(new SurveyType2[] {SurveyType2.KLAUS});
        Statement statement = connection.createStatement();
        statement.executeUpdate("DELETE FROM personatt");
        statement = connection.createStatement();
        statement.executeUpdate("DELETE FROM person");
    }

    public String getLastName() {
        load();
        return data.lastName;
    }

    /**
     * Comparing with Messages.equalsCollated means that a value equal under collation leaves the
     * person unmodified, so no save is triggered. The other setters follow the same pattern.
     */
    public void setLastName(String lastName) {
        load();
        if (!Messages.equalsCollated(data.lastName, lastName)) {
            data.lastName = lastName;
            setModified2();
        }
    }

    public String getFirstName() {
        load();
        return data.firstName;
    }

    public void setFirstName(String firstName) {
        load();
        if (!Messages.equalsCollated(data.firstName, firstName)) {
            data.firstName = firstName;
            setModified2();
        }
    }

    public String getEmail() {
        load();
        // A null address is returned as an empty string and surrounding spaces are trimmed; the
        // stored value itself is left as it is.
        return Stuff.orEmpty(data.email).trim();
    }

    public void setEmail(String email) {
        load();
        if (!Messages.equalsCollated(data.email, email)) {
            data.email = email;
            setModified2();
        }
    }

    public String getCode() {
        load();
        return data.code;
    }

    public void setCode(String code) {
        load();
        if (!Messages.equalsCollated(data.code, code)) {
            data.code = code;
            setModified2();
        }
    }

    public Language getLanguage() {
        load();
        return data.language;
    }

    public Boolean isActive() {
        // While Application.canExit() is false, the method answers TRUE without loading the row.
        if (!Application.canExit()) {
            return Boolean.TRUE;
        }
        load();
        return data.active;
    }

    /**
     * Whether the person is archived, so an import takes it back into use with {@link #reactivate()}.
     */
    public boolean isInactive() {
        // Comparing with Boolean.TRUE avoids unboxing, so a null archived value counts as not
        // archived.
        return Boolean.TRUE.equals(isArchived());
    }

    /**
     * Clears the archived flag, the way {@link #archive()} does.
     */
    public void reactivate() {
        archive();
    }

    /**
     * Same as {@link #getId()}: the id under which the course links and stored questionnaires
     * name the person.
     */
    public Integer getPseudonym() {
        return getId();
    }

    /**
     * Unlike getId, this loads first, so after a failed load it returns the null set by
     * onNotFound.
     */
    public Integer getNullableId() {
        load();
        return data.id;
    }

    public Boolean isArchived() {
        load();
        return data.visible;
    }

    public void archive() {
        load();
        // Runs only when the archived flag is set: it clears the flag, marks the person modified,
        // calls isClosed and dispatches a data change.
        if (data.visible) {
            data.visible = Boolean.FALSE;
            setModified2();
            isClosed();
            DataChangeDispatcher.dispatch(CacheKey.current());
        }
    }

    public Secretariat getGender() {
        load();
        return data.gender;
    }

    /**
     * Whether mails to this person go in copy to the e-mail address of the person's secretariat.
     */
    public boolean hasCcAddresses() {
        return !getCcAddresses().isEmpty();
    }

    /**
     * The copy addresses of mails to this person: the e-mail address of the person's secretariat,
     * if it has one.
     */
    public List<String> getCcAddresses() {
        // Returns an empty list when the secretariat is null, none or has no e-mail; otherwise it
        // returns a one-element list with the secretariat's address trimmed.
        Secretariat secretariat = getGender();
        if (secretariat == null || Secretariat.none.equals(secretariat) || Stuff.isEmptyText(secretariat.getEmail())) {
            return List.of();
        }
        return List.of(secretariat.getEmail().trim());
    }

    public String getTitle() {
        load();
        return data.title;
    }

    public void setTitle(String title) {
        load();
        if (!Messages.equalsCollated(data.title, title)) {
            data.title = title;
            setModified2();
        }
    }

    public String getSuffix() {
        load();
        return data.suffix;
    }

    public void setSuffix(String suffix) {
        load();
        if (!Messages.equalsCollated(data.suffix, suffix)) {
            data.suffix = suffix;
            setModified2();
        }
    }

    public Area2 getFaculty() {
        load();
        return data.faculty;
    }

    /**
     * The institution of the person: the top-level area of its faculty.
     */
    public Area2 getInstitution() {
        return getFaculty().getTopLevel();
    }

    public String getExternalId() {
        load();
        return data.note;
    }
    
    /**
     * Returns the live holder, so changes made through it bypass setModified2.
     */
    public PersonData getData() {
        load();
        return data;
    }

    public static Vector<Person> findByArchivedAndFachAndEmail(boolean showArchived, Area2 faculty, String email) {
        // Matches the archived flag, faculty id and e-mail exactly, orders by name, and resolves
        // each id through getById.
        try (AbstractQuery query = database.prepareQuery("SELECT id FROM person WHERE archived=? "
                + "AND fachid=? AND email=? ORDER BY name")) {
            query.setIntParam(1, showArchived ? 1 : 0);
            query.setIntParam(2, faculty.getId());
            query.setString(3, email);
            ResultSetWrapper queryResult = query.executeQuery();
            Vector<Person> personen = new Vector<>();
            while (queryResult.next()) {
                personen.add(getById(queryResult.getInt("id")));
            }
            return personen;
        }
    }

    @Override
    public String toString() {
        // For last name "Meier" and first name " Anna ", this gives "Meier, Anna"; with an empty
        // first name only the last name remains.
        String result = getLastName();
        String vorname = getFirstName().trim();
        if (!vorname.isEmpty()) {
            result += ", " + vorname;
        }
        return result;
    }

    /**
     * Compares by last name, then first name; persons without id sort first.
     */
    public int compareWith(@NotNull Person other) {
        if (getNullableId() == null) {
            if (other.getNullableId() == null) {
                return 0;
            } else {
                return -1;
            }
        } else if (other.getNullableId() == null) {
            return 1;
        }
        int result = Messages.compareCollated(getLastName(), other.getLastName());
        if (result == 0) {
            result = Messages.compareCollated(getFirstName(), other.getFirstName());
        }
        return result;
    }

    public int compareWithId(@NotNull Person other) {
        int result = compareWith(other);
        // The other id is non-null here, because compareWith returns 0 with this id set only when
        // the other id is set too.
        if (result == 0 && getNullableId() != null) {
            // Subtracting ids is used as the final tie-breaker; two persons without an id stay
            // equal.
            result = getNullableId() - other.getNullableId();
        }
        return result;
    }

    /**
     * Equality and hashCode follow PersonData, not the id alone.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof Person))
            return false;
        Person person = (Person) o;
        if (data != null ? !data.equals(person.data) : person.data != null)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        return data != null ? data.hashCode() : 0;
    }


    @Override
    public boolean canDelete() {
        // canDelete and delete both go through the change tracker built around PersonDeletion.
        return changeTracker.isDeletable();
    }

    @Override
    public void delete() {
        changeTracker.deleteNow();
    }

    public AfterDelete prepareDeletion(Connection connection) throws SQLException {
        return changeTracker.prepareDeletion(connection);
    }

    public boolean update(String lastName, String firstName, String title, String suffix, String code,
            String email) {
        // Passing null as the title suffix leaves that field unchanged.
        return update(lastName, firstName, null, title, suffix, code, email);
    }

    public boolean update(String lastName, String firstName, String academicTitleSuffix, String title,
            String suffix, String code, String email) {
        // Each non-null argument is trimmed and then set; null arguments keep their current
        // values.
        if (lastName != null) {
            setLastName(lastName.trim());
        }
        if (firstName != null) {
            setFirstName(firstName.trim());
        }
        if (academicTitleSuffix != null) {
            setAcademicTitleSuffix(academicTitleSuffix.trim());
        }
        if (title != null) {
            setTitle(title.trim());
        }
        if (suffix != null) {
            setSuffix(suffix.trim());
        }
        if (code != null) {
            setCode(code.trim());
        }
        // E-mail is only taken when non-blank after the Stuff.isEmptyText check and accepted by Stuff.isEmailAddress;
        // otherwise the old address is kept.
        if (!Stuff.isEmptyText(email)) {
            email = email.trim();
            if (Stuff.isEmailAddress(email)) {
                setEmail(email);
            }
        }
        return isClosed();
    }

    public String getDisplayName() {
        load();
        return data.getDisplayName();
    }

    public String getFormalName() {
        load();
        return data.getFormalName();
    }

    /**
     * The display name as a part of a file name, see {@link Stuff#toFileName(String)}.
     */
    public String getExportName() {
        return Stuff.toFileName(getDisplayName());
    }

    public static boolean exists(int id) {
        // Ids below 1 return false without a lookup; otherwise the person is loaded and must still
        // have its id.
        if (id < 1) {
            return false;
        }
        Person p = getById(id);
        return p.getNullableId() != null;
    }

    @Override
    protected List<? extends LoadableEntity<Person, ?>> getPrimaryChildren() {
        return loadables;
    }

    @Override
    List<? extends LoadableEntity<Person, ?>> getSecondaryChildren() {
        // Extension-supplied children are collected anew on each call.
        return Initializer.getExtensions().collectAll(this);
    }

    @SuppressWarnings({"CloneableClassWithoutClone"})
    synchronized static String[] getCachedQueries() {
        if (cachedQueries == null) {
            SqlDialect dialect = Initializer.getDbmsSettings();
            cachedQueries = new String[] {
                    dialect.limitOne("SELECT * FROM veranstaltung  WHERE dozentid =?"),
                    dialect.limitOne("SELECT * FROM isttutor WHERE tutorid=?"),
                    dialect.limitOne("SELECT * FROM istdozent WHERE personid=?")};
        }
        return cachedQueries;
    }

    public String getFreeValue(int numberFree) {
        // Only free values 1 to 3 exist, which match the free1 to free3 columns.
        if (numberFree < 1 || numberFree > 3) {
            throw new IllegalArgumentException("unknown free " + numberFree);
        }
        load();
        return data.getNameAt(numberFree);
    }

    public static Person findByExternalId(String externalId, Area2 fach) {
        // An empty external id returns null without a query; when several rows match, the first
        // one is used.
        if(Stuff.isEmptyText(externalId)) {
            return null;
        }
        try (AbstractQuery query = database.prepareQuery("SELECT id FROM person WHERE extid=? AND fachid=?")) {
            query.setString(1, externalId);
            query.setIntParam(2, fach.getId());
            ResultSetWrapper queryResult = query.executeQuery();
            if (queryResult.next()) {
                return Person.getById(queryResult.getInt(1));
            }
            return null;
        }
    }

    public String getAttribute(ExternalIdType type) {
        return attributes.getCanonicalValue(type.getDbName());
    }

    public void setAttribute(ExternalIdType type, String value) {
        // Empty text is stored as null.
        if (Stuff.isEmptyText(value)) {
            value = null;
        }
        attributes.setCanonicalValue(type.getDbName(), value);
    }

    /**
     * Calls findUnique with strict false, so the first matching row wins.
     */
    public static Person findByAttribute(ExternalIdType type, String idText, Area2 area) {
        try {
            return findUnique(type, idText, area, false);
        }
        catch (DuplicateKeyException dex) {
            LOG.log(Level.SEVERE, "", dex);
            return null;
        }
    }

    /**
     * Looks up a person by attribute name, attribute value and faculty. In strict mode, a second
     * matching row throws DuplicateKeyException naming the type and value.
     */
    private static Person findUnique(ExternalIdType type, String value, Area2 area, boolean strict)
            throws DuplicateKeyException {
        try (AbstractQuery query = database.prepareQuery("SELECT person.id FROM person,personatt "
                + "WHERE personatt.attid=? AND personatt.id=person.id AND att=? AND person.fachid=?")) {
            query.setString(1, type.getDbName());
            query.setString(2, value);
            query.setIntParam(3, area.getId().intValue());
            ResultSetWrapper queryResult = query.executeQuery();
            if (queryResult.next()) {
                Person result = getById(queryResult.getInt(1));
                if (strict && queryResult.next()) {
                    throw new DuplicateKeyException(type.name() + ": " + value);
                }
                return result;
            } else {
                return null;
            }
        }
    }

    public void addMail(Course course, MailKind type, Date when, Timestamp last) {
        // A null course is accepted only for GENERIC mails; in any other case the mail is logged
        // as a severe error and not recorded.
        if (course == null && !type.equals(MailKind.GENERIC)) {
            LOG.log(Level.SEVERE, "Logging of email sending failed because Veranstaltung is null.");
            return;
        }
        mailLogs.addMail(course, type, when, last);
    }

    /**
     * Same as {@link #addMail(Course, MailKind, Date, Timestamp)}.
     */
    public void logSentMail(Course course, MailKind type, Date when, Timestamp last) {
        addMail(course, type, when, last);
    }

    public List<PersonMailLog> getMailsOf(@NotNull Evaluation evaluation) {
        return mailLogs.getMailsOf(evaluation);
    }

    /**
     * Clears both cached course views so that they are rebuilt on their next use.
     */
    public void resetCaches() {
        courseCounts.reset();
        personCourses.reset();
    }

    /**
     * Same as {@link #delete()}: drops a sample or preview person after its course (as
     * {@link Course#flush()} drops the course).
     */
    public void flush() {
        delete();
    }

    @SuppressWarnings({"StringConcatenationMissingWhitespace"})
    public static @NotNull String getNameSeparator() {
        // Uses "; " instead of ", " when the SUFFIX_TITLE feature is allowed.
        String sep = ", ";
        if (Initializer.isFeatureAllowed(Feature.SUFFIX_TITLE)) {
            sep = "; ";
        }
        return sep;
    }

    public static void loadAllForFach(final Area2 fachbereich) {
        // Collects the person ids of the area, then passes the same id set to
        // TranslationStore.create and PersonMailLog2.deleteForIds, each with the progress message
        // "Ergänze Person {0} von {1}".
        final Set<Integer> ids = DbEntity.loadIdsForValue(Person.cache, "person", "fachid", fachbereich.getNumber());
        PersonAttributeLoader attLoader = new PersonAttributeLoader();
        TranslationStore.create("personatt", false, ids, attLoader, null, 0, 0, 0, 0, "Ergänze Person {0} von {1}");
        PersonMailLog2.deleteForIds(ids, new PersonMailLogLoader(), null, 0, 0, 0, 0, 
            "Ergänze Person {0} von {1}");
    }

    public String getIdentifierText() {
        String pdfPassword = getAttribute(ExternalIdType.PDF_PASSWORD);
        // The attribute is kept encrypted with the cipher of stored passwords.
        return Stuff.toNullIfEmpty(Stuff.getCipher().decrypt(pdfPassword), true);
    }

    public X509Certificate getCertificate() {
        String pemText = getAttribute(ExternalIdType.PKI_CERTIFICATE);
        // Converts the PEM text stored as the PKI_CERTIFICATE attribute into a certificate.
        return MailCryptoUtil.stringToCertificate(pemText );
    }

    public boolean hasCertificate() {
        // The feature check runs first, so the attribute is read only when PKI is allowed.
        return Initializer.isFeatureAllowed(Feature.PKI) && !Stuff.isEmptyText(getAttribute(ExternalIdType.PKI_CERTIFICATE));
    }

    public String getAcademicTitleSuffix() {
        load();
        return data.academicTitleSuffix;
    }

    public void setAcademicTitleSuffix(String academicTitleSuffix) {
        load();
        if (!Messages.equalsCollated(data.academicTitleSuffix, academicTitleSuffix)) {
            data.academicTitleSuffix = academicTitleSuffix;
            setModified2();
        }
    }

    @Override
    public Integer getKey() {
        return getId();
    }

    @Override
    public int compareTo(@NotNull Object other) {
        // A non-Person argument throws a ClassCastException.
        return compareWithId((Person) other);
    }
}
