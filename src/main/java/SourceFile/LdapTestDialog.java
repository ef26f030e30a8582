/*
 * Dialog that runs a live LDAP check from an optional login, password and group name and shows the
 * findings as a text report. validateInput opens a directory context through LdapService. It looks
 * up the account and the group only when their fields are filled, appends lines for each result,
 * and closes the context in every case after opening it. It returns false when the context cannot
 * be opened or a naming error occurs; otherwise it returns true after showing the report dialog.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.util.List;
import java.util.logging.Level;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchResult;
import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

@SuppressWarnings("unused")
class LdapTestDialog extends ZensusDialog {
	private JTextField loginField = GuiFactory.createTextField(40);
	private JPasswordField passwordField = GuiFactory.createPasswordField(40);
	private JTextField groupField = GuiFactory.createTextField(40);

	public LdapTestDialog() {
		super("LDAP Konfiguration testen");
	}

	@Override
	public String getName() {
		return "LDAP Konfiguration testen";
	}

	@Override
	public String createTitle() {
		return "LDAP Konfiguration testen";
	}

	@Override
	public void onShow() {
	}

	@Override
	public boolean validateInput() {
		// A null context means the connection could not be set up; the dialog stays open with an
		// error message, and there is nothing to close.
		final DirContext context = LdapService.openContext();
		if (context == null) {
			SwingHelpers.showErrorMessage("Fehler beim Initialisieren des LDAP Kontextes (siehe Logfile)");
			return false;
		}

		try {
			String report = "";
			SearchResult accountResult = null;
			final String account = this.loginField.getText();
			// An empty login skips the whole account block, including the password check, so
			// accountResult stays null for the group section.
			if (!Stuff.isEmpty(account)) {
				accountResult = LdapService.findUser(context, account);
				report += "Account \"" + account + "\": " + ((accountResult == null) ? "NICHT " : "")
						+ "gefunden\n";
				if (accountResult != null) {
					report += "Klarname: " + LdapService.getFullName(accountResult) + "\n";
					report += "E-Mail: " + LdapService.getMail(accountResult) + "\n";
					report += "Telefon: " + LdapService.getTel(accountResult) + "\n";
				}

				// The password line is added only when both the login and the password are filled.
				if (!Stuff.isEmpty(this.passwordField.getText())) {
					report += "Passwort: "
							+ (LdapService.authenticate(accountResult, this.passwordField.getText()) ? "OK" : "falsch")
							+ "\n";
				}
			}

			final String group = this.groupField.getText();
			if (!Stuff.isEmpty(group)) {
				// The group name is trimmed before the lookup and in the report, while the login
				// is used exactly as typed.
				final String gr = group.trim();
				final SearchResult groupResult = LdapService.findGroup(context, gr);
				report += "\nGruppe \"" + gr + "\": " + ((groupResult == null) ? "NICHT " : "") + "gefunden\n";
				if (groupResult != null) {
					final List<?> members = LdapService.getGroupMembers(groupResult);
					// A null member list is reported as a query error rather than as a count.
					report += "Anzahl Mitglieder: " + ((members == null) ? "Fehler bei Abfrage der Mitglieder!"
							: members.size()) + "\n";
					// Membership is tested only when an account was found, using both the login
					// and the account's full directory name.
					if (accountResult != null) {
						report += "Account in Gruppe: "
								+ (LdapService.isMember(groupResult, account, accountResult.getNameInNamespace())
										? "Ja"
										: "Nein")
								+ "\n";
					}
				}
			}

			// The report can be empty only when both login and group are empty, so this text
			// confirms just the connection.
			if (Stuff.isEmpty(report)) {
				report = "Die Anmeldung beim LDAP-Server hat geklappt!\n\nGeben Sie einen Login und/oder eine Gruppe ein, um weitere Ergebnisse zu erhalten.";
			}

			SwingHelpers.showDialogOwned("Ergebnis", report, true, this);
		} catch (final NamingException e) {
            LdapConfigPanel.logger.log(Level.SEVERE, "while testing LDAP configuration", e);
			SwingHelpers.showErrorMessage("Fehler bei LDAP Abfrage (siehe Logfile)");
			return false;
		} finally {
			// Runs on success, on a naming error and on the return inside the catch, so the
			// context is closed whenever it was opened.
			LdapService.closeContext(context);
		}

		return true;
	}

	@Override
	public JComponent createContent() {
		// Two-column grid; the intro label spans both columns and ends its row before the login,
		// password and group rows.
		final ScrollablePanel scrollPanel = new ScrollablePanel(new LC().wrapAfter(2));
		scrollPanel.add(
				GuiFactory.createLabel2("Hier können Sie die Konfiguration und Logins testen"),
				new CC().spanX().wrap());
		scrollPanel.add(GuiFactory.createLabel2("Login"), new CC().alignX("right"));
		scrollPanel.add(this.loginField, new CC().split(2));
		scrollPanel.add(
				GuiFactory.createUsageButton("Login", "Geben Sie hier einen Login-Namen an. "
						+ "Es wird geprüft, ob ein Benutzer diesen Namens per LDAP gefunden werden kann."),
				new CC().tag("right"));
		scrollPanel.add(GuiFactory.createLabel2("Passwort"), new CC().alignX("right"));
		scrollPanel.add(this.passwordField, new CC().split(2));
		scrollPanel.add(
				GuiFactory.createUsageButton("Passwort", "Geben Sie hier das zum Login passende Passwort ein, "
						+ "um zu prüfen, ob diese Kombination aus Login + Passwort per LDAP authentifiziert werden kann."),
				new CC().tag("right"));
		scrollPanel.add(GuiFactory.createLabel2("Gruppe"), new CC().alignX("right"));
		scrollPanel.add(this.groupField, new CC().split(2));
		scrollPanel
				.add(
						GuiFactory.createUsageButton("Gruppe",
								"Geben Sie hier den Namen einer Gruppe ein, um zu prüfen, ob "
										+ "die Gruppe per LDAP gefunden werden kann, und ob der im Login angegebene Benutzer ein Mitglied dieser Gruppe ist."),
						new CC().tag("right"));
		return scrollPanel;
	}
}
