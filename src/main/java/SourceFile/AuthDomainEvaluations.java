/*
 * Reads the domain's evaluation links from eval2domain into a list that each load refills and that
 * is handed out read-only; saving and row deletion do nothing.
 */
package SourceFile;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AuthDomainEvaluations extends LoadableEntity<AuthDomain, Object> {

    private final List<Evaluation> evaluationList = new ArrayList<>();

    protected AuthDomainEvaluations( AuthDomain domain )
    {
        super(domain);
    }

    @Override
    protected boolean loadData(Object config) {
        // Clearing first makes a reload replace the list rather than extend it.
        evaluationList.clear();

        try (AbstractQuery ps = AuthDomain.database.prepare("SELECT evalid FROM eval2domain WHERE authdomainid=?"))
        {
            ps.setIntParam(1, entity.getId());

            ResultSetWrapper rs = ps.executeQuery();

            // On a query error the list stays empty and false reports the failed load.
            if ( ps.hasError() )
            {
                return false;
            }

            while (rs.next())
            {
                evaluationList.add(Evaluation.findById(rs.getInt(1)));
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

        // The view wraps the same list, so it reflects later reloads.
        return Collections.unmodifiableList(evaluationList);
    }

    @Override
    protected void deleteRows(Connection C) {

    }
}
