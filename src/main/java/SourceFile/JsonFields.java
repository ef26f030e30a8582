/*
 * Reads typed fields from parsed JSON maps and sends JSON-RPC requests to the exam server. The
 * getters throw JsonFieldException when a key is absent, maps to null or holds another type. call
 * builds a request with the exam method name and the API key as request id, sends it through
 * TlsJsonRpcSession with the method's timeout, and returns the result object on success; server
 * errors, bad URLs and session failures are logged and turned into DataException. computeHash
 * signs a request's JSON text with HMAC-SHA1 and encodes it as Base32.
 */
package SourceFile;

import com.thetransactioncompany.jsonrpc2.JSONRPC2Error;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Request;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Response;
import com.thetransactioncompany.jsonrpc2.client.JSONRPC2SessionException;

import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.Main;

import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import org.apache.commons.codec.binary.Base32;
import org.apache.commons.codec.digest.HmacAlgorithms;
import org.apache.commons.codec.digest.HmacUtils;
import org.jetbrains.annotations.NotNull;

public class JsonFields {
  private static final Logger LOGGER = Logger.getLogger(JsonFields.class.getName());

  public static final byte[] HMAC_KEY = "HMAC_KEY_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);

  @NotNull
  public static String getString(@NotNull String name, Map<String, Object> jsonMap)
      throws JsonFieldException {
    final Object value = getValue(name, jsonMap);
    if (value instanceof String) {
      return (String) value;
    } else {
      throw JsonFieldException.forWrongType(name, value);
    }
  }

  public static int getInt(@NotNull String name, Map<String, Object> jsonMap)
      throws JsonFieldException {
    final Object value = getValue(name, jsonMap);
    // Only Long values pass; a field holding a Double or a numeric string is reported as the wrong
    // type.
    if (value instanceof Long) {
      return ((Long) value).intValue();
    } else {
      throw JsonFieldException.forWrongType(name, value);
    }
  }

  @NotNull
  public static List<String> getStringList(@NotNull String name, Map<String, Object> jsonMap)
      throws JsonFieldException {
    // A null default means an absent list is reported as missing, not returned as empty.
    return getStringListOrDefault(name, jsonMap, null);
  }

  @NotNull
  private static List<String> getStringListOrDefault(
      @NotNull String name,
      Map<String, Object> jsonMap,
      Object defaultValue) throws JsonFieldException {

    final Object value = getValueOrDefault(name, jsonMap, defaultValue);
    // Each element must be a string; the first non-string stops the read and the error names the
    // field with an index, such as names[2].
    if (value instanceof JSONArray) {
      final JSONArray array = (JSONArray) value;
      List<String> result = new ArrayList<>(array.size());
      for (Object item : array) {
        if (item instanceof String) {
          result.add((String) item);
        } else {
          throw JsonFieldException.forWrongType(name + "[" + array.indexOf(item) + "]", item);
        }
      }
      return result;
    } else {
      throw JsonFieldException.forWrongType(name, value);
    }
  }

  @NotNull
  private static Object getValue(@NotNull String name, Map<String, Object> jsonMap)
      throws JsonFieldException {
    return getValueOrDefault(name, jsonMap, null);
  }

  @NotNull
  private static Object getValueOrDefault(
      @NotNull String name,
      Map<String, Object> jsonMap,
      Object defaultValue) throws JsonFieldException {

    // getOrDefault returns null both for an absent key and for a key mapped to JSON null, so both
    // count as missing unless a non-null default is given.
    final Object result = jsonMap.getOrDefault(name, defaultValue);
    if (result == null) {
      throw JsonFieldException.forMissing(name);
    } else {
      return result;
    }
  }

  public static String computeHash(@NotNull JSONRPC2Request request) {
    // The HMAC is taken over the request's JSON text as UTF-8 bytes, so any change to method,
    // parameters or id changes the hash.
    String value = request.toJSONString();
    HmacUtils utils = new HmacUtils(HmacAlgorithms.HMAC_SHA_1, HMAC_KEY);
    byte[] hmac = utils.hmac(value.getBytes(StandardCharsets.UTF_8));
    Base32 base32 = new Base32();
    // A 20-byte SHA-1 HMAC encodes to exactly 32 Base32 characters without padding.
    String result = base32.encodeAsString(hmac);
    LOGGER.log(Level.FINE, "\ngetHash: " + value + "\nresult: " + result);
    return result;
  }

  public static JSONObject call(ExamType type,
      Map<String, Object> map) throws DataException {
    // The third constructor argument is the JSON-RPC request id, here the API key from the
    // settings page.
    JSONRPC2Request request = new JSONRPC2Request(
        type.getMethodName(),
        map,
        OnlineServerSettingsPage.getApiKey());

    try {
      JSONRPC2Response response = TlsJsonRpcSession.sendRequest(request, type.getTimeoutMillis());
      if (response.indicatesSuccess()) {
        // When Initializer.isKlaus() holds and the method is a write operation, the open document
        // is marked modified once the server has accepted the call.
        if (Initializer.isKlaus() && type.isWriteOperation()) {
          Main.markDocumentModified();
        }
        // The cast expects the server's result to be a JSON object; any other result type throws
        // ClassCastException.
        return (JSONObject) response.getResult();

      } else {
        JSONRPC2Error error = response.getError();
        JSONObject obj = error.toJSONObject();
        // The failed request is attached to the logged error, so the log shows what was sent.
        obj.put("request", request.toJSONObject());
        LOGGER.log(Level.SEVERE, obj.toJSONString(new IndentJsonStyle()));

        String msg = "Server meldet Fehler: " + error.getCode() + "\n"
            + error.getMessage();
        // The message for the user carries the server's error code and message on separate lines;
        // the JSONRPC2Error is passed along with it.
        throw new DataException(msg, error);
      }
    } catch (MalformedURLException e) {
      // Raised by sendRequest both for a malformed server URL and for plain HTTP when HTTP is not
      // allowed.
      LOGGER.log(Level.SEVERE, "", e);
      throw new DataException("Die Adresse des Servers ist ungültig", e);
    } catch (JSONRPC2SessionException e) {
      LOGGER.log(Level.SEVERE, "", e);
      throw new DataException("Sitzungsaufbau fehlgeschlagen.", e);
    }
  }
}
