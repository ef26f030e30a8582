/*
 * Keeps the ordered list of languages of one evaluation. loadData reads them sorted by place.
 * setLanguages replaces the list and marks it modified only when it differs. saveData rewrites the
 * table by deleting every row of the evaluation and inserting the list again with places numbered
 * from 1.
 */
package SourceFile;

import de.talvano.common.Language;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class EvaluationLanguages extends LoadableEntity<Evaluation, Object> {
    private List<Language> languages = new ArrayList<Language>(2);

    public EvaluationLanguages(Evaluation evaluation) {
        super(evaluation);
    }

    List<Language> getLanguages() {
        load();
        // A read-only view of the live list, so later loads or setLanguages calls show through it.
        return Collections.unmodifiableList(languages);
    }

    @Override
    protected boolean loadData(Object argument) {
        try (AbstractQuery query = loaderCache.createQuery("" +
                "SELECT lang " +
                "FROM evaluationlanguages " +
                "WHERE evaluationid=? " +
                "ORDER BY place")) {
            query.setIntParam(1, entity.getId());
            ResultSetWrapper results = query.executeQuery();
            if (query.hasError())
                return false;
            languages.clear();
            while (results.next())
                languages.add(Language.getLanguage(results.getString("lang")));
            return true;
        }
    }

    @Override
    protected void deleteRows(Connection connection) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement("DELETE FROM evaluationlanguages WHERE evaluationid=?")) {
            statement.setInt(1, entity.getId());
            statement.executeUpdate();
        }
    }

    @Override
    public boolean saveData() {
        // Delete, then insert again: the list order becomes place, so [de, en] is stored as rows
        // (de, 1) and (en, 2).
        try (AbstractQuery query = loaderCache.createQuery("DELETE FROM evaluationlanguages WHERE evaluationid=?")) {
            query.setIntParam(1, entity.getId());
            query.executeUpdate();
            if (query.hasError())
                return false;
        }
        try(AbstractQuery query = loaderCache.createQuery("INSERT INTO evaluationlanguages (evaluationid, lang, place) VALUES (?,?,?)")) {
            query.setIntParam(1, entity.getId());
            int place = 1;
            for (Language language : languages) {
                query.setString(2, language.getTwoLetterCode());
                query.setIntParam(3, place++);
                query.executeUpdate();
                // Returns false at the first failing insert, and the languages after it are not
                // written.
                if (query.hasError())
                    return false;
            }
            return true;
        }
    }

    public void setLanguages(List<Language> list) {
        load();
        // List equality depends on order, so a reordering alone marks the entity modified.
        if (!languages.equals(list)) {
            languages.clear();
            languages.addAll(list);
            markModified();
        }
    }
}
