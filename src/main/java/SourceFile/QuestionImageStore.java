/*
 * Keeps the per-language images of one question. loadData reads only each language's MIME type and
 * modification time, while the image bytes are fetched on demand through a file content cache
 * keyed by question id and language. setFile stages a new file or a removal in pendingFiles or
 * removedLanguages. saveData writes those staged changes to the questionimage table, updating rows
 * that were already known and inserting the rest. Readers check staged changes before stored
 * state, so edits are visible before they are saved, and most public methods call load() first so
 * the metadata maps are filled before use.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class QuestionImageStore extends LoadableEntity<Frage, Object> {
    static final Database database = Initializer.getDbmsConfig();
    private static final Logger LOG = Logger.getLogger(QuestionImageStore.class.getName());
    /**
     * Modification time per language, filled by loadData and refreshed by saveData, and handed to
     * the cache together with the key in getFile.
     */
    private Map<Language, Timestamp> lastModified;
    /**
     * Files chosen through setFile but not yet written; setFile keeps this map and
     * removedLanguages disjoint, and saveData empties both.
     */
    private Map<Language, File> pendingFiles;
    /**
     * MIME type per language that has a stored row; saveData uses the presence of a key here to
     * choose UPDATE over INSERT.
     */
    private Map<Language, String> mimeTypes;
    /**
     * Languages whose image row is deleted on the next save.
     */
    private Set<Language> removedLanguages;
    /**
     * Shared by every store instance; QuestionImageQuery supplies its row lookup.
     */
    private static FileContentCache<QuestionImageKey> imageCache = new QuestionImageQuery();

    public QuestionImageStore(Frage f) {
        super(f);
        lastModified = new HashMap<Language, Timestamp>();
        pendingFiles = new HashMap<Language, File>();
        mimeTypes = new HashMap<Language, String>();
        removedLanguages=new HashSet<Language>();
    }

    @Override
    protected boolean loadData(Object param) {
        // Only the metadata maps are cleared and refilled, so staged files and removals survive a
        // reload; the parameter is not used.
        mimeTypes.clear();
        lastModified.clear();
        try (AbstractQuery query = database.prepare("SELECT mimetype,lastmodified,lang FROM questionimage WHERE frageid=?")) //$NON-NLS-1$
        {
            query.setIntParam(1, entity.getId());
            ResultSetWrapper rs = query.executeQuery();
            while (rs.next()) {
                Language lang = Language.getLanguage(rs.getString("lang")); //$NON-NLS-1$
                mimeTypes.put(lang, rs.getString("mimetype")); //$NON-NLS-1$
                lastModified.put(lang, rs.getTimestamp("lastmodified")); //$NON-NLS-1$
            }

        }
        return true;
    }

    @Override
    protected boolean saveData() {
        try (AbstractQuery updQuery = database.prepare("UPDATE questionimage SET mimetype=?,value=?,lastmodified=? WHERE frageid=? AND lang=?");
                AbstractQuery deleteQuery = database.prepare("DELETE FROM questionimage WHERE frageid=? AND lang=?");
                AbstractQuery insQuery = database.prepare("INSERT INTO questionimage (frageid,lang,mimetype,value,lastmodified) VALUES (?,?,?,?,?)");)
        {
            
                // One timestamp for the whole save, so every language written in this call gets
                // the same modification time.
                Timestamp now = database.getCurrentTimestamp();
                // The question id is bound once for all three statements; only the per-language
                // parameters change inside the loops.
                updQuery.setIntParam(4, entity.getId());
                deleteQuery.setIntParam(1, entity.getId());
                insQuery.setIntParam(1, entity.getId());
                for (Language lang : pendingFiles.keySet()) {
                    File imageFile = pendingFiles.get(lang);
                    // The MIME type is derived from the staged file's detected type, not from any
                    // value stored earlier.
                    String mimeType = MimeTypes.forFileType(ScanInputFileSetting.getFileType(imageFile));
                    // The stream must stay open until the statement has run; try-with-resources
                    // closes it after each language.
                    try (FileInputStream fis = new FileInputStream(imageFile))
                    {
                        // A language already present in mimeTypes has a row and is updated,
                        // otherwise a row is inserted. Example: a loaded German image that is
                        // replaced goes through UPDATE, while a first English image goes through
                        // INSERT.
                        if (mimeTypes.containsKey(lang)) {
                            updQuery.setString(1, mimeType);
                            updQuery.setBinaryStream(2, fis, (int) imageFile.length());
                            updQuery.setTimestamp(3, now);
                            updQuery.setString(5, lang.getTwoLetterCode());
                            updQuery.executeUpdate();
                        } else {
                            insQuery.setString(2, lang.getTwoLetterCode());
                            insQuery.setString(3, mimeType);
                            insQuery.setBinaryStream(4, fis, (int) imageFile.length());
                            insQuery.setTimestamp(5, now);
                            insQuery.executeUpdate();
                        }
                    }
                    // Refreshing both maps makes getFile pass the new timestamp to the cache and
                    // makes a later save of the same language use UPDATE.
                    lastModified.put(lang, now);
                    mimeTypes.put(lang, mimeType);
                }
                // Reached only if every staged file was read; an IOException jumps to the catch
                // below first, so in that case all staged files stay staged.
                pendingFiles.clear();
                // Deletions run after the writes; because setFile keeps the two collections apart,
                // no language is both written and deleted in one save.
                for(Language lang : removedLanguages)
                {
                    deleteQuery.setString(2, lang.getTwoLetterCode());
                    deleteQuery.executeUpdate();
                    mimeTypes.remove(lang);
                }
                removedLanguages.clear();
           
        } catch (IOException e) {
            // A file that cannot be opened or read is reported through ErrorReporter with a
            // localized message.
            ErrorReporter.report(Messages.getString("frage.er.couldnotfindimagefile", new Object[0]), e, true, null, getClass()); //$NON-NLS-1$
        }

        return true;
    }

    public Timestamp getLastModified(Language lang) {
        load();
        return lastModified.get(lang);
    }

    /**
     * Resolution order: a missing record id gives null with a warning, then a staged file wins,
     * then a staged removal gives null, and only then is the cache asked for the stored bytes.
     */
    public File getFile(Language lang)  {
        load();
        if(entity.getRecordId() == null)
        {
            LOG.log(Level.WARNING, "attempt to get value of null");
            return null;
        }
        if (pendingFiles.containsKey(lang)) {
            return pendingFiles.get(lang);
        }
        if(removedLanguages.contains(lang))
            return null;
        // A language without a stored row passes a null timestamp to the cache.
        return imageCache.getFile(new QuestionImageKey(entity.getId(), lang),
                lastModified.get(lang));

    }

    /**
     * A null file stages a deletion and drops any staged file; a non-null file stages a
     * replacement and cancels an earlier deletion.
     */
    public void setFile(Language language, File file) {
        load();
        if(file == null)
        {
            pendingFiles.remove(language);
            removedLanguages.add(language);
        }
        else
        {
            pendingFiles.put(language, file);
            removedLanguages.remove(language);
        }
        
        markModified();
    }

    /**
     * Returns a MIME type string: the one derived from a staged file if there is one, else the
     * stored one, or null for a language with neither.
     */
    public String getEncodedContent(Language language)
    {
        load();
        if(pendingFiles.containsKey(language))
        {
            return MimeTypes.forFileType(ScanInputFileSetting.getFileType(pendingFiles.get(language)));
        }
        return mimeTypes.get(language);
    }

    /**
     * Union of stored and staged languages minus staged removals. Example: stored {de, en}, staged
     * fr and removed en gives {de, fr}.
     */
    public Set<Language> getLanguages() {
        Set<Language> ret = new HashSet<Language>(mimeTypes.keySet());
        ret.addAll(pendingFiles.keySet());
        ret.removeAll(removedLanguages);
        return ret;
    }

    @Override
    protected void deleteRows(Connection conn) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement("DELETE FROM questionimage where frageid=?");)
        {
            ps.setInt(1, entity.getId());
            ps.executeUpdate();
        }
    }

}
