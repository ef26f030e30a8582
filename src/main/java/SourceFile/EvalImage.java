/*
 * Holds one stored file of an evaluation, such as a PDF, logo or script, identified by keyrep,
 * evaluation and type, with one evalimage row per language. Instances come from a shared keyed
 * cache through get and start NOT_LOADED; load() fills the per-language mime types, descriptions,
 * lengths and timestamps on first access. Edits through saveFile, saveText, setPlace and
 * setNewKeyrep change only memory and mark the object MODIFIED. isClosed, also reached through
 * store, then writes updates, inserts and deletes and returns the object to LOADED. File contents
 * are fetched separately through a file cache keyed by language.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class EvalImage implements Deletable, KeyedEntity<EvalImageKey>, LocalizedResourceStore {
    private final static Logger logger = Logger.getLogger(EvalImage.class.getName());
    final static Database database = Initializer.getDbmsConfig();
    /**
     * Set to null when load finds no row for it; the getters then return null instead of data.
     */
    EvalImageKey key;
    /**
     * NOT_LOADED, LOADED or MODIFIED; changed only inside blocks synchronized on this object.
     */
    LoadState state;
    /**
     * Position among the images of the same evaluation and type; load reads it from the first row,
     * and every language row is written with the same value.
     */
    private int place;
    private Map<Language, String> mimeTypes = new HashMap<>();
    private Map<Language, Timestamp> lastModified = new HashMap<>();
    private Map<Language, Long> lengths = new HashMap<>();
    private Map<Language, String> descriptions = new HashMap<>();
    /**
     * Files waiting to be written by isClosed, which removes each entry as it writes it, so a
     * non-empty map during a reload means unsaved work.
     */
    private Map<Language, File> files = new HashMap<>();
    /**
     * Pending rename; it is applied by updateRecords and cleared there.
     */
    private String newKeyrep;
    /**
     * Languages that currently have a row in the database; isClosed uses it to choose between
     * UPDATE and INSERT.
     */
    private Set<Language> savedLanguages = new HashSet<>();
    /**
     * Languages whose rows are removed on the next save; saveFile with a non-null file takes a
     * language out again.
     */
    private Set<Language> deletedLanguages = new HashSet<>();

    /**
     * Shared store that hands out instances by key; new ones come from EvalImageFactory with only
     * the key set.
     */
    private static KeyedEntityStore<EvalImageKey,EvalImage> cache=CacheFactory.create(new EvalImageFactory());

    /**
     * Serves the stored bytes of one language through the query built by EvalImageQuery.
     */
    private static FileContentCache<EvalLanguageKey> fileCache = new EvalImageQuery();

    EvalImage() {
    }

    @Nullable
    public static EvalImage getIfExists(String keyrep, Evaluation evaluation, ImageType2 type) {
        Integer evaluationId = evaluation.getDbId();
        if (evaluationId != null && exists(keyrep, evaluationId, type))
            return get(keyrep, evaluation, type);
        return null;
    }

    @Override
    public void close() {
        synchronized (this) {
            this.state = LoadState.NOT_LOADED;
        }
    }

    /**
     * Retrieve an EvalImage from the database, or return the already in-memory version.
     */
    public static EvalImage get(@NonNls String keyrep, Evaluation evaluation, ImageType2 type) {
        return cache.find(new EvalImageKey(evaluation, keyrep, type));
    }

    public static EvalImage create(String keyrep, Evaluation evaluation, String mimeType, ImageType2 type, String description, File file) {
        return create(keyrep, evaluation, mimeType, type, description, file, Language.CANONICAL_LANGUAGE);
    }

    /**
     * Insert this file into the database in the context of the Evaluation.
     *
     * @return the new object created in the database
     */
    public static EvalImage create(String keyrep, Evaluation evaluation, String mimeType, ImageType2 type, String description, File file, Language language) {
        // Wraps the single language's mime type, description and file into one-entry maps and
        // delegates to insert.
        return insert(keyrep, evaluation, type, Collections.singleton(language),
                Language.createLanguageMap(mimeType, language),
                Language.createLanguageMap(description, language),
                Language.createLanguageMap(file, language));
    }

    /**
     * Appends the image after the highest place already used for this evaluation and type, then
     * writes one row per language and returns the instance from the cache.
     */
    public static EvalImage insert(String keyrep, Evaluation evaluation, ImageType2 type, Set<Language> languages, Map<Language, String> mimeTypes, Map<Language, String> descriptions, Map<Language, File> files) {
        int place = 1;
        try (AbstractQuery query = database.createQuery("SELECT MAX(place) FROM evalimage WHERE evalid=? AND typ=?")) {
            query.setIntParam(1, evaluation.getId());
            query.setIntParam(2, type.getCode());
            ResultSetWrapper results = query.executeQuery();
            // MAX over no rows gives SQL NULL, so place stays 1; with existing places 1 and 3 the
            // new image gets place 4.
            if (results.next()) {
                Integer maxPlace = (Integer) results.getObject(1);
                if (maxPlace != null) {
                    place = maxPlace + 1;
                }
            }
        }
        try (AbstractQuery query = database.createQuery("" +
                //1              2       3         4       5         6        7           8        9
                "INSERT INTO evalimage (keyrep,evalid,typ,place,mimetype,value,description,lang,lastmodified)" +
                "  " +
                "VALUES (?,?,?,?,?,?,?,?,?)")
        ) {
            query.setString(1, keyrep);
            query.setIntParam(2, evaluation.getId());
            query.setIntParam(3, type.getCode());
            query.setIntParam(4, place);
            // Parameters 1 to 4 and the timestamp are shared by every language row; only
            // parameters 5 to 8 change inside the loop.
            query.setTimestamp(9, database.currentTimestamp());
            for (Language language : languages) {
                String mimeType = mimeTypes.get(language);
                // A language without a mime type gets no row.
                if (mimeType == null)
                    continue;
                query.setString(5, mimeType);
                File file = files.get(language);
                try (FileInputStream stream = new FileInputStream(file)) {
                    query.setBinaryStream(6, stream, (int) file.length());
                    query.setString(7, descriptions.get(language));
                    query.setString(8, language.getTwoLetterCode());
                    query.executeUpdate();
                } catch (IOException e) {
                    logger.log(Level.SEVERE, "IO-Exc uploading stuff", e);
                }
            }
            return get(keyrep, evaluation, type);
        } finally {
            // Runs in finally, so release is called whether the insert succeeds or throws.
            evaluation.release();
        }
    }

    /**
     * @return whether it exists for the evaluation
     */
    public static boolean exists(@NonNls String keyrep, int evaluationId, ImageType2 type) {
        // The parent id -1 is passed, and only the first flag, the one for this evaluation, is
        // read.
        boolean[] exists = checkExists(keyrep, evaluationId, -1, type);
        return exists[0];
    }

    /**
     * Copies the image from the parent evaluation if it does not exist for the evaluation itself.
     *
     * @return whether the image exists for the evaluation afterwards.
     */
    public static boolean copyFromParent(@NonNls String keyrep, Evaluation evaluation, ImageType2 type) {
        Integer evaluationId = evaluation.getDbId();
        if (evaluationId == null)
            return false;
        Evaluation parent = null;
        int parentId = -1;
        // A top-level evaluation has no parent, so parentId stays -1 and only the evaluation's own
        // row is checked.
        if (!evaluation.isTopLevel()) {
            parent = evaluation.getParentGroup().getPublishedEvaluations();
            parentId = parent.getDbId();
        }
        boolean[] exists = checkExists(keyrep, evaluationId, parentId, type);
        if (exists[0])
            return true;
        // Loads the parent image, fetches each language's file through the file cache and inserts
        // copies with the parent's mime types and descriptions. The place is computed again by
        // insert and is not copied from the parent.
        if (parent != null && exists[1]) {
            EvalImage parentImage = EvalImage.get(keyrep, parent, type);
            parentImage.load();
            Set languages = parentImage.getLanguages();
            Map parentFiles = new HashMap();
            for (Object o : languages) {
                Language language = (Language) o;
                parentFiles.put(language, parentImage.getFile(language));
            }
            insert(keyrep, evaluation, type, languages, parentImage.mimeTypes, parentImage.descriptions, parentFiles);
            return true;
        }
        return false;
    }

    /**
     * Returns {own row exists, parent row exists}. For evaluationId 7 and parentId 3, rows with
     * evalid 7 and 3 give {true, true}, and a row with only 3 gives {false, true}.
     */
    private static boolean[] checkExists(@NonNls String keyrep, int evaluationId, int parentId, ImageType2 type) {
        try (AbstractQuery query = database.createQuery("SELECT evalid FROM evalimage WHERE keyrep=? AND (evalid=? OR evalid=?) AND typ=?")) {
            query.setString(1, keyrep);
            query.setIntParam(2, evaluationId);
            query.setIntParam(3, parentId);
            query.setIntParam(4, type.getCode());
            ResultSetWrapper results = query.executeQuery();
            List<Integer> evalIds = new ArrayList<>(2);
            while (results.next()) {
                evalIds.add(results.getInt("evalid"));
            }
            return new boolean[]{evalIds.contains(evaluationId), evalIds.contains(parentId)};
        }
    }

    public EvalImageKey getKey3() {
        return key;
    }

    /**
     * Does nothing unless NOT_LOADED, so a MODIFIED object is never overwritten by a reload before
     * it is saved.
     */
    private synchronized void load() {
        if (state != LoadState.NOT_LOADED)
            return;
        if (key == null) {
            logger.log(Level.SEVERE, "attempt to reload null");
            return;
        }
        if (logger.isLoggable(Level.FINE))
            logger.log(Level.FINE, (key.keyrep + "," + key.evaluation + "/" + super.toString()) + ": (re)loading");
        // Pending files or deletions at this point are discarded by the clears below, so the loss
        // is logged.
        if (!files.isEmpty() || !deletedLanguages.isEmpty())
            logger.log(Level.SEVERE, "EvalDocument document not saved while reloading");
        mimeTypes.clear();
        lengths.clear();
        descriptions.clear();
        files.clear();
        savedLanguages.clear();
        deletedLanguages.clear();

        try (AbstractQuery query = database.createQuery("" +
                "SELECT mimetype,lastmodified,description,place,lang, " +
                Initializer.getDbmsSettings().formatColumn("value") + " AS l" +
                " " +
                "FROM evalimage " +
                "WHERE keyrep=? AND evalid=? " +
                "AND typ=?")) {
            query.setString(1, key.keyrep);
            query.setIntParam(2, key.evaluation.getId());
            query.setIntParam(3, key.type.getCode());
            ResultSetWrapper results = query.executeQuery();
            // With no row the key is set to null and the state stays NOT_LOADED, so later loads
            // log and return at once, and the getters return null.
            if (!results.next()) {
                logger.log(Level.SEVERE, "not in db: evaldoc " + key.keyrep + " eval " + key.evaluation + " typ " + key.type);
                key = null;
                return;
            }
            place = results.getInt("place");
            do {
                Language language = Language.getLanguage(results.getString("lang"));
                savedLanguages.add(language);
                mimeTypes.put(language, results.getString("mimetype"));
                lastModified.put(language, results.getTimestamp("lastmodified"));
                descriptions.put(language, results.getString("description"));
                lengths.put(language, results.getLong("l"));
            } while (results.next());
            // LOADED is set only after every row has been read.
            state = LoadState.LOADED;
        }
    }

    @Override
    public String getBasePath() {
        load();
        if (key == null)
            return null;
        return key.keyrep;
    }

    @Override
    public String getContent(Language language) {
        load();
        return mimeTypes.get(language);
    }

    @Override
    public String getTitle(Language language) {
        load();
        return descriptions.get(language);
    }

    @Override
    public void saveText(Language language, String text) {
        load();
        // Collation-aware comparison keeps an unchanged text from marking the object modified; a
        // null text removes the description.
        if (!Messages.equalsCollated(text, getTitle(language))) {
            if (text == null) {
                descriptions.remove(language);
            } else {
                descriptions.put(language, text);
            }
            markModified();
        }
    }

    public Set<Language> getLanguages() {
        // Does not call load itself, so callers load first, as copyFromParent does; the result is
        // the live key set and includes unsaved languages.
        return mimeTypes.keySet();
    }

    private void markModified() {
        synchronized (this) {
            state = LoadState.MODIFIED;
        }
    }

    public int getPlace() {
        load();
        return place;
    }

    public void setPlace(int place) {
        load();
        if (this.place != place) {
            this.place = place;
            markModified();
        }
    }

    /**
     * Same as {@link #getPlace()}: the image's position among the evaluation's images.
     */
    public Integer getOrder() {
        return getPlace();
    }

    /**
     * Same as {@link #setPlace(int)}.
     */
    public void setOrder(Integer order) {
        setPlace(order);
    }

    /**
     * Saves the changes, see {@link #isClosed()}.
     *
     * @return whether anything was saved
     */
    public boolean store() {
        return isClosed();
    }

    /**
     * @return length of file in byte.
     */
    public long getValueLength(Language language) {
        load();
        // Unboxing throws NullPointerException for a language that has no loaded row.
        return lengths.get(language);
    }

    @Override
    public File getFile(Language language) {
        load();
        if (key == null) {
            if (logger.isLoggable(Level.FINE))
                logger.log(Level.FINE, "attempt to get value of null primary key");
            else
                logger.log(Level.WARNING, "attempt to get value of null");
            return null;
        }
        EvalLanguageKey languageKey = new EvalLanguageKey(key.evaluation, key.keyrep, key.type, language);
        // The language's last-modified time goes to the file cache along with the key; isClosed
        // refreshes it after each write.
        return fileCache.getFile(languageKey, lastModified.get(language));
    }

    public Evaluation getEvaluation() {
        load();
        if (key == null)
            return null;
        return key.evaluation;
    }

    public ImageType2 getType() {
        load();
        if (key == null)
            return null;
        return key.type;
    }

    @Override
    public boolean isClosed() {
        synchronized (this) {
            if (state != LoadState.MODIFIED)
                return false;
            Set newLanguages = new HashSet(files.keySet());
            newLanguages.removeAll(savedLanguages);
            Set updatedLanguages = new HashSet(files.keySet());
            updatedLanguages.removeAll(newLanguages);
            // One timestamp is used for every row written in this save.
            Timestamp timestamp = database.currentTimestamp();
            if (!updatedLanguages.isEmpty()) {
                try (AbstractQuery query = database.createQuery("" +
                        "UPDATE evalimage SET value=?, mimetype=?, description=?, place=?, lastmodified=? " +
                        "WHERE keyrep=? AND evalid=? AND typ=? AND lang=?")
                ) {
                    // Parameters 4 to 8 are the same for every updated language and are set once
                    // before the loop.
                    query.setIntParam(4, getPlace());
                    query.setTimestamp(5, timestamp);
                    query.setString(6, getBasePath());
                    query.setIntParam(7, getEvaluation().getId());
                    query.setIntParam(8, getType().getCode());
                    for (Object o : updatedLanguages) {
                        Language language = (Language) o;
                        // Each pending file is taken out of the map as it is written; lastModified
                        // changes only after the update has run.
                        File file = files.remove(language);
                        try (FileInputStream stream = new FileInputStream(file)) {
                            query.setBinaryStream(1, stream, (int) file.length());
                            query.setString(2, getContent(language));
                            query.setString(3, getTitle(language));
                            query.setString(9, language.getTwoLetterCode());
                            query.executeUpdate();
                            lastModified.put(language, timestamp);
                        } catch (IOException e) {
                            logger.log(Level.SEVERE, "ioe", e);
                        }
                    }
                }
            }
            if (!newLanguages.isEmpty()) {
                try (AbstractQuery query = database.createQuery("" +
                        //1      2       3         4       5        6      7            8    9
                        "INSERT INTO evalimage " +
                        "(keyrep,evalid,typ,place,mimetype,value,description,lang,lastmodified) " +
                        "VALUES (?,?,?,?,?,?,?,?,?)")) {
                    // New rows already take the pending name, because updateRecords later renames
                    // the existing rows to it.
                    query.setString(1, (newKeyrep != null) ? newKeyrep : getBasePath());
                    query.setIntParam(2, getEvaluation().getId());
                    query.setIntParam(3, getType().getCode());
                    query.setIntParam(4, getPlace());
                    for (Object o : newLanguages) {
                        Language language = (Language) o;
                        String mimeType = getContent(language);
                        // A language whose mime type was removed in the meantime is not inserted.
                        if (mimeType == null)
                            continue;
                        query.setString(5, mimeType);
                        query.setTimestamp(9, timestamp);
                        File file = files.remove(language);
                        try (FileInputStream stream = new FileInputStream(file)) {
                            query.setBinaryStream(6, stream, (int) file.length());
                            query.setString(7, getTitle(language));
                            query.setString(8, language.getTwoLetterCode());
                            query.executeUpdate();
                            lastModified.put(language, timestamp);
                            // The inserted language counts as saved from now on, so the next save
                            // updates it instead of inserting it again.
                            savedLanguages.add(language);
                        } catch (IOException e) {
                            logger.log(Level.SEVERE, "IO-Exc uploading stuff", e);
                        }
                    }
                }
            }
            if (!deletedLanguages.isEmpty()) {
                Set remainingLanguages = new HashSet(savedLanguages);
                remainingLanguages.removeAll(deletedLanguages);
                // at least one language is kept in the database
                if (remainingLanguages.isEmpty()) {
                    // When every saved language is marked for deletion, the default language is
                    // kept if it is among them, otherwise one language picked from the set is
                    // kept. For example, saved {de} and deleted {de}, with de as the default,
                    // deletes nothing.
                    if (deletedLanguages.contains(Language.getDefaultLanguage())) {
                        for (Iterator iterator = deletedLanguages.iterator(); iterator.hasNext(); ) {
                            if (((Language) iterator.next()).equals(Language.getDefaultLanguage()))
                                iterator.remove();
                        }
                    } else {
                        deletedLanguages.remove(deletedLanguages.iterator().next());
                    }
                }
                if (!deletedLanguages.isEmpty()) {
                    // Builds the IN list from quoted two-letter codes, giving for example
                    // 'de','en'.
                    String languageList = Stuff.join(deletedLanguages, ",", new LanguageCodeFormatter(this));
                    try (AbstractQuery query = database.createQuery("DELETE FROM evalimage " +
                            "WHERE keyrep=? AND evalid=? AND typ=? AND lang IN (" + languageList + ")")
                    ) {
                        query.setString(1, getBasePath());
                        query.setIntParam(2, getEvaluation().getId());
                        query.setIntParam(3, getType().getCode());
                        query.executeUpdate();
                        // After the delete, savedLanguages again matches the rows in the database.
                        savedLanguages.removeAll(deletedLanguages);
                        deletedLanguages.clear();
                    }
                }
            }
            // Writes the description, place and rename for the rows that were not inserted in this
            // save.
            updateRecords(newLanguages);
            state = LoadState.LOADED;
            return true;
        }
    }

    /**
     * Writes description, place and a changed keyrep of the already saved languages.
     */
    private void updateRecords(Set<Language> languages) {
        try (AbstractQuery query = database.createQuery("UPDATE evalimage SET description=?,place=?,keyrep=? WHERE keyrep=? AND evalid=? AND typ=? AND lang=?")) {
            query.setIntParam(2, place);
            query.setString(3, (newKeyrep != null) ? newKeyrep : key.keyrep);
            for (Language language : savedLanguages) {
                if (languages.contains(language))
                    continue;
                query.setString(1, descriptions.get(language));
                query.setString(4, key.keyrep);
                query.setIntParam(5, key.evaluation.getId());
                query.setIntParam(6, key.type.getCode());
                query.setString(7, language.getTwoLetterCode());
                query.executeUpdate();
            }
            if (newKeyrep != null) {
                key.keyrep = newKeyrep;
                newKeyrep = null;
            }
        } finally {
            // Runs in finally, so release is called even when an update throws.
            key.evaluation.release();
        }
    }

    @Override
    public void saveFile(Language language, File file, String mimeType) {
        load();
        if (file == null) {
            deletedLanguages.add(language);
            files.remove(language);
            mimeTypes.remove(language);
        } else {
            deletedLanguages.remove(language);
            files.put(language, file);
            mimeTypes.put(language, mimeType);
        }
        markModified();
    }

    public void setNewKeyrep(String keyrep) {
        // A name that compares equal under collation is ignored, so it neither sets a pending
        // rename nor marks the object modified.
        if (!Messages.equalsCollated(keyrep, key.keyrep)) {
            this.newKeyrep = keyrep;
            markModified();
        }
    }

    /**
     * @return always true
     */
    @Override
    public boolean canDelete() {
        return true;
    }

    /**
     * Deletes the image in all languages, see {@link #reset()}.
     */
    @Override
    public void delete() {
        reset();
    }

    @Override
    public void reset() {
        // Fetched before the try so that finally can release the same evaluation.
        Evaluation evaluation = getEvaluation();
        try (AbstractQuery query = database.createQuery("DELETE FROM evalimage WHERE keyrep=? AND evalid=? AND typ=?")) {
            query.setString(1, getBasePath());
            query.setIntParam(2, getEvaluation().getId());
            query.setIntParam(3, getType().getCode());
            query.executeUpdate();
            Set languages = new HashSet(savedLanguages);
            languages.addAll(files.keySet());
            languages.addAll(deletedLanguages);
            for (Object o : languages) {
                Language language = (Language) o;
                fileCache.remove(new EvalLanguageKey(key.evaluation, key.keyrep, key.type,language));
            }
        } finally {
            evaluation.release();
        }
    }

    @Override
    @NonNls
    public String toString() {
        return getBasePath() + " -- " + getTitle(Language.CANONICAL_LANGUAGE);
    }

    @Override
    public EvalImageKey getKey() {
        return getKey3();
    }
}
