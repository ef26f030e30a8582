/*
 * Triggers a portal test mail by requesting the signed URL from PortalEmailSettings and reading
 * the reply. A reply parsed as OK schedules a success message. A non-OK result, an unparseable
 * reply, a missing body or an I/O failure ends in a DetailedException, and I/O failures also set
 * PortalEmailSettings.connectionFailed.
 */
package SourceFile;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

class PortalEmailTestTask extends ActionTask {

  private final String recipient;

  final PortalEmailSettings owner;

  PortalEmailTestTask(PortalEmailSettings owner, String recipient) {
    this.owner = owner;
    this.recipient = recipient;
  }

  @Override
  public void execute() throws DetailedException {
    try {
      final HttpURLConnection con = (HttpURLConnection) TlsConnectionHelper.openConnection(
          owner.buildUrl(recipient),
          true
      );
      // Responses other than 200 are still read, from the error stream, since readResponse takes
      // the result from the reply text.
      final boolean ok = con.getResponseCode() == HttpURLConnection.HTTP_OK;
      final InputStream input = ok
          ? con.getInputStream()
          : con.getErrorStream();
      // getErrorStream returns null when the server sent no body.
      if (input == null) {
        throw new DetailedException("Webserver nicht erreichbar: keine Antwort.");
      }

      readResponse(input);
    } catch (IOException e) {
      // Set only on I/O failures, including a malformed URL from buildUrl; failures reported in
      // the server's reply leave it unchanged.
      PortalEmailSettings.connectionFailed = true;
      final StringBuilder b = new StringBuilder();
      b.append("Webserver nicht erreichbar\n\n");
      b.append("Prüfen Sie vorhandene Proxies oder firmeninterne Zertifikate.\n\n");
      b.append("Alternativ kann der Knopf \"Im Browser öffnen\" benutzt werden \n");
      b.append("um die generierte Url im Systembrowser aufzurufen.");

      throw new DetailedException(b.toString(), e);
    }
  }

  @SneakyThrows
  private void readResponse(@NotNull InputStream input) {
    final byte[] all = input.readAllBytes();
    final String res = StringUtils.toEncodedString(all, StandardCharsets.UTF_8);
    final MailResult2 result = MailResult2.fromResponse(res);

    // A reply that does not parse to a known result is logged in full and reported generically;
    // any known non-OK result shows its own message.
    if (
        result == null
    ) {
      logUnexpectedResponse(res);

      throw new DetailedException(
          "Unbekannter Fehler. Für mehr Details, sehen Sie bitte im Fehlerprotokoll nach.");
    } else if (
        result != MailResult2.OK
    ) {
      throw new DetailedException(result.getMessage());
    }
    // The success dialog is registered to run when the task finishes rather than being shown here.
    addVolatileFinishedListener(this::showSuccess);
  }

  private void logUnexpectedResponse(String res) {
    final String message = "Portal-E-Mail-Test fehlgeschlagen";
    final Exception e = new Exception("Unexpected response:\n" + res);
    InternalErrorLogger.getInstance().handle(message, e, false, getClass(), this);
  }

  @Override
  public String getName() {
    // The name the portal's mail settings are stored under (see MailSettingsPanel.applyTo).
    return owner.getSenderAddress();
  }

  @Override
  public DuplexMode progressDialogLevel() {
    return DuplexMode.INDETERM;
  }

  private void showSuccess() {
    SwingHelpers
        .showFrameDialog(
            getName(),
            HtmlTags
                .wrapHtml("<p>Der Versand der Test-E-Mail wurde ausgelöst.</p>"),
            true, NotificationSettings.getInstance());
  }
}
