/*
 * Loads the domain's used and unused access tokens from AccessToken into two lists that each load
 * refills; nothing is saved.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

public class AuthDomainLists extends LoadableEntity<AuthDomain,Object> {

    private List<String> firstList = new ArrayList<>();
    private List<String> secondList = new ArrayList<>();

    public AuthDomainLists(AuthDomain domain) {
        super(domain);
    }

    @Override
    protected boolean loadData(Object config)  {

        // Both lists are cleared before refilling so repeated loads do not accumulate duplicates.
        firstList.clear();

        firstList.addAll(AccessToken.listUsedTokens(entity));

        secondList.clear();

        secondList.addAll(AccessToken.listUnusedTokens(entity));

        return true;
    }

    @Override
    protected boolean saveData() {
        return true;
    }
}
