/*
 * Represents a stored portal account whose fields live in a PortalAccount2 record that is loaded
 * lazily. Getters and setters call load() before using the record. Setters mark the account
 * modified only when the new value differs under collated comparison, and getSaveStatement writes
 * the record back with one UPDATE. Accounts come from a shared cache keyed by id. In the
 * prefixed-login mode, logins begin with the evaluation's reference id and an underscore.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PortalAccount extends DbEntity implements Deletable, Comparable
{
    /**
     * Shared database configuration, used by the static queries and by the save statement.
     */
    static Database database = Initializer.getDbmsConfig();


    PortalAccount2 data = new PortalAccount2();
    /**
     * The attribute store is the only element of attributeList, which getPrimaryChildren returns.
     */
    private TranslationStore<PortalAccount> attributes = new TranslationStore<>(this,
            "portalaccountatt");
    private List<? extends LoadableEntity<PortalAccount, ?>> attributeList =
            Arrays.asList(attributes);

    private static RecordInserter<PortalAccount, PortalAccount2> recordFactory = new PortalAccountDao();
    private static KeyedEntityStore<Integer, PortalAccount> cache =
            CacheFactory.create(recordFactory);

    private ChangeTracker changeTracker = new ChangeTracker(new PortalAccountDeletion(this));


    @Nullable
    public static String validateLogin(String login) {
        // Returns null when the login is acceptable and an error message otherwise. Outside the
        // prefixed mode every login passes; inside it, any underscore is refused, because the
        // underscore separates the prefix from the rest of the login.
        return !Initializer.isQuestorPro() || login.indexOf("_") == -1 ? null :
                "\"Login\" darf keinen Unterstrich (\"_\") enthalten";

    }


    @Override
    protected List<? extends LoadableEntity<PortalAccount, ?>> getPrimaryChildren()
    {
        return attributeList;
    }


    PortalAccount()
    {}


    public static PortalAccount findById(int id)
    {
        return cache.find(id);
    }


    public static PortalAccount create(PortalAccount2 acc2)
    {
        // The insert returns the new id, which the cache resolves to the account. The faculty's
        // records are reloaded afterwards.
        PortalAccount acc = PortalAccount.findById(recordFactory.insert(acc2));
        acc2.fach.reloadRecords();
        return acc;
    }


    @Override
    protected AbstractQuery getSaveStatement()
    {
        // Loads first, so fields not changed in this session hold their stored values when they
        // are written.
        load();
        AbstractQuery q = database.createQuery(
                "UPDATE portalaccount SET fachid=?," +
                        "login=?,passwordrep=?,displayname=?,emailaddress=?,accounttype=? WHERE id=?");
        q.setIntParam(1, data.fach.getId());
        q.setString(2, data.login);
        q.setString(3, data.passwordHash);
        q.setString(4, data.displayName);
        q.setString(5, data.emailAddress);
        q.setString(6, data.accountType.getKey());
        q.setIntParam(7, getId());
        return q;
    }


    @Override
    protected String getTableName()
    {
        return "portalaccount";
    }


    public Integer getId()
    {
        return data.id;
    }


    @Override
    protected void onNotFound()
    {
        data.id = null;
    }


    @Override
    protected void fillFromRow(ResultSetWrapper r)
    {
        // The faculty is resolved through Area2.getById, and the account type key is mapped back
        // through AccessType.fromKey.
        data.fach = Area2.getById(r.getInt("fachid"));
        data.login = r.getString("login");
        data.passwordHash = r.getString("passwordrep");
        data.displayName = r.getString("displayname");
        data.emailAddress = r.getString("emailaddress");
        data.accountType = AccessType.fromKey(r.getString("accounttype"));
    }


    public String getLogin()
    {
        load();
        return data.login;
    }


    public String getLoginWithoutPrefix()
    {
        if (Initializer.isQuestorPro()) {
            String login = getLogin();
            // Drops everything up to and including the first underscore, so "12_abc" gives "abc".
            // A login without an underscore comes back whole, because indexOf gives -1 and
            // substring then starts at 0.
            return login.substring(login.indexOf("_") + "_".length());
        }
        return getLogin();
    }


    public static int getMaxLoginLength()
    {
        // In the prefixed mode the prefix takes room from the 20-character limit. A reference id
        // of 3 digits plus the underscore leaves 16 characters.
        return Initializer.isQuestorPro() ? 20 - Application.getDatabase().getRefId().toString().length() - "_".length() : 20;
    }


    public static String withPrefix(String login, Evaluation eval)
    {
        // Requires the prefixed distribution. For example, ref id 7 and login "abc" give "7_abc".
        Initializer.requireDistributionTypeAny(SurveyType2.QUESTOR_PRO);
        // Uses the evaluation's ref id, which matchesFaculty compares against.
        return PortalAccount.loadFromDB2(eval.getRefId()) + login;
    }


    // login prefix: the reference id followed by an underscore
    public static String loadFromDB2(Integer refId) {
        // A null ref id gives "null_", because of string concatenation.
        return refId + "_";
    }


    public void setLogin(String login)
    {
        load();
        // Logins that are equal under the collation do not count as a change.
        if (!Messages.equalsCollated(data.login, login))
        {
            data.login = login;
            setModified2();
        }
    }


    public String getPasswordRep()
    {
        load();
        return data.passwordHash;
    }


    public String getDisplayNameValue()
    {
        load();
        return data.displayName;
    }


    public void setDisplayName(String displayName)
    {
        load();
        if (!Messages.equalsCollated(data.displayName, displayName))
        {
            data.displayName = displayName;
            setModified2();
        }
    }


    public String getDisplayNameOrLogin()
    {
        load();
        if (Stuff.isBlank(data.displayName, true))
        {
            return getLoginWithoutPrefix();
        }
        else
        {
            return data.displayName;
        }
    }


    public String getEmail()
    {
        load();
        return data.emailAddress;
    }


    public void setEmail(String value)
    {
        load();
        if (!Messages.equalsCollated(this.data.emailAddress, value))
        {
            this.data.emailAddress = value;
            setModified2();
        }
    }


    public void setPassword(String passwd)
    {
        load();
        // Always marks the account modified, even when the password is the same. The hash depends
        // on the current account type.
        data.passwordHash = PortalAccount2.hashPassword(passwd, getAccountType());
        setModified2();
    }


    public AccessType getAccountType()
    {
        load();
        return data.accountType;
    }


    public void setAccountType(AccessType value)
    {
        load();
        if (!data.accountType.equals(value))
        {
            data.accountType = value;
            setModified2();
        }
    }


    public Area2 getFaculty()
    {
        load();
        return data.fach;
    }


    public Integer getIdObject()
    {
        load();
        return data.id;
    }


    @Override
    public String toString()
    {
        return getDisplayNameValue() + " (" + getLogin() + ")";
    }


    public int compareAccounts(@NotNull final PortalAccount account)
    {
        int res = Messages.compareCollated(getLogin(), account.getLogin());
        if (res == 0)
        {
            // Logins that compare equal fall back to the difference of the ids. The ids are
            // unboxed here, so both accounts need one.
            res = getIdObject() - account.getIdObject();
        }

        return res;
    }


    @Override
    public boolean equals(final Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof PortalAccount))
        {
            return false;
        }

        final PortalAccount that = (PortalAccount) o;

        // Equality is delegated to the PortalAccount2 record, which matches the hashCode below.
        if (data != null ? !data.equals(that.data) : that.data != null)
        {
            return false;
        }

        return true;
    }


    @Override
    public int hashCode()
    {
        return (data != null ? data.hashCode() : 0);
    }


    @Override
    public boolean canDelete()
    {
        return changeTracker.isChanged();
    }


    @Override
    public void delete()
    {
        changeTracker.markDeleted();
    }


    @Nullable
    public static PortalAccount findByLogin(String login)
    {
        // An empty login returns null without running a query.
        if (Stuff.isEmpty(login))
        {
            return null;
        }

        // Matching is case-insensitive because LOWER is applied on both sides. If several rows
        // match, the first one returned is used.
        try (AbstractQuery st = database.createQuery(
                "SELECT id FROM portalaccount WHERE LOWER(login)=LOWER(?)"))
        {
            st.setString(1, login);

            final ResultSetWrapper rs = st.executeQuery();
            if (rs.next())
            {
                return PortalAccount.findById(rs.getInt(1));
            }

            return null;
        }
    }


    public static boolean existsOfType(@NotNull AccessType type)
    {
        try (AbstractQuery st = database.createQuery(
                "SELECT COUNT(*) FROM portalaccount WHERE accounttype=?"))
        {
            st.setString(1, type.getKey());

            final ResultSetWrapper rs = st.executeQuery();
            if (rs.next())
            {
                int count = rs.getInt(1);
                return count > 0;
            }

            return false;
        }
    }


    public static void migrateAccountTypes()
    {
        // Rewrites every account of type API_V2 to RESULTS in a single statement.
        try (AbstractQuery st = database.createQuery(
                "UPDATE portalaccount SET accounttype=? WHERE accounttype=?"))
        {
            st.setString(1, AccessType.RESULTS.getKey());
            st.setString(2, AccessType.API_V2.getKey());
            st.executeUpdate();
        }
    }


    public void setAttribute(String name, String value)
    {
        attributes.setCanonicalValue(name, value);
    }


    public String getAttribute(String name)
    {
        return attributes.getCanonicalValue(name);
    }


    public boolean matchesFaculty(Evaluation eval)
    {
        Initializer.requireDistributionTypeAny(SurveyType2.QUESTOR_PRO);

        final String login = getLogin();
        // Only a login containing an underscore can belong to an evaluation. The text before the
        // first underscore must equal the evaluation's ref id under collated comparison.
        int _ind = login.indexOf("_");
        if (_ind < 0)
        {
            return false;
        }

        final Integer dbRefId = eval.getRefId();
        if (dbRefId == null)
        {
            return false;
        }
        return Messages.equalsCollated(dbRefId.toString(), login.substring(0, _ind));
    }


    public String createSignature(final String data)
    {
        load();

        // The stored password representation is decrypted to serve as the signing key. The account
        // type's hash algorithm then picks Hmac or Hmac2, and any other algorithm throws.
        String key = Stuff.getCipher().decrypt(this.data.passwordHash);
        if (key == null)
        {
            throw new IllegalStateException("invalid password set for " + getIdObject());
        }

        HashAlgorithm algo = getAccountType().getHashAlgorithm();

        if (algo == HashAlgorithm.HMAC_MD5)
        {
            return Hmac.hmac(key, data);
        }
        else if (algo == HashAlgorithm.HMAC_SHA1)
        {
            return Hmac2.sign(key, data);
        }
        throw new IllegalStateException("cannot use account " + getIdObject() + " for API requests");
    }


    public PortalAccount copyFor(Evaluation newEvaluation)
    {
        // The copy keeps the unprefixed login under the new evaluation's prefix and lands in that
        // evaluation's default category. It reuses the stored password representation instead of
        // hashing a password again.
        String copyLogin = PortalAccount.withPrefix(getLoginWithoutPrefix(), newEvaluation);
        PortalAccount2 copy = new PortalAccount2(copyLogin, "",
                getDisplayNameValue(), getEmail(),
                getAccountType(), newEvaluation.getDefaultCategory());
        copy.passwordHash = getPasswordRep();
        return PortalAccount.create(copy);
    }


    @Override
    public Integer getKey()
    {
        return getId();
    }


    @Override
    public int compareTo(@NotNull Object arg0)
    {
        // The argument is cast, so comparing with anything that is not a PortalAccount throws
        // ClassCastException.
        return compareAccounts((PortalAccount) arg0);
    }
}
