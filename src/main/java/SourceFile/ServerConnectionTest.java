/*
 * Cancelable background task that tests the API connection for the account selected in a
 * ConnectionTestTab. It clears the tab's result area and aborts with the owner's error message if
 * there is one. It then builds a test-action request, derives the endpoint URL from the account
 * type, posts the JSON as UTF-8, and logs the request, response or error into the result area.
 * checkCanceled runs before each network step, so a cancel stops before the next stage starts. URL
 * and I/O failures are written to the area instead of being thrown. resolveServerUrl can be
 * overridden by variants that change the URL input.
 */
package SourceFile;

import com.github.openjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import lombok.SneakyThrows;

import org.apache.commons.io.IOUtils;

class ServerConnectionTest extends ActionTask
{
	/**
	 * der interagiere enthalter von aussen
	 */
	final ConnectionTestTab panel;

	ServerConnectionTest(ConnectionTestTab panel)
	{
		this.panel = panel;
	}

	@Override
	@SneakyThrows
	public void execute()
	{
		// The area is cleared first, so each run shows only its own log.
		panel.resultArea.setText("");
		String errorMessage = panel.owner.getErrorMessage();
		// The message is thrown as a DetailedException, and @SneakyThrows lets execute propagate
		// it.
		if (errorMessage != null)
			throw new DetailedException(errorMessage);

		JSONObject testAction = ApiRequests.createRequest(ApiActions.testAction);
		String serverConnection = resolveServerUrl(testAction);
		// Null means no account is selected or the account type is neither API_V2 nor API_V3. The
		// task then ends quietly, leaving only the cleared area.
		if (serverConnection == null)
			return;

		appendLog("Verbinde mit Server-Adresse:\n" + serverConnection);
		HttpURLConnection connection;
		try
		{
			checkCanceled();
			connection = TlsConnectionHelper.openHttpConnection(new URL(serverConnection), true);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");

			checkCanceled();
			String result = testAction.toString();
			appendLog("Sende Anfrage:\n" + result);
			IOUtils.write(result, connection.getOutputStream(), StandardCharsets.UTF_8);

			checkCanceled();
			// Only status 200 counts as a success. Any other code, including other 2xx codes,
			// takes the error path.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				appendLog("Antwort empfangen.");
				readResponse(connection);
			}
			else
			{
				appendLog("Fehlermeldung empfangen.");
				readErrorResponse(connection);
			}
		}
		catch (MalformedURLException x)
		{
			appendError("Ungültige Server-Adresse!\n" + serverConnection + "\n" + x.getLocalizedMessage());
		}
		catch (IOException x)
		{
			appendError("Fehler beim Verbindungsaufbau!\n" + x.getLocalizedMessage());
		}
	}

	@SneakyThrows
	protected void readErrorResponse(HttpURLConnection connection)
	{
		try (InputStream is = connection.getErrorStream())
		{
			// getErrorStream returns null when the server sent no error body, so only the status
			// code is reported.
			if (is == null)
				appendError("Keine Antwort!\nStatus-Code: " + connection.getResponseCode());
			else
				appendError(IOUtils.toString(is, connection.getContentEncoding()));
		}
	}

	@SneakyThrows
	protected void readResponse(HttpURLConnection connection)
	{
		try (InputStream is = connection.getInputStream())
		{
			if (is == null)
			{
				appendError("Leere Antwort!");
				return;
			}

			String response = IOUtils.toString(is, connection.getContentEncoding());
			appendLog("Antwort:\n" + response);

			// Success is reported only after the whole response body has been read and logged.
			reportSuccess();
		}
	}

	protected String resolveServerUrl(JSONObject testAction)
	{
		PortalAccount acc = (PortalAccount) panel.owner.getSelected();
		if (acc == null)
			return null;

		Evaluation manager = Application.getDatabase();

		// For example, an API_V3 account gets its URL from PortalUrls.API_V3.buildUrl with the
		// account, the current database and the request. Any other type yields null.
		return
				acc.getAccountType().equals(AccessType.API_V2) ? PortalUrls.API_V2.buildUrl(acc, manager, testAction) :
						acc.getAccountType().equals(AccessType.API_V3) ? PortalUrls.API_V3.buildUrl(acc, manager, testAction) :
								null;
	}

	@Override
	public boolean cancelable()
	{
		return true;
	}

	private void appendLog(String text)
	{
		panel.resultArea.append(text.concat("\n"));
	}

	private void appendError(String text)
	{
		// Error lines get a cross mark prefix, which sets them apart from the plain log lines.
		panel.resultArea.append("✗ " + text + "\n");
	}

	private void reportSuccess()
	{
		appendLog("✓ Test erfolgreich beendet.");
	}

	@Override
	public String getName()
	{
		return "Verbindung zum Server testen";
	}

	@Override
	public DuplexMode progressDialogLevel()
	{
		return DuplexMode.INDETERM;
	}
}
