package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Hilfsklasse zum eigentlichen Absenden eines Fehlerberichts
 */
class BugReportSender implements ActionListener {
	final JTextField emailField;
	final ActionTask action;
	final JTextArea humanArea;
	final String programInfo;
	final StringBuilder exceptionText;
	final JDialog dialog;
	final ErrorDialogBase owner;

	/**
	 * Erzeuge einen neuen BugReportSender
	 * 
	 * @param owner
	 *            {@link ErrorDialogBase} zu dem der BugReportSender gehört
	 * @param emailField
	 *            Feld, in das der Mensch eine Mail-Adresse eingeben konnte.
	 * @param action
	 *            aktuelle Programmaktion
	 * @param humanArea
	 *            Textfeld für einen Text, den der Mensch dort eingeben konnte
	 * @param programInfo
	 *            technische Infos über den Zustand des Programms
	 * @param exceptionText
	 *            Exception-Infos (Exception + Stack Trace)
	 * @param dialog
	 *            Dialog, in dem der BugReportSender sitzt.
	 */
	BugReportSender(ErrorDialogBase owner, JTextField emailField, ActionTask action,
			JTextArea humanArea, String programInfo, StringBuilder exceptionText, JDialog dialog) {
		super();
		this.owner = owner;
		this.emailField = emailField;
		this.action = action;
		this.humanArea = humanArea;
		this.programInfo = programInfo;
		this.exceptionText = exceptionText;
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			Config.put("bugreport.mailaddress", emailField.getText());

			String subject = "Interner Fehler";
			if (action != null) {
				subject += " in Aktion '" + action.getName() + "'";
			}
			// The report body has three fixed sections: user text, program state, then exception
			// text.
			StringBuilder error = new StringBuilder();
			error.append("------- Mensch sagt:\n");
			error.append(humanArea.getText());
			error.append("\n------- Programm sagt:\n");
			error.append(programInfo);
			error.append("\n------- Exception sagt:\n");
			error.append(exceptionText);

			// All fields travel as query parameters of a GET URL, so the whole report, stack trace
			// included, is URL-encoded into the address.
			StringBuilder params = new StringBuilder();
			params.append("https://bugreports.example/bugreporter/index.php");
			params.append("?subject=");
			// UTF-8 is always available on the platform, so the UnsupportedEncodingException
			// branch is a formality.
			params.append(URLEncoder.encode(subject, "UTF-8"));
			params.append("&error=");
			params.append(URLEncoder.encode(error.toString(), "UTF-8"));
			params.append("&from=");
			params.append(URLEncoder.encode(emailField.getText(), "UTF-8"));

			URL markerURL = new URL(params.toString());
			HttpURLConnection con = (HttpURLConnection) TlsConnectionHelper
					.openConnection(markerURL, false);
			// Only the first line of the response is read; the reader and connection are not
			// closed here.
			BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
			String line = br.readLine();
			// Any first line starting with "ok" in any case counts as success, e.g. "OK", "ok 17"
			// or "Okay".
			if (line != null && line.toLowerCase().startsWith("OK".toLowerCase())) {
				SwingHelpers.showFrameDialog(
						Messages.getString("errordialog.ti.errorsent"), Messages
								.getString("errordialog.in.errorsent"), true, owner.frame);
				// The dialog is closed only on success; on failure it stays open so the user can
				// retry.
				dialog.setVisible(false);
				dialog.dispose();
				return;
			} else {
				// A null first line is shown as the text "null" ahead of the failure message.
				SwingHelpers
						.showErrorMessage(line
								+ "\n"
								+ Messages.getString("errordialog.er.sentfailed",
										"(E120)")); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} catch (UnsupportedEncodingException ex) {
			SwingHelpers.showErrorMessage(Messages.getString("errordialog.er.sentfailed", "(E121)")); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (MalformedURLException ex) {
			SwingHelpers.showErrorMessage(Messages.getString("errordialog.er.sentfailed", "(E122)")); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (IOException ex) {
			SwingHelpers.showErrorMessage(Messages.getString("errordialog.er.sentfailed", "(E123)")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
