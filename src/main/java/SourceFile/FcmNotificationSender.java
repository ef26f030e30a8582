/*
 * Sends a push notification through the Firebase Cloud Messaging legacy HTTP endpoint. send opens
 * a POST connection carrying the server key, builds the JSON body for one device and posts it. A
 * reply other than HTTP 200 becomes an IOException holding the status code and message, while the
 * body of a 200 reply is only logged at FINE level.
 */
package SourceFile;

import com.github.openjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;

public class FcmNotificationSender {
  private static final Logger LOGGER = Logger.getLogger(FcmNotificationSender.class.getName());

  /**
   * @param deviceToken Device token of the client app
   * @param authKey     API authentication key authorized to access the Firebase API
   * @param message     String containing the message to send
   * @throws IOException When there is an error in connection
   */
  public static void send(String deviceToken, String authKey, String message) throws IOException {
    // openConnection2 only configures the request; no connection is made until postJson asks for
    // the output stream.
    HttpURLConnection urlConnection = openConnection2(authKey);
    JSONObject body = buildMessage(message, deviceToken);
    postJson(urlConnection, body);
  }

  private static HttpURLConnection openConnection2(String authKey) throws IOException {
    URL url = new URL("https://fcm.googleapis.com/fcm/send");
    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
    urlConnection.setUseCaches(false);
    urlConnection.setDoInput(true);
    urlConnection.setDoOutput(true);
    urlConnection.setRequestMethod("POST");
    // The legacy endpoint expects the server key in the form key=authKey.
    urlConnection.setRequestProperty("Authorization", "key=" + authKey);
    urlConnection.setRequestProperty("Content-Type", "application/json");
    return urlConnection;
  }

  private static void postJson(HttpURLConnection urlConnection, JSONObject body) {
    try {
      OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
      wr.write(body.toString());
      wr.flush();

      // Reading the response code completes the request and waits for the server's reply.
      int status = urlConnection.getResponseCode();
      if (status == HttpURLConnection.HTTP_OK) {
        // SUCCESS message
        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
        String jsonResponse = IOUtils.toString(reader);
        LOGGER.log(Level.FINE, "Notification Response : " + jsonResponse);
      } else {
        // ERROR message
        throw new IOException("Response: " + status + " " + urlConnection.getResponseMessage());
      }
    } catch (Throwable throwable) {
      // IOExceptions from writing, reading or the error branch leave through here unchanged,
      // matching the IOException declared by send.
      throw rethrow(throwable);
    }
  }

  /**
   * Builds an object with to set to the device token and notification holding the fixed title and
   * the message as body; the token is trimmed first, so a null token throws NullPointerException.
   */
  private static JSONObject buildMessage(String message, String deviceToken) {
    JSONObject data = new JSONObject();
    data.put("title", "Service Info");
    data.put("body", message);
    JSONObject root = new JSONObject();
    root.put("to", deviceToken.trim());
    root.put("notification", data);
    return root;
  }

  /** Rethrows checked exceptions without declaring them. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
    throw (T) throwable;
  }
}
