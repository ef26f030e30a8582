/*
 * Runs one OData load: resolves the connection settings, asks the subclass for ids and a query,
 * fetches the rows through ODataHelper.queryEntities in id batches, and hands each batch to
 * storeRows. A caller may call configure first to override any connection setting, and setData to
 * supply the holder that prepareData and storeRows fill. Any value left null falls back to
 * AppSettings. Subclasses supply the entity set name, the query, the row handling and optionally
 * ids, batch size and a shouldLoad guard. HTTP and OData client errors are turned into
 * DetailedException with a German user message.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.SneakyThrows;

import org.apache.http.HttpStatus;
import org.apache.olingo.client.api.communication.ODataClientErrorException;
import org.apache.olingo.client.api.domain.ClientProperty;
import org.apache.olingo.client.api.http.HttpClientException;
import org.apache.olingo.client.api.uri.QueryOption;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public abstract class DataLoadTask extends ActionTask {
    private static final Logger log = Logger.getLogger(DataLoadTask.class.getName());
    /**
     * Shared payload: execute passes it to prepareData, and subclasses read it in storeRows.
     */
    PeriodHolder data;
    private ProgressReporter2 monitor;
    private String url;
    private AuthType authType;
    private String user;
    private String password;
    private String domain;
    private String workstation;

	DataLoadTask(ProgressReporter2 monitor) {
		this.monitor = monitor;
	}

    /**
     * Each null argument means the matching AppSettings value is used at execute time.
     */
    public final void configure(String url, AuthType authType, String user, String password, String domain, String workstation) {
        this.url = url;
        this.authType = authType;
        this.user = user;
        this.password = password;
        this.domain = domain;
        this.workstation = workstation;
    }

    public final void setData(PeriodHolder data) {
        this.data = data;
    }

    abstract void prepareData(PeriodHolder payload);

    /**
     * SneakyThrows lets the checked DataException and DetailedException leave execute without
     * being declared.
     */
    @Override
    @SneakyThrows
    public final void execute() {
        final URL realUrl;
        try {
            if (url == null) {
                realUrl = new URL(AppSettings.getServerUrl());
            } else
                realUrl = new URL(url);
        } catch (MalformedURLException e) {
            throw new DataException("Ungültige URL zum CampusNet-Server");
        }
        final AuthType realAuthType;
        if (authType == null) {
            realAuthType = AppSettings.getAuthType();
        } else
            realAuthType = authType;
        final String realUser;
        if (user == null) {
            realUser = AppSettings.getUserName();
        } else
            realUser = user;
        final String realPassword;
        if (password == null) {
            realPassword = AppSettings.getPassword();
        } else
            realPassword = password;
        final String realDomain;
        if (domain == null) {
            realDomain = AppSettings.getWorkstation();
        } else
            realDomain = domain;
        final String realWorkstation;
        if (workstation == null) {
            realWorkstation = AppSettings.getUserDomain();
        } else
            realWorkstation = workstation;

        // Clamped to at least 1 so the page arithmetic below always moves forward.
        int batchSize = Math.max(batchSize(), 1);
        fireProgress(-1, "", getLoadingMessage());
        if (shouldLoad()) {
	        prepareData(data);

	        try {
		        int page=0;
		        final List<String> ids = getIds();
		        boolean breakSoon = false;
		        // With ids, pages are slices of batchSize: with 250 ids and batch 100 the slices
		        // are [0,100), [100,200) and [200,250), and the last one ends the loop because end
		        // equals the list size. A null id list makes a single unbatched query.
		        while (!breakSoon) {
			        final List<String> currentIds;
			        if (ids == null) {
				        currentIds = null;
				        breakSoon = true;
				        //no batching
			        } else {
				        // An empty id list still calls storeRows once, with an empty list, so the
				        // subclass sees a completed load without a server call.
				        if (ids.isEmpty()) {
					        storeRows(new ArrayList<>());
					        return;
				        } else {
					        int end = (page + 1) * batchSize;
					        if (end > ids.size()) {
						        end = ids.size();
					        }
					        if (end == ids.size())
						        breakSoon = true;
					        currentIds = ids.subList(page * batchSize, end);
				        }
			        }
			        final LinkedHashMap<QueryOption, String> q = buildQuery(currentIds);
			        final List<Map<String, ClientProperty>> data;
			        // A subclass can return a null query to skip the server call; storeRows then
			        // receives an empty list.
			        if (q == null) {
				        data = Collections.emptyList();
			        } else {
				        try {
					        data = ODataHelper.queryEntities(getEntitySetName(), q, realUrl, realAuthType, realUser, realPassword, realDomain, realWorkstation, monitor);
				        } catch (ODataClientErrorException ex) {
					        final String message = ex.getMessage();
					        // Only the first page is retried, each time with a batch 10 smaller,
					        // e.g. 100, 90, ..., 10, then 1. Once the batch is 1, or after the
					        // first page has been stored, the error goes to the outer handler.
					        if (message != null && message.contains("The node count limit of") && page == 0 && batchSize != 1) {
						        //node count limit hit on the first page: shrink the batch and retry
						        batchSize = Math.max(1, batchSize - 10);
						        breakSoon = false;
						        continue;
					        }
					        throw ex;
				        }
			        }
			        storeRows(data);
			        page++;
		        }
	        } catch (HttpClientException ex) {
		        final Throwable cause = ex.getCause();
		        if (cause != null) {
			        throw new DetailedException("Konnte Daten nicht laden: " + cause);
		        } else {
			        throw new DetailedException("Konnte Daten nicht laden: " + ex);
		        }
	        } catch (ODataClientErrorException ex) {
		        log.log(Level.SEVERE, "While loading from dsf", ex);
		        final int statusCode = ex.getStatusLine().getStatusCode();
		        // 401 means wrong credentials or missing rights on this entity set, 404 a wrong
		        // server URL; any other status is shown with its reason phrase, or with only the
		        // code if the phrase is empty.
		        if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
			        throw new DetailedException("Benutzername/Passwort sind ungültig bzw. Benutzer hat keine ausreichenden Rechte zum Laden der Entität \"" + getEntitySetName() + "\".");
		        } else if (statusCode == HttpStatus.SC_NOT_FOUND) {
			        throw new DetailedException("URL ungültig");
		        } else {
			        final String errorPhrase = ex.getStatusLine().getReasonPhrase();
			        final String errorText;
			        if (!Stuff.isNullOrEmpty(errorPhrase)) {
				        errorText = errorPhrase + " (" + statusCode + ")";
			        } else {
				        errorText = "Statuscode: " + statusCode;
			        }
			        throw new DetailedException("Konnte Daten nicht laden: " + errorText);
		        }
	        }
        } else
            storeRows(null);
    }

	int batchSize() {
        return 100;
    }

    /**
     * ids is the current slice, or null when getIds returns null.
     */
    abstract LinkedHashMap<QueryOption, String> buildQuery(List<String> ids);

    /**
     * Returning null turns batching off and makes a single query.
     */
    List<String> getIds() {
	    return null;
    }

    boolean shouldLoad() {
        return true;
    }

    abstract void storeRows(List<Map<String, ClientProperty>> data);

    @NonNls
    @NotNull
    abstract String getEntitySetName();

    @NotNull
    abstract String getLoadingMessage();

	@Override
	public final DuplexMode progressDialogLevel() {
		return DuplexMode.SINGLE;
	}
}
