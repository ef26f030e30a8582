/*
 * Keeps a catalog's description for each language. descriptions mirrors the stored rows,
 * pendingDescriptions holds unsaved new or changed text, and removedLanguages holds the languages
 * set to null. The getters lay the pending and removed entries over the stored ones. saveData
 * writes each pending entry as an UPDATE or an INSERT, depending on whether a stored value exists,
 * and then deletes the removed languages. Loading either takes rows already collected in
 * TranslationRows2 or queries the table itself.
 */
package SourceFile;

import de.talvano.common.Language;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.SortedSet;
import java.util.TreeSet;

public class CatalogTranslations extends LoadableEntity<FragenkatalogQuestionCatalog,TranslationRows2> {
    private HashMap<Language, String> descriptions = new HashMap<>();
    private HashMap<Language, String> pendingDescriptions = new HashMap<>();
    private HashSet<Language> removedLanguages = new HashSet<>();

    public CatalogTranslations(FragenkatalogQuestionCatalog catalog) {
        super(catalog);
    }

    @Override
    protected boolean loadData(TranslationRows2 loadingData) {
        // A catalog with no id has no stored rows, so the method returns before clearing and any
        // unsaved edits survive.
        if (entity.getId() == null) return true;
        // Reloading throws away all unsaved edits and removals.
        descriptions.clear();
        pendingDescriptions.clear();
        removedLanguages.clear();
        if (loadingData != null) {
            // The two lists of the collector are parallel, so index i pairs a language code with
            // its description.
            for (int i = 0; i < loadingData.languages.size(); i++) {
                final Language language = Language.getLanguage(loadingData.languages.get(i));
                descriptions.put(language, loadingData.descriptions.get(i));
            }
            return true;
        }
        try (AbstractQuery query = loaderCache.prepare("SELECT * FROM fragenkatalogi18n WHERE fragenkatalogid=?")) {
            query.setInt(1, entity.getId().intValue());
            ResultSetWrapper res = query.executeQuery();
            if (query.hasError()) return false;
            while (res.next()) {
                final Language language = Language.getLanguage(res.getString("lang"));
                String description = res.getString("beschreibung");
                descriptions.put(language, description);
            }
            return true;
        }
    }

    @Override
    protected boolean saveData() {
        AbstractQuery update = null;
        AbstractQuery insert = null;
        AbstractQuery delete = null;
        // Iterates over a copy of the keys because the loop removes entries from
        // pendingDescriptions.
        HashSet<Language> tmpPendingDescriptions = new HashSet<>();
        tmpPendingDescriptions.addAll(pendingDescriptions.keySet());
        try {
            for (Language language : tmpPendingDescriptions) {
                String description = pendingDescriptions.get(language);
                String oldDescription = descriptions.get(language);
                // A pending null turns into a removal that is handled by the delete loop below.
                if (description == null) {
                    removedLanguages.add(language);
                    pendingDescriptions.remove(language);
                } else if (!description.equals(oldDescription)) {
                    // Example: with stored {de:"A"} and pending {de:"B", en:"C"}, de is updated
                    // and en is inserted.
                    if (oldDescription != null) {
                        // Each statement is prepared once on first use, reused for later
                        // languages, and closed in the finally block.
                        if (update == null)
                            update = loaderCache.prepare("UPDATE fragenkatalogi18n SET beschreibung=? WHERE fragenkatalogid=? AND lang=?");
                        update.setString(1, description);
                        update.setInt(2, entity.getId().intValue());
                        update.setString(3, language.getTwoLetterCode());
                        update.executeUpdate();
                        // Returning early on an error leaves the unwritten entries pending for a
                        // later save.
                        if (update.hasError())
                            return false;
                    } else {
                        if (insert == null)
                            insert = loaderCache.prepare("INSERT INTO fragenkatalogi18n (fragenkatalogid, lang, beschreibung) VALUES (?,?,?)");
                        insert.setInt(1, entity.getId().intValue());
                        insert.setString(2, language.getTwoLetterCode());
                        insert.setString(3, description);
                        insert.executeUpdate();
                        if (insert.hasError())
                            return false;
                    }
                    pendingDescriptions.remove(language);
                    // The stored mirror is updated so that the same text is not written again.
                    descriptions.put(language, description);
                } else {
                    pendingDescriptions.remove(language);
                }
            }
            HashSet<Language> tmp = new HashSet<>();
            tmp.addAll(removedLanguages);
            for (Language language : tmp) {
                final String description = descriptions.get(language);
                // A language with nothing stored needs no DELETE, so its removal is simply
                // forgotten.
                if (description == null) {
                    removedLanguages.remove(language);
                    continue;
                }
                if (delete == null)
                    delete = loaderCache.prepare("DELETE FROM fragenkatalogi18n WHERE fragenkatalogid=? AND lang=?");
                delete.setInt(1, entity.getId().intValue());
                delete.setString(2, language.getTwoLetterCode());
                delete.executeUpdate();
                if (delete.hasError())
                    return false;
                descriptions.remove(language);
                removedLanguages.remove(language);
            }
            return true;
        } finally {
            if (update != null) update.close();
            if (insert != null) insert.close();
            if (delete != null) delete.close();
        }
    }

    /**
     * A removal wins over pending text, and pending text wins over the stored value.
     */
    public String getDescription(Language language) {
        load();
        if (removedLanguages.contains(language))
            return null;
        if (pendingDescriptions.containsKey(language))
            return pendingDescriptions.get(language);
        if (!descriptions.containsKey(language))
            return null;
        return descriptions.get(language);
    }

    /**
     * Passing null marks the language for removal and drops any pending text for it.
     */
    public void setDescription(Language language, String description) {
        load();
        if (description == null) {
            pendingDescriptions.remove(language);
            removedLanguages.add(language);
        } else {
            removedLanguages.remove(language);
            pendingDescriptions.put(language, description);
        }
        markModified();
    }

    @Override
    protected void deleteRows(Connection conn) throws SQLException {
        if (entity.getId() == null) return;
        Statement stmt = conn.createStatement();
        stmt.executeUpdate("DELETE FROM fragenkatalogi18n WHERE fragenkatalogid=" + entity.getId());
    }

    /**
     * The union of stored and pending languages, minus the removed ones, sorted by the natural
     * order of Language.
     */
    public SortedSet<Language> getLanguages() {
        load();
        SortedSet<Language> langs = new TreeSet<>();
        langs.addAll(descriptions.keySet());
        langs.addAll(pendingDescriptions.keySet());
        langs.removeAll(removedLanguages);
        return langs;
    }


}
