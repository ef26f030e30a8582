/*
 * Parses and checks a licence key. The constructor decrypts the key text with RsaDecryptor and
 * splits the result on '#' into licensee, product, version, expiry and an optional extras field.
 * An empty or too-short result calls invalidate, which sets valid to false and fills every field
 * with the localized invalid text. LicenceOptions parses the extras again on each getExtra or
 * hasFeature call, and the KU option separates trial from institutional licences.
 * checkCompatibility compares a licence with the running product and version; readLicenceFile and
 * saveLicence move the key text between a file, Config and this class.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Licence {
    private static final Logger logger = Logger.getLogger(Licence.class.getName());
    private static final Licence EMPTY = new Licence();
    /**
     * Read once at class load; invalidate stores it in every field, and isUsable compares the
     * expiry text against it.
     */
    private static final String invalidText = Messages.getString("licence.INVALID");
    private String licensee, product, version, expiry, extras;
    private boolean valid;

    private Licence() {
    }

    public Licence(String licenceString) {

        if (Stuff.isEmpty(licenceString, true)) {
            invalidate();
            return;
        }

        String subject = RsaDecryptor.decryptRsa(licenceString.trim());
        if (Stuff.isEmpty(subject, true)) {
            invalidate();
            return;
        }

        try {
            // "A#B#1#infinite" yields four parts with extras left null, and a sixth or later part
            // is ignored. split drops trailing empty strings, so "A#B#1#" has only three parts,
            // and reading parts[3] throws.
            String[] parts = subject.split("#");
            this.licensee = parts[0];
            this.product = parts[1];
            this.version = parts[2];
            this.expiry = parts[3];
            if(parts.length>4){
                this.extras = parts[4];
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // The subject is logged in ByteEncoder's encoding, not as plain text.
            logger.log(Level.WARNING, "Lizenzschl\u00fcssel ist ung\u00fcltig:" + ByteEncoder.encode(subject.getBytes()));
            invalidate();
            return;
        }
        // Reached only after all four required fields were read.
        this.valid = true;
    }


    public static byte[] readAll(InputStream instr) throws IOException {
        // Uses a single read call, so the result holds at most 65536 bytes, and only as many as
        // that one call delivered.
        byte[] buf = new byte[65536];
        int bytesRead = instr.read(buf);
        instr.close();
        // read returns -1 on an immediately exhausted stream; this is turned into an empty array.
        if (bytesRead < 0) { // leere Datei
            bytesRead = 0;
        }
        byte[] bun = new byte[bytesRead];
        System.arraycopy(buf, 0, bun, 0, bun.length);
        return bun;
    }

    private void invalidate() {
        this.valid = false;
        this.licensee = invalidText;
        this.expiry = invalidText;
        this.product = invalidText;
        this.version = invalidText;
        this.extras = invalidText;
    }

    public String getLicensee() {
        return licensee;
    }

    public String getKuValue(){
        return getExtra("KU");
    }

    public String getProduct() {
        return product;
    }

    public Date getExpiry() {
        return parseExpiry(expiry);
    }

    private static Date parseExpiry(String expiry) {
        Date expiryDate;
        // "infinite" in any case maps to a fixed date string. Any other text that cannot be parsed
        // becomes the current time, so checkCompatibility treats such a licence as already
        // expired.
        if (!"infinite".equalsIgnoreCase(expiry)) {
            expiryDate = parseDate(expiry);
            if (expiryDate == null) { // Datum konnte nicht gelesen werden
                expiryDate = Calendar.getInstance().getTime();
            }
        } else {
            expiryDate = parseDate("1.1.2200");
        }
        return expiryDate;
    }

    public String getExpiryText() {
        String visibleExpiry;
        if (!isInfinite()) {
            // The raw expiry text is shown unless the licence never expires.
            visibleExpiry = expiry;
        } else {
            visibleExpiry = Messages.getString("licence.in.time.no.limit");
        }
        return visibleExpiry;
    }

    public boolean isUsable() {
         // An invalidated licence has the invalid text as its expiry and is not infinite, so it is
         // the one case that returns false.
         return isInfinite() || !Messages.equalsCollated(getExpiryText(), invalidText);
    }

    public int getVersion() {
        try {
            return Integer.parseInt(version);
        } catch (NumberFormatException e) {
            // A version that is not a number becomes 0, and checkCompatibility rejects any version
            // below 1 as an invalid key.
            return 0;
        }
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * Prueft, ob diese Lizenz mit den aktuellen Umgebungsparametern zusammenpasst
     *
     * @param pdfMapperVersionToCompare
     * @return String, der den ersten Fehler beschreibt, oder null, wenn alles in Ordnung ist
     */
    public static String checkCompatibility(Licence myLicence, String product, int pdfMapperVersionToCompare) {
        String errorMessage = null;
        String licenceProduct = myLicence.getProduct();
        int licenceVersion = myLicence.getVersion();

        // The checks run in this order: key, product, version, expiry, online feature; the first
        // failure returns its message. An invalidated licence already stops here, because its
        // version text parses to 0.
        if (licenceProduct == null || licenceVersion < 1) {
            errorMessage = Messages.getString("licence.er.invalid.key");
            logger.log(Level.WARNING, errorMessage);
            return errorMessage;
        }
        boolean difference = !Messages.equalsLoosely(licenceProduct, product);

        if (difference) {
            errorMessage = Messages.getString("licence.er.products.do.not.match", licenceProduct, product);
            // For the first special product id, a product mismatch is accepted. For the second,
            // the generic mismatch message is replaced by its own message and still returned.
            if(Messages.equalsLoosely(product, "klaus-m")){ // Sonderfall: bei klaus-m wird ein abweichendes Produkt akzeptiert
                errorMessage = null;
            }
            if(Messages.equalsLoosely(product, "klaus-p")){ // Sonderfall: klaus-p hat eine eigene Fehlermeldung
                errorMessage = Messages.getString("licence.er.impp.klaus.only.with.impp.licence");
            }

            if (errorMessage != null) {
                logger.log(Level.WARNING, errorMessage);
                return errorMessage;
            }
        }
        // The licence version must be at least the required one: licence 3 against required 4
        // fails, licence 5 against 4 passes.
        difference = licenceVersion < pdfMapperVersionToCompare;
        if (difference) {
            errorMessage = Messages.getString("licence.er.versions.do.not.match", licenceVersion, pdfMapperVersionToCompare);
            logger.log(Level.WARNING, errorMessage);
            return errorMessage;
        }
        if (!myLicence.isInfinite()) {
            Date expiry = myLicence.getExpiry();
            // not after now also rejects an expiry equal to now, which parseExpiry returns for an
            // unreadable date.
            if (!expiry.after(new Date(System.currentTimeMillis()))) {
                errorMessage = Messages.getString("licence.er.key.expired", expiry);
                logger.log(Level.WARNING, errorMessage);
                return errorMessage;
            }
        }
        // Rejected with a fixed text that is returned without logging.
        if(myLicence.hasFeature(Feature.ONLINE_PORTAL)){
            errorMessage = "Klaus Papier kann nicht mit einer Lizenz f\u00fcr Klaus Online aktiviert werden";
            return errorMessage;
        }
        return null;
    }

    /**
     * A trial licence runs out and names no customer (no KU value); an unreadable licence counts
     * as one too.
     */
    public boolean isTrial() {
        return !valid || (!isInfinite() && Stuff.isBlank(getKuValue()));
    }

    /**
     * An institutional licence names the customer institution by its KU value.
     */
    public boolean isInstitutional() {
        return valid && !Stuff.isBlank(getKuValue());
    }

    public boolean isInfinite() {
        // Case-insensitive, the same test parseExpiry applies.
        return expiry.equalsIgnoreCase("infinite");
    }

    /**
     * Whole days from now until the expiry date; 0 once the licence has expired.
     */
    public long getRemainingDays() {
        // toDays truncates: an expiry 36 hours away gives 1. A past expiry gives a negative count,
        // which is clamped to 0.
        long days = TimeUnit.MILLISECONDS.toDays(getExpiry().getTime() - System.currentTimeMillis());
        return Math.max(0, days);
    }

    public boolean hasExtras(){
        // Also true for an invalidated licence, whose extras hold the invalid text; that text is
        // then parsed as options.
        return !Stuff.isEmpty(extras, true);
    }

    public String getExtra(String key){
        if(hasExtras()){
            // A new LicenceOptions is built on every call; nothing is cached.
            LicenceOptions options = new LicenceOptions(extras);
            return options.getOption(key);
        }else{
            return null;
        }
    }

    public boolean hasFeature(Feature feature){
        if(hasExtras()){
            LicenceOptions options = new LicenceOptions(extras);
            return options.hasAddon(feature);
        }else{
            return false;
        }
    }

    @Override
    public String toString() {
        String displayName = getDisplayName();
        return Messages.getString("licence.to.string", product, version, displayName, expiry
        );
    }

    private String getDisplayName() {
        String displayName = licensee;
        String kuValue = getKuValue();
        if(kuValue !=null){ // wenn im Lizenzschl\u00fcssel eine KU angegeben ist
            // Licensee "X" with KU value "42" is shown as "X (42)".
            displayName += " ("+kuValue+")"; // Anzeige: Lizenznehmer (KU-Wert)
        }
        return displayName;
    }

    public static String readLicenceFile(File checkPath)  {
        // Always looks for the fixed name licence.key in the given directory. The bytes are
        // decoded with the platform default charset, and a missing or unreadable file gives null.
        File licenceFile = new File(checkPath, "licence.key");
        logger.log(Level.FINE, "Suche Lizenzschluessel:" + licenceFile);
        if (!licenceFile.exists()) {
            logger.log(Level.INFO, "No licence file found: licence.key");
            return null;
        }
        try (FileInputStream fis = new FileInputStream(licenceFile)) {
            byte[] buf = readAll(fis);
            return new String(buf);
        } catch (FileNotFoundException e) {
            logger.log(Level.INFO, "Kein Lizenzschl\u00fcssel vorhanden: licence.key");
        } catch (IOException io) {
            logger.log(Level.SEVERE, "Konnte Lizenzdatei nicht lesen: licence.key", io);

        }
        return null;
    }

    public static void saveLicence(String userLicence) {
        // Stored in Config under the property name "licence".
        Config.saveProperty("licence", userLicence);
    }


    public static Date parseDate(String expiry) {
        return Stuff.parseDate(expiry);
    }


    public boolean matches(Licence other) {
        // Compares every field with Messages.equalsCollated and also compares the valid flag;
        // equals is not overridden.
        return Messages.equalsCollated(this.licensee, other.licensee)
                && Messages.equalsCollated(this.product, other.product)
                && Messages.equalsCollated(this.version, other.version)
                && Messages.equalsCollated(this.expiry, other.expiry)
                && Messages.equalsCollated(this.extras, other.extras)
                && this.valid == other.valid
                ;
    }
}
