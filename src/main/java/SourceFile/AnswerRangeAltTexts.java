/*
 * Holds the alt texts of one answer range as a map from language to answer type to text, and moves
 * them between that map and the antwortalt table. Loading fills the map from rows handed in as
 * AltTextData or, when none are given, by querying the table for the range's id. Saving deletes
 * every row of the range and re-inserts the non-empty texts on one connection with a single
 * commit. getTexts and setTexts call load first, so the map is filled before it is read or
 * changed.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * A LoadableEntity implementation for the alt texts of an answer range,
 * stored per language and answer field.
 */
public class AnswerRangeAltTexts extends LoadableEntity<AnswerRange, AltTextData> {


    /**
     * Keyed by language, then by answer type; a language whose inner map is null is skipped on
     * save.
     */
    private Map<Language, Map<ScaleAnswer, String>> textsByLanguage;

    public AnswerRangeAltTexts(AnswerRange parent){
        super(parent);
        textsByLanguage = new HashMap<>();
    }

    @Override
    protected boolean loadData(AltTextData extData) {
        // Cleared first so a reload never keeps languages from an earlier load.
        textsByLanguage.clear();
        if(extData!=null){
            for(int i=0; i<extData.languages.size(); i++){
                Language lang =Language.getLanguage(extData.languages.get(i));
                // Rows arrive one per language and type, so the inner map is created on the first
                // row of each language; a repeated language and type pair keeps the last text.
                if(textsByLanguage.get(lang)==null){
                    textsByLanguage.put(lang, new HashMap<>());
                }
                Map<ScaleAnswer, String> map =textsByLanguage.get(lang);
                map.put(ScaleAnswer.fromId(extData.types.get(i)), extData.texts.get(i));
            }
        } else {
            //no external data source, so load by ourself from DB connection
            try (AbstractQuery p = loaderCache.prepareQuery("SELECT * FROM antwortalt WHERE antwortrangeid=?")) {
                Map<ScaleAnswer, String> defaultMap = new HashMap<>();
                // The canonical language always gets a map here, even when the table has no rows
                // for this range; the AltTextData branch above does not add one.
                textsByLanguage.put(Language.CANONICAL_LANGUAGE, defaultMap);
                p.setIntParam(1, entity.getId());
                ResultSetWrapper r = p.executeQuery();
                // On a failed query the map holds only the empty canonical entry, and failure is
                // reported.
                if (p.hasError()) {
                    return false;
                } else {
                    while (r.next()) {
                        Language lang = Language.getLanguage(r.getString("lang"));
                        if (textsByLanguage.get(lang) == null) {
                            textsByLanguage.put(lang, new HashMap<>());
                        }
                        Map<ScaleAnswer, String> map = textsByLanguage.get(lang);
                        map.put(ScaleAnswer.fromId(r.getInt("type")), r.getString("text"));
                    }
                }
            }
        }
        return true;
    }

    /**
     * Convenience method that inserts the alt texts of all languages.
     *
     * @param parentId of matching AnswerRange
     * @param range   data, containing values for AntwortAltText table
     */
    static void insertAltTexts(Database database, AnswerRange2 range, int parentId) {
        // Parameter 1 is set once and kept across executions, so every inserted row belongs to
        // parentId; only parameters 2 to 4 change per text.
        try (AbstractQuery p = database.prepareQuery("INSERT INTO antwortalt (antwortrangeid,lang,text,type) VALUES (?,?,?,?)")) {
            p.setIntParam(1, parentId);
            for (Language lang : range.getAllLanguages()) {
                Map<ScaleAnswer, String> altTexts = range.getAltTexts(lang);
                if (altTexts != null) {
                    for (ScaleAnswer t : altTexts.keySet()) {
                        String text = altTexts.get(t);
                        //only non-empty texts are saved
                        if ((!(Stuff.isNullOrEmpty(text)))) {
                            p.setString(2, lang.getTwoLetterCode());
                            p.setString(3, text);
                            p.setIntParam(4, t.getId());
                            p.executeUpdate();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected boolean saveData() {
        Connection conn = null;
        SQLException caught = null;
        // Delete and insert run on the same connection and take effect together at the commit; an
        // SQLException skips the commit, is passed to releaseConnection, and false is returned.
        try {
            Integer rId = entity.getId();
            conn = loaderCache.getConnection(this.getClass());
            //delete all existing values before inserting the current ones
            try (PreparedStatement p = conn.prepareStatement("DELETE FROM antwortalt WHERE antwortrangeid=?")) {
                p.setInt(1, rId);
                p.executeUpdate();
            }
            try (PreparedStatement p = conn.prepareStatement("INSERT INTO antwortalt (antwortrangeid,lang,text,type) VALUES (?,?,?,?)")) {
                p.setInt(1, rId);
                // Example: a language mapped to {typeA: "yes", typeB: ""} inserts one row, (rId,
                // its two-letter code, "yes", typeA's id), because the empty text is dropped.
                for (Language lang : textsByLanguage.keySet()) {
                    Map<ScaleAnswer, String> altTexts = textsByLanguage.get(lang);
                    if (altTexts != null) {
                        for (ScaleAnswer t : altTexts.keySet()) {
                            String text = altTexts.get(t);
                            //only non-empty texts are saved
                            if ((!(Stuff.isNullOrEmpty(text)))) {
                                    p.setString(2, lang.getTwoLetterCode());
                                    p.setString(3, text);
                                    p.setInt(4, t.getId());
                                    p.executeUpdate();
                            }
                        }
                    }
                }
            }
            conn.commit();

        } catch (SQLException e) {
            caught=e;
            return false;
        } finally {
            loaderCache.releaseConnection(conn, caught);
        }
        return true;
    }

    /**
     * Returns the field itself, not a copy; edits made through it are not marked modified, unlike
     * setTexts.
     */
    Map<Language, Map<ScaleAnswer, String>> getTexts() {
        load();
        return textsByLanguage;
    }

    /**
     * Stores the given map by reference, replacing any earlier texts for that language; load runs
     * first so the other languages are present before this one is set.
     */
    public void setTexts(Language lang, Map<ScaleAnswer, String> altTexts) {
        load();
        textsByLanguage.put(lang, altTexts);
        markModified();
    }

    @Override
    protected void deleteRows(Connection conn) throws SQLException {
        // An unsaved range has no id and so no rows to delete.
        if (entity.getId() == null) {
            return;
        }
        Statement s;
        s = conn.createStatement();
        s.executeUpdate("DELETE FROM antwortalt WHERE antwortrangeid=" + entity.getId());
    }

    @Override
    protected boolean autoRefresh() {
        return false;
    }

    public static void loadAll(Collection<Integer> parentIds, EntityProvider<AnswerRange, LoadableEntity<AnswerRange, AltTextData>> provider,
                               ProgressReporter2 h, int start, int step,
                               int upperbound, int maxQuerySize, String debugText) {
        // Loads alt texts for many ranges by the antwortrangeid column, with a fresh AltTextData
        // as the row collector; the paging arguments pass through unchanged.
        loadIdsByColumn("antwortalt","antwortrangeid",parentIds, null, provider, new AltTextData(), h, start, step, upperbound, maxQuerySize, debugText);
    }

}
