/*
 * Mail settings panel for the portal that opens a MailTestDialog and builds the signed portal URL
 * used to trigger a test mail.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.gui.dialogs.ActionDialog;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;


import org.apache.commons.codec.binary.Base32;

public class PortalEmailSettings extends TestMailConfigPanel {

  /// The test connection has previously failed.
  public static boolean connectionFailed = false;

  @Override
  protected String getSenderAddress() {
    return "Portal E-Mail Einstellungen";
  }

  @Override
  protected String getSenderName() {
    return "E-Mail Einstellungen, die für das Portal benutzt werden.";
  }

  @Override
  protected ActionDialog createTestMailDialog() {
    return new MailTestDialog(this);
  }

  /**
   * Signs the recipient with the current millisecond timestamp and encodes the recipient with
   * Stuff. That result's UTF-8 bytes are Base32-encoded, and the encoded address, timestamp and
   * token go into the SEND_TEST_MAIL URL. URLs built at different times therefore differ.
   */
  URL buildUrl(String recipient) throws MalformedURLException {
    final long ts = Instant.now().toEpochMilli();
    final String token = TokenParam.signedToken(ts, recipient);
    final String mail = Stuff.getInstance().encode(recipient);
    final Base32 encoder = new Base32();
    final String encoded = encoder.encodeAsString(mail.getBytes(StandardCharsets.UTF_8));

    final String url = PortalUrls.SEND_TEST_MAIL.build(null, encoded, String.valueOf(ts), token);
    return new URL(url);
  }
}
