/*
 * Keeps one document of an area, stored as one row per language in the documents table, together
 * with each language's MIME type, description, size and last-modified time. Instances come from a
 * shared static cache, which creates them unloaded through DocumentFactory. Most getters first
 * call ensureLoaded, which reads all language rows for the key and area in one query. Changes from
 * saveFile, saveText and setInsertDate stay in memory and mark the entry MODIFIED. save, through
 * isClosed, then writes updates, inserts and deletes in that order, followed by the descriptions.
 * File content is not held here but fetched per language through a shared DocumentFileCache, and
 * static finders list an area's documents and filter them by the canonical language's MIME type
 * and description.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.awt.Dimension;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

/**
 * Ein Dokument in der Datenbank, je Sprache eine Zeile der Tabelle documents.
 */
public class DocumentEntry implements Deletable, Switchable, KeyedEntity<DocumentKey>, LocalizedResourceStore {
    private static final Logger logger = Logger.getLogger(DocumentEntry.class.getName());

    /**
     * Shared database handle, package-visible so DocumentFileCache can prepare its content query
     * on it.
     */
    static final Database db = Initializer.getDbmsConfig();
    /**
     * Logo keys recognised by isLogoName: each of three base names plain and with the factor 2 and
     * 3 suffixes (for example glogo.2x), plus three single names, eleven entries in all.
     */
    @NonNls private static final String[] logoNames = {"glogo", withFactorSuffix("glogo", 2),
            withFactorSuffix("glogo", 3), "glogodefault", withFactorSuffix("glogodefault", 2),
            withFactorSuffix("glogodefault", 3), "fachlogo", withFactorSuffix("fachlogo", 2),
            withFactorSuffix("fachlogo", 3),
            "cover.letter.logo",
            "klaus.scheinLogo",
            "klaus.aushangLogo"
    };

    /**
     * Primaerschluessel
     */
    DocumentKey key;
    /**
     * NOT_LOADED makes the next ensureLoaded reread the rows; LOADED and MODIFIED both count as
     * switched on, and only MODIFIED lets save write anything.
     */
    LoadState state;
    private Date insertDate;
    /**
     * Filled per language from the rows; it also receives the MIME type passed to saveFile, and
     * save reads the type to write from here.
     */
    private Map<Language, String> mimeTypes = new HashMap<>();
    private Map<Language, Timestamp> lastModifiedTimes = new HashMap<>();
    private Map<Language, Long> sizes = new HashMap<>();
    private Map<Language, String> descriptions = new HashMap<>();
    /**
     * Files queued by saveFile for the next save; save removes each one from the map when it
     * attempts the upload.
     */
    private Map<Language, File> pendingFiles = new HashMap<>();
    // Sprachen, die in der Datenbank gespeichert sind
    private Set<Language> storedLanguages = new HashSet<>();
    /**
     * Languages queued for removal by saveFile with a null file; save keeps at least one language
     * row.
     */
    private Set<Language> pendingDeletes = new HashSet<>();
    /**
     * One entry per key, shared by all callers; DocumentFactory supplies a fresh unloaded entry
     * for a key on demand.
     */
    private static KeyedEntityStore<DocumentKey, DocumentEntry> cache =
            CacheFactory.create(new DocumentFactory());
    private static final FileCache<DocumentFileKey, Timestamp> fileCache = new DocumentFileCache();

    /**
     * Compares the name with each logo key using Messages.equalsCollated and stops at the first
     * match.
     */
    public static boolean isLogoName(String name) {
        for (String logoName : logoNames) {
            if (Messages.equalsCollated(logoName, name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Package-visible so DocumentFactory can create entries and set key and state directly.
     */
    DocumentEntry() {
    }

    /**
     * Drops the loaded state so the next access rereads from the database; ensureLoaded then also
     * clears any queued files and deletes that were not saved.
     */
    @Override
    public void close() {
        synchronized (this) {
            state = LoadState.NOT_LOADED;
        }
    }

    @Override
    public boolean isSwitchedOn() {
        synchronized (this) {
            return state != LoadState.NOT_LOADED;
        }
    }

    /**
     * Rows are not read here; they load on the first getter call on the returned entry.
     */
    public static DocumentEntry loadDocument(String key, Area2 area) {
        return cache.find(new DocumentKey(area, key));
    }

    /**
     * Uses the file length as the content size; an IOException is logged and yields null, and the
     * stream is closed after the insert.
     */
    public static DocumentEntry createFromFile(String key, Area2 area, String mimeType, File file, String description) {
        try (FileInputStream input = new FileInputStream(file)) {
            return createFromStream(key, area, mimeType, input, file.length(), description);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "", e);
            return null;
        }
    }

    public static DocumentEntry createFromStream(String key, Area2 area,
                                                 String mimeType, InputStream content,
                                                 long size, String description) {
        return createFromStreamForLanguage(key, area, mimeType, content, size, description, Language.CANONICAL_LANGUAGE);
    }

    public static DocumentEntry createFromStreamForLanguage(String key, Area2 area, String mimeType, InputStream content, long size, String description, Language language) {
        // Null content is refused before anything is written.
        if (content == null) {
            logger.log(Level.SEVERE, "content is null: " + key);
            return null;
        }

        // Wraps each value with Language.createLanguageMap for this one language so the
        // multi-language insert can be reused.
        return insertDocument(key, area, Collections.singleton(language), Language.createLanguageMap(mimeType, language),
                Language.createLanguageMap(content, language), Language.createLanguageMap(size, language),
                Language.createLanguageMap(description, language));
    }

    /**
     * Writes one row per language that has a MIME type and skips languages without one; sizes must
     * hold a value for every language that is written.
     */
    public static DocumentEntry insertDocument(String key, Area2 area,
                                               Set<Language> languages,
                                               Map<Language, String> mimeTypes,
                                               Map<Language, InputStream> content,
                                               Map<Language, Long> sizes,
                                               Map<Language, String> descriptions) {
        // One database timestamp serves as lastmodified for all rows of this insert, while insdate
        // is taken from the local clock.
        Timestamp now = db.getCurrentTimestamp();

        try (AbstractQuery stmt = db.prepareStatement("INSERT INTO documents " +
                "(keyrep,fachid,mimetype,value,description,insdate,lang,lastmodified)" +
                " VALUES (?,?,?,?,?,?,?,?)")) {
            // Parameters shared by all rows are set once before the loop; only 3, 4, 5 and 7
            // change per language.
            stmt.setString(1, key);
            stmt.setIntParam(2, area.getId());
            stmt.setDate(6, new Date(System.currentTimeMillis()));
            stmt.setTimestamp(8, now);
            for (Language language : languages) {
                String mime = mimeTypes.get(language);
                if (mime == null) {
                    continue;
                }
                stmt.setString(3, mime);
                // Each content stream is closed right after its row is written.
                try (InputStream inputStream = content.get(language)) {
                    stmt.setBinaryStream(4, inputStream, (int) sizes.get(language).longValue());
                    stmt.setString(5, descriptions.get(language));
                    stmt.setString(7, language.getTwoLetterCode());
                    stmt.executeUpdate();
                }
            }
            // Both paths return the cached entry; after an IOException only the rows written
            // before it exist.
            return loadDocument(key, area);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "IO-Exc uploading stuff", e);
            return loadDocument(key, area);
        }
    }

    public static boolean exists(@NonNls String keyname, Area2 area) {
        // Forces a load; getBasePath is null when no row matches the name and area.
        return loadDocument(keyname, area).getBasePath() != null;
    }

    /**
     * Same as {@link #exists(String, Area2)}.
     */
    public static boolean existsInFolder(@NonNls String keyname, Area2 area) {
        return exists(keyname, area);
    }

    /**
     * Same as {@link #findAll(Area2)}.
     */
    public static Vector<DocumentEntry> listInFolder(Area2 area) {
        return findAll(area);
    }

    /**
     * Same as {@link #createFromStream(String, Area2, String, InputStream, long, String)}.
     */
    public static DocumentEntry create(String key, Area2 area, String mimeType, InputStream content,
                                       long size, String description) {
        return createFromStream(key, area, mimeType, content, size, description);
    }

    public DocumentKey getKey2() {
        return key;
    }

    /**
     * Runs one query for the names in the area, sorted by name; each entry is then taken from the
     * cache and loads its own rows on first use.
     */
    public static Vector<DocumentEntry> findAll(Area2 area) {
        try (AbstractQuery stmt = db.prepareStatement("SELECT keyrep FROM documents WHERE " +
                "fachid=? ORDER BY keyrep")) {
            stmt.setIntParam(1, area.getId());
            ResultSetWrapper rs = stmt.executeQuery();
            Vector<DocumentEntry> result = new Vector<>();
            while (rs.next()) {
                String keyFromKeyRep = rs.getString("keyrep");
                result.add(loadDocument(keyFromKeyRep, area));
            }
            return result;
        }
    }

    /**
     * Keeps documents whose canonical-language MIME type is a web image, the same test as
     * isArchived.
     */
    public static Vector<DocumentEntry> findCompleted(Area2 area) {
        Vector<DocumentEntry> result = new Vector<>();
        for (DocumentEntry document : findAll(area)) {
            if (document.isArchived()) {
                result.add(document);
            }
        }
        return result;
    }

    /**
     * Keeps font documents whose canonical description is not a PDF font spec; findDone takes the
     * other font documents.
     */
    public static Vector<DocumentEntry> findPending(Area2 area) {
        Vector<DocumentEntry> result = new Vector<>();
        for (DocumentEntry document : findAll(area)) {
            if (document.isPending()) {
                result.add(document);
            }
        }
        return result;
    }

    public static Vector<DocumentEntry> findDone(Area2 area) {
        Vector<DocumentEntry> result = new Vector<>();
        for (DocumentEntry document : findAll(area)) {
            if (document.isDone()) {
                result.add(document);
            }
        }
        return result;
    }

    /**
     * Keeps documents whose canonical-language MIME type passes MimeTypes.isDocumentMimeType.
     */
    public static Vector<DocumentEntry> findAvailable(Area2 area) {
        Vector<DocumentEntry> result = new Vector<>();
        for (DocumentEntry document : findAll(area)) {
            if (document.hasGenerated()) {
                result.add(document);
            }
        }
        return result;
    }

    private boolean hasGenerated() {
        return MimeTypes.isDocumentMimeType(getContent(Language.CANONICAL_LANGUAGE));
    }

    /**
     * Together with isDone this splits font documents by whether the canonical description passes
     * FontFinder.isPdfFontSpec.
     */
    private boolean isPending() {
        return MimeTypes.isFontMimeType(getContent(Language.CANONICAL_LANGUAGE)) &&
                !FontFinder.isPdfFontSpec(getTitle(Language.CANONICAL_LANGUAGE));
    }

    private boolean isDone() {
        return MimeTypes.isFontMimeType(getContent(Language.CANONICAL_LANGUAGE)) &&
                FontFinder.isPdfFontSpec(getTitle(Language.CANONICAL_LANGUAGE));
    }

    private boolean isArchived() {
        return MimeTypes.isWebImageMimeType(getContent(Language.CANONICAL_LANGUAGE));
    }

    /**
     * (ab)lade Daten aus Dokumenttabelle
     */
    private synchronized void ensureLoaded() {
        // Returns at once when the entry is loaded or modified, so unsaved changes survive
        // repeated getter calls; the lock is reentrant with isSwitchedOn.
        if (isSwitchedOn()) {
            return;
        }

        // key is null after reset or after a load found no rows, and such an entry never queries
        // again.
        if (key == null) {
            logger.log(Level.SEVERE, "attempt to reload null");
            return;
        }
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, key.name + "," + key.area + "/" + super.toString() + ": (re)loading");
        }
        // Queued work can exist here only if close ran after saveFile without a save; it is
        // cleared below and lost.
        if (!(pendingFiles.isEmpty() && pendingDeletes.isEmpty())) {
            logger.log(Level.SEVERE, "Document not saved while reloading");
        }
        mimeTypes.clear();
        sizes.clear();
        descriptions.clear();
        pendingFiles.clear();
        storedLanguages.clear();
        pendingDeletes.clear();
        // Reads all language rows in one query, taking the content length through the
        // DBMS-specific lengthExpression instead of fetching the content itself.
        try (AbstractQuery stmt = db.prepareStatement("SELECT mimetype,lastmodified,description,insdate, " +
                Initializer.getDbmsSettings().lengthExpression("value") +
                " as l,lang FROM documents WHERE keyrep=? AND fachid=?")) {
            stmt.setString(1, key.name);
            stmt.setIntParam(2, key.area.getId());
            ResultSetWrapper rs = stmt.executeQuery();
            if (rs.next()) {
                // The insert date is taken from the first row only.
                insertDate = rs.getDate("insdate");
                do {
                    Language language = Language.getLanguage(rs.getString("lang"));
                    storedLanguages.add(language);
                    lastModifiedTimes.put(language, rs.getTimestamp("lastmodified"));
                    mimeTypes.put(language, rs.getString("mimetype"));
                    descriptions.put(language, rs.getString("description"));
                    sizes.put(language, rs.getLong("l"));
                } while (rs.next());
                state = LoadState.LOADED;
            } else {
                logger.log(Level.FINE, "not in db: document " + key.name + " area " + key.area);
                // With no rows, key is cleared and getBasePath and getArea then report null.
                key = null;
            }
        }
    }

    /**
     * Returns the document name, or null when no row exists or the entry was reset.
     */
    @Override
    public String getBasePath() {
        ensureLoaded();
        if (key == null) {
            return null;
        }
        return key.name;
    }

    /**
     * The MIME type of the content in the language, see {@link #getContent(Language)}.
     */
    public String getContentType(Language language) {
        return getContent(language);
    }

    /**
     * Returns the MIME type stored or queued for the language, or null if there is none.
     */
    @Override
    public String getContent(Language language) {
        ensureLoaded();
        return mimeTypes.get(language);
    }

    /**
     * Same as {@link #getBasePath()}: the document's name.
     */
    public String getName() {
        return getBasePath();
    }

    public Area2 getArea() {
        ensureLoaded();
        if (key == null) {
            return null;
        }
        return key.area;
    }

    public Date getInsertDate() {
        ensureLoaded();
        return insertDate;
    }

    /**
     * Reaches the database on save, when updateDescriptions writes it to each language row that
     * existed before that save.
     */
    public void setInsertDate(long date) {
        ensureLoaded();
        insertDate = new Date(date);
        markModified();
    }

    /**
     * Same as {@link #getTitle(Language)}: the description in the language.
     */
    public String getDescription(Language language) {
        return getTitle(language);
    }

    @Override
    public String getTitle(Language language) {
        ensureLoaded();
        return descriptions.get(language);
    }

    /**
     * Reaches the database on save: through updateDescriptions for stored languages, or with the
     * insert for new ones.
     */
    @Override
    public void saveText(Language language, String text) {
        ensureLoaded();
        descriptions.put(language, text);
        markModified();
    }

    private void markModified() {
        synchronized (this) {
            state = LoadState.MODIFIED;
        }
    }

    /**
     * Returns the byte length read at the last load; saveFile does not change it.
     */
    public long getSize(Language language) {
        ensureLoaded();
        return sizes.get(language);
    }

    /**
     * Only web-image content has a preview size, which the file cache provides for area, name and
     * language together with that language's last-modified time.
     */
    public Dimension getPreviewSize(Language language) {
        ensureLoaded();
        if (isPreviewable(language)) {
            // This local key shadows the field, so the field is reached as this.key.
            DocumentFileKey key = new DocumentFileKey(this.key.area, this.key.name, language);
            return fileCache.getDimension(key, lastModifiedTimes.get(language));
        } else {
            return null;
        }
    }

    public boolean isPreviewable(Language language) {
        return MimeTypes.isWebImageMimeType(getContent(language));
    }

    /**
     * Returns null after reset or for a missing document; this is logged at FINE when that level
     * is enabled and as a warning otherwise.
     */
    @Override
    public File getFile(Language language) {
        ensureLoaded();
        if (key == null) {
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "attempt to get value of null primary key");
            } else {
                logger.log(Level.WARNING, "attempt to get value of null");
            }
            return null;
        }
        DocumentFileKey fileKey = new DocumentFileKey(key.area, key.name, language);
        return fileCache.getFile(fileKey, lastModifiedTimes.get(language));
    }

    /**
     * Whether the content in the language is an image that can be shown, see
     * {@link #isPreviewable(Language)}.
     */
    public boolean hasImage(Language language) {
        return isPreviewable(language);
    }

    /**
     * Same as {@link #getFile(Language)}.
     */
    public File getImageFile(Language language) {
        return getFile(language);
    }

    /**
     * Saves the changes, see {@link #isClosed()}.
     *
     * @return whether anything was saved
     */
    public boolean save() {
        return isClosed();
    }

    /**
     * Performs the save. It returns false without touching the database unless the entry is
     * MODIFIED; otherwise it writes and returns true, even when single uploads failed and were
     * only logged.
     */
    @Override
    public boolean isClosed() {
        synchronized (this) {
            if (state != LoadState.MODIFIED) {
                return false;
            }
            // Splits queued files into languages without a row, which are inserted, and languages
            // with one, which are updated; for example stored {de,en} and queued {en,fr} update en
            // and insert fr.
            Set<Language> newLanguages = new HashSet<>(pendingFiles.keySet());
            newLanguages.removeAll(storedLanguages);
            Set<Language> existingLanguages = new HashSet<>(pendingFiles.keySet());
            existingLanguages.removeAll(newLanguages);
            // In this mode the canonical file is also exported before any database write, and an
            // export failure is only logged.
            if (Initializer.isKlaus()) {
                File file = pendingFiles.get(Language.CANONICAL_LANGUAGE);
                if (file != null) {
                    try {
                        Settings.exportFile(getBasePath(), file, getContent(Language.CANONICAL_LANGUAGE));
                    } catch (IOException e) {
                        logger.log(Level.SEVERE, "", e);
                    }
                }
            }
            // One timestamp becomes lastmodified for every row written in this save.
            Timestamp now = db.getCurrentTimestamp();
            if (!existingLanguages.isEmpty()) {
                // Updates content and MIME type only; the descriptions of these languages are
                // written later by updateDescriptions.
                try (AbstractQuery stmt = db.prepareStatement("UPDATE documents SET value=?,mimetype=?,lastmodified=? " +
                        "WHERE keyrep=? AND fachid=? AND lang=?")) {
                    stmt.setString(4, getBasePath());
                    stmt.setIntParam(5, getArea().getId());
                    stmt.setTimestamp(3, now);
                    for (Language currentLanguage : existingLanguages) {
                        // The file leaves the queue before the upload is attempted.
                        File file = pendingFiles.remove(currentLanguage);
                        stmt.setString(6, currentLanguage.getTwoLetterCode());
                        try (FileInputStream inputStream = new FileInputStream(file)) {
                            stmt.setBinaryStream(1, inputStream, (int) file.length());
                            stmt.setString(2, getContent(currentLanguage));
                            stmt.executeUpdate();
                            lastModifiedTimes.put(currentLanguage, now);
                        } catch (IOException e) {
                            logger.log(Level.SEVERE, "ioe", e);
                        }
                    }
                }
            }
            if (!newLanguages.isEmpty()) {
                try (AbstractQuery stmt = db.prepareStatement("INSERT INTO documents " +
                        "(keyrep,fachid,mimetype,value,description,insdate,lang,lastmodified)" +
                        " VALUES (?,?,?,?,?,?,?,?)")) {
                    stmt.setString(1, getBasePath());
                    stmt.setIntParam(2, getArea().getId());
                    // New rows carry the insert date from the last load or from setInsertDate.
                    stmt.setDate(6, insertDate);
                    stmt.setTimestamp(8, now);
                    for (Language newLanguage : newLanguages) {
                        String mime = getContent(newLanguage);
                        // Languages without a MIME type are skipped, and their file stays queued.
                        if (mime == null) {
                            continue;
                        }
                        stmt.setString(3, mime);
                        File file = pendingFiles.remove(newLanguage);
                        try (FileInputStream inputStream = new FileInputStream(file)) {
                            stmt.setBinaryStream(4, inputStream, (int) file.length());
                            stmt.setString(5, getTitle(newLanguage));
                            stmt.setString(7, newLanguage.getTwoLetterCode());
                            stmt.executeUpdate();
                            // Recorded as stored so the delete step below counts it among the
                            // remaining languages.
                            storedLanguages.add(newLanguage);
                            lastModifiedTimes.put(newLanguage, now);
                        } catch (IOException e) {
                            logger.log(Level.SEVERE, "IO-Exc uploading stuff", e);
                        }
                    }
                }
            }
            if (!pendingDeletes.isEmpty()) {
                // Keeps at least one row: with stored {de} and de queued, nothing would remain, so
                // de is dropped from the queue if it is the default language, and otherwise an
                // arbitrary queued language is.
                Set<Language> remaining = new HashSet<>(storedLanguages);
                remaining.removeAll(pendingDeletes);
                // mindestens eine Sprache bleibt erhalten
                if (remaining.isEmpty() && !pendingDeletes.remove(Language.getDefaultLanguage())) {
                    pendingDeletes.remove(pendingDeletes.iterator().next());
                }
                if (!pendingDeletes.isEmpty()) {
                    // Quotes each language code into a comma-joined IN list, for example
                    // 'de','en'.
                    String arg = Stuff.join(pendingDeletes, ",", language ->
                            String.format("'%s'", ((Language) language).getTwoLetterCode()));
                    try (AbstractQuery stmt = db.prepareStatement("DELETE FROM documents " +
                            "WHERE keyrep=? AND fachid=? AND lang" +
                            " IN ("
                            + arg
                            + ")")) {
                        stmt.setString(1, getBasePath());
                        stmt.setIntParam(2, getArea().getId());
                        stmt.executeUpdate();
                        storedLanguages.removeAll(pendingDeletes);
                        pendingDeletes.clear();
                    }
                }
            }
            // Writes description and insdate for rows that existed before this save; new rows
            // already got their description in the insert.
            updateDescriptions(newLanguages);
            state = LoadState.LOADED;
            return true;
        }
    }

    /**
     * Issues one UPDATE per stored language, skipping languages inserted in the current save.
     */
    private void updateDescriptions(Set<Language> newLanguages) {
        try (AbstractQuery stmt = db.prepareStatement("UPDATE documents " +
                "SET description=?,insdate=?" +
                " WHERE keyrep=? AND fachid=? AND lang=?")) {
            stmt.setDate(2, insertDate);
            for (Language storedLanguage : storedLanguages) {
                if (newLanguages.contains(storedLanguage)) {
                    continue;
                }
                stmt.setString(1, descriptions.get(storedLanguage));
                stmt.setString(3, key.name);
                stmt.setIntParam(4, key.area.getId());
                stmt.setString(5, storedLanguage.getTwoLetterCode());
                stmt.executeUpdate();
            }
        }
    }

    /**
     * A null file queues deletion of the language and forgets its queued file and MIME type; a
     * non-null file cancels a queued deletion. Nothing is written until save.
     */
    @Override
    public void saveFile(Language language, File file, String mimeType) {
        ensureLoaded();
        if (file == null) {
            pendingDeletes.add(language);
            pendingFiles.remove(language);
            mimeTypes.remove(language);
        } else {
            pendingDeletes.remove(language);
            pendingFiles.put(language, file);
            mimeTypes.put(language, mimeType);
        }
        markModified();
    }

    @Override
    public boolean canDelete() {
        return true;
    }

    /**
     * Deletes the document in all languages, see {@link #reset()}.
     */
    @Override
    public void delete() {
        reset();
    }

    /**
     * Deletes every language row of the document and evicts cached files for each language known
     * here, whether stored, queued or queued for deletion. key is cleared in finally, so the entry
     * reads as missing afterwards even if the delete failed.
     */
    @Override
    public void reset() {
        try (AbstractQuery stmt = db.prepareStatement("DELETE FROM documents WHERE keyrep=? AND fachid=?")) {
            // getBasePath loads the entry first if it is not yet loaded.
            stmt.setString(1, getBasePath());
            stmt.setIntParam(2, getArea().getId());
            stmt.executeUpdate();
            Set<Language> languages = new HashSet<>(storedLanguages);
            languages.addAll(pendingFiles.keySet());
            languages.addAll(pendingDeletes);
            for (Language language : languages) {
                fileCache.remove(new DocumentFileKey(key.area, key.name, language));
            }
        } finally {
            key = null;
        }
    }

    /**
     * Returns null for a missing or reset document.
     */
    @Override
    public String toString() {
        return getBasePath();
    }

    /**
     * Maps factor 1 to the plain name and factors 2 and 3 to the .2x and .3x suffixes, so
     * (fachlogo, 3) gives fachlogo.3x; any other factor throws IllegalArgumentException.
     */
    public static String withFactorSuffix(String logoName, int factor) {
        if (factor == 1) {
            return logoName;
        } else if (factor == 2) {
            return logoName + ".2x";
        } else if (factor == 3) {
            return logoName + ".3x";
        }
        throw new IllegalArgumentException("Unknown factor");
    }

    /**
     * Returns the key without loading, so it is null after reset or after a load that found no
     * rows.
     */
    @Override
    public DocumentKey getKey() {
        return getKey2();
    }
}
