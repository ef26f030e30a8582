/*
 * Lazily loads the owning area's evaluations that pass Evaluation's filter condition, ordered by
 * finish date with the newest first and then by name, and hands out a read-only view of them.
 */
package SourceFile;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AreaEvaluationList extends LoadableEntity<Area2, Object> {

    private final List<Evaluation> evaluationList = new ArrayList<>();

    protected AreaEvaluationList(Area2 area2) {
        super(area2);
    }

    @Override
    protected boolean loadData(Object source) {
        // The list is cleared first so that a reload after reset does not duplicate entries. On a
        // query error the list stays empty and false is returned.
        evaluationList.clear();

        try (AbstractQuery q = loaderCache.createQuery("SELECT id FROM evaluation WHERE fachid=? AND " + Evaluation.getFilterCondition() + " ORDER BY finishdate DESC, name ASC"))
        {
            q.setIntParam(1, entity.getId());

            ResultSetWrapper rs = q.executeQuery();

            if (q.hasError())
            {
                return false;
            }

            while (rs.next())
            {
                evaluationList.add(Evaluation.getById(rs.getInt(1)));
            }
        }

        return true;
    }

    @Override
    protected boolean saveData() {
        return true;
    }

    public List<Evaluation> getEvaluations() {
        load();
        // This is a read-only view over the live list, so it changes after a later reload.
        return Collections.unmodifiableList(evaluationList);
    }

    @Override
    protected void deleteRows(Connection connection) {

    }
}
