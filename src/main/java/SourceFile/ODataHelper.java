/*
 * Static helpers for talking to the OData service and reading its rows. queryEntities fetches
 * every page of an entity set, following the server's next links, and returns each entity as a map
 * from property name to property. getPrimitiveValue and getDateValue read single fields from such
 * a map and throw IllegalArgumentException when a field is missing or invalid. createClientFactory
 * picks the credential style for the HTTP client.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.net.URI;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import one.util.streamex.StreamEx;

import org.apache.olingo.client.api.ODataClient;
import org.apache.olingo.client.api.communication.request.retrieve.ODataEntitySetIteratorRequest;
import org.apache.olingo.client.api.communication.response.ODataRetrieveResponse;
import org.apache.olingo.client.api.domain.ClientEntity;
import org.apache.olingo.client.api.domain.ClientEntitySet;
import org.apache.olingo.client.api.domain.ClientEntitySetIterator;
import org.apache.olingo.client.api.domain.ClientPrimitiveValue;
import org.apache.olingo.client.api.domain.ClientProperty;
import org.apache.olingo.client.api.http.HttpClientFactory;
import org.apache.olingo.client.api.uri.QueryOption;
import org.apache.olingo.client.api.uri.URIBuilder;
import org.apache.olingo.client.core.ODataClientFactory;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public abstract class ODataHelper {
    private static final Logger log = Logger.getLogger(ODataHelper.class.getName());

    /**
     * Fallback date format used only when the ISO parser in getDateValue rejects a value; it
     * expects millisecond precision and a literal Z.
     */
    private static final DateFormatThreadLocal isoFormat = new UtcDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    /**
     * A new client is set up on each call with its own credentials, so calls with different
     * servers or users do not share settings.
     */
    public static List<Map<String, ClientProperty>> queryEntities(@NotNull String entityType, @NotNull LinkedHashMap<QueryOption, String> queryParameter, @NotNull URL url, AuthType authType, String username, String password, String ntdomain, String workstation, ProgressReporter2 monitor) {
        final ODataClient client = ODataClientFactory.getClient();
        client.getConfiguration().setHttpClientFactory(ODataHelper.createClientFactory(authType, username, password, ntdomain, workstation));

        URIBuilder uriBuilder = client.newURIBuilder(url.toString()).appendEntitySetSegment(entityType);

        // Query options are added in the map's insertion order, which is why callers pass a
        // LinkedHashMap.
        for (Map.Entry<QueryOption, String> query : queryParameter.entrySet()) {
            uriBuilder = uriBuilder.addQueryOption(query.getKey(), query.getValue());
        }

        URI uri = uriBuilder.build();
        final List<Map<String, ClientProperty>> result = new ArrayList<>();

        // Each pass reads one page; uri becomes the server's next link, or null after the last
        // page, so all pages end up in result. Cancellation is checked before each request.
        while (uri != null) {
            if (monitor != null)
                monitor.checkCanceled();
            log.log(Level.FINE, "Calling URL " + uri);
            final ODataEntitySetIteratorRequest<ClientEntitySet, ClientEntity> req = client.getRetrieveRequestFactory().getEntitySetIteratorRequest(uri);
            req.setAccept("application/json;odata.metadata=minimal");
            final ODataRetrieveResponse res = req.execute();

            final ClientEntitySetIterator it = (ClientEntitySetIterator) res.getBody();
            try {
                while (it.hasNext()) {
                    final ClientEntity e = it.next();
                    //noinspection Convert2MethodRef
                    result.add(StreamEx.of(e.getProperties()).toMap(ClientProperty::getName, p -> p));
                }
                uri = it.getNext();
            } finally {
                it.close();
            }
        }
        return result;
    }

    /**
     * Tries the ISO parser first; if that fails, logs the value and tries the fallback pattern,
     * e.g. "2020-04-01T00:00:00.000Z". If both fail, it throws IllegalArgumentException naming the
     * key and the value.
     */
    public static Date getDateValue(@NotNull @NonNls String key, @NotNull @NonNls Map<String, ClientProperty> data) {
        final String value = getPrimitiveValue(key, data);
        try {
            return parseIsoDate(value);
        } catch (IllegalArgumentException iae) {
            try {
                log.log(Level.SEVERE, "Invalid ISO DateTime: " + value + " . Trying to parse it with proprietary Pattern...");
                return parseProprietaryDate(value);
            } catch (ParseException pe) {
                throw new IllegalArgumentException("Parse failed. Key: " + key + " | Value: " + value, pe);
            }
        }
    }

    public static Date parseProprietaryDate(String value) throws ParseException {
        return ((SimpleDateFormat) isoFormat.get()).parse(value);
    }

    @NotNull
    public static Date parseIsoDate(String value) {
        // Stuff.parseIsoDate signals failure by returning null, which is turned into
        // IllegalArgumentException so getDateValue can fall back.
        Date value2 = Stuff.parseIsoDate(value);
        if (value2 != null) {
            return value2;
        }
        throw new IllegalArgumentException("Value is not a valid date: " + value);
    }

    @NotNull
    public static String getPrimitiveValue(@NotNull @NonNls String key, @NotNull @NonNls Map<String, ClientProperty> data) {
        final ClientProperty property = data.get(key);
        if (property == null)
            throw new IllegalArgumentException(key + " missing");
        final ClientPrimitiveValue p = property.getPrimitiveValue();
        if (p == null)
            throw new IllegalArgumentException(key + " is no primitive value");
        // Returns the value's toString, so numeric or date values come back as text.
        return p.toString();
    }

    public static HttpClientFactory createClientFactory(AuthType authType, String username, String password, String ntdomain, String workstation) {
        // Any other value, null included, gets the four-argument factory; if the domain is null,
        // that factory still sends plain credentials.
        if (authType == AuthType.BASIC) {
            return new CredentialHttpClientFactory(username, password);
        } else {
            return new CredentialHttpClientFactory(username, password, ntdomain, workstation);
        }
    }
}
