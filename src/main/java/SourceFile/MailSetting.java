/*
 * Models one stored mail server configuration, bound to a fach (Area2) and optionally to a user,
 * with all connection settings held as one string that is parsed into a key/value map. Instances
 * come from a keyed cache backed by MailSettingDao. Getters call load() first, which fills the
 * fields through fillFromRow. Setters mark the instance modified only on a real change, and
 * getSaveStatement then writes the fields back with an UPDATE. createSession reads the config keys
 * to build a MailSender and adds a signing certificate and key when they are stored. Deletion goes
 * through a ChangeTracker that runs MailSettingDeletion.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MailSetting extends DbEntity implements Deletable {

    /**
     * MailSettingDao prepares its INSERT on this same database.
     */
    static final Database database = Initializer.getDbmsConfig();
    private static final RecordInserter<MailSetting,MailSetting> dao = new MailSettingDao();
    /**
     * create and findById resolve instances by id through this store, which is built on the dao.
     */
    private static final KeyedEntityStore<Integer, MailSetting> cache = CacheFactory.create(dao);
    /**
     * Decides whether deletion is possible and carries it out through MailSettingDeletion, which
     * holds this instance.
     */
    private final ChangeTracker tracker = new ChangeTracker(new MailSettingDeletion(this));
    // primary key
    Integer id;
    Integer fachId;
    String name;
    private Instant lastSuccessful;
    private Instant lastChanged;
    /**
     * The whole configuration as one string: getConfigMap parses it on each call and setConfigMap
     * serializes it back, so changing a single key is a read-modify-write of the full map.
     */
    String config;
    String note;
    /**
     * Null when the setting is not bound to a user; getOthers leaves out settings that have a
     * user.
     */
    Integer userId;

    /**
     * Inserts a new mail setting for the given fach and returns the cached instance.
     */
    public static MailSetting create(@NotNull Area2 fach, String name, String note, Map<String, String> config) {
        MailSetting mailSetting = new MailSetting();
        mailSetting.fachId = fach.getNumber();
        mailSetting.name = name;
        mailSetting.note = note;
        mailSetting.config = Stuff.mapToString(config);
        try {
            // dao.insert returns the new id, which is then resolved through the cache;
            // reloadAttachments sits in finally, so it runs even when the insert or the lookup
            // throws.
            return cache.find(dao.insert(mailSetting));
        } finally {
            fach.reloadAttachments();
        }
    }

    public static MailSetting findById(int id) {
        return cache.find(id);
    }


    /**
     * Returns the mail setting used by the portal; creates it from the server
     * configuration if it does not exist yet.
     */
    public static MailSetting getOrCreateDefault() {
        int id = PortalSettings.mailSettingId.getInt(Evaluation.getCurrent());
        MailSetting mailSetting = null;
        // -1 means no portal setting id has been stored yet, so the database is not consulted.
        if (id != -1)
            mailSetting = findById(id);
        if (mailSetting == null) {
            // migrate them from Config
            Map<String, String> config = new HashMap<>();
            // Each setting key k is copied from the server configuration entry "server." + k into
            // the new map.
            for (String key : MailSender.settingKeys)
                config.put(key, Config.getValue("server." + key));
            // Transport security is read before create and applied afterwards, because create
            // accepts only the plain config map; setTransportSecurity adds it under trans_sec.
            TransportSecurity sec = TransportSecurity.fromSettings("server.");
            mailSetting = MailSetting.create(Evaluation.getCurrent().getFach(), "Portal E-Mail Einstellungen", "E-Mail Einstellungen, die für das Portal benutzt werden.", config);
            mailSetting.setTransportSecurity(sec);
            // Storing the new id makes the next call find this setting instead of creating
            // another.
            PortalSettings.mailSettingId.setInt(Evaluation.getCurrent(), mailSetting.getId());
            mailSetting.isClosed();
        }
        return mailSetting;

    }

    /**
     * Returns the other mail settings of the current project.
     */
    public static List<MailSetting> getAll() {
        return getOthers(Application.getProject());
    }

    /**
     * Returns the stored mail settings of the fach, besides the portal's one and those bound to a user.
     */
    public static List<MailSetting> getOthers(Area2 fach) {
        int id = PortalSettings.mailSettingId.getInt(Evaluation.getCurrent());
        // Leaves out unsaved settings (null id), the portal's own setting and any user-bound
        // setting; the null check comes first, so comparing the Integer id with the int never
        // unboxes null.
        return StreamEx.of(fach.getAttachments()).filter(m -> m.getId() != null && id != m.getId() && m.getUserId() == null).toList();
    }

    /**
     * Returns the notification mail setting of the fach, or null if there is none.
     */
    @Nullable
    public static MailSetting findByNotifySetting(Area2 fach) {
        String mailSettingId = fach.getAttribute(SettingKey.NOTIFY_SETTING);
        if (mailSettingId != null) {
            // A value that does not parse as an integer leads to null, just like a missing
            // attribute.
            Integer id = Stuff.parseInteger(mailSettingId);
            if (id != null) {
                MailSetting template = MailSetting.findById(id);
                // getId triggers load, and onNotFound clears id, so an attribute that names an id
                // with no stored row also yields null.
                if (template.getId() != null)
                    return template;
            }
        }
        return null;
    }


    /**
     * Returns if this mail setting is the notification setting of its fach.
     */
    public boolean isNotifySetting() {
        String notify = getFach().getAttribute(SettingKey.NOTIFY_SETTING);
        if (notify != null) {
            Integer notifyId = Stuff.parseInteger(notify);
            // Compares by id only: true when the fach's NOTIFY_SETTING attribute parses to this
            // setting's id.
            if (notifyId != null)
                return getId().equals(notifyId);
        }
        return false;
    }

    /**
     * Creates a mail sender from this configuration.
     */
    public MailSender createSession() throws CertificateException {
        // Uses disabledAuthSSL = true.
        return createSession(true);
    }

    public MailSender createSession(boolean disabledAuthSSL) throws CertificateException {
        // A missing boolean key reads as false, while missing string or integer keys read as null
        // and are handed to MailSender as null.
        boolean auth = getBooleanConfig("mail_use_smtp_auth");
        String username = getConfig("mail_user_name");
        String server = getConfig("mailserver");
        Integer port = getIntConfig("mailserver.port");
        String password = getConfig("mail_smtp_pass");
        String connTimeout = getConfig("mail.smtp.connectiontimeout");
        String timeout = getConfig("mail.smtp.timeout");
        Integer mail_send_delay = getIntConfig("mail.send.delay");
        TransportSecurity sec = getTransportSecurity();
        MailSender session = new MailSender(auth, sec, username, password, server, port, disabledAuthSSL, connTimeout, timeout,mail_send_delay);

        String senderAddress = getConfig("uz.betreuer.senderaddress");
        // The sender is set only when an address is stored; the sender name may still be null.
        if (senderAddress != null)
            session.setSender(senderAddress, getConfig("uz.betreuer.sendername"));

        String myCert = getConfig("signature_cert");
        // Signing is attempted only when a certificate string is stored and the PKI feature is
        // allowed. If the certificate or the private key cannot be converted, a
        // CertificateException is thrown instead of returning a session that does not sign; the
        // certificate is checked first.
        if (!Stuff.isNullOrEmpty(myCert) && Initializer.isFeatureAllowed(Feature.PKI)) {

            X509Certificate cert = MailCryptoUtil.stringToCertificate(myCert);
            PrivateKey privateKey = MailCryptoUtil.stringToPrivateKey(getConfig("signature_pkey"));
            if (cert == null) {
                throw new CertificateException("could not create Certificate from base64");
            }
            else if (privateKey == null) {
                throw new CertificateException("could not create PrivateKey from base64");
            } else {
                session.setSigningCert(cert);
                session.setSigningKey(privateKey);
            }
        }
        // The result of the extensions' customize call is returned, not necessarily the session
        // built above.
        return Initializer.getExtensions().customize(session);
    }

    public Integer getId() {
        // Loads first, so after onNotFound this returns null; getIdIfLoaded reads the field
        // without loading.
        load();
        return id;
    }

    @Override
    protected AbstractQuery getSaveStatement() {
        // Parameter order follows the SQL text: 1 to 7 are the columns and 8 is the id in the
        // WHERE clause.
        AbstractQuery stm = database.prepare(
                "UPDATE mailsetting SET fachid=?, name=?, lastsuccessful=?, lastchanged=?, config=?, note=?, benutzerid=? WHERE id=?");
        load();

        // parameter 1 - fachid
        stm.setIntParam(1, fachId);
        // parameter 2 - name
        stm.setString(2, name);
        // parameter 3 - last successful
        if (lastSuccessful != null) {
            stm.setTimestamp(3, Timestamp.from(lastSuccessful));
        } else {
            stm.setNull(3, Types.TIMESTAMP);
        }
        // parameter 4 - last changed
        stm.setTimestamp(4, Timestamp.from(Instant.now()));
        stm.setString(5, config);
        stm.setString(6, note);
        // parameter 7 - benutzerId
        stm.setNullableInt(7, userId);
        stm.setIntParam(8, id);
        return stm;
    }


    @Override
    protected String getTableName() {
        return "mailsetting";
    }

    @Override
    protected void onNotFound() {
        // Clearing the id is what getId, isUnsaved in MailSettingDeletion and equals see
        // afterwards.
        id = null;
    }

    @Override
    protected void fillFromRow(ResultSetWrapper rs) {
        id = rs.getInt("id");
        fachId = rs.getInt("fachid");
        name = rs.getString("name");
        lastSuccessful = rs.getInstant("lastsuccessful");
        lastChanged = rs.getInstant("lastchanged");
        config = rs.getString("config");
        note = rs.getString("note");
        // benutzerid is read as nullable because a null user is meaningful here; id and fachid are
        // read with getInt.
        userId = rs.getNullableInt("benutzerid");
    }


    public Integer getIdIfLoaded() {
        // Does not call load, so it does not trigger a database read; getKey and
        // MailSettingDeletion rely on this.
        return id;
    }

    public Area2 getFach() {
        load();
        return Area2.getById(fachId);
    }

    public String getName9() {
        load();
        return name;
    }

    public String getNote() {
        load();
        return note;
    }


    public Map<String, String> getConfigMap() {
        load();
        return Stuff.stringToMap(config);
    }

    public void setConfigMap(@Nullable Map<String, String> config) {
        load();
        String newConfig = Stuff.mapToString(config);
        // Compares the serialized strings, so passing an unchanged map does not mark the setting
        // modified.
        if (!newConfig.equals(this.config)) {
            this.config = newConfig;
            setModified2();
        }
    }

    public void setName(String name) {
        load();
        // Messages.equalsCollated decides equality, so a name it treats as equal neither replaces
        // the stored one nor marks the instance modified.
        if (!Messages.equalsCollated(this.name, name)) {
            this.name = name;
            setModified2();
        }
    }

    public void setNote(String note) {
        load();
        if (!Messages.equalsCollated(this.note, note)) {
            this.note = note;
            setModified2();
        }
    }

    /**
     * Sets the user this mail setting belongs to and marks it modified if it changed.
     */
    public void loadFromDB2(Integer userId) {
        load();
        // Null-safe change test: null to 5, 5 to null and 5 to 6 each count as a change, while
        // null to null and 5 to 5 do not.
        if ((this.userId == null) != (userId == null) ||
                (this.userId != null && !this.userId.equals(userId))) {
            this.userId = userId;
            setModified2();
        }
    }

    public Integer getUserId() {
        load();
        return userId;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MailSetting)) return false;
        MailSetting that = (MailSetting) o;
        // Identity is the id alone, so two unsaved instances (both ids null) are equal, and
        // hashCode agrees by returning 0 for them.
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.isNull(id) ? 0 : id.hashCode();
    }

    @Override
    public boolean canDelete() {
        // The fach's notification setting can never be deleted, whatever the tracker says.
        if (isNotifySetting())
            return false;
        return tracker.canDelete();
    }

    @Override
    public void delete() {
        //noinspection LawOfDemeter
        Area2 fach = getFach();
        Integer userId = getUserId();
        tracker.delete();
        fach.reloadAttachments();

        // Only a user-bound setting triggers resetVatyps on its user.
        if (userId != null)
            User.getById(userId).resetVatyps();
    }

    public void markSuccessful() {
        Instant now = Instant.now();
        close();
        load();
        // Only moves lastSuccessful forward: if the stored time is already at or after now,
        // nothing changes and nothing is marked modified.
        if (lastSuccessful == null || lastSuccessful.isBefore(now)) {
            this.lastSuccessful = now;
            setModified2();
            isClosed();
        }
    }

    public Instant getLastSuccessful() {
        load();
        return lastSuccessful;
    }

    public @NotNull TransportSecurity getTransportSecurity () {
        // Reads the trans_sec key that setTransportSecurity writes.
        return TransportSecurity.fromKey(getConfig("trans_sec"));
    }

    public void setTransportSecurity(TransportSecurity value) {
        if (value == null)
            value = TransportSecurity.NONE;
        Map<String, String> map = getConfigMap();
        map.put("trans_sec",value.getKey());
        setConfigMap(map);
    }

    public boolean getBooleanConfig(String key) {
        Map<String, String> map = getConfigMap();
        if (!map.containsKey(key))
            return false;
        // Boolean.valueOf is true only for "true" in any letter case, so a stored "yes" or "1"
        // reads as false.
        return Boolean.valueOf(map.get(key));
    }

    public String getConfig(String key) {
        Map<String, String> map = getConfigMap();
        if (!map.containsKey(key))
            return null;
        return map.get(key);
    }

    public Integer getIntConfig(String key) {
        Map<String, String> map = getConfigMap();
        if (!map.containsKey(key))
            return null;
        return Stuff.parseInteger(map.get(key));
    }


    public boolean isComplete() {
        return getValidationErrors().isEmpty();
    }

    /**
     * Refuses an incomplete configuration before a session is created from it.
     *
     * @throws IllegalStateException with the reasons of {@link #getValidationErrors()}, one a line
     */
    public void validate() {
        List<String> errors = getValidationErrors();
        // The message joins every reason on its own line.
        if (!errors.isEmpty())
            throw new IllegalStateException(String.join("\n", errors));
    }



    /**
     * Returns the reasons why this mail setting is not complete.
     */
    public List<String> getValidationErrors() {
        List<String> res = new ArrayList<>();
        // Only the sender address, the sender name and the server are checked, so an empty config
        // gives exactly three messages and a setting without a port or credentials can still pass.
        String senderAddress = getConfig("uz.betreuer.senderaddress");
        if (Stuff.isNullOrEmpty(senderAddress))
            res.add("Absenderadresse für verschickte E-Mails fehlt.");
        else if (!Stuff.isValidEmail(senderAddress))
            res.add("Absenderadresse für verschickte E-Mails ist ungültig.");
        if (Stuff.isNullOrEmpty(getConfig("uz.betreuer.sendername")))
            res.add("Absendername für verschickte E-Mails fehlt.");
        if (Stuff.isNullOrEmpty(getConfig("mailserver")))
            res.add("Server, der Ihre E-Mails versendet, fehlt.");
        return res;
    }

    public void setSignatureCertificate(@Nullable X509Certificate cert) {
        Map<String, String> map = getConfigMap();
        if (cert == null){
            // A null certificate stores the key with a null value rather than removing it;
            // createSession and getSignatureCertificate both treat a null or empty value as no
            // certificate.
            map.put("signature_cert", null);
        } else {
            map.put("signature_cert", MailCryptoUtil.certificateToString(cert));
        }
        setConfigMap(map);
    }

    public void setSignaturePrivateKey(@Nullable PrivateKey key) {
        Map<String, String> map = getConfigMap();
        if (key == null){
            map.put("signature_pkey", null);
        } else {
            map.put("signature_pkey", MailCryptoUtil.privateKeyToString(key));
        }
        setConfigMap(map);
    }

    public X509Certificate getSignatureCertificate (){
        // Returns null when the value is missing or empty, and otherwise whatever
        // stringToCertificate produces.
        String value =  getConfigMap().get("signature_cert");
        if (Stuff.isNullOrEmpty(value))
            return null;
        else return MailCryptoUtil.stringToCertificate(value);
    }
    public PrivateKey getSignaturePrivateKey (){
        String value =  getConfigMap().get("signature_pkey");
        if (Stuff.isNullOrEmpty(value))
            return null;
        else return MailCryptoUtil.stringToPrivateKey(value);
    }

    @Override
    public Integer getKey() {
        // Uses getIdIfLoaded, so asking for the key never triggers a load.
        return getIdIfLoaded();
    }
}
