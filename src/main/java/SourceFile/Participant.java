/*
 * Models one participant of a project as a lazily loaded entity that is cached by id. Its column
 * values live in a ParticipantData holder, which fillFromRow fills and which getters read after
 * load(). Setters change that holder and mark the entity modified, and addSaveStatements later
 * writes every column back in one UPDATE, with an audit entry that diffs against a snapshot.
 * Static helpers find participants by project, archive state, free-field key, survey activity,
 * token or raw-data row, and they create pseudonyms and count answers by free values. Exam
 * accessors keep two dates, a number and a flag in free fields 1 to 4.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import one.util.streamex.StreamEx;

import org.apache.commons.collections4.CollectionUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Sorting uses compareByName, which compares pseudonym texts, while equals and hashCode compare
 * the whole data holder.
 */
public class Participant extends DbEntity implements Deletable, Comparable<Participant> {

    private static final Logger         logger        = Logger.getLogger(Participant.class.getName());
    /**
     * Shared handle for every query here, for the read connections of the token lookups and for
     * the write connection in delete.
     */
    static final Database               database      = Initializer.getDbmsConfig();
    /**
     * Translates SQL into the configured dialect; only isDuplicate passes its query through it.
     */
    private static final SqlDialect     queryBuilder  = Initializer.getDbmsSettings();
    /**
     * Holds the current values of the participant. It is package-visible, so loadAllParticipants
     * can set the resolved token on it directly without going through setPseudonym.
     */
    ParticipantData data = new ParticipantData();
    /**
     * Snapshot for the audit diff. fillFromRow takes it only when CHANGE_PARTICIPANT is logged,
     * and addSaveStatements renews it after each audited change. While it is null, no diff is
     * written.
     */
    private ParticipantData             savedData;

    /**
     * Writes new participant rows; register looks up the id that insert returns through the cache.
     */
    private static final RecordInserter<Participant,ParticipantData> factory = new ParticipantInserter();
    /**
     * Id-keyed store that all lookups go through via loadFromDB2, so callers share the entity held
     * for an id until clearCache empties it.
     */
    static final KeyedEntityStore<Integer,Participant> cache = CacheFactory.create(factory);

    /**
     * Only isStrict reads this flag.
     */
    private static boolean              loaded        = false;

    /**
     * Per-participant status cache behind getStatus, hasMapping, isComplete and resetMappings; it
     * is also the only primary child.
     */
    final ParticipantStatusCache helper = new ParticipantStatusCache(this);
    /**
     * Fixed one-element list that getPrimaryChildren hands out on every call.
     */
    private final List<? extends LoadableEntity<Participant,?>> helpers = List.of(helper);


    /**
     * Package-private, so only classes in this package can construct instances directly.
     */
    Participant() {
    }

    /**
     * Uses the negated evaluation number as the id: evaluation number 7 gives id -7. isDummy
     * treats such negative ids as dummies.
     */
    public static Participant getByProjectKey( Evaluation evaluation ) {
        return loadFromDB2( -evaluation.getNumber() );
    }

    @Override
    protected List<? extends LoadableEntity<Participant,?>> getPrimaryChildren() {
        return helpers;
    }

    @Override
    List<? extends LoadableEntity<Participant,?>> getSecondaryChildren() {
        // Extensions decide which further loadables belong to this participant.
        return Initializer.getExtensions().getLoadablesFor( this );
    }

    /**
     * Ids below 1 answer false without touching the cache. Otherwise the entity is loaded, and a
     * null id means onNotFound ran because no row exists.
     */
    public static boolean exists( int id ) {
        if ( id < 1 )
            return false;
        return loadFromDB2( id ).getParticipantId() != null;
    }

    /**
     * The row is read lazily on the first load(). For an id without a row, onNotFound leaves the
     * id null.
     */
    public static Participant loadFromDB2(Integer id) {

        return cache.find(id);
    }

    /**
     * Wraps the values, pseudonym and project into a ParticipantData, then registers it with that
     * token. A login URL is requested as well.
     */
    public static Participant createFromValues(String salutation, String title, String lastName, String firstName, String co,
                                               String street, String houseNumber, String zipCode, String city, String country, String countryShort, String emailAddress,
                                               String telephone1, String telephone2, String faxNumber, String free1, String free2, String free3, String free4,
                                               String free5, AccessToken pseudonym, Evaluation project) {
        return getOrCreateWithPseudonym(
                new ParticipantData(salutation,title,lastName,firstName,co,street, houseNumber,zipCode,city,country,countryShort,emailAddress, telephone1,telephone2,faxNumber,free1,free2,free3, free4,free5,pseudonym, project),
                pseudonym);
    }

    /**
     * Registers without a token, but still requests a login URL.
     */
    public static Participant getOrCreate( ParticipantData theirData ) {
        return getOrCreateWithPseudonym(theirData, null);
    }

    public static Participant getOrCreateWithPseudonym( ParticipantData theirData, AccessToken token ) {
        return register( theirData, token, true );
    }

    /**
     * Inserts the data, then loads the new row through the cache by the returned id. If a token is
     * given, it is set on the participant and audited. The project is notified of the change in
     * every case, and the login URL is requested last. When the cache gives null, nothing else
     * happens and null is returned.
     */
    public static Participant register(ParticipantData theirData, AccessToken tokenIn, boolean createLoginUrl) {
        Participant rep = loadFromDB2( factory.insert( theirData ) );

        if (rep != null) {
            if (tokenIn != null) {
                rep.setPseudonym( tokenIn );
                rep.isClosed();
                // The audit text takes the form "[id]: pseudonym token" and names the owner and
                // the project from the inserted data.
                if (AuditLog.isLogged( AuditEventType.CHANGE_PARTICIPANT ))
                    AuditLog.logEventWithContext(AuditEventType.CHANGE_PARTICIPANT, Application.getUser(), theirData.project.getOwner(),
                            theirData.project, MessageFormat.format("[{0}]: pseudonym {1}", rep.getParticipantId(), tokenIn));
            }

            // Runs whether or not a token was given, so project-level participant views see the
            // new row.
            Evaluation project = rep.getProject();
            project.participantsChanged();

            if (createLoginUrl) {
                // Result is unused. The call is made only when createLoginUrl is true.
                PasswordUtils.getLoginUrl( project, rep.getPseudonym() );
            }
        }
        return rep;
    }

    /**
     * Creates QUESTOR_LOGIN shortlinks only for pseudonyms that do not have one yet. For example,
     * with participants holding tokens A, B and C and an existing link for B, only A and C are
     * passed to generateShortlinks. An empty list returns before anything is queried.
     */
    public static void sendQuestorLogins(List<Participant> participants, ProgressReporter2 callback, int from, int to, String s1, String s2) {
        if (participants.isEmpty())
            return;


        ShortlinkTarget type = ShortlinkTarget.QUESTOR_LOGIN;
        List tokens = new ArrayList(participants.size());
        for (Participant participant : participants) {
            // getPseudonym throws for a participant without a token, so every participant in the
            // list must have one.
            tokens.add(participant.getPseudonym());
        }

        // The project comes from the first participant, so the whole list is treated as belonging
        // to that project.
        Integer projectId = participants.get(0).getProject().getNumber();

        List existingTokens = ShortlinkService.findTokensByTarget(projectId, type);
        // removeAll relies on equals between these tokens and the elements that findTokensByTarget
        // returns.
        tokens.removeAll(existingTokens);

        ShortlinkService.generateShortlinks(tokens, projectId, type, callback, from, to, s1, s2);
    }

    @Override
    protected boolean isStrict() {
        return loaded;
    }

    /**
     * Saving never uses a single statement; addSaveStatements supplies the list instead.
     */
    @Override
    protected AbstractQuery getSaveStatement() {
        throw new UnsupportedOperationException();
    }

    /**
     * Adds to the caller's statement list, in this order: an audit entry if any tracked field
     * differs from the snapshot, then an UPDATE of all columns. The UPDATE is added even when
     * nothing changed.
     */
    @Override
    void addSaveStatements(List<AbstractQuery> rep) {
        // Without a snapshot, which happens when auditing was off at load time, no diff is built
        // and only the UPDATE follows.
        if (savedData != null) {
            StringBuilder paramsChanged = new StringBuilder();
            AuditLog.appendChangeStrings(paramsChanged, "salutation", savedData.getSalutation(), getSalutation());
            AuditLog.appendChangeStrings(paramsChanged, "title", savedData.getTitle(), getTitle());
            AuditLog.appendChangeStrings(paramsChanged, "lastname", savedData.getLastName(), getLastName());
            AuditLog.appendChangeStrings(paramsChanged, "firstname", savedData.getFirstName(), getFirstName());
            AuditLog.appendChangeStrings(paramsChanged, "free1", savedData.getFree( 1 ), getFreeValue( 1 ));
            AuditLog.appendChangeStrings(paramsChanged, "free2", savedData.getFree( 2 ), getFreeValue( 2 ));
            AuditLog.appendChangeStrings(paramsChanged, "free3", savedData.getFree( 3 ), getFreeValue( 3 ));
            AuditLog.appendChangeStrings(paramsChanged, "free4", savedData.getFree( 4 ), getFreeValue( 4 ));
            AuditLog.appendChangeStrings(paramsChanged, "free5", savedData.getFree( 5 ), getFreeValue( 5 ));
            AuditLog.appendChangeStrings(paramsChanged, "co", savedData.getCo(), getCo());
            AuditLog.appendChangeStrings(paramsChanged, "street", savedData.getStreet(), getStreet());
            AuditLog.appendChangeStrings(paramsChanged, "housenumber", savedData.getHouseNumber(), getHouseNumber());
            AuditLog.appendChangeStrings(paramsChanged, "zipcode", savedData.getZipCode(), getZipCode());
            AuditLog.appendChangeStrings(paramsChanged, "city", savedData.getCity(), getCity());
            AuditLog.appendChangeStrings(paramsChanged, "country", savedData.getCountry(), getCountry());
            AuditLog.appendChangeStrings(paramsChanged, "countryshort", savedData.getCountryShort(), getCountryShort());
            AuditLog.appendChangeStrings(paramsChanged, "emailaddress", savedData.getEmailAddress(), getEmailAddress());
            AuditLog.appendChangeStrings(paramsChanged, "telephone1", savedData.getTelephone1(), getTelephone1());
            AuditLog.appendChangeStrings(paramsChanged, "telephone2", savedData.getTelephone2(), getTelephone2());
            // The comparison reads through the getters, so it sees the current values of data.
            AuditLog.appendChangeStrings(paramsChanged, "fax", savedData.getFaxNumber(), getFaxNumber());

            if (paramsChanged.length() > 0) {
                // The entry text is "participant: id", a newline, and then the collected change
                // strings.
                String id2 = MessageFormat.format("participant: {0}\n{1}", this.getParticipantId(), paramsChanged);
                AuditLog.addAuditEntry(rep, AuditEventType.CHANGE_PARTICIPANT, Application.getUser(), this.data.project.getOwner(), this.data.project, id2);
                // Renewing the snapshot here makes the next save report only changes made after
                // this one.
                savedData = (ParticipantData) data.clone();
            } else {
                logger.log(Level.FINE, "" + this.getParticipantId() + ".getUpdateStatements(): nothing changed, returning");
            }
        }

        AbstractQuery stat;
        // The 23 value placeholders follow the column order. The 24th, the id, selects the row.
        stat = database.prepare( "UPDATE participant SET salutation=?,title=?,lastname=?,firstname=?,co=?,street=?,housenumber=?,zipcode=?,city=?,country=?,countryshort=?,emailaddress=?,telephone1=?,telephone2=?,faxnumber=?,free1=?,free2=?,free3=?,free4=?,free5=?,token=?,projectid=?,archived=? WHERE id=?" );
        stat.setStringWithFlag( 1, data.salutation, false );
        stat.setStringWithFlag( 2, data.title, false );
        stat.setStringWithFlag( 3, data.lastName, false );
        stat.setStringWithFlag( 4, data.firstName, false );
        stat.setStringWithFlag( 5, data.co, false );
        stat.setStringWithFlag( 6, data.street, false );
        stat.setStringWithFlag( 7, data.houseNumber, false );
        stat.setStringWithFlag( 8, data.zipCode, false );
        stat.setStringWithFlag( 9, data.city, false );
        stat.setStringWithFlag( 10, data.country, false );
        stat.setStringWithFlag( 11, data.countryShort, false );
        stat.setStringWithFlag( 12, data.emailAddress, false );
        stat.setStringWithFlag( 13, data.telephone1, false );
        stat.setStringWithFlag( 14, data.telephone2, false );
        stat.setStringWithFlag( 15, data.faxNumber, false );
        stat.setStringWithFlag( 16, data.free1, false );
        stat.setStringWithFlag( 17, data.free2, false );
        stat.setStringWithFlag( 18, data.free3, false );
        stat.setStringWithFlag( 19, data.free4, false );
        stat.setStringWithFlag( 20, data.free5, false );

        // A resolved token wins over the raw text. Only when both are null is the column set to
        // SQL NULL.
        if (data.pseudonym == null && data.pseudonymStr == null) {
            // 12 = java.sql.Types.VARCHAR
            stat.setNull( 21, Types.VARCHAR );
        } else {
            String str = data.pseudonym != null ? data.pseudonym.getTextrep() : data.pseudonymStr;
            stat.setString( 21, str );
        }
        // data.project must be set, or getId on it fails.
        stat.setIntParam( 22, data.project.getId() );
        stat.setBoolean( 23, data.archived );

        stat.setIntParam( 24, this.getId() );
        rep.add( stat );
    }

    /**
     * Gives the plural in the accusative. Unizensus and Klops/Klaus use fixed words. Otherwise,
     * when the current database uses anonymous groups, the group word is used, and the general
     * word in all other cases. getEmptyListMessage builds its text with it.
     */
    public static String getPluralLabelAccusative() {
        if (Initializer.isUnizensus()){
            return "Teilnehmenden";
        } else if (Initializer.isKlopsOrKlaus()) {
            return "Prüflingen";
        } else {
            if (Application.hasDatabase() && Application.getDatabase().getParticipantType() == ParticipantType.ANONYMOUS_GROUPS)
                return "Gruppen";

            return "Befragten";
        }
    }

    /**
     * Same choice of branch as getPluralLabelAccusative, but the default branch reads message keys
     * instead of fixed words.
     */
    public static String getPluralName() {
        if (Initializer.isUnizensus()){
            return "Teilnehmende";
        } else if (Initializer.isKlopsOrKlaus()) {
            return "Prüflinge";
        } else {
            if (Application.hasDatabase() && Application.getDatabase().getParticipantType() == ParticipantType.ANONYMOUS_GROUPS)
                return Messages.getString( "participant.groups");
            else
                return Messages.getString( "participant.participants" );
        }
    }

    /**
     * Same choice of branch as the plural methods, giving the singular form.
     */
    public static String getSingularName() {
        if (Initializer.isUnizensus()){
            return "Teilnehmender";
        } else if (Initializer.isKlopsOrKlaus()) {
            return "Prüfling";
        } else {
            if (Application.hasDatabase() && Application.getDatabase().getParticipantType() == ParticipantType.ANONYMOUS_GROUPS)
                return "Gruppe";

            return "Befragter";
        }
    }

    @Override
    protected String getTableName() {
        return "participant";
    }

    /**
     * Reads the id without load(), so it works before the row is read. getParticipantId loads
     * first.
     */
    public Integer getId() {
        return this.data.id;
    }

    /**
     * Clearing the id makes getParticipantId return null, exists return false and equals fail.
     */
    @Override
    protected void onNotFound() {
        this.data.id = null;
    }

    /**
     * Copies each column into data. The token is kept as raw text and is resolved only when
     * getPseudonym is called. The project is loaded through the Evaluation cache.
     */
    @Override
    protected void fillFromRow(ResultSetWrapper rs) {
        this.data.salutation = rs.getString( "salutation" );
        this.data.title = rs.getString( "title" );
        this.data.lastName = rs.getString( "lastname" );
        this.data.firstName = rs.getString( "firstname" );
        this.data.co = rs.getString( "co" );
        this.data.street = rs.getString( "street" );
        this.data.houseNumber = rs.getString( "housenumber" );
        this.data.zipCode = rs.getString( "zipcode" );
        this.data.city = rs.getString( "city" );
        this.data.country = rs.getString( "country" );
        this.data.countryShort = rs.getString( "countryshort" );
        this.data.emailAddress = rs.getString( "emailaddress" );
        this.data.telephone1 = rs.getString( "telephone1" );
        this.data.telephone2 = rs.getString( "telephone2" );
        this.data.faxNumber = rs.getString( "faxnumber" );
        this.data.free1 = rs.getString( "free1" );
        this.data.free2 = rs.getString( "free2" );
        this.data.free3 = rs.getString( "free3" );
        this.data.free4 = rs.getString( "free4" );
        this.data.free5 = rs.getString( "free5" );

        // Both pseudonym fields are cleared either way, so any token resolved earlier is dropped
        // when the row is read again.
        if (rs.getObject( "token" ) != null) {
            this.data.pseudonymStr = rs.getString( "token" );
            this.data.pseudonym = null;
        } else {
            this.data.pseudonym = null;
            this.data.pseudonymStr = null;
        }

        this.data.project = Evaluation.loadFromDB2( rs.getInt("projectid") );
        this.data.archived = rs.getBoolean( "archived" );

        // The snapshot is taken only when auditing is on, so the diff in addSaveStatements runs
        // only in that case.
        if (AuditLog.isLogged( AuditEventType.CHANGE_PARTICIPANT ))
            this.savedData = (ParticipantData) data.clone();
    }

    public Integer getParticipantId() {
        load();
        return this.data.id;
    }

    /**
     * Like every plain getter down to getFaxNumber, it calls load() before reading data.
     */
    public String getTitle() {
        load();
        return this.data.title;
    }

    public String getSalutation() {
        load();
        return this.data.salutation;
    }

    public String getLastName() {
        load();
        return this.data.lastName;
    }

    public String getFirstName() {
        load();
        return this.data.firstName;
    }

    public String getCo() {
        load();
        return this.data.co;
    }

    public String getStreet() {
        load();
        return this.data.street;
    }

    public String getHouseNumber() {
        load();
        return this.data.houseNumber;
    }

    public String getZipCode() {
        load();
        return this.data.zipCode;
    }

    public String getCity() {
        load();
        return this.data.city;
    }

    public String getCountry() {
        load();
        return this.data.country;
    }

    public String getCountryShort() {
        load();
        return this.data.countryShort;
    }

    public String getEmailAddress() {
        load();
        return this.data.emailAddress;
    }

    public String getTelephone1() {
        load();
        return this.data.telephone1;
    }

    public String getTelephone2() {
        load();
        return this.data.telephone2;
    }

    public String getFaxNumber() {
        load();
        return this.data.faxNumber;
    }

    /**
     * Resolves the stored text into a token on first use and caches it. The raw text is then
     * cleared, so later calls and the UPDATE use the token. A participant with neither a token nor
     * text throws IllegalStateException.
     */
    @NotNull
    public AccessToken getPseudonym() {
        load();
        if (this.data.pseudonym == null) {
            if (this.data.pseudonymStr == null)
                throw new IllegalStateException( "rep.pseudonymStr must not be null" );

            this.data.pseudonym = AccessToken.findByText(this.data.pseudonymStr);
            this.data.pseudonymStr = null;
        }

        return this.data.pseudonym;
    }

    /**
     * The text of the pseudonym, without resolving the token; null when the participant has none.
     */
    public String getPseudonymText() {
        load();
        return this.data.getPseudonym();
    }

    /**
     * The pseudonym as the participant table shows it and files give it: without the project's
     * prefix, see {@link #prefixedId(Evaluation, String)}; null without a pseudonym.
     */
    public String getPseudonymLabel() {
        String text = getPseudonymText();
        return text == null ? null : PasswordUtils.stripPrefix(text);
    }

    public boolean isArchived() {
        load();
        return this.data.archived;
    }

    /**
     * Like each plain setter down to setFaxNumber, it marks the entity modified only when the new
     * value differs under collated comparison, so writing an equal value leaves nothing to save.
     */
    public void setSalutation( String newValue ) {
        load();
        if ( ! Messages.equalsCollated( this.data.salutation, newValue ) ) {
            this.data.salutation = newValue;
            setModified2();
        }
    }

    public void setTitle( String newValue ) {
        load();
        if ( ! Messages.equalsCollated( this.data.title, newValue ) ) {
            this.data.title = newValue;
            setModified2();
        }
    }

    public void setLastName( String newValue ) {
        load();
        if ( ! Messages.equalsCollated( this.data.lastName, newValue ) ) {
            this.data.lastName = newValue;
            setModified2();
        }
    }

    public void setFirstName( String newValue ) {
        load();
        if ( ! Messages.equalsCollated( this.data.firstName, newValue ) ) {
            this.data.firstName = newValue;
            setModified2();
        }
    }

    public void setCo( String newValue ) {
        load();
        if ( ! Messages.equalsCollated( this.data.co, newValue ) ) {
            this.data.co = newValue;
            setModified2();
        }
    }

    public void setStreet( String newValue ) {
        load();
        if ( ! Messages.equalsCollated( this.data.street, newValue ) ) {
            this.data.street = newValue;
            setModified2();
        }
    }

    public void setHouseNumber( String newValue ) {
        load();
        if ( ! Messages.equalsCollated( this.data.houseNumber, newValue ) ) {
            this.data.houseNumber = newValue;
            setModified2();
        }
    }

    public void setZipCode( String newValue ) {
        load();
        if ( ! Messages.equalsCollated( this.data.zipCode, newValue ) ) {
            this.data.zipCode = newValue;
            setModified2();
        }
    }

    public void setCity( String newValue ) {
        load();
        if ( ! Messages.equalsCollated( this.data.city, newValue ) ) {
            this.data.city = newValue;
            setModified2();
        }
    }

    public void setCountry( String newValue ) {
        load();
        if ( ! Messages.equalsCollated( this.data.country, newValue ) ) {
            this.data.country = newValue;
            setModified2();
        }
    }

    public void setCountryShort( String newValue ) {
        load();
        if ( ! Messages.equalsCollated( this.data.countryShort, newValue ) ) {
            this.data.countryShort = newValue;
            setModified2();
        }
    }

    public void setEmailAddress( String newValue ) {
        load();
        if ( ! Messages.equalsCollated( this.data.emailAddress, newValue ) ) {
            this.data.emailAddress = newValue;
            setModified2();
        }
    }

    public void setTelephone1( String newValue ) {
        load();
        if ( ! Messages.equalsCollated( this.data.telephone1, newValue ) ) {
            this.data.telephone1 = newValue;
            setModified2();
        }
    }

    public void setTelephone2( String newValue ) {
        load();
        if ( ! Messages.equalsCollated( this.data.telephone2, newValue ) ) {
            this.data.telephone2 = newValue;
            setModified2();
        }
    }

    public void setFaxNumber( String newValue ) {
        load();
        if ( ! Messages.equalsCollated( this.data.faxNumber, newValue ) ) {
            this.data.faxNumber = newValue;
            setModified2();
        }
    }

    /**
     * Compares only against a resolved token. If only raw text is held, any non-null argument
     * counts as a change, while null changes nothing and the text stays. On a change, the raw text
     * is cleared so the new token is what gets saved.
     */
    public void setPseudonym( AccessToken rawString ) {
        load();
        if ( (this.data.pseudonym == null && rawString != null) || (this.data.pseudonym != null && !this.data.pseudonym.equals( rawString )) ) {
            this.data.pseudonym = rawString;
            this.data.pseudonymStr = null;
            setModified2();
        }

    }

    public Evaluation getProject() {
        load();
        return this.data.project;
    }

    /**
     * Under Klops the pseudonym text is shown. Every other distribution formats the name against
     * the current application database.
     */
    @Override
    public String toString() {
        if (Initializer.isKlops()) {
            return getParticipantNameFallback();
        } else {
            return getDisplayName(Application.getDatabase());
        }
    }

    /**
     * The participant type of the given evaluation picks the format. Anonymous groups show the
     * last name. Known subtypes combine title, first name and last name through message keys:
     * title "Dr" and last name "Meier" without a first name use "participant.title.lastname".
     * Other types leave the name null, and any empty result falls back to the pseudonym text.
     */
    public String getDisplayName(Evaluation database) {
        load();

        String recipient = null;
        ParticipantType projectMode = database.getParticipantType();

        if (projectMode == ParticipantType.ANONYMOUS_GROUPS) {
            recipient = this.data.lastName;
        } else if (projectMode.isKnownSubtype()) {
            if ( !Stuff.isEmpty(this.data.title)) {
                if ( !Stuff.isEmpty(this.data.lastName)) {
                    if ( !Stuff.isEmpty(this.data.firstName)) {
                        recipient = Messages.getString( "participant.title.firstname.lastname", this.data.title, this.data.firstName, this.data.lastName );
                    } else {
                        recipient = Messages.getString( "participant.title.lastname",this.data.title, this.data.lastName );
                    }
                } else {
                    if ( !Stuff.isEmpty(this.data.firstName)) {
                        recipient = Messages.getString( "participant.title.firstname", this.data.title, this.data.firstName );
                    } else {
                        recipient = this.data.title;
                    }
                }
            } else {
                if ( !Stuff.isEmpty(this.data.lastName)) {
                    if ( !Stuff.isEmpty(this.data.firstName) )
                        recipient = Messages.getString( "participant.firstname.lastname", this.data.firstName, this.data.lastName );
                    else
                        recipient = this.data.lastName;
                } else {
                    if ( !Stuff.isEmpty(this.data.firstName)) {
                        recipient = this.data.firstName;
                    } else {
                        recipient = "";
                    }
                }
            }
            // Every branch above assigns a non-null string, so trimming is defined here. A name
            // made only of spaces ends up empty and takes the fallback.
            recipient = recipient.trim();
        }

        if (Stuff.isEmpty(recipient)) {
            recipient = getParticipantNameFallback();
            if (recipient == null) {
                // Reached only when the fallback itself is null.
                recipient = "?????";
            }
        }

        return recipient;
    }

    /**
     * Compares pseudonym texts, or the no-pseudonym message, through compareNames, not the display
     * names.
     */
    public int compareByName(@NotNull Participant other) {
        return ComparatorUtil.compareNames( getParticipantNameFallback(), other.getParticipantNameFallback() );
    }

    @Override
    public boolean equals( Object o ) {
        // A participant whose id is null is unequal to every object, itself included, and load()
        // is skipped for it.
        if ( this.data != null && this.data.id == null ) {
            return false;
        }

        load();

        if ( this == o ) {
            return true;
        }
        if ( ! ( o instanceof Participant ) ) {
            return false;
        }

        final Participant other = (Participant) o;

        // Equality is decided by the data holders alone, so two entities with equal values are
        // equal.
        if ( this.data != null ? ! this.data.equals( other.data ) : other.data != null ) {
            return false;
        }


        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same data holder that equals compares, after loading it.
        load();

        int result;
        result = ( this.data != null ? this.data.hashCode() : 0 );

        return result;
    }

    /**
     * Deletion is allowed only when no raw-data row refers to this participant by plain id,
     * encrypted id, or domain-prefixed token text. getPseudonym throws first for a participant
     * without a token.
     */
    @Override
    public boolean canDelete()  {
        AccessToken token = getPseudonym();
        try (AbstractQuery query = database.prepare("SELECT id FROM rawdatavl WHERE participantid=? OR cryptedparticipantid=? OR token=?")) {
            query.setIntParam(1, getId());
            query.setString(2, getEncryptedId());
            query.setString(3, AccessToken.withDomainPrefix(getProject(), token.getTextrep()));
            return ! query.executeQuery().next();
        }
    }

    /**
     * Runs everything on one write connection. It first reads the surveys that have events for
     * this participant, then deletes dependent rows, the parked entries and the participant row,
     * flushes token usage and commits. Only then does it clear the id, close the entity, clear the
     * groups of those courses and notify the project. An SQLException is reported and passed to
     * releaseWriteConnection.
     */
    @Override
    public void delete() {
        Connection connection = null;
        SQLException ex = null;
        // The token is resolved before the connection is opened, so a participant without a token
        // throws before anything is deleted.
        AccessToken userToken = getPseudonym();
        try {
            Evaluation project = getProject();
            connection = database.getWriteConnection( this.getClass() );

            // Read before any deletion, so the list holds every survey that had an event for this
            // participant.
            List<Integer> courseIds = new ArrayList<>();
            try (PreparedStatement ps = connection.prepareStatement(
                    "SELECT DISTINCT surveyid FROM participantsurveyevent WHERE participantid=?"
            )) {
                ps.setInt(1, this.getId());
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next())
                        courseIds.add(rs.getInt(1));
                }
            }
            
            this.delete(connection);
            ParkedParticipants.deleteByParticipant(connection, this);
            try (PreparedStatement ps = connection.prepareStatement(
                    "DELETE FROM participant WHERE id=?"
            )) {
                ps.setInt(1, this.getId());
                ps.executeUpdate();
            }
            userToken.flushUsageOn(connection);

            // In-memory state changes only after the commit, so a failed delete leaves the entity
            // and its id as they were.
            connection.commit();

            onNotFound();
            close();

            // The ids were collected before the delete, because onNotFound has cleared this
            // entity's id by now.
            for (var cid : courseIds) {
                Course.loadFromDB2(cid).clearGroups();
            }

            project.participantsChanged();
        } catch ( SQLException e ) {
            ex = e;
            ErrorReporter.report( e );
        } finally {
            database.releaseWriteConnection( connection, ex );
        }
    }

    /**
     * Same as {@link #getFreeValue(int)}.
     */
    public String getParticipantField( int number ) {
        return getFreeValue( number );
    }

    /**
     * The number selects free field 1 to 5 of the loaded data.
     */
    public String getFreeValue( int number ) {
        load();
        return this.data.getFree( number );
    }

    /**
     * Reads the column straight from the given connection, so the cached data is neither used nor
     * updated. The number is placed into the column name, e.g. 3 gives "free3". Returns null when
     * no row has this id.
     */
    public String loadFreeValue(Connection connection, int number) throws SQLException {
        try (PreparedStatement ps = connection.prepareStatement("SELECT free" + number + " FROM participant WHERE id=?")) {
            ps.setInt(1, this.getId());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next())
                    return rs.getString(1);
            }
        }
        return null;
    }

    public void setFreeValue( int number, String newValue ) {
        load();
        if ( ! Messages.equalsCollated( this.data.getFree( number ), newValue ) ) {
            this.data.setFree(number, newValue);
            setModified2();
        }
    }

    /**
     * Writes one free column directly on the caller's connection and then closes the entity, just
     * as delete does after removing the row. The in-memory data is not changed.
     */
    public void saveFreeValue(Connection connection, int number, String newValue) throws SQLException {
        try (PreparedStatement ps = connection.prepareStatement("UPDATE participant SET free" + number + "=? WHERE id=?")) {
            ps.setString(1, newValue);
            ps.setInt(2, this.getId());
            ps.executeUpdate();
            close();
        }
    }

    /**
     * Sets the expiry of the token row whose text is this participant's token, inside the caller's
     * transaction. The Klops check runs first on the same connection.
     */
    private void saveTokenExpiry(Connection connection, long newExpiry) throws SQLException {
        Initializer.requireDistributionType(connection, SurveyType2.KLOPS);
        try (PreparedStatement ps = connection.prepareStatement("UPDATE token SET expires=? WHERE textrep=(SELECT token FROM participant WHERE id=?)")) {
            ps.setTimestamp(1, new Timestamp(newExpiry));
            ps.setInt(2, this.getId());
            ps.executeUpdate();
        }
    }

    /**
     * free1 holds the start date as text. Under any distribution but Klops, the requirement check
     * runs before the field is read.
     */
    public Date getDate1() {
        Initializer.requireDistributionTypeAny( SurveyType2.KLOPS );
        return Stuff.parseDate( getFreeValue( 1 ) );
    }

    /**
     * Stores the date as formatted text in free1, which marks the entity modified if the text
     * differs.
     */
    public void setDate1( Date timePrimary ) {
        Initializer.requireDistributionTypeAny( SurveyType2.KLOPS );
        setFreeValue( 1, Stuff.formatDate( timePrimary ) );
    }

    public void saveDate1(Connection connection, Date timePrimary) throws SQLException {
        Initializer.requireDistributionType(connection, SurveyType2.KLOPS);
        saveFreeValue( connection,1, Stuff.formatDate(timePrimary) );
    }

    /**
     * Also moves the in-memory token expiry to the end date plus the exam tolerance, so access
     * ends with the exam. A participant without a token throws in getPseudonym.
     */
    public void setDate2( Date secondaryDate ) {
        Initializer.requireDistributionTypeAny( SurveyType2.KLOPS );
        setFreeValue( 2, Stuff.formatDate( secondaryDate ) );
        getPseudonym().setExpires(ExamSettings.addTolerance(secondaryDate).getTime());
    }

    /**
     * Writes the end date and the token expiry through the same connection, so both commit or fail
     * together.
     */
    public void saveDate2(Connection connection, Date secondaryDate) throws SQLException {
        Initializer.requireDistributionType(connection, SurveyType2.KLOPS);
        saveFreeValue( connection,2, Stuff.formatDate(secondaryDate) );
        saveTokenExpiry(connection, ExamSettings.addTolerance(secondaryDate).getTime());
    }

    /**
     * Reads free2 from the database, not from the cached data.
     */
    public Date loadDate2(Connection connection) throws SQLException {
        Initializer.requireDistributionTypeAny( SurveyType2.KLOPS );
        return Stuff.parseDate( loadFreeValue( connection, 2 ) );
    }

    public Date getDate2() {
        Initializer.requireDistributionTypeAny( SurveyType2.KLOPS );
        return Stuff.parseDate( getFreeValue(2) );
    }

    /** Same as {@link #getDate1()}: when the participant's online exam starts. */
    public Date getOnlineTimeStart() {
        return getDate1();
    }

    /** Same as {@link #getDate2()}: when the participant's online exam ends. */
    public Date getOnlineTimeEnd() {
        return getDate2();
    }

    /**
     * Stores the number as decimal text in free3: 42 becomes "42".
     */
    public void saveLongValue(Connection connection, long value) throws SQLException {
        Initializer.requireDistributionType(connection, SurveyType2.KLOPS);
        saveFreeValue( connection, 3, String.valueOf(value) );
    }

    /**
     * Same as saveLongValue, but it changes only the in-memory free3.
     */
    public void setLongValue( long value ) {
        Initializer.requireDistributionTypeAny( SurveyType2.KLOPS );
        setFreeValue( 3, String.valueOf(value) );
    }

    /**
     * -1 is stored as the text "-1".
     */
    public void resetLongValue(Connection connection) throws SQLException {
        Initializer.requireDistributionType(connection, SurveyType2.KLOPS);
        this.saveLongValue(connection, -1L);
    }

    /**
     * Long.parseLong throws NumberFormatException when free3 is null, for example when no row
     * matches, or when it holds non-numeric text.
     */
    public long loadLongValue(Connection connection) throws SQLException {
        Initializer.requireDistributionType(connection, SurveyType2.KLOPS);
        return Long.parseLong(this.loadFreeValue(connection, 3));
    }

    /**
     * True only when free4 equals "true" under collation. Null or any other text gives false.
     */
    public boolean getFlag() {
        Initializer.requireDistributionTypeAny( SurveyType2.KLOPS );
        return Messages.equalsCollated( this.getFreeValue( 4 ), "true" );
    }

    /**
     * Whether the exam participant is logged in on the exam server, i.e. waits for the exam to
     * start: the flag the server sets in free4, see {@link #getFlag()}.
     */
    public boolean isLoggedIn() {
        return getFlag();
    }

    public void resetFlag(Connection connection) throws SQLException {
        Initializer.requireDistributionType(connection, SurveyType2.KLOPS);
        // Clears the flag in free4, the slot that getFlag reads.
        saveFreeValue( connection, 4, "false" );
    }

    /**
     * Compares the plain boolean and marks the entity modified only on an actual change.
     */
    public void setArchived(boolean archive) {
        load();
        if ( this.data.archived != archive ) {
            this.data.archived = archive;
            setModified2();
        }
    }
    
    /**
     * Copies all values through the setters, so only fields that really differ mark the entity
     * modified. The free field holding the project's group attribute may be left alone. This
     * happens when the new value is null, or when the participant has a mapping and key changes
     * are either unchecked or rejected by checkFreeValueChange. For example, with the key in
     * free2, a mapping, and a rejection message, free2 keeps its old value.
     */
    public void copyFrom( ParticipantData newData ) {
        setSalutation( newData.salutation );
        setTitle( newData.title );
        setLastName( newData.lastName );
        setFirstName( newData.firstName );
        setCo( newData.co );
        setStreet( newData.street );
        setHouseNumber( newData.houseNumber );
        setZipCode( newData.zipCode );
        setCity( newData.city );
        setCountry( newData.country );
        setCountryShort( newData.countryShort );
        setEmailAddress( newData.emailAddress );
        setTelephone1( newData.telephone1 );
        setTelephone2( newData.telephone2 );
        setFaxNumber( newData.faxNumber );

        // 0 means no free field is protected, so all five are copied.
        int freiIndex = 0;
        Evaluation veranstaltung = this.getProject();

        String feldName = veranstaltung.getGroupAttribute();
        if (feldName != null) {
            freiIndex = veranstaltung.getFreeIndex( feldName );
            String groupAttributeValue = newData.getFree( freiIndex );
            if (freiIndex > 0 && groupAttributeValue != null) {
                // Without a mapping the key may change freely, so protection is lifted.
                if ( !this.hasMapping() )
                    freiIndex = 0;
                else if (veranstaltung.getSurveyMode().isKeyChangeChecked()
                        && checkFreeValueChange(freiIndex, groupAttributeValue) == null)
                    freiIndex = 0;
            }
        }

        // Each check skips only the protected slot. An index outside 1 to 5 protects nothing.
        if ( freiIndex != 1 ) {
            setFreeValue( 1, newData.free1 );
        }
        if ( freiIndex != 2 ) {
            setFreeValue( 2, newData.free2 );
        }
        if ( freiIndex != 3 ) {
            setFreeValue( 3, newData.free3 );
        }
        if ( freiIndex != 4 ) {
            setFreeValue( 4, newData.free4 );
        }
        if ( freiIndex != 5 ) {
            setFreeValue( 5, newData.free5 );
        }
    }

    /**
     * Returns a message when a key change must be refused, and null when it is allowed or the rule
     * does not apply. The removed keys are the old comma items minus the new ones: old "A,B" and
     * new "A" remove B. The first selected survey whose answer text was removed blocks the change
     * if it is running or already confirmed for this participant.
     */
    String checkFreeValueChange( int number, String newValue ) {
        Evaluation project = this.getProject();
        if (!project.getSurveyMode().isCategoryMode()) {
            return null;
        }

        String fieldName = project.getGroupAttribute();
        if (fieldName == null)
            return null;

        String oldValue;
        int free = project.getFreeIndex( fieldName );
        if (free != number)
            return null;

        oldValue = this.getFreeValue( free );

        Collection strings = CollectionUtils.subtract(Arrays.asList(oldValue.split(",")), Arrays.asList(newValue.split(",")));
        // The selected surveys come from the current, not yet changed, key value.
        for (Course survey : getSelectedSurveys()) {
            if (strings.contains(SurveyType.getAnswerText(survey))) {
                if (survey.getEvaluationStatus() == EvaluationStatus.RUN)
                    return "Für \"%s\" können online Bewertungen abgegeben werden.".formatted(survey.getName());
                else if (this.getStatus(survey).isConfirmed())
                    return "Für \"%s\" liegen bereits Bewertungen vor.".formatted(survey.getName());
            }
        }

        return null;
    }

    /**
     * Returns the holder itself, not a copy. Writing to it bypasses the collation check and
     * setModified2.
     */
    public ParticipantData getData() {
        load();
        return this.data;
    }

    public static List<ImportColumn<Participant,ActionKind>> getActions(PseudonymMode pseudonymIntegration) {
        return Participant.buildActions( Application.getDatabase(), pseudonymIntegration );
    }

    /**
     * Builds the import or export columns in this order: a group-name column for anonymous groups,
     * the available standard fields for known subtypes, then the labelled free fields 1 to 5.
     * Pseudonym import columns are put in front, and export columns are appended at the end.
     */
    public static List<ImportColumn<Participant, ActionKind>> buildActions(Evaluation project, PseudonymMode pseudonymMode) {
        List<ImportColumn<Participant, ActionKind>> actions = new ArrayList<>();

        final ParticipantType participantType = project.getParticipantType();
        if (participantType == ParticipantType.ANONYMOUS_GROUPS) {
            actions.add(new GroupNameColumn2(project));
        }

        if (participantType.isKnownSubtype()) {
            if (ParticipantField.SALUTATION.isAvailableFor( project ))
                actions.add( new SalutationColumn2() );

            if (ParticipantField.TITLE.isAvailableFor( project ))
                actions.add( new TitleColumn2() );

            if (ParticipantField.LASTNAME.isAvailableFor( project ))
                actions.add( new LastNameColumn9() );

            if (ParticipantField.FIRSTNAME.isAvailableFor( project ))
                actions.add( new FirstNameColumn8() );
            
            if (ParticipantField.CO.isAvailableFor( project ))
                actions.add( new CompanyColumn());

            if (ParticipantField.STREET.isAvailableFor( project ))
                actions.add( new StreetColumn2() );

            if (ParticipantField.HOUSENUMBER.isAvailableFor( project ))
                actions.add( new HouseNumberColumn2() );
            
            if (ParticipantField.ZIPCODE.isAvailableFor( project ))
                actions.add( new ZipcodeColumn());

            if (ParticipantField.CITY.isAvailableFor( project ))
                actions.add( new CityColumn2() );

            if (ParticipantField.COUNTRY.isAvailableFor( project ))
                actions.add( new CountryColumn2() );

            if (ParticipantField.COUNTRYSHORT.isAvailableFor( project ))
                actions.add( new CountryShortColumn2() );

            if (ParticipantField.TELEPHONE1.isAvailableFor( project ))
                actions.add( new Telephone1Column2() );

            if (ParticipantField.TELEPHONE2.isAvailableFor( project ))
                actions.add( new Telephone2Column2() );

            if (ParticipantField.FAXNUMBER.isAvailableFor( project)) 
                actions.add( new FaxColumn2() );

            if (ParticipantField.EMAIL_ADDRESS.isAvailableFor( project )) 
                actions.add( new EmailColumn8() );
        }

        String fieldName = project.getGroupAttribute();
        int free = project.getFreeIndex( fieldName );
        List<String> keySuggestions = null;
        if (fieldName != null) {
            // Suggested key values are the distinct group-attribute values of the project's
            // courses.
            keySuggestions = Course.findDistinctFreeValues(project, project.getAttributeIndex(fieldName));
        }
        for (int i = 1; i <= 5; i++) {
            String name = getFreeLabel(i, project);
            if (name != null) {
                boolean foundAsKey = (free == i);
                if (foundAsKey) {
                    // In multi-key modes the key field becomes a token-list column and skips the
                    // plain free-field column.
                    if (project.getSurveyMode().allowsMultipleKeys()) {
                        actions.add(new TokenListColumn(i, name, keySuggestions));
                        continue;
                    }
                }
                // Only the key field gets suggestions; the other free fields get null.
                actions.add(new CustomFieldColumn2(i, name, foundAsKey ? keySuggestions : null));
            }
        }

        if (participantType.isPseudonymousLike()) {
            if (pseudonymMode.isImport()) {

                // Inserting at 0 and then at 1 puts the pseudonym column first and the push-id
                // column second.
                actions.add(0, new PseudonymColumn4(project, pseudonymMode));
                actions.add(1, new PushIdColumn2());
            }
            if (pseudonymMode == PseudonymMode.EXPORT) {
                actions.add(new PseudonymUrlColumn());
                actions.add(new DbIdColumn());
                actions.add(new BarcodeColumn());
                actions.add(new PushIdColumn2());
            }
        }

        return (actions);
    }

	/**
	 * The name of participant field 1 to 5 of the evaluation; texts use it as the variable that
	 * SettingSupport.fillQuestions fills with the participant's value.
	 */
	public static String getAnswerKey(int number, Evaluation evaluation) {
		return evaluation.getParticipantFieldName(number);
	}

	/**
	 * A null label marks the free field as unused, so buildActions leaves it out.
	 */
	public static String getFreeLabel(int number, Evaluation database) {
		return database.getFreeLabel(number);
	}

	/**
	 * Changes the label on the current application database, not on a given evaluation.
	 */
	public static void setFreeLabel(int number, String label) {
        Evaluation database = Application.getDatabase();
        database.setFreeLabel(number, label);
	}

	public static String getFreeLabelDefault(int number) {
        return Application.getDatabase().getFreeLabelDefault(number);
    }

	public static void setFreeLabelDefault(int number, String value) {
        Application.getDatabase().setFreeLabelDefault(number, value);
    }

	/**
	 * Loads every non-archived participant only to test for emptiness. Returns null as soon as one
	 * exists.
	 */
	public static String getEmptyListMessage() {
        if (getAll(Application.getDatabase()).isEmpty()) {
            return "Es sind noch keine " + getPluralLabelAccusative() + " angelegt";
        } else {
            return null;
        }
	}

    public static List<Participant> getAll(Evaluation project) {
        return queryParticipants( project, false, 0, null );
    }

    public static List<Participant> getArchivedAll(Evaluation project) {
        return queryParticipants(project, true, 0, null);
    }

    /**
     * A null archive flag returns both archived and active participants. The free-field filter is
     * applied only under QuestorPro. Parameters are bound in the order the SQL was built: project,
     * archive flag, then the filter values. Each id is resolved through the cache.
     */
    public static List<Participant> queryParticipants( Evaluation project, Boolean isArchived, int freeIndex, String attributeFilter ) {
        StringBuilder builder = new StringBuilder( "SELECT id FROM participant WHERE projectid=?" );
        if (isArchived != null) {
            builder.append(" AND archived=?");
        }
        LinkedList<String> freeValues = new LinkedList<>();

        if (Initializer.isQuestorPro()) {
            builder.append(buildFreeFilter(freeValues, attributeFilter, freeIndex, project.getSurveyMode()));
        }

        try (AbstractQuery query = database.prepare(builder.toString())) {
            int param = 1;
            query.setIntParam(param++, project.getId());
            if (isArchived != null) {
                query.setBoolean(param++, isArchived);
            }
            for (String value : freeValues) {
                query.setString(param++, value);
            }
            return readParticipants(query.executeQuery(), "id");
        }
    }

    /**
     * Returns an empty string when there is no valid index (below 1) or no filter value. With
     * index 3, value X and multiple keys allowed, it builds " AND (free3=? OR free3 LIKE ? OR
     * free3 LIKE ? OR free3 LIKE ?)" and appends X, "X,%", "%,X,%" and "%,X" to freeValues. That
     * matches X as a whole item in a comma list.
     */
    private static @NotNull String buildFreeFilter(LinkedList<String> freeValues, String attributeFilter, int freeIndex, SurveyType questorMode) {
        String codes = "";
        if (freeIndex >= 1 && attributeFilter != null) {
            String freeName = "free"+freeIndex;
            StringBuilder filter = new StringBuilder();
            filter.append(" AND (").append(freeName).append("=?");
            // freeValues is filled in placeholder order, so callers must bind it right after their
            // own earlier parameters.
            freeValues.add(attributeFilter);
            if (questorMode.allowsMultipleKeys()) {
                freeValues.add(attributeFilter+",%");
                filter.append(" OR ").append(freeName).append(" LIKE ?");
                freeValues.add("%,"+attributeFilter+",%");
                filter.append(" OR ").append(freeName).append(" LIKE ?");
                freeValues.add("%,"+attributeFilter);
                filter.append(" OR ").append(freeName).append(" LIKE ?");
            }
            codes = filter.append(")").toString();
        }
        return codes;
    }

    /**
     * True when another participant of the project has the same last name and a different token.
     * Under SQL comparison rules, rows whose token is NULL never satisfy token!=? and are not
     * counted.
     */
    public static boolean isDuplicate(Evaluation project, String lastName, @Nullable String myPseudonymStr) {
        final String query = "SELECT id FROM participant WHERE projectid=? AND token!=? AND lastname=?";
        try (AbstractQuery statement = database.prepare(queryBuilder.translate(query))) {
            statement.setIntParam(1, project.getId());
            // The caller passes the unprefixed text; it is prefixed with the project id here to
            // match the stored form.
            statement.setString(2, myPseudonymStr == null ? "" : prefixedId(project, myPseudonymStr));
            statement.setString(3, lastName);
            return statement.executeQuery().next();
        }
    }

    /**
     * Counts all participants of the project, archived ones included.
     */
    public static int countParticipants(Evaluation project) {
        try (AbstractQuery selectCount = database.prepare( "SELECT COUNT(id) FROM participant WHERE projectid=?" )) {
            selectCount.setIntParam( 1, project.getId() );
            ResultSetWrapper result = selectCount.executeQuery();
            result.next();
            return result.getInt( 1 );
        }
    }

    /**
     * Keeps the row order of the result and resolves each id through the cache.
     */
    private static List<Participant> readParticipants(ResultSetWrapper rs, @NonNls String columnName) {
        List<Participant> rep = new ArrayList<>();
        while (rs.next()) {
            rep.add(loadFromDB2(rs.getInt(columnName)));
        }
        return rep;
    }

    public DatedLabel getStatus( Course survey ) {
        return helper.getStatus( survey );
    }

    public DatedLabel getStatusFor( Course survey ) {
        return helper.getPrintedStatus( survey );
    }

    /**
     * Picks the survey with the latest last-event date for this participant. A dated survey always
     * replaces an undated pick, a later date replaces an earlier one, and ties keep the earlier
     * survey. With dates d1 before d2 on the second and third of three surveys, the third wins. An
     * empty survey list makes get(0) throw.
     */
    public DatedLabel getLatestStatus() {
        List<Course> surveys = getProject().getSurveys();
        Course currentlyBestFit = surveys.get(0);
        for (Course checkSurvey : surveys) {
            Date date1 = currentlyBestFit.getLastEventDate( this );
            Date date2 = checkSurvey.getLastEventDate( this );
            if (date2 != null && date1 == null)
                currentlyBestFit = checkSurvey;
            if (date1 != null && date2 != null)
                if (date2.after( date1 ))
                    currentlyBestFit = checkSurvey;
        }

        return getStatusFor( currentlyBestFit );
    }

    /**
     * Uses the stored pseudonym text without resolving the token, and falls back to a message when
     * there is none.
     */
    public String getParticipantNameFallback() {
        load();
        String pseudonymText = this.data.getPseudonym();
        if (pseudonymText != null)
            return pseudonymText;
        else
            return Messages.getString( "participant.nopseudonym" );
    }

    /**
     * Works only under QuestorPro, and only for universal tokens or projects with anonymous
     * groups. The text is looked up without a project prefix, so the project only decides whether
     * a lookup happens at all.
     */
    public static Participant findByPseudonym(AccessToken userKey, Evaluation project) {
        if (!Initializer.isQuestorPro())
            return null;

        if (userKey != null && (userKey.isUniversal() || project.getParticipantType() == ParticipantType.ANONYMOUS_GROUPS)) {
            String pseudonymStr = userKey.getTextrep();
            if (pseudonymStr != null && ! pseudonymStr.isEmpty()) {
                return findByPseudonymString(pseudonymStr);
            }
        }

        return null;
    }

    /**
     * Looks up the text as given, without a project prefix. An SQLException is logged and gives
     * null.
     */
    @Nullable
    public static Participant findByPseudonymString(String foo) {
        Connection con = null;
        SQLException ex = null;
        try {
            con = database.getReadConnection(Participant.class);
            return findByTokenIn(con, foo, null);
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "", e);
            ex = e;
        } finally {
            database.releaseReadConnection(con, ex);
        }
        return null;
    }

    /**
     * Like findByPseudonymString, but a non-null project prefixes the token with its id before the
     * lookup.
     */
    @Nullable
    public static Participant findByToken( String token, Evaluation optionalProject ) {
        Connection con = null;
        SQLException ex = null;
        try {
            con = database.getReadConnection( Participant.class );
            return findByTokenIn( con, token, optionalProject );
        } catch ( SQLException e ) {
            logger.log( Level.SEVERE, "", e );
            ex = e;
        } finally {
            database.releaseReadConnection( con, ex );
        }
        return null;
    }

    @Nullable
    public static Participant findByTokenIn(Connection connection, String token, Evaluation evaluation) throws SQLException {
        if (!Initializer.isQuestorPro() && !Initializer.isKlops()) {
            logger.log(Level.SEVERE, "wrong distribution type! only for questor and klops!");
            return null;
        }

        if (evaluation != null) {


            token = prefixedId( evaluation, token );
        }

        final String sql = "SELECT id FROM participant WHERE token=? OR token=(SELECT universal FROM token WHERE textrep=?)";
        try (PreparedStatement findByToken = connection.prepareStatement(sql)) {
            findByToken.setString(1, token);
            findByToken.setString(2, token);
            try (ResultSet rs = findByToken.executeQuery()) {
                if (!rs.next())
                    return null;
                return loadFromDB2(rs.getInt(1));
            }
        }
    }

    /**
     * Returns the raw token column. Null is returned both for a missing row and for a row without
     * a token.
     */
    public static String loadToken(Connection connection, int participantId) throws SQLException {
        final String query = "SELECT token FROM participant WHERE id=?";
        try (PreparedStatement statement = connection.prepareStatement(query)) {
            statement.setInt(1, participantId);
            try (ResultSet rs = statement.executeQuery()) {
                if (rs.next())
                    return rs.getString( 1 );
                else
                    return null;
            }
        }
    }

    /**
     * Narrows participants of the course's project by the course's group-attribute value and by
     * the selection. ALL first batch-loads the whole project, which also resolves pseudonyms in
     * one pass, and then returns the non-archived ones. The other selections run their own
     * queries, which do not filter on archive state. Every result is sorted with compareTo.
     */
    public static List<Participant> getByFilter(@NotNull Course course, @NotNull ParticipantSelection selection) {
        Evaluation project = course.getProject();

        int attributeField = 0;
        String attributeFilter = null;
        String gruppenAttribut = project.getGroupAttribute();
        if (gruppenAttribut != null) {
            attributeField = project.getFreeIndex(gruppenAttribut);
            // The course's value for the group attribute becomes the free-field filter that
            // participants must match.
            attributeFilter = course.getAttribute(project.getAttributeIndex(gruppenAttribut));
        }

        if (selection == ParticipantSelection.ALL) {
            loadAllParticipants(project, null, 0, 0);
            List<Participant> allParticipants = queryParticipants(project, false, attributeField, attributeFilter);
            Collections.sort(allParticipants);
            return allParticipants;
        } else {
            LinkedList<String> freeValues = new LinkedList<>();
            String freeFilter = buildFreeFilter(freeValues, attributeFilter, attributeField, project.getSurveyMode());


            List<Participant> participants;
            ParticipantType mode = project.getParticipantType();
            if (selection == ParticipantSelection.ANSWERED) {
                final boolean includeParked = Initializer.isFeatureAllowed( Feature.PARKED_PAPER );
                // The parked clause is joined with OR inside the parentheses, so parked
                // participants count as answered.
                final String queryPart3 = includeParked ? " OR id IN (SELECT participantid FROM participantsurveyparked WHERE surveyid=?)" : null;

                String authFilter;
                // Types without a visible mapping can only be matched by token usage. The others
                // match by participant id in the raw data.
                if (mode==ParticipantType.KNOWN_NO_MAPPING || mode==ParticipantType.KNOWN_INVISIBLE_MAPPING) {


                    authFilter = "token IN (SELECT token FROM wurdebenutzt WHERE veranstaltungid=?)" + Stuff.emptyIfNull(queryPart3);
                } else {
                    authFilter = "id IN (SELECT participantid FROM rawdatavl WHERE veranstaltungid=?)" + Stuff.emptyIfNull(queryPart3);
                }

                // Placeholders are the project, then the filter values, then the course id, and
                // the course id again for the parked clause.
                String fragen = "SELECT id FROM participant WHERE projectid=?" + freeFilter + " AND (" + authFilter + " )";

                try (AbstractQuery query = database.prepare(fragen)) {
                    int i = 1;
                    query.setIntParam(i++,  project.getId());
                    for (String value : freeValues) {
                        query.setString(i++, value);
                    }

                    query.setIntParam(i++, course.getId());
                    if (queryPart3 != null)
                        query.setIntParam(i, course.getId());

                    participants = Participant.readParticipants(query.executeQuery(), "id");
                }

            } else if (selection == ParticipantSelection.NOT_ANSWERED) {
                String abfrage;
                if (mode==ParticipantType.KNOWN_NO_MAPPING || mode==ParticipantType.KNOWN_INVISIBLE_MAPPING)
                    abfrage = "SELECT id FROM participant WHERE projectid=?"+freeFilter+" AND id NOT IN (SELECT id FROM participant WHERE token IN (SELECT token FROM wurdebenutzt WHERE veranstaltungid=?))";
                else {
                    // participantid IS NOT NULL matters here: under SQL rules, a single NULL in a
                    // NOT IN list makes the condition match no row.
                    abfrage = "SELECT id FROM participant WHERE projectid=?" + freeFilter + " AND id NOT IN (SELECT participantid FROM rawdatavl WHERE participantid IS NOT NULL AND veranstaltungid=?)";
                }

                boolean hasParked = false;
                if (Initializer.isFeatureAllowed( Feature.PARKED_PAPER )) {
                    hasParked = true;
                    // Parked participants count as answered, so they are excluded from the
                    // unanswered list.
                    abfrage += " AND id NOT IN (SELECT participantid FROM participantsurveyparked WHERE surveyid=?)";
                }

                try (AbstractQuery query = database.prepare(abfrage)) {
                    int i = 1;
                    query.setIntParam(i++, project.getId());
                    for (String value : freeValues) {
                        query.setString(i++, value);
                    }
                    query.setIntParam(i++, course.getId());
                    if (hasParked)
                        query.setIntParam(i, course.getId());
                    participants = Participant.readParticipants( query.executeQuery(), "id" );
                }

            } else if (selection == ParticipantSelection.E_MAIL_SENT) {
                // Joins the survey events and keeps only participants that have the
                // access-data-mail event for this course.
                try (AbstractQuery query = database.prepare(
                        "SELECT participant.id FROM participant, participantsurveyevent  WHERE projectid=? AND participant.id=participantid" + freeFilter + " AND surveyid=? AND eventtype=?")) {
                    int i = 1;
                    query.setIntParam(i++, project.getId());
                    for (String value : freeValues) {
                        query.setString(i++, value);
                    }
                    query.setIntParam(i++, course.getId());
                    query.setIntParam(i, ProcessFlag.ACCESS_DATA_EMAIL_SENT.getDbId());
                    participants = Participant.readParticipants( query.executeQuery(), "id" );
                }
            } else if (selection == ParticipantSelection.E_MAIL_NOT_SENT) {
                try (AbstractQuery query = database.prepare("SELECT id FROM participant WHERE projectid=?" + freeFilter + " AND id NOT IN (SELECT participantid FROM participantsurveyevent WHERE surveyid=? AND eventtype=?)")) {
                    int i = 1;
                    query.setIntParam(i++, project.getId());
                    for (String value : freeValues) {
                        query.setString(i++, value);
                    }
                    query.setIntParam(i++, course.getId());
                    query.setIntParam(i, ProcessFlag.ACCESS_DATA_EMAIL_SENT.getDbId());
                    participants = Participant.readParticipants( query.executeQuery(), "id" );
                }
            } else
                throw new IllegalArgumentException("Do not know how to handle filter "+selection);

            Collections.sort(participants);

            return participants;
        }
    }

    /**
     * Returns the distinct non-null values of one free column, in database order, counting
     * archived participants too.
     */
    public static List<String> getDistinctFreeValues(Evaluation project, int number) {
        try (AbstractQuery query = database.prepare("SELECT DISTINCT(free" + number + ") FROM participant WHERE projectid=?")) {
            query.setIntParam(1, project.getId());
            ResultSetWrapper rs = query.executeQuery();
            List<String> results = new ArrayList<>();
            while (rs.next()) {
                String value = rs.getString(1);
                if (value != null) {
                    results.add(value);
                }
            }
            return results;
        }
    }

    /**
     * Lists the free-field values of participants who answered any of the surveys. The project
     * comes from the first survey, and an empty list gives an empty result. Invisible mapping
     * takes its values from countByAnswers, while other mapped or pseudonymous types join the raw
     * data. Any other type is logged and falls back to every distinct value of the project. The
     * order comes from a HashSet and is unspecified.
     */
    public static List<String> getFreeValuesForSurveys(int number, List<Course> surveys, BaseEvalData evalData) {
        if (surveys.isEmpty())
            return Collections.emptyList();

        Evaluation project = surveys.get(0).getProject();


        ParticipantType projectMode = project.getParticipantType();
        if (projectMode == ParticipantType.KNOWN_W_MAPPING || projectMode == ParticipantType.KNOWN_INVISIBLE_MAPPING || projectMode == ParticipantType.PSEUDONYMOUS || projectMode == ParticipantType.ANONYMOUS_GROUPS) {


            // When evaluation data is available, raw rows are also matched by token, not only by
            // participant id.
            boolean withTokens = evalData.isAvailable();
            if (projectMode == ParticipantType.KNOWN_INVISIBLE_MAPPING) {
                Map<List<String>, Integer> map = countByAnswers(Collections.singletonList(number), surveys, evalData);
                Set<String> realValues = new HashSet<>();
                for (List<String> keyList : map.keySet()) {
                    realValues.add(keyList.get(0));
                }
                return new ArrayList<>(realValues);
            }

            Set<String> values = new HashSet<>();
            // The survey ids are written directly into the IN list of the query.
            String veranstaltung_ids = DbEntity.joinIds(surveys);

            final String query =
                    "SELECT DISTINCT(p.free" + number + ") AS free " +
                            "  FROM participant p, rawdatavl rvl " +
                            " WHERE p.free" + number + " IS NOT NULL " +
                            "   AND (p.id=rvl.participantid" + (withTokens ? " OR p.token=rvl.token" : "") + ") " +
                            "   AND rvl.veranstaltungid IN (" + veranstaltung_ids + ")"
            ;
            try (AbstractQuery select = database.prepare(query)) {
                ResultSetWrapper rs = select.executeQuery();
                while (rs.next()) {
                    values.add(rs.getString("free"));
                }
            }
            return new ArrayList<>(values);
        } else {
            logger.log(Level.SEVERE, "der Fall hier sollte eigentlich nie auftreten... ParticipantType=" + projectMode.name());
            return getDistinctFreeValues(project, number);
        }
    }

    /**
     * Counts the answering participants of the project for each combination of normalized free
     * values. Participants are handled in chunks of 2000, so 4500 give ceil(2.25) = 3 chunks of
     * 2000, 2000 and 500. The first pass matches raw rows by encrypted id. Participants left
     * unmatched are then matched by encrypted token when evaluation data is available. Only rows
     * with votes for these surveys count.
     */
    public static Map<List<String>, Integer> countByAnswers( List<Integer> freeFIDs, List<Course> surveys, BaseEvalData evalData ) {
        if (surveys.isEmpty())
            return Collections.emptyMap();


        List<Participant> participants = Participant.getAll(surveys.get(0).getProject());
        if (participants.isEmpty())
            return Collections.emptyMap();

        boolean withTokens = evalData.isAvailable();

        Map<List<String>, Integer> rep = new HashMap<>();

        String veranstaltung_ids = DbEntity.joinIds(surveys);


        // participants are matched in chunks to keep the IN lists short
        int chunkSize = 2000;
        int chunkCount = (int)Math.ceil(participants.size() / (double)chunkSize);
        for (int chunkNr = 0; chunkNr < chunkCount; chunkNr++) {
            List<Participant> chunk = participants.subList(chunkNr*chunkSize, Math.min(participants.size(), (chunkNr+1)*chunkSize));

            // Keyed by the encrypted id, since that is the form stored in rawdatavl.
            Map<String,Participant> byEncryptedId = new HashMap<>(chunk.size());
            for (Participant participant : chunk) {
                String encryptedId = participant.getEncryptedId();
                byEncryptedId.put(encryptedId, participant);
            }
            String inList = Stuff.join(byEncryptedId.keySet(), 0, "''{0}''", ",", ",", false);

            String query = "SELECT id,cryptedparticipantid AS cid FROM rawdatavl "+
                    " WHERE cryptedparticipantid IN (" + inList + ") "+
                    "   AND veranstaltungid IN (" + veranstaltung_ids + ")";
            try (AbstractQuery select = database.prepare( query ) ) {
                ResultSetWrapper rs = select.executeQuery();
                while (rs.next()) {
                    if (!evalData.hasVotesFor( rs.getInt( "id" ), surveys ))
                        continue;

                    Participant participant = byEncryptedId.get(rs.getString("cid"));
                    if (participant == null)
                        continue;

                    List<String> freeValues = participant.getFreeValuesFor(freeFIDs);

                    // Lists of equal values are equal map keys, so participants with the same
                    // combination add to one count.
                    Integer accum = rep.get(freeValues);
                    if (accum == null) {
                        accum = 0;
                    }
                    rep.put(freeValues, accum + 1);

                    // Removing through the values view drops the map entry, so a participant
                    // counts at most once in this pass and is not tried again by token.
                    byEncryptedId.values().remove(participant);
                }
            }

            if (withTokens && ! byEncryptedId.isEmpty()) {
                Map<String,Participant> byToken = new HashMap<>(byEncryptedId.size());
                for (Participant participant : byEncryptedId.values()) {
                    // The encrypted token text is the form looked up in the token column below.
                    byToken.put(Stuff.getCipher().encrypt(participant.getPseudonym().getTextrep()), participant);
                }

                inList = Stuff.join(byToken.keySet(), 0, "''{0}''", ",", ",", false);

                query =
                        "SELECT id,token FROM rawdatavl " +
                                " WHERE token IN (" + inList + ") " +
                                "   AND veranstaltungid IN (" + veranstaltung_ids + ")";
                try (AbstractQuery select = database.prepare(query)) {
                    ResultSetWrapper rs = select.executeQuery();
                    while (rs.next()) {
                        if (!evalData.hasVotesFor(rs.getInt("id"), surveys))
                            continue;

                        Participant participant = byToken.get(rs.getString("token"));
                        if (participant == null)
                            continue;

                        List<String> freeValues = participant.getFreeValuesFor(freeFIDs);

                        Integer accum = rep.get(freeValues);
                        if (accum == null) {
                            accum = 0;
                        }
                        rep.put(freeValues, accum + 1);
                    }
                }
            }
        }



        return rep;
    }

    /**
     * Keeps the order of the given field numbers and normalizes each value, so the list is
     * suitable as a counting key.
     */
    @NotNull
    private List<String> getFreeValuesFor(List<Integer> freeFIDs) {
        List<String> values = new ArrayList<>();
        for (Integer vlid : freeFIDs) {
            values.add(Stuff.normalize(this.getFreeValue(vlid)));
        }
        return values;
    }

    /**
     * Works only under QuestorPro, and negative or null ids give null. A plain participant id
     * above 0 wins; JDBC's getInt returns 0 for NULL. Otherwise the encrypted id is decrypted, and
     * a row with neither gives null.
     */
    @Nullable
    public static Integer getParticipantIdByRawId(Connection connection, Integer rawDataId) throws SQLException {
        if (!Initializer.isQuestorPro() || rawDataId == null || rawDataId < 0)
            return null;

        final String query = "SELECT participantid, cryptedparticipantid FROM rawdatavl WHERE id=?";
        try (PreparedStatement statement = connection.prepareStatement(query)) {
            statement.setInt(1, rawDataId);
            try (ResultSet rs = statement.executeQuery()) {
                if (rs.next()) {
                    int participantId = rs.getInt(1);
                    if (participantId > 0)
                        return participantId;

                    String ciphertext = rs.getString( 2 );
                    if (ciphertext != null)
                        return Stuff.getCipher().decryptId(ciphertext);
                }
            }
        }
        return null;
    }

    /**
     * Tries the plain participant id first. If that is null and decrypt is set, it decrypts the
     * encrypted id. Failing both, it looks up the token text, first as stored and then decrypted
     * when decrypt is set. Returns null under other distributions or when nothing matches.
     */
    @Nullable
    public static Participant getByRawDataId(Integer rawDataId, boolean decrypt) {
        if (!Initializer.isQuestorPro() || rawDataId == null)
            return null;


        try (AbstractQuery rdvlQuery = database.prepare("SELECT * FROM rawdatavl WHERE id=?")) {
            rdvlQuery.setIntParam(1, rawDataId);
            ResultSetWrapper rs = rdvlQuery.executeQuery();
            if (rs.next()) {
                Integer participantId = rs.getInteger( "participantid" );
                if (participantId==null && decrypt) {
                    String ciphertext = rs.getString( "cryptedparticipantid" );
                    participantId = Stuff.getCipher().decryptId(ciphertext);
                }

                if (participantId != null)
                    return loadFromDB2(participantId);

                else {
                    String pseudonymStr = rs.getString("token");
                    if (!Stuff.isEmpty(pseudonymStr)) {
                        Participant foo = findByPseudonymString( pseudonymStr );
                        if (foo==null && decrypt) {

                            foo = findByPseudonymString(Stuff.getCipher().decrypt(pseudonymStr));
                        }

                        return foo;
                    }
                }
            }
        }
        return null;
    }


	/**
	 * The token type follows the project's participant type, and no group code is attached.
	 */
	public static List<AccessToken> generatePseudonyms( Evaluation database, int amount ) {
		final ParticipantType participantType = database.getParticipantType();
		return createPseudonyms( database, amount, participantType.getTokenType(), null );
	}

    /**
     * A negative amount is treated as 0 and returns an empty list. Each candidate is the
     * project-id prefix plus 10 random characters, and it is drawn again while its lowercase form
     * already exists in the domain. The texts are then created as tokens in one call.
     */
    public static List<AccessToken> createPseudonyms(Evaluation project, int amount, TokenType2 pseudonymType, String groupCode) {
        int slots = Math.max(0, amount);
        List<AccessToken> rep = new ArrayList<>(slots);
        if (slots == 0)
            return rep;

        AuthDomain domain = AuthDomain.findForEvaluation( project );

        Set<String> rawStrings = new HashSet<>();  
        Set<String> pseudonymStrs = AccessToken.listTextreps( domain );
        for (int i = 0; i < slots; i++) {
            while (true) {
                String pseudonym = prefixedId( project, RandomUtil.randomText( 10 ) );

                if (pseudonymStrs.contains( Messages.toLowerCaseLocale( pseudonym ) )) {
                    continue;
                } else {
                    rawStrings.add( pseudonym );
                    break;
                }
            }
        }


        rep.addAll( AccessToken.createAll( rawStrings, domain, pseudonymType, null, null, groupCode ) );
        return rep;
    }

    /**
     * Creates tokens for the given raw ids, each prefixed with the project id, and returns them
     * keyed by the raw id. Ids whose prefixed text already exists in lowercase are skipped and are
     * missing from the result. An empty id set returns before the domain is looked up.
     */
    public static Map<String, AccessToken> findPseudonyms( Evaluation project, Set<String> participantIds ) {
        Map<String, AccessToken> rep = new HashMap<>();
        if (participantIds.isEmpty())
            return rep;
        
        AuthDomain domain = AuthDomain.findForEvaluation( project );

        Set<String> rawStrings = new HashSet<>();
        Set<String> pseudonymStrs = AccessToken.listTextreps(domain);

        for (String rawStr: participantIds) {
            String pseudonym = prefixedId( project, rawStr );
            if (!pseudonymStrs.contains(Messages.toLowerCaseLocale(pseudonym)))
                rawStrings.add(pseudonym);
        }

        // The key is recovered by stripping a leading project number and underscore from each
        // token text.
        Pattern patternStripPrefix = Pattern.compile( "^" + project.getNumber() + "_" );

        List<AccessToken> tokens = AccessToken.createAll( rawStrings, domain, project.getParticipantType().getTokenType(), null, null, null );
        for (AccessToken token : tokens) {
            String rid = patternStripPrefix.matcher( token.getTextrep() ).replaceFirst( "" );
            rep.put( rid, token );
        }

        return rep;
    }

    /**
     * Collects, for each selected category in order, every project survey whose group-attribute
     * value equals it. The result follows the category order and lists a survey once per matching
     * category. Outside category mode, getSelectedCategories throws.
     */
    @NotNull
    public List<Course> getSelectedSurveys() {
        Evaluation project = getProject();
        List<Course> selectedSurveys = new ArrayList<>();

        List<Course> allSurveys = project.getSurveys();

        List<String> questionnaires = getSelectedCategories();

        int attribute = project.getAttributeIndex(project.getGroupAttribute());
        for (String questionnaireTitle: questionnaires) {
            for (Course survey : allSurveys) {
                String surveyBelongs = survey.getAttribute( attribute );
                if (surveyBelongs.equals( questionnaireTitle )) {
                    selectedSurveys.add(survey);
                }
            }
        }

        return selectedSurveys;
    }

    /**
     * Applies the same category-to-survey match as getSelectedSurveys to each participant, but
     * with no category-mode check. The project comes from the first participant. A null or empty
     * list gives an empty map.
     */
    public static @NotNull Map<Participant,List<Course>> mapSurveysByParticipant(@Nullable List<Participant> participants) {
        Map<Participant,List<Course>> rep = new HashMap<>();
        if (participants == null || participants.isEmpty())
            return rep;



        Evaluation project = participants.get(0).getProject();


        List<Course> project_surveys = project.getSurveys();
        String gruppenAttribut = project.getGroupAttribute();
        int attributeField = project.getAttributeIndex(gruppenAttribut);
        int freeIndex = project.getFreeIndex( gruppenAttribut );

        for (Participant participant: participants) {

            List<Course> personal = new ArrayList<>();
            List<String> selections = participant.splitFreeValues(freeIndex);
            for (String questionnaireTitle: selections) {
                for (Course survey: project_surveys) {
                    String surveyBelongs = survey.getAttribute( attributeField );
                    if (surveyBelongs.equals( questionnaireTitle )) {
                        personal.add(survey);
                    }
                }
            }

            rep.put(participant, personal);
        }

        return rep;
    }

    /**
     * Splits on commas without trimming: "A,B" gives [A, B], and "A, B" gives "A" and " B". Null
     * or empty text gives an empty list. The result is a fixed-size list.
     */
    private List<String> splitFreeValues(int number) {
        String value = getFreeValue( number );
        if (Stuff.isEmpty(value)) {
            return Collections.emptyList();
        }

        String[] courseArray = value.split(",");
        return Arrays.asList(courseArray);
    }

    public List<String> getSelectedCategories() {
        Evaluation project = getProject();
        if (!project.getSurveyMode().isCategoryMode()) {
            throw new IllegalStateException("only available in SurveyMode EACH_PARTICIPANT_ONE_CATEGORY, EACH_PARTICIPANT_ONE_CATEGORY_MULTI,EACH_PARTICIPANT_MANY_CATEGORIES, EACH_PARTICIPANT_MANY_CATEGORIES_MULTI or BOARD_ELECTION");
        }

        String gruppenAttribut = project.getGroupAttribute();
        int freeIndex = project.getFreeIndex( gruppenAttribut );
        return splitFreeValues(freeIndex);
    }

    /**
     * Joins the selections with commas into the group-attribute free field. Modes without multiple
     * keys reject more than one entry, and an empty list stores "".
     */
    public void setSelectedCategories(List<String> selections) {
        Evaluation project = getProject();
        SurveyType questorMode = project.getSurveyMode();
        if (!questorMode.isCategoryMode()) {
            throw new IllegalStateException("only available in SurveyMode EACH_PARTICIPANT_ONE_CATEGORY, EACH_PARTICIPANT_ONE_CATEGORY_MULTI,EACH_PARTICIPANT_MANY_CATEGORIES, EACH_PARTICIPANT_MANY_CATEGORIES_MULTI or BOARD_ELECTION");
        }
        if (!questorMode.allowsMultipleKeys() && selections.size() > 1) {
            throw new IllegalArgumentException("participants can only have one key with "+questorMode.name());
        }

        String gruppenAttribut = project.getGroupAttribute();
        int freeIndex = project.getFreeIndex( gruppenAttribut );

        setFreeValue( freeIndex, String.join(",", selections) );
    }

    /**
     * Keeps participants whose categories contain this exact string. Each participant throws
     * outside category mode.
     */
    public static List<Participant> filterByCategory(List<Participant> participants, String category) {
        return StreamEx.of( participants ).filter( p -> p.getSelectedCategories().contains( category ) ).toList();
    }

    /**
     * Replaces the category in its place: [A, B, C] with B replaced by X gives [A, X, C]. When the
     * category is absent, the same list is written back, which the collated setter treats as no
     * change.
     */
    public void replaceCategory(String category, String newCategory) {
        List<String> selections = new ArrayList<>(getSelectedCategories());
        if (selections.contains(category)) {
            int position = selections.indexOf(category);
            selections.remove(category);
            selections.add(position, newCategory);
        }
        setSelectedCategories(selections);
    }

    /**
     * Builds the stored token form "project id_text": project id 12 and "abc" give "12_abc".
     */
    static String prefixedId(Evaluation project, String zahl) {
        return project.getId() + "_" + zahl;
    }

    /**
     * Returns null when the prefixed text is already taken; otherwise it creates a token of the
     * project's type in the given domain.
     */
    public static @Nullable AccessToken findPseudonymFor( Evaluation project, String idNumber, AuthDomain authDomain ) {
        String newPseudonym = prefixedId( project, idNumber );

        if (AccessToken.existsText(newPseudonym))
            return null;

        return AccessToken.create( newPseudonym, authDomain, project.getParticipantType().getTokenType() );
    }

    public void resetMappings() {
        helper.reset();
    }

    public static void clearCache() {
        cache.clear();
    }

    /**
     * Clears the values through copyFrom, so the same rules on keeping the group-attribute field
     * apply.
     */
    public void resetData() {
        copyFrom(ParticipantData.createEmpty());
        this.isClosed();
    }

    /**
     * Clears the listed columns through the setters in list order. An unknown column throws after
     * the earlier ones have already been cleared.
     */
    public void clearFields(List<ParticipantField> columns) {
        for (ParticipantField column : columns) {
            switch (column) {
                case SALUTATION:
                    this.setSalutation((String)null); continue;
                case TITLE:
                    this.setTitle((String)null); continue;
                case LASTNAME:
                    this.setLastName((String)null); continue;
                case FIRSTNAME:
                    this.setFirstName((String)null); continue;
                case CO:
                    this.setCo((String)null); continue;
                case STREET:
                    this.setStreet((String)null); continue;
                case HOUSENUMBER:
                    this.setHouseNumber((String)null); continue;
                case ZIPCODE:
                    this.setZipCode( null ); continue;
                case CITY:
                    this.setCity( null ); continue;
                case COUNTRY:
                    this.setCountry( null ); continue;
                case COUNTRYSHORT:
                    this.setCountryShort( null ); continue;
                case EMAIL_ADDRESS:
                    this.setEmailAddress( null ); continue;
                case TELEPHONE1:
                    this.setTelephone1( null ); continue;
                case TELEPHONE2:
                    this.setTelephone2( null ); continue;
                case FAXNUMBER:
                    this.setFaxNumber( null ); continue;
                case FREE1:
                    this.setFreeValue(1, (String)null); continue;
                case FREE2:
                    this.setFreeValue(2, (String)null); continue;
                case FREE3:
                    this.setFreeValue(3, (String)null); continue;
                case FREE4:
                    this.setFreeValue(4, (String)null); continue;
                case FREE5:
                    this.setFreeValue(5, (String)null); continue;
                default:
                    throw new IllegalArgumentException("No such column");
            }
        }
        isClosed();
    }

    /**
     * Encrypts getId, which does not load first.
     */
    @NotNull
    public String getEncryptedId() {
        return Stuff.getCipher().encryptId( getId() );
    }

    public static String encryptId(int id) {
        return Stuff.getCipher().encryptId(id);
    }

    public boolean hasMapping() {
        return helper.hasPendingStatus();
    }

    public boolean isComplete() {
        return helper.hasShownStatus();
    }

    /**
     * Counts exact matches in one free column, archived participants included. The number is
     * placed into the column name.
     */
    public static int countWithFreeValue(Evaluation project, int fid, String fvalue) {
        try (AbstractQuery select = database.prepare( "SELECT COUNT(*) FROM participant WHERE projectid=? AND free"+fid+"=?" )) {
            select.setIntParam( 1, project.getId() );
            select.setString( 2, fvalue );
            ResultSetWrapper rs = select.executeQuery();
            rs.next();
            return rs.getInt( 1 );
        }
    }
    public DatedLabel getPendingStatus() {
        return this.helper.getFirstStatus();
    }

    public DatedLabel getCompletedStatus() {
        return this.helper.getFirstPrintedStatus();
    }

    public static void reloadAll(Evaluation project, ProgressReporter2 callback, int from, int to, int all, int subMax) throws AbortException {
        ParticipantStatusCache.loadParticipation( new ParticipantAnswerLoader(), project, callback, from, to, all, subMax );
    }

    /**
     * Questionnaires shared by all participants are preferred, and the participant's own are used
     * only when there are none. Languages and labels are appended at matching indexes.
     */
    public void addSurveyLabels(Course survey, List<Language> languageList, List<String> labelList) {
        List<AnswerDao> surveysForParticipant = survey.getEvaluationsFor( (Participant) null );
        if (surveysForParticipant.isEmpty())
            surveysForParticipant = survey.getEvaluationsFor( this );

        for (AnswerDao surveyForParticipant : surveysForParticipant) {
            languageList.add(surveyForParticipant.getLanguage());
            labelList.add(DbEntity.FORMATTER.format(surveyForParticipant));
        }
    }

    /**
     * Collects the questionnaire ids of the course for this participant, with their languages at
     * the same index. As in {@link #addSurveyLabels}, questionnaires shared by all participants
     * come first; only without them the participant's own are used.
     */
    public void collectQuestionnaireIds(@NotNull Course course, List<Integer> ids, List<Language> languages) {
        List<AnswerDao> questionnaires = course.getEvaluationsFor( (Participant) null );
        if (questionnaires.isEmpty())
            questionnaires = course.getEvaluationsFor( this );

        for (AnswerDao questionnaire : questionnaires) {
            languages.add(questionnaire.getLanguage());
            ids.add(questionnaire.getId());
        }
    }

    public static boolean isMappingModeCurrent() {
        return isMappingMode( Application.getDatabase() );
    }

    /**
     * True only under QuestorPro for a non-null evaluation whose participant type is
     * known-with-mapping or reports itself as mapped.
     */
    public static boolean isMappingMode(Evaluation dbConfig) {
        if (dbConfig == null || !Initializer.isQuestorPro())
            return false;




        ParticipantType projectMode = dbConfig.getParticipantType();
        return projectMode == ParticipantType.KNOWN_W_MAPPING || projectMode.isMapped();
    }

    public static String getFreeValueLabel(Course project, int voteId) {
        return getFreeValueLabelOr(project, voteId, "<unbekannt>");
    }
    /**
     * In mapping mode the label is the display name of the vote's group. If the vote or group is
     * missing, or mapping mode is off, the given fallback is returned.
     */
    public static String getFreeValueLabelOr(Course project, int voteId, String unknownLabel) {
        String label = unknownLabel;
        if (project!=null && isMappingMode(project.getProject())) {
            SurveyParticipation vote = VoteRepository.loadVoteById(voteId);
            if (vote != null) {
                Participant group = vote.getGroup();
                if (group != null) {
                    label = group.getDisplayName(project.getProject());
                }
            }
        }
        return label;
    }

    /**
     * Negative ids come from getByProjectKey.
     */
    public boolean isDummy() {
        return this.getId() < 0;
    }

    /**
     * All events get one shared timestamp. In category mode only the participant's selected
     * surveys are marked; otherwise every survey of the project is.
     */
    public void markEmailSent() {
        load();
        Timestamp eventtime = new Timestamp(System.currentTimeMillis());
        ProcessFlag flag = ProcessFlag.ACCESS_DATA_EMAIL_SENT;
        Consumer<Course> fn = course -> {
            course.addQuestionnaire( this, flag, eventtime );
            course.isClosed();
        };
        if (getProject().getSurveyMode().isCategoryMode()) {
            getSelectedSurveys().forEach(fn);
        } else {
            getProject().getSurveys().forEach(fn);
        }
    }

    /**
     * The work is done later by the queued task, and the listener is told when it finishes.
     */
    public static void startEmailSending(Evaluation project, ActionFinishedListener whenFinished) {
        LoadParticipantsTask loadAction = new LoadParticipantsTask(project);
        loadAction.setFinishedListener(whenFinished);
        ActionRunner.enqueueAction(loadAction);
	}

    /**
     * Counts the rows first so progress can show a total, then reads every row and refreshes each
     * cached entity from it. Tokens that are still unresolved are resolved in a single mapByText
     * call instead of one lookup per participant.
     */
    public static void loadAllParticipants(Evaluation project, ProgressReporter2 callback, int from, int to) {
        Map<String, Participant> map = new HashMap<>();
        Map<String, AccessToken> pseudonyms = new HashMap<>();

        int total;
        try (AbstractQuery countQuery = database.prepare( "SELECT COUNT (id) FROM participant WHERE projectid=?" )) {
            countQuery.setIntParam( 1, project.getId() );
            ResultSetWrapper rs = countQuery.executeQuery();
            rs.next();
            total = rs.getInt( 1 );
        }

        try (AbstractQuery select = database.prepare( "SELECT * FROM participant WHERE projectid=?" )) {
            select.setIntParam( 1, project.getId() );
            ResultSetWrapper rs = select.executeQuery();
            int count = 0;
            while (rs.next()) {
                if (callback != null)
                    callback.fireProgress( count++, total, from, to, "Lade Befragte", "Lade Befragten " + (count) + " von " + total );

                Participant participant = Participant.loadFromDB2(rs.getInt("id"));
                participant.checkReload2(rs);

                AccessToken token = participant.data.pseudonym;
                String tokenStr = participant.data.pseudonymStr;
                // An already resolved token has had its text cleared, so its entry carries a null
                // key and finds no participant in the loop below.
                if (token != null)
                    pseudonyms.put( tokenStr, token );
                else if (tokenStr != null)
                    map.put( tokenStr, participant );
            }
        }

        pseudonyms.putAll(AccessToken.mapByText(map.keySet(), null));
        for (Map.Entry<String, AccessToken> entry: pseudonyms.entrySet()) {
            Participant participant = map.get(entry.getKey());
            if (participant != null) {
                AccessToken token = entry.getValue();
                // Tokens that mapByText could not find stay unresolved as raw text.
                if (token != null) {
                    participant.data.pseudonym = token;
                    participant.data.pseudonymStr = null;
                }
            }
        }

    }

	/**
	 * Builds a sample record whose values are the field captions. Street and house number are
	 * merged into one caption when the house-number field is unavailable. Groups get a group-name
	 * caption.
	 */
	public static @NotNull ParticipantData createDefaultData(Evaluation project) {
        ParticipantData rep = new ParticipantData("Anrede", "Titel", "Nachname", "Vorname", "c/o",
                "Straße", "Hausnummer", "PLZ", "Ort", "Land", "LdKrz",
                "E-Mail-Adresse", "Telefon 1", "Telefon 2", "Fax",
                "Freie Spalte 1", "Freie Spalte 2", "Freie Spalte 3", "Freie Spalte 4", "Freie Spalte 5",
                null, null);

        if (ParticipantField.HOUSENUMBER.isAvailableFor(project)) {
            rep.street = "Straße";
            rep.houseNumber = "Hausnummer";
        } else {
            rep.street = "Straße Hausnummer";
        }

        if (project.getParticipantType() == ParticipantType.ANONYMOUS_GROUPS)
            rep.lastName = "Gruppenname";

        for (int i = 1; i <= 5; i++) {
            String freeField = project.getFreeLabelDefault( i );
            // A blank default label is replaced by the configured label, and a null default keeps
            // the constructor's caption.
            if (freeField != null && freeField.trim().isEmpty())
                freeField = project.getFreeLabel( i );

            if (freeField != null)
                rep.setFree( i, freeField );
        }

        rep.project = project;

        return rep;
    }

    @Override
    public Integer getKey() {
        return this.data.id;
    }

    /**
     * Uses the name ordering, which compares pseudonym texts.
     */
    @Override
    public int compareTo( @NotNull Participant o ) {
        return this.compareByName( o );
    }

}
