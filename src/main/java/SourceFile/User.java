/*
 * Represents one login account stored in the benutzer table, with its current values held in the
 * state4 MailRecipient and read lazily. Most getters and setters call load first, and several
 * setters mark the user modified only when the value differs. Static finders query ids and resolve
 * each one through the shared cache; addSaveStatements builds the UPDATE and, when auditing is on,
 * an audit entry by comparing against the savedState snapshot. Areas, mail settings and attributes
 * live in three child loaders, which UserDeletionHelper clears on deletion. The password policy is
 * kept as comma-separated PasswordRule codes in a system setting.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.sql.Timestamp;
import java.sql.Types;
import java.text.MessageFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class User extends DbEntity implements Deletable,Comparable<User>
{
    /**
     * Shared database configuration, also used by UserDeletionHelper and UserInserter to build
     * their statements.
     */
    static final Database database = Initializer.getDbmsConfig();

    private static final Logger logger = Logger.getLogger(User.class.getName());

    /**
     * Formats any object for display; anything that is not a User, null included, becomes an empty
     * string.
     */
    public static final Formatter nameProvider = o -> o instanceof User user ? user.getShortInfo() : "";
    private final SubjectAccess fachs = new SubjectAccess(this);
    private final MailSettingsAccess vatyps = new MailSettingsAccess(this);

    /**
     * Snapshot used by addSaveStatements to describe what changed for the CHANGE_USER audit entry;
     * fillFromRow refreshes it only when that event is logged.
     */
    private MailRecipient savedState = new MailRecipient();

    /**
     * Current values of the account, under generic field names: active is area coordination, type
     * the role, displayName the full name, address the email, note the phone, title the note,
     * createdAt the last login, sortOrder the failed logins, confirmed the LDAP flag and sentAt
     * the password date, as fillFromRow fills them.
     */
    final MailRecipient state4 = new MailRecipient();

    /**
     * Runs the deletion steps of UserDeletionHelper when delete is called.
     */
    private final ChangeTracker deleter = new ChangeTracker(new UserDeletionHelper(this));

    /**
     * One inserter for all users; the id cache below is created from it, and every finder in this
     * class resolves ids through cache.find.
     */
    private static final RecordInserter<User, MailRecipient> inserter = new UserInserter();
    private static final KeyedEntityStore<Integer, User> cache = CacheFactory.create(inserter);

    /**
     * Attribute store created with the key "benutzeratt"; getProperties reads it.
     */
    private final TranslationStore<User> attributeSet = new TranslationStore<>(this, "benutzeratt");


    /**
     * Builds an HTML list of the active requirements, taking each rule's message from validating
     * an empty array. Example: minimum length 8 and DIGITS give "Das Passwort muss mindestens 8
     * Zeichen lang sein.<br/>- Das Passwort muss mindestens eine Ziffer enthalten." once the final
     * "<br/>" is cut.
     */
    public static String getPasswordRequirements() {
        StringBuilder builder = new StringBuilder();
        int minLength = SystemSettings.MIN_PASSWORD_LENGTH.getIntValue(Evaluation.getCurrent());
        // A minimum of zero or less adds no length line.
        if (minLength > 0) {
            builder.append(MessageFormat.format("Das Passwort muss mindestens {0} Zeichen lang sein.", minLength));
            builder.append("<br/>");
        }

        for (PasswordRule rule : getPasswordRules()) {
            builder.append("- ");
            builder.append(rule.validate(new char[0]));
            builder.append("<br/>");
        }

        // Every entry ends with "<br/>", so removing that many characters drops only the last
        // separator; with no entries an empty string is returned, not empty HTML.
        if (builder.length() > 0) {
            return HtmlUtils.wrapHtml(builder.substring(0, builder.length() - "<br/>".length()));
        } else {
            return "";
        }
    }

    @Override
    protected List<? extends LoadableEntity<User, ?>> getPrimaryChildren() {
        // Order of the child loaders is also the order in which UserDeletionHelper.cleanUp
        // loads them.
        return List.of(fachs, vatyps, attributeSet);
    }

    /**
     * Package-private, so outside code obtains users through the static finders and the create
     * methods.
     */
    User() {
    }


    public static User getById(int id) {
        return loadFromDB2(id);
    }

    @Nullable
    public static User findByName(String name) {
        // Matches the login name case-insensitively with LOWER on both sides, agreeing with
        // addSaveStatements storing names in lower case; returns null when no row matches.
        try (AbstractQuery statement = Initializer.getDbmsConfig().createStatement("SELECT id FROM benutzer WHERE LOWER(name)=LOWER(?)")) {
            statement.setString(1, name);
            ResultSetWrapper resultSet = statement.executeQuery();
            if (resultSet.next()) {
                return loadFromDB2(resultSet.getInt("id"));
            } else {
                return null;
            }
        }
    }

    public static User loadFromDB2(Integer id) {
        return cache.find(id);
    }

    /**
     * The account is inserted first and the password set on the inserted user afterwards;
     * setPassword only changes state4 and marks it modified, and create does not call save itself.
     */
    public static User create(String name, String password, boolean fachCoordination, AreaRole role, String fullName, String email, String phone, String note) {
        MailRecipient state = new MailRecipient(name, fachCoordination, role, fullName, email, phone, note, false);
        User neu = createFrom(state);
        neu.setPassword(password);
        return neu;
    }

    public static User createFrom(MailRecipient state) {
        // The inserter returns the new id, which is resolved through the cache; the dispatch then
        // notifies every cache kind of the change.
        User newUser = loadFromDB2(inserter.insert(state));
        DataChangeDispatcher.dispatch(CacheKindFlags.getAll());
        return newUser;
    }

    /**
     * Get all {@link User}s.<br>
     * Excluding {@link AreaRole#AUDIT}
     * @return new vector
     */
    public static Vector<User> getAll() {
        return queryByFach(null, true, true);
    }

    /**
     * Get {@link User}s for {@link Area2} <code>fach</code> and its descendants.<br>
     * Excluding {@link AreaRole#AUDIT}
     * @param fach the fach; if <code>null</code>, get all users
     * @param includeManagers if <code>false</code> and no fach is given, managers are left out
     * @return new vector
     */
    public static Vector<User> findByFach(Area2 fach, boolean includeManagers) {
        return queryByFach(fach, true, includeManagers);
    }

    /**
     * Get {@link User}s belonging to the given {@link Area2} directly.<br>
     * Excluding {@link AreaRole#AUDIT}
     * @param fach if <code>null</code>, get all users
     * @param includeManagers if <code>false</code> and no fach is given, managers are left out
     * @return new vector
     */
    public static Vector<User> findByFachDirect(Area2 fach, boolean includeManagers) {
        return queryByFach(fach, false, includeManagers);
    }

    /**
     * Get {@link User}s for {@link Area2} <code>fach</code>.
     * @param fach if <code>null</code> or the root fach, get all users
     * @param includeDescendants if <code>true</code>, include users explicitly belonging to descendants of
     * <code>fach</code>
     * @param includeManagers if <code>false</code> and no fach is given, managers are left out
     * @return new vector
     */
    private static Vector<User> queryByFach(Area2 fach, boolean includeDescendants, boolean includeManagers) {
        // Null and the root area both mean every user except AUDIT accounts, sorted by name;
        // includeManagers takes effect only in this branch.
        if (fach == null || fach.equals(Area2.getRoot())) {
            try (AbstractQuery statement = database.createStatement("SELECT id FROM benutzer WHERE arearole!=? ORDER BY name")) {
                statement.setString(1, AreaRole.AUDIT.getDbId());
                ResultSetWrapper resultSet = statement.executeQuery();
                Vector<User> users = removeDuplicates(readUsers(resultSet, "id"));
                if (!includeManagers) {
                    // Manager status comes from the area loader rather than a column, so it is
                    // filtered in Java after the query.
                    users.removeIf(User::isManager);
                }
                return users;
            }
        } else {
            // Area numbers are appended into the IN list as literal values; only the excluded role
            // is bound as a parameter.
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT id FROM benutzer, access WHERE id=benutzerid AND fachid IN (");
            boolean first = true;
            if (includeDescendants) {
                for (Area2 current : Area2.getDescendants(fach)) {
                    if (!first) {
                        sql.append(",");
                    }
                    sql.append(current.getNumber());
                    first = false;
                }
            } else {
                sql.append(fach.getNumber());
                first = false;
            }
            // first is still true only when getDescendants returned nothing; rather than emit the
            // clause "IN ()", an empty vector is returned.
            if (first) {
                return new Vector<>();
            }
            sql.append(")");
            sql.append(" AND arearole!=?");
            sql.append(" ORDER BY name");

            try (AbstractQuery statement = database.createStatement(sql.toString())) {
                statement.setString(1, AreaRole.AUDIT.getDbId());
                ResultSetWrapper resultSet = statement.executeQuery();
                // A user assigned to several listed areas comes back once per access row;
                // removeDuplicates keeps the first occurrence and therefore the name order.
                return removeDuplicates(readUsers(resultSet, "id"));
            }
        }
    }

    /**
     * Load {@link User}s from a result set.
     *
     * @param resultSet the result set
     * @return newly created vector with the users
     */
    private static Vector<User> readUsers(ResultSetWrapper resultSet, @NonNls String columnLabel) {
        // The column label differs by query: id for benutzer and benutzerid for access rows.
        Vector<User> result = new Vector<>();
        while (resultSet.next()) {
            result.add(loadFromDB2(resultSet.getInt(columnLabel)));
        }
        return result;
    }

    /**
     * Keeps the first occurrence of each user as judged by equals, which compares loaded state, so
     * the input order is preserved.
     */
    private static Vector<User> removeDuplicates(Vector<User> users) {
        Vector<User> result = new Vector<>();
        for (User current : users) {
            if (!result.contains(current)) {
                result.add(current);
            }
        }
        return result;
    }

    @Override
    protected AbstractQuery getSaveStatement() {
        // The update is produced by addSaveStatements instead.
        return null;
    }

    @Override
    void addSaveStatements(List<AbstractQuery> collection) {
        // Audit text comes only from differences between savedState and the current values; the
        // name is compared in lower case as it is stored, and a password change is reported only
        // as a fixed line, not as a hash.
        if (savedState != null) {
            StringBuilder builder = new StringBuilder();

            AuditLog.appendChangeValues(builder, "name", savedState.getName(), Messages.toLowerCaseLocale(getName13()));
            if (!Messages.equalsCollated(state4.getPasswordHash(), savedState.getPasswordHash())) {
                builder.append("Password changed\n");
            }
            AuditLog.appendChangeValues(builder, "fachcoordination", savedState.isFachCoordination(), isFachCoordination());
            AuditLog.appendChangeValues(builder, "role", savedState.getRole(), getRole());
            AuditLog.appendChangeValues(builder, "fullname", savedState.getFullName(), getFullName());
            AuditLog.appendChangeValues(builder, "email", savedState.getEmail(), getEmail());
            AuditLog.appendChangeValues(builder, "phone", savedState.getPhone(), getPhone());
            // When anything differed, the audit entry joins the same statement list as the update,
            // and savedState becomes a copy of state4 so the next save reports only later changes.
            if (builder.length() > 0) {
                String entry = MessageFormat.format("account: {0}\n{1}", AuditLog.describeUser(this), builder);
                logger.log(Level.FINE, entry);
                AuditLog.addAuditEntry(collection, AuditEventType.CHANGE_USER, Application.getUser(), null, null, entry);

                savedState = (MailRecipient)state4.clone();
            } else {
                // Nothing differed, so no audit entry is added, but the UPDATE below is still
                // added.
                User user = this;
                logger.log(Level.FINE, user.getUserId()+".getUpdateStatements(): nothing changed, returning");
            }
        }

        // The UPDATE is added on every call. Parameters follow the column order in the SQL;
        // failedlogins takes sortOrder and passwordhistory takes joinTokens.
        AbstractQuery statement = Initializer.getDbmsConfig().createStatement("UPDATE benutzer SET name=?,passwordrep=?,areaCoordination=?,areaRole=?,fullname=?,email=?,telefon=?,note=?,lastLogin=?,failedlogins=?,passworddate=?,passwordhistory=?,validuntil=? WHERE id=?");
        // Names are stored in lower case, which is why the lookups compare with LOWER.
        statement.setString(1, Messages.toLowerCaseLocale(getName13()));
        statement.setString(2, state4.getPasswordHash());
        statement.setBoolean(3, isFachCoordination());
        statement.setString(4, getRole().getDbId());
        // Full name, email and phone are cut to 50 characters and the note to 150, the same limits
        // UserInserter applies.
        statement.setString(5, Stuff.limitLength(getFullName(), 50));
        statement.setString(6, Stuff.limitLength(getEmail(), 50));
        statement.setString(7, Stuff.limitLength(getPhone(), 50));
        statement.setString(8, Stuff.limitLength(getNote(), 150));
        // A missing last login or password date is written as an SQL NULL timestamp.
        if (getLastLogin() == null) {
            statement.setNull(9, Types.TIMESTAMP);
        } else {
            statement.setTimestamp(9, new Timestamp(getLastLogin()));
        }
        // A null sortOrder, as left by resetFailedLogins, is written as NULL, and getFailedLogins
        // reports null as 0.
        statement.setNullableInt(10, state4.sortOrder);
        if (state4.getPasswordDate() == null) {
            statement.setNull(11, Types.TIMESTAMP);
        } else {
            statement.setTimestamp(11, new Timestamp(state4.getPasswordDate()));
        }
        statement.setStringParam(12, state4.joinTokens());
        statement.setNullableInstant(13, state4.getValidUntil());

        statement.setIntParam(14, getId());

        collection.add(statement);
    }

    /**
     * The login name of the account; callers name it in several ways.
     */
    public String getName() {
        return getName13();
    }

    public String getLoginName() {
        return getName13();
    }

    public String getUserName() {
        return getName13();
    }

    public String getUsername() {
        return getName13();
    }

    public String getAccountName() {
        return getName13();
    }

    public void setUsername(String name) {
        setName(name);
    }

    public String getMailAddress() {
        return getEmail();
    }

    /**
     * @return true for an account that logs in through LDAP and has no local password
     */
    public boolean isLdapUser() {
        load();
        // The LDAP flag is held in state4.confirmed, read from the ldap column.
        return state4.confirmed;
    }

    /**
     * The full name, or the login name for an account without one.
     */
    public String getDisplayName() {
        String fullName = getFullName();
        return Stuff.isBlank(fullName, true) ? getName13() : fullName;
    }

    public void applyProperties(MailRecipient state) {
        copyFrom(state);
    }

    /**
     * Global coordinators have access to every area, see {@link #enableCoordination()}.
     */
    public boolean isGlobalCoordinator() {
        return isManager();
    }

    /**
     * Global and area coordinators; their accounts are never locked after failed logins.
     */
    public boolean isPrivileged() {
        return isManager() || isFachCoordination();
    }

    public int getFailedLoginCount() {
        return getFailedLogins();
    }

    public void recordFailedLogin() {
        incrementFailedLogins();
    }

    /**
     * The mail settings of this account, used to send its mails.
     */
    public MailSetting getMailSettings() {
        return getVatyps();
    }

    public MailSetting getMailConfig() {
        return getVatyps();
    }

    public int getFailedLogins() {
        load();
        // No stored count counts as zero failed logins.
        return state4.sortOrder == null ? 0 : state4.sortOrder;
    }

    public void incrementFailedLogins() {
        load();
        if (state4.sortOrder == null) {
            state4.sortOrder = 1;
        } else {
            state4.sortOrder++;
        }
        // The new count is saved at once, unlike the setters, which only mark the user modified.
        setModified2();
        save();
    }

    public void resetFailedLogins() {
        load();
        // Cleared to null rather than zero; it reaches the database with the next save.
        state4.sortOrder = null;
        setModified2();
    }

    public Long getLastLogin() {
        load();
        return state4.getLastLogin();
    }


    @Nullable
    public Long getPasswordDate() {
        load();
        return state4.getPasswordDate();
    }

    public boolean isFachCoordination() {
        load();
        return state4.active;
    }

    public void setFachCoordination(boolean fachKoord) {
        load();
        if (state4.active != fachKoord) {
            state4.active = fachKoord;
            setModified2();
        }
    }

    public AreaRole getRole() {
        load();
        return state4.type;
    }

    public void setRole(AreaRole areaRole) {
        load();
        if (state4.type != areaRole) {
            state4.type = areaRole;
            setModified2();
        }
    }

    @Override
    protected String getTableName() {
        return "benutzer";
    }

    /**
     * Reads the id without load, unlike getUserId, so it works before the row is read; onNotFound
     * clears it.
     */
    public Integer getId() {
        return state4.id;
    }

    @Override
    protected void onNotFound() {
        // Runs when no row exists and after deletion; a null id makes UserDeletionHelper.isUnsaved
        // return true.
        state4.id = null;
    }

    @Override
    protected void fillFromRow(ResultSetWrapper resultSet) {
        // Copies one benutzer row into state4. The areacoordination, arearole and note columns are
        // optional: when missing they give false, MANAGE and an unchanged note.
        String name = resultSet.getString("name");

        state4.setKey(resultSet.getString("passwordrep"), false);

        state4.name = name;
        state4.active = (resultSet.hasColumn("areacoordination") && resultSet.getBoolean("areacoordination"));
        if (resultSet.hasColumn("arearole")) {
            state4.type = AreaRole.fromDbId(resultSet.getString("arearole"));
        } else {
            state4.type = AreaRole.MANAGE;
        }

        state4.displayName = resultSet.getString("fullname");
        state4.address = resultSet.getString("email");
        state4.note = resultSet.getString("telefon");

        if (resultSet.hasColumn("note")) {
            state4.title = resultSet.getString("note");
        }

        // The last login stays null unless storing it is an allowed feature, even when the column
        // holds a value.
        state4.createdAt = null;
        if (Initializer.isFeatureAllowed(Feature.STORE_LAST_LOGIN_TIME)) {
            Timestamp lastLogin = resultSet.getTimestamp("lastLogin");
            if (lastLogin != null) {
                state4.createdAt = lastLogin.getTime();
            }
        }

        state4.sortOrder = resultSet.getInt("failedlogins");

        // The snapshot is cloned before the LDAP flag, password date, expiry and history are read;
        // addSaveStatements compares none of those.
        if (AuditLog.isLogged(AuditEventType.CHANGE_USER)) {
            savedState = (MailRecipient)state4.clone();
        }
        state4.confirmed = resultSet.getBoolean("ldap");
        Timestamp passwordDate = resultSet.getTimestamp("passworddate");
        if (passwordDate != null) {
            state4.sentAt = (passwordDate.getTime());
        } else {
            state4.sentAt = (null);
        }
        Timestamp expiredAt = resultSet.getTimestamp("validuntil");
        if (expiredAt != null) {
            state4.validUntil = expiredAt.toInstant();
        } else {
            state4.validUntil = (null);
        }
        // The stored history string goes to setTokens; joinTokens produces the stored form again
        // on save and insert.
        state4.setTokens(resultSet.getString("passwordhistory"));
    }

    public String getName13() {
        load();
        return state4.getName();
    }

    public boolean checkPassword(String pwd) {
        return matchesPassword(pwd, true);
    }

    private boolean matchesPassword(String pwd, boolean load) {
        if (load) {
            load();
        }
        // Checking the plain password against the stored hash is left to PasswordHasher.
        return PasswordHasher.matches(pwd, state4.getPasswordHash());
    }

    public boolean verifyPassword(String pwd) {
        load();
        return checkPassword(pwd);
    }

    public boolean checkPasswordChars(char[] pwd) {
        if (MailRecipient.getMaxTokens() == 0) {
            return false;
        }
        load();
        return state4.matchesKey(pwd);
    }

    public String getFullName() {
        load();
        return state4.getFullName();
    }

    public String getPasswordHashValue() {
        load();
        return state4.getPasswordHashValue();
    }

    public String getEmail() {
        load();
        return state4.getEmail();
    }

    @NotNull
    public String getPasswordHash(boolean htmlEncode) {
        load();
        return state4.getDisplayAddress(htmlEncode);
    }

    public String getPhone() {
        load();
        return state4.note;
    }

    public String getNote() {
        load();
        return state4.title;
    }

    /**
     * Uses the full name, or the login name when the full name is empty, then picks one of four
     * message keys by whether phone (note) and email (address) are empty. Example: full name set,
     * no phone, email set gives user.shortinfo.name.email with name and email. The fields must be
     * non-null, since isEmpty is called on them.
     */
    public String getShortInfo() {
        load();
        String name;
        if (!state4.displayName.isEmpty()) {
            name = state4.displayName;
        } else {
            name = state4.name;
        }
        if (!state4.note.isEmpty()) {
            // displayname + phone
            if (!state4.address.isEmpty()) {
                return Messages.getString("user.shortinfo.name.phone.email", name,
                        state4.note, state4.address);
            } else {
                return Messages.getString("user.shortinfo.name.phone", name, state4.note);
            }
        } else {
            // no phone
            if (!state4.address.isEmpty()) {
                return Messages.getString("user.shortinfo.name.email", name, state4.address);
            } else { // only displayname
                return Messages.getString("user.shortinfo.name", name);
            }
        }
    }

    public Integer getUserId() {
        load();
        return state4.id;
    }

    public boolean usesLdap() {
        load();
        return state4.usesLdap();
    }

    /**
     * Sets name
     */
    public void setName(String name) {
        load();
        // Values are compared with Messages.equalsCollated, so a name that compares equal under
        // that collation is not counted as a change.
        if (!Messages.equalsCollated(state4.name, name)) {
            state4.name = name;
            setModified2();
        }
    }

    /**
     * Sets password
     * @throws IllegalStateException if password set for ldap user
     */
    public void setPassword(String password) {
        load();
        // LDAP accounts cannot get a local password; the check follows load so the flag reflects
        // the stored row.
        if (state4.confirmed) {
            throw new IllegalStateException("Setting pw for LDAP user is not allowed!");
        }
        state4.setKey(password, true);
        setModified2();
    }

    /**
     * Sets fullName
     */
    public void setFullName(String fullName) {
        load();
        if (!Messages.equalsCollated(state4.displayName, fullName)) {
            state4.displayName = fullName;
            setModified2();
        }
    }

    /**
     * Sets email
     */
    public void setEmail(String email) {
        load();
        if (!Messages.equalsCollated(state4.address, email)) {
            state4.address = email;
            setModified2();
        }
    }

    /**
     * Sets phone
     */
    public void setPhone(String phone) {
        load();
        if (!Messages.equalsCollated(state4.note, phone)) {
            state4.note = phone;
            setModified2();
        }
    }

    /**
     * Sets note
     */
    public void setNote(String note) {
        load();
        if (!Messages.equalsCollated(state4.title, note)) {
            state4.title = note;
            setModified2();
        }
    }

    /**
     * Copies the characters into a String and goes through setPassword, so the LDAP check applies
     * here too.
     */
    public void setPasswordChars(char[] pwd) {
        StringBuilder builder = new StringBuilder();
        for (char ch : pwd) {
            builder.append(ch);
        }
        setPassword(builder.toString());
    }

    public void resetFachs() {
        fachs.reset();
    }

    /**
     * Gets the areas belonging to this user.
     * @param includeInherited <code>true</code> to also get inherited areas
     */
    public List<Area2> getFachs(boolean includeInherited) {
        if (includeInherited) {
            return fachs.getActiveSubjects();
        } else {
            return fachs.getSelectableSubjects();
        }
    }

    /**
     * Gets all directly assigned fachs.
     */
    public List<Area2> getAllFachs() {
        return fachs.getSortedSelectableSubjects();
    }

    public boolean hasFach(Area2 fach) {
        return fachs.hasAccess(fach);
    }

    public void addFach(Area2 fach) {
        fachs.addSubjects(Collections.singletonList(fach));
    }

    public void setFachs(List<Area2> areas) {
        fachs.addSubjects(areas);
    }

    public void removeFach(Area2 fach) {
        fachs.removeSubject(fach);
    }

    /**
     * filtered delegates to getSubjects; otherwise includeGlobalParent selects the same lists as
     * getFachs(true) or getFachs(false).
     */
    public List<Area2> getFachsFiltered(boolean filtered, boolean includeGlobalParent) {
        if (filtered) {
            return fachs.getSubjects(includeGlobalParent);
        } else if (includeGlobalParent) {
            return fachs.getActiveSubjects();
        } else {
            return fachs.getSelectableSubjects();
        }
    }

    public boolean isManager() {
        load();
        // The manager flag is the coordination flag of the area loader, set by enableCoordination
        // or by a root area in updateFachs.
        return fachs.hasKoord();
    }

    /**
     * Check if this user is the last manager in the system.
     * @return <code>true</code> if this user is the last manager;<br>
     * <code>false</code> otherwise
     * @see #isManager()
     */
    public boolean isLastManager() {
        // An LDAP account never counts as the last manager; only managers with a local password
        // are counted.
        if (!isManager() || usesLdap()) {
            return false;
        }
        // getAll leaves out AUDIT accounts, so they never count as other managers. Example: with
        // local-password managers A and B, A finds B and gets false; once B uses LDAP, A is the
        // last one.
        StreamEx<User> usersStream = StreamEx.of(getAll());
        usersStream = usersStream.filter(user -> {
                    if (!user.isManager()) {
                        return false;
                    }
                    if (user.usesLdap()) {
                        return false;
                    }
                    // The user itself is excluded, judged by equals on the loaded state.
                    return !user.equals(User.this);
                }
        );
        return usersStream.count() == 0;
    }

    /**
     * Gives this user access to everything ("Root")
     */
    public void enableCoordination() {
        fachs.setKoord(true);
    }

    /**
     * Revokes the root access of this user.
     */
    public void disableCoordination() {
        fachs.setKoord(false);
    }

    /**
     * Update this user's fachs by replacing them with the given list.
     * @param fachs list of fachs; the root fach grants root access
     */
    public void updateFachs(List<Area2> fachs) {
        // The input is copied, so removing the root area leaves the caller's list untouched. A
        // list without the root area replaces the areas but does not call setKoord(false).
        List<Area2> fachList = new ArrayList<>(fachs);
        boolean root = fachList.remove(Area2.getRoot());
        this.fachs.setSubjects(fachList);
        if (root) {
            this.fachs.setKoord(true);
        }
    }

    public static void deleteAccessFor(Area2 fach) {
        Vector<User> result;
        // The affected users are read before their access rows are deleted, since the select would
        // find nothing afterwards; each is closed once the rows are gone.
        try (AbstractQuery selectStatement = database.createStatement("SELECT benutzerid FROM access WHERE fachid=?")) {
            selectStatement.setIntParam(1, fach.getId());
            ResultSetWrapper resultSet = selectStatement.executeQuery();
            result = readUsers(resultSet, "benutzerid");
        }
        try (AbstractQuery statement = database.createStatement("DELETE FROM access WHERE fachid=?")) {
            statement.setIntParam(1, fach.getId());
            statement.executeUpdate();

            for (User user : result) {
                user.close();
            }
        }
    }

    /**
     * Applies a MailRecipient through the regular setters, so each change is marked modified. A
     * sortOrder of 0 resets failed logins while null leaves them; last login and password are
     * taken only when present, and setPassword throws for an LDAP account. The expiry is always
     * copied, so a null validUntil clears it.
     */
    public void copyFrom(MailRecipient state) {
        setName(state.getName());
        setFullName(state.getFullName());
        setEmail(state.getEmail());
        setRole(state.getRole());
        setFachCoordination(state.isFachCoordination());
        if (state.sortOrder != null && state.sortOrder == 0) {
            resetFailedLogins();
        }
        if (state.createdAt != null) {
            setLastLogin(state.createdAt);
        }
        if (state.getPasswordHash() != null) {
            setPassword(state.getPasswordHash());
        }
        setPhone(state.getPhone());
        setNote(state.getNote());
        setValidUntil(state.getValidUntil());
    }

    public MailRecipient getState() {
        load();
        // Returns state4 itself, so changes made through it bypass the change checks and
        // setModified2 calls of the setters.
        return state4;
    }

    public static boolean existsByName(String name) {
        // Same case-insensitive match as findByName, but without loading the user.
        try (AbstractQuery statement = database.createStatement("SELECT id FROM benutzer WHERE LOWER(name)=LOWER(?)")) {
            statement.setString(1, name);
            ResultSetWrapper result = statement.executeQuery();
            return result.next();
        }
    }

    @Override
    public String toString() {
        return getName13();
    }

    @Override
    public boolean equals(Object o)
    {
        // Both equals and hashCode load first and compare only state4, so distinct User objects
        // with equal state are equal; the cache key is the id, from getKey.
        load();
        if (this == o) {return true;}
        if (! (o instanceof User)) {return false;}

        User user = (User) o;

        if (state4 != null ? !state4.equals(user.state4) : user.state4 != null) {return false;}

        return true;
    }

    @Override
    public int hashCode()
    {
        load();
        return (state4 != null ? state4.hashCode() : 0);
    }

    public int compareByName(User other)
    {
        return getState().compareByName(other.getState());
    }

    @Override
    public boolean canDelete() {
        // Checks in order: nobody logged in, deleting oneself and deleting the last local manager
        // all refuse; a manager may delete anyone else; any other user may delete only users that
        // are neither area coordinator nor manager. Example: an area coordinator deleting another
        // area coordinator gets false.
        User currentUser = Application.getUser();
        if (currentUser == null || equals(currentUser)) {
            return false;
        } else if (isLastManager()) {
            return false;
        } else if (currentUser.isManager()) {
            return true;
        } else if (!isFachCoordination() && !isManager()) {
            return true;
        }
        return false;
    }

    @Override
    public void delete() {
        deleter.execute();
    }

    public void setLastLoginNow() {
        load();
        // The last login is held in state4.createdAt, which fillFromRow fills from the lastLogin
        // column.
        state4.createdAt = System.currentTimeMillis();
        setModified2();
    }

    public void setLastLogin(long lastLogin) {
        load();
        state4.createdAt = lastLogin;
        setModified2();
    }


    public void setValidUntil(@Nullable Instant validUntil) {
        load();
        state4.validUntil = validUntil;
        // Marks the user modified even when the value is unchanged.
        setModified2();
    }

    @Nullable
    public Instant getValidUntil() {
        load();
        return state4.getValidUntil();
    }

    public boolean isExpired() {
        Instant validUntil = getValidUntil();
        if (validUntil == null) {
            return false;
        }
        Instant now = Instant.now();
        // A null expiry never expires; at exactly the expiry instant the account is not yet
        // expired, since isAfter is strict.
        return now.isAfter(validUntil);
    }

    /**
     * Empties the cache of users, so that an application that opens starts from the stored users.
     */
    public static void initialize() {
        cache.clear();
    }

    /**
     * Stores the changes of this user, such as the last login and the reset failed logins, so that
     * every later lookup sees them.
     */
    public void refreshCache() {
        save();
    }

    /**
     * Stores the changes of this user; its mail settings take over the local settings, which the
     * preferences' e-mail page has just written.
     */
    public void store() {
        getVatyps();
        initVatyps();
        save();
    }

    /**
     * @return the stored attributes of this user, such as "uz.betreuer.senderaddress", with their
     *         values in the canonical language
     */
    public Properties getProperties() {
        Properties result = new Properties();
        for (String key : attributeSet.getNamedEntries().keySet()) {
            String value = attributeSet.getCanonicalValue(key);
            // Properties rejects null values, so keys without a canonical value are left out.
            if (value != null) {
                result.setProperty(key, value);
            }
        }
        return result;
    }

    public static void setPasswordRules(List<PasswordRule> rules) {
        // Stores the codes comma-separated: DIGITS and UPPER_CHAR become "1,3"; null or an empty
        // list stores an empty string, which getPasswordRules reads back as no rules.
        StringBuilder builder = new StringBuilder();
        if (rules != null) {
            for (int i = 0; i < rules.size(); i++) {
                if (i > 0) {
                    builder.append(",");
                }
                PasswordRule rule = rules.get(i);
                builder.append(rule.code);
            }
        }
        SystemSettings.PASSWORD_POLICY.setValue(Evaluation.getCurrent(), builder.toString());
    }

    public static List<PasswordRule> getPasswordRules() {
        String stringValue = SystemSettings.PASSWORD_POLICY.getValue(Evaluation.getCurrent());
        if (Stuff.isEmpty(stringValue)) {
            return new ArrayList<>();
        }
        // Each part is trimmed; non-numbers and unknown codes are skipped, and a repeated code is
        // kept twice. Example: "1, x,3,9" gives DIGITS and UPPER_CHAR.
        String[] parts = stringValue.split(",");
        List<PasswordRule> result = new ArrayList<>();
        for (String part : parts) {
            try {
                PasswordRule rule = PasswordRule.fromCode(Integer.parseInt(part.trim()));
                if (rule != null) {
                    result.add(rule);
                }
            } catch (NumberFormatException ignored) {}
        }
        return result;
    }

    public MailSetting getVatyps() {
        return vatyps.getSettings();
    }

    public void resetVatyps() {
        vatyps.reset();
    }

    public void initVatyps() {
        vatyps.importLocalSettings();
    }

    @Override
    public Integer getKey() {
        // The cache key is the database id.
        return getId();
    }

    @Override
    public int compareTo(User o) {
        return compareByName(o);
    }

}
