/*
 * Holds the translated title, min and max labels of one answer range, one RangeLabels per
 * language, and moves them between that map and the antwortrangei18n table. Loading fills the map
 * from I18nLabelData rows when given, otherwise by querying the table for the range's id. Saving
 * deletes all rows of the range and re-inserts one row per non-canonical language, with a single
 * commit. The setters and getLabels call load first, and the setters mark the entity modified.
 */
package SourceFile;

import de.talvano.common.Language;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Collection;
import java.util.HashMap;

/**
 * A LoadableEntity implementation for the translated min, max and title labels of an answer range.
 */
class AnswerRangeI18nStore extends LoadableEntity<AnswerRange, I18nLabelData> {

    /**
     * One entry per language; a repeated language in the loaded rows keeps the last one.
     */
    private HashMap<Language, RangeLabels> labelsByLanguage; //keys: lang

    public AnswerRangeI18nStore(AnswerRange parent) {
        super(parent);
        labelsByLanguage = new HashMap<>();
    }

    @Override
    protected boolean loadData(I18nLabelData extData) {
        // Cleared first so languages from an earlier load do not remain.
        labelsByLanguage.clear();
        if(extData!=null){
            for(int i=0; i<extData.languages.size(); i++) {
                labelsByLanguage.put(Language.getLanguage(extData.languages.get(i)),
                        new RangeLabels(extData.mins.get(i), extData.maxs.get(i), extData.titles.get(i)));
            }
        } else {
            try (AbstractQuery p = loaderCache.prepareQuery("SELECT * FROM antwortrangei18n WHERE antwortrangeid=?")) {
                p.setIntParam(1, entity.getId());
                ResultSetWrapper r = p.executeQuery();
                if (p.hasError()) {
                    return false;
                } else {
                    while (r.next()) {
                        labelsByLanguage.put(Language.getLanguage(r.getString("lang")),
                                new RangeLabels(r.getString("min"), r.getString("max"), r.getString("title")));
                    }
                }
            }
        }
        return true;
    }

    /**
     * Convenience method that inserts the labels of all non-canonical languages.
     *
     * @param parentId of matching AnswerRange
     * @param range   data, containing values for AntwortI18N table
     */
    static void insertLabels(Database database, AnswerRange2 range, int parentId) {
        AbstractQuery p = null;
        //If the canonical min and max are both null, the translated min and max are not taken from the range.
        boolean isNullRange = range.getMin(Language.CANONICAL_LANGUAGE)==null && range.getMax(Language.CANONICAL_LANGUAGE)==null ;
        try {
            p = database.prepareQuery("INSERT INTO antwortrangei18n (antwortrangeid,lang,title,\"min\",\"max\") VALUES (?,?,?,?,?)");
            p.setIntParam(1, parentId);
            for (Language lang : range.getAllLanguages()) {
                // The canonical language is skipped, so languages {canonical, X} produce a single
                // row, for X.
                if (lang.equals(Language.CANONICAL_LANGUAGE)) {
                    continue;
                }
                p.setString(2, lang.getTwoLetterCode());
                p.setStringParam(3, range.getTitle(lang));
                // Example: with canonical min and max both null, a translated min of "low" for
                // language X is still stored as NULL, along with a NULL max; the title is written
                // either way.
                if (isNullRange) {
                    p.setNull(4, Types.VARCHAR);
                    p.setNull(5, Types.VARCHAR);
                } else {
                    p.setString(4, range.getMin(lang));
                    p.setString(5, range.getMax(lang));
                }
                p.executeUpdate();
            }
        } finally {
            // p stays null if prepareQuery throws, so close runs only on a query that was opened.
            if (p != null) {
                p.close();
            }
        }
    }

    @Override
    protected boolean saveData() {
        Connection c = null;
        SQLException caught=null;
        try{
            Integer rId = entity.getId();
            // The title is written only when the entity has canonical values, and min and max only
            // when hasTranslations returns false; otherwise those columns get NULL.
            boolean isNullRange = !entity.hasCanonicalValues();
            boolean allNulls = entity.hasTranslations();
            // Delete and insert share connection c and take effect at the single commit; an
            // SQLException skips the commit, goes to releaseConnection, and false is returned.
            c=loaderCache.getConnection(this.getClass());
            //delete all existing values before inserting the current ones
            try (PreparedStatement p = c.prepareStatement("DELETE FROM antwortrangei18n WHERE antwortrangeid=?")) {
                p.setInt(1, rId);
                p.executeUpdate();
            }
            try (PreparedStatement p = c.prepareStatement("INSERT INTO antwortrangei18n (antwortrangeid,lang,title,\"min\",\"max\") VALUES (?,?,?,?,?)")) {
                p.setInt(1, rId);
                for (Language lang : labelsByLanguage.keySet()) {
                    // As in insertLabels, the canonical language never gets a row in this table.
                    if (lang.equals(Language.CANONICAL_LANGUAGE)) {
                        continue;
                    }
                    p.setString(2, lang.getTwoLetterCode());
                    if (!isNullRange) {
                        p.setString(3, labelsByLanguage.get(lang).getTitle());
                    } else {
                        p.setNull(3, Types.VARCHAR);
                    }
                    if (!allNulls) {
                        p.setString(4, labelsByLanguage.get(lang).getMin());
                        p.setString(5, labelsByLanguage.get(lang).getMax());
                    } else {
                        p.setNull(4, Types.VARCHAR);
                        p.setNull(5, Types.VARCHAR);
                    }
                    p.executeUpdate();
                }
            }
            c.commit();
        } catch (SQLException e) {
            caught = e;
            return false;
        } finally {
            loaderCache.releaseConnection(c, caught);
        }
        return true;
    }

    public void setMin(Language lang, String newValue) {
        load();
        RangeLabels l =labelsByLanguage.get(lang);
        // A language not yet present gets new labels with this min and an empty max and title, so
        // those two are stored as "" rather than null.
        if(l==null){
            labelsByLanguage.put(lang, new RangeLabels(newValue, "", ""));
        } else {
            l.setMin(newValue);
        }
        markModified();
    }

    public void setMax(Language lang, String newValue) {
        load();
        RangeLabels l =labelsByLanguage.get(lang);
        // A new language gets an empty min and title alongside this max.
        if(l==null){
            labelsByLanguage.put(lang, new RangeLabels("", newValue, ""));
        } else {
            l.setMax(newValue);
        }
        markModified();
    }

    public void setTitle(Language lang, String newValue) {
        load();
        RangeLabels l =labelsByLanguage.get(lang);
        // A new language gets an empty min and max alongside this title.
        if(l==null){
            labelsByLanguage.put(lang, new RangeLabels("", "", newValue));
        } else {
            l.setTitle(newValue);
        }

        markModified();
    }

    /**
     * Returns the field itself; changes made through it are not marked modified.
     */
    HashMap<Language, RangeLabels> getLabels() {
        load();
        return labelsByLanguage;
    }

    @Override
    protected void deleteRows(Connection conn) throws SQLException {
        // Unsaved ranges have no id and so no rows to delete.
        if(entity.getId()==null){
            return;
        }
        Statement s;
        s = conn.createStatement();
        s.executeUpdate("DELETE FROM antwortrangei18n WHERE antwortrangeid=" + entity.getId());
    }

    @Override
    protected boolean autoRefresh() {
        return false;
    }

    public static void loadAll(Collection<Integer> parentIds, EntityProvider<AnswerRange, LoadableEntity<AnswerRange, I18nLabelData>> provider,
                               ProgressReporter2 h, int start, int step,
                               int upperbound, int maxQuerySize, String debugText) {
        // Loads labels for many ranges by antwortrangeid, with a fresh I18nLabelData as the row
        // collector; the paging arguments pass through unchanged.
        loadIdsByColumn("antwortrangei18n", "antwortrangeid", parentIds, null, provider, new I18nLabelData(), h, start, step, upperbound, maxQuerySize, debugText);
    }
}
