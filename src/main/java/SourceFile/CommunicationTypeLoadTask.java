/*
 * Loads the list of communication types from the "CommunicationType" entity set.
 * DataLoadTask.execute first calls prepareData, which resets the set to hold only the built-in
 * account type, then passes each page of rows to storeRows, which adds them. getIds is not
 * overridden, so the whole set is fetched in one query with no id batching.
 */
package SourceFile;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.olingo.client.api.domain.ClientProperty;
import org.apache.olingo.client.api.uri.QueryOption;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class CommunicationTypeLoadTask extends DataLoadTask {
    /**
     * A HashSet keyed by type id, so a server row whose id equals the account's id is not added
     * twice.
     */
    private Set<CommunicationType> types = new HashSet<>();

    public CommunicationTypeLoadTask(ProgressReporter2 monitor) {
        super(monitor);
    }

    @Override
    protected void storeRows(List<Map<String, ClientProperty>> data) {
        for (Map<String, ClientProperty> row : data) {
            types.add(new CommunicationType(row));
        }
    }

    @Override
    void prepareData(PeriodHolder payload) {
        // The payload is ignored; results live only in this task's own set, which is read later
        // through getTypes.
        types.clear();
        types.add(CommunicationType.ACCOUNT);
    }

    @NonNls
    @NotNull
    @Override
    protected String getEntitySetName() {
        return "CommunicationType";
    }

    @NotNull
    @Override
    protected LinkedHashMap<QueryOption, String> buildQuery(List<String> ids) {
        // The ids argument is ignored; only the two columns the constructor reads are selected,
        // and the rows arrive ordered by the server's Sorting column, although the HashSet does
        // not keep that order.
        final LinkedHashMap<QueryOption, String> filterForSemesters = new LinkedHashMap<>();
        filterForSemesters.put(QueryOption.SELECT, "CommunicationTypeId,CommunicationTypeName");
        filterForSemesters.put(QueryOption.ORDERBY, "Sorting");
        return filterForSemesters;
    }

    @NotNull
    @Override
    protected String getLoadingMessage() {
        return "Lade Kommunikationstypen";
    }

	@Override
	public String getName() {
		return "Kommunikationstypen laden";
	}

	public Set<CommunicationType> getTypes() {
        return types;
    }
}
