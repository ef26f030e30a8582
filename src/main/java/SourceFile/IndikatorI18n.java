/*
 * Keeps the per-language name and template texts of one indicator, loaded from indikatori18n or
 * from rows collected in bulk. Three collections work together: texts mirrors the stored rows,
 * pending holds unsaved edits, and removedLanguages holds languages to delete. getText and
 * getLanguages merge them, with removal taking precedence over pending and pending over stored.
 * saveData turns pending entries into updates or inserts and removals into deletes, moving each
 * saved change into texts.
 */
package SourceFile;

import de.talvano.common.Language;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class IndikatorI18n extends LoadableEntity<Indicator,IndikatorI18nData> {

    /**
     * Mirror of the rows as last loaded or saved.
     */
    private HashMap<Language,IndikatorTranslation> texts = new HashMap<Language,IndikatorTranslation>();
    /**
     * Unsaved edits; an entry here shadows texts for the same language.
     */
    private HashMap<Language,IndikatorTranslation> pending = new HashMap<Language,IndikatorTranslation>();

    /**
     * Languages to delete on the next save; getText returns null for them even while a stored row
     * exists.
     */
    private HashSet<Language> removedLanguages = new HashSet<Language>();

    public IndikatorI18n(Indicator entity) {
        super(entity);
    }

    @Override
    protected boolean loadData(IndikatorI18nData data) {

        // not persisted yet: nothing to load

        if (entity == null || entity.getId() == null) return true;

        // A reload discards any unsaved edits and removals.
        texts.clear();
        pending.clear();
        removedLanguages.clear();

        // Bulk-collected rows come as parallel lists: index i of langs, names, templateTexts and
        // fixedTexts together form one row.
        if (data != null){
            for (int i=0;i<data.langs.size();i++){
                Language lang = Language.getLanguage(data.langs.get(i));
                texts.put(lang,new IndikatorTranslation(data.names.get(i),data.templateTexts.get(i),data.fixedTexts.get(i)));
            }
            return true;
        }

        try (AbstractQuery query = loaderCache.prepareQuery("SELECT * FROM indikatori18n WHERE indikatorid=?")){
            query.setIntParam(1,entity.getId());
            ResultSetWrapper result = query.executeQuery();
            if (query.hasError()) return false;

            while (result.next()){
                Language lang = Language.getLanguage(result.getString("lang"));
                String name = result.getString("name");
                String tempText = result.getString("templatetext");
                String fixedText = result.getString("fixedtext");
                texts.put(lang,new IndikatorTranslation(name,tempText,fixedText));
            }
        }
        return true;
    }

    @Override
    protected boolean saveData() {

        // Iterates a copy of the keys because entries are removed from pending inside the loop.
        HashSet<Language> languages = new HashSet<Language>();
        languages.addAll(pending.keySet());

        AbstractQuery updateQuery = null;
        AbstractQuery insertQuery = null;
        AbstractQuery deleteQuery = null;

        try {
            for (Language lang : languages){

                IndikatorTranslation newData = pending.get(lang);
                IndikatorTranslation oldData = texts.get(lang);

                // no pending text: schedule the language for deletion

                if (newData == null){
                    removedLanguages.add(lang);
                    pending.remove(lang);
                    continue;
                }

                // An unchanged text is dropped from pending without any statement;
                // IndikatorTranslation.equals decides what counts as unchanged.
                if (!newData.equals(oldData)){

                    // A stored text means the row exists and is updated; otherwise a new row is
                    // inserted.
                    if (oldData != null){

                        // Each statement is prepared on first need and reused for the following
                        // languages.
                        if (updateQuery == null)
                            updateQuery = loaderCache.prepareQuery("UPDATE indikatori18n SET name=?,templatetext=?,fixedtext=? WHERE indikatorid=? AND lang=?");

                        updateQuery.setString(1,newData.getName());
                        updateQuery.setString(2,newData.getTemplate().toText());
                        updateQuery.setString(3,newData.getFixedText());
                        updateQuery.setIntParam(4,entity.getId());
                        updateQuery.setString(5,lang.getTwoLetterCode());

                        updateQuery.executeUpdate();
                        // On an error the method returns at once; pending entries not yet reached
                        // stay for a later save, and the finally block still closes the
                        // statements.
                        if (updateQuery.hasError()) return false;

                    } else {

                        if (insertQuery == null)
                            insertQuery = loaderCache.prepareQuery("INSERT INTO indikatori18n (indikatorid,lang,name,templatetext,fixedtext) VALUES (?,?,?,?,?)");

                        insertQuery.setIntParam(1,entity.getId());
                        insertQuery.setString(2,lang.getTwoLetterCode());
                        insertQuery.setString(3,newData.getName());
                        insertQuery.setString(4,newData.getTemplate().toText());
                        insertQuery.setString(5,newData.getFixedText());
                        insertQuery.executeUpdate();
                        if (insertQuery.hasError()) return false;
                    }
                    pending.remove(lang);
                    // The saved text becomes the stored state, so the next save compares against
                    // it.
                    texts.put(lang,newData);
                } else pending.remove(lang);
            }

            // Refilled from removedLanguages so entries can be removed from that set while
            // iterating.
            languages.clear();
            languages.addAll(removedLanguages);

            for (Language lang : languages){
                IndikatorTranslation oldData = texts.get(lang);
                // nothing to delete
                if (oldData == null) {
                    removedLanguages.remove(lang);
                    continue;
                }

                if (deleteQuery == null)
                    deleteQuery = loaderCache.prepareQuery("DELETE FROM indikatori18n WHERE indikatorid=? AND lang=?");

                deleteQuery.setIntParam(1,entity.getId());
                deleteQuery.setString(2,lang.getTwoLetterCode());
                deleteQuery.executeUpdate();
                if (deleteQuery.hasError()) return false;

                // Once deleted, the language is gone from both texts and the removal set.
                texts.remove(lang);
                removedLanguages.remove(lang);
            }

            return true;

        } finally {
            // Closed here on every path, including the early returns after an error.
            if (updateQuery != null) updateQuery.close();
            if (insertQuery != null) insertQuery.close();
            if (deleteQuery != null) deleteQuery.close();
        }
    }

    public IndikatorTranslation getText(Language lang){

        load();

        // A language marked for removal reads as absent before pending and stored texts are
        // checked.
        if (removedLanguages.contains(lang)) return null;
        if (pending.containsKey(lang)) {
            return pending.get(lang);
        }
        if (!texts.containsKey(lang)) {
            return null;
        }
        return texts.get(lang);
    }

    public void setText(Language lang, IndikatorTranslation data){
        load();

        // Null marks the language for deletion and drops its pending edit; a non-null text cancels
        // any pending deletion.
        if (data == null){

            pending.remove(lang);
            removedLanguages.add(lang);

        } else {

            removedLanguages.remove(lang);
            pending.put(lang,data);
        }
        markModified();
    }

    @Override
    protected void deleteRows(Connection con) throws SQLException {

        // An unsaved indicator has no rows.
        if (entity.getId() == null) return;

        Statement st = con.createStatement();
        st.executeUpdate("DELETE FROM indikatori18n WHERE indikatorid=" + entity.getId());
    }

    public SortedSet<Language> getLanguages(){

        load();

        // A TreeSet, so languages come back in their natural order; pending languages are included
        // before they are saved.
        SortedSet<Language> languages = new TreeSet<Language>();

        languages.addAll(texts.keySet());
        languages.addAll(pending.keySet());
        languages.removeAll(removedLanguages);

        return languages;
    }

    /**
     * Bulk-loads translation rows for many indicators through loadIdsByColumn, collecting them
     * into an IndikatorI18nData that loadData then reads.
     */
    public static void loadIds(Set<Integer> ids, EntityProvider<Indicator,LoadableEntity<Indicator,IndikatorI18nData>> provider,
                               ProgressReporter2 reporter,
                               int count, int last, int maxlen, int percentage, String callerName){

        loadIdsByColumn("indikatori18n","indikatorid",
                ids,null,provider,new IndikatorI18nData(),reporter,count,last,maxlen,percentage,callerName);
    }
}
