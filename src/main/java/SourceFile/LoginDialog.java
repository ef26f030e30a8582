/*
 * Login dialog that authenticates a user against the configured server and keeps the session id,
 * the password and the expert flag for callers. createContent can take the user label, password
 * label and welcome text from the message text, builds the form and fills in the user and
 * passwords stored in Config. validateInput checks the user name, encrypts the password,
 * authenticates and stores the settings. Pressing Enter or the button submits, and
 * LoginWindowListener resets loggedIn on each activation and cancels on close.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.awt.Dimension;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class LoginDialog extends ZensusDialog
{
	private static final Logger LOGGER = Logger.getLogger(LoginDialog.class.getName());
	LimitedPasswordField passwordField;
	/**
	 * Set after a successful login, so a second submit is refused and closing the window does not
	 * cancel; LoginWindowListener clears it on each activation.
	 */
	boolean loggedIn;
	/**
	 * Der Expert-Modus wird durch einen Dreifachklick mit Alt+Shift+Strg auf das Passwort-Label aktiviert.
	 * Dann wird ein zusätzliches Feld für ein Expertpasswort angezeigt.
	 */
	boolean expertMode;

	private String userLabel = "Kennung";

	private String passwordLabel = "Passwort";
	private String welcomeText = "Willkommen";
	private String imagePath;
	private GenericTextField userField;
	private JCheckBox saveCheckBox;
	private LimitedPasswordField expertPasswordField;
	private JCheckBox expertSaveCheckBox;
	private String fixedUser;
	private String messageLines;
	private JLabel expertLabel;
	/**
	 * Set by a successful authenticate call and cleared in onShow, so null means no login has
	 * happened in the current showing.
	 */
	private Integer sessionId;
	/**
	 * Password characters from the last successful login, returned unchanged by getSavedPassword.
	 */
	private char[] savedPassword;

	public LoginDialog(String user, String msgs, String imagePath)
	{
		super("Anmeldung");
		// When dialogs are suppressed the dialog starts in expert mode, which shows the expert row
		// and leaves out the click trigger.
		expertMode = SwingHelpers.getSuppressDialogs();
		this.fixedUser = user;
		this.messageLines = msgs;
		this.imagePath = imagePath;
		this.addWindowListener(new LoginWindowListener(this));
	}


	@Override
	public JComponent createButtonPanel()
	{
		return null;
	}
	

	@Override
	public boolean validateInput()
	{
		if (loggedIn) return false;
		ServerConnection connection = Initializer.getConfiguration();
		char[] pass = passwordField.getPassword();
		// The password is encrypted before any other check and goes to the server only in that
		// form.
		String passwordHash = Stuff.getCipher().encrypt(String.valueOf(pass));
		String user = userField.getText().trim();
		if (user.isEmpty())
		{
			GuiFactory.showErrorDialog(userLabel + " darf nicht leer sein.");
			return false;
		}
		// A name such as 1abc is rejected before any call to the server.
		if (Character.isDigit(user.charAt(0)))
		{
			GuiFactory.showErrorDialog(userLabel + " kann nicht mit einer Ziffer beginnen.");
			return false;
		}
		try
		{
			sessionId = connection.authenticate(user, passwordHash);
		}
		catch (CommunicationException | ConnectionLostException x)
		{
			SwingHelpers.showErrorDialog("Fehler", Stuff.toDisplayText(x.getMessage()));
			return false;
		}
		catch (AuthenticationException x)
		{
			String msg = x.getMessage();
			String ansageMsg;
			// Authentication messages that start with the prefix XXX are shown without that
			// prefix; all other messages are replaced by a generic wrong-credentials text built
			// from the current labels.
			if (msg.matches("^XXX.*"))
				ansageMsg = msg.replaceFirst("^XXX", "");
			else
				ansageMsg = userLabel + " und / oder " + passwordLabel + " falsch.";
			SwingHelpers.showErrorDialog("Kein Zugang", ansageMsg);
			return false;
		}
		savedPassword = pass;
		//Anmeldename immer speichern (außer fixed), Passwort abhängig von Merken-Checkbox 
		if (fixedUser == null)
		{
			// The name is stored only when there is no fixed user, and the stored encrypted
			// password is replaced by an empty string when the option box is unchecked.
			Config.set("uz.user.name", user, false);
			if (saveCheckBox.isSelected()) Config.set("uz.user.trashcan", passwordHash, false);
			else Config.set("uz.user.trashcan", "", false);
		}
		if (expertMode)
		{
			char[] epass = expertPasswordField.getPassword();
			String expertHash = Stuff.getCipher().encrypt(new String(epass));
			// Expert mode stays on after login only if the encrypted expert password equals the
			// fixed comparison value; otherwise it is switched off.
			expertMode = expertHash.equals("NtKAp0dm5fNGdKYTfhLSnA==");
			if (expertSaveCheckBox != null)
			{
				if (expertSaveCheckBox.isSelected()) Config.set("exp.trashcan",
					expertHash, false);
				else Config.set("exp.trashcan", "", false);
			}
		}
		Config.save(); //Speichern
		loggedIn = true;
		return true;
	}
	

	public char[] getSavedPassword()
	{
		return savedPassword;
	}

	public boolean isExpertMode()
	{
		return expertMode;
	}

	@Override
	public JComponent createContent()
	{
		// Non-empty message text is read as three label lines and then the body: for
		// User\nPass\nHello\nRest the labels become User and Pass, the heading becomes Hello, and
		// Rest stays as the body text.
		if (!messageLines.isEmpty())
		{
			int n0 = messageLines.indexOf('\n');
			userLabel = messageLines.substring(0, n0);
			messageLines = messageLines.substring(n0 + 1);
			int n = messageLines.indexOf('\n');
			passwordLabel = messageLines.substring(0, n);
			messageLines = messageLines.substring(n + 1);
			n = messageLines.indexOf('\n');
			welcomeText = messageLines.substring(0, n);
			messageLines = messageLines.substring(n + 1);
		}
		ScrollablePanel panel = new ScrollablePanel(
			new LC().wrapAfter(2).hideMode(3),
			new AC().align("right").gap().align("left"));
		panel.setOpaque(false);
		panel.add(new JLabel(ImageLoader.loadIconSized(imagePath, new Dimension(80, 80))), new CC());
		panel.add(GuiFactory.createLabel2(HtmlTags.wrapHtml(HtmlTags.wrapH2(welcomeText))),
			new CC().alignY("center").alignX("left"));
		String m = messageLines.replaceAll("\\n","<br/>");
		panel.add(GuiFactory.createLabel2(HtmlTags.wrapHtml(m)),
			new CC().skip(1).spanX().alignX("left"));
		panel.add(GuiFactory.createLabel2(userLabel));
		userField = GuiFactory.createSizedField(20);
		panel.add(userField, new CC().growX());
		javax.swing.JLabel passwordLabel1 = GuiFactory.createLabel2(passwordLabel);
		// The hidden expert trigger is attached only when expert mode is off at build time.
		if (!expertMode)
			passwordLabel1.addMouseListener(new ExpertModeListener2(this));
		panel.add(passwordLabel1);
		passwordField = GuiFactory.createSizedArea(20, 120, null);
		panel.add(passwordField, new CC().growX());
		saveCheckBox = GuiFactory.createOptionBox(passwordLabel + " auf diesem Rechner speichern");
		saveCheckBox.setBorder(null);
		// With a fixed user the remember option is never shown, and validateInput never reads it.
		if (fixedUser == null) panel.add(saveCheckBox, new CC().skip(1).alignX("left").gapY("0", "10"));
		expertLabel = GuiFactory.createLabel2("Expert-Passwort");
		panel.add(expertLabel);
		expertPasswordField = GuiFactory.createSizedArea(20, 120, null);
		panel.add(expertPasswordField);
		updateExpertVisibility();
		if (expertMode)
		{
			expertSaveCheckBox = GuiFactory.createOptionBox("Expert-Passwort merken");
			expertSaveCheckBox.setBorder(null);
			panel.add(expertSaveCheckBox, new CC().skip(1).gapY("0", "10"));
			//Gespeichertes Passwort rekonstruieren
			String scompiled = Config.get("exp.trashcan");
			// A stored encrypted expert password is decrypted into the field and marks the expert
			// option as remembered.
			if (!Stuff.isEmpty(scompiled, true))
			{
				String sdecompiled = Stuff.getCipher().decrypt(scompiled);
				expertPasswordField.setText(sdecompiled);
				expertSaveCheckBox.setSelected(true);
			}
			else expertSaveCheckBox.setSelected(false);
		}
		String storedUser = Config.get("uz.user.name");
		if (fixedUser != null)
		{
			userField.setText(fixedUser);
		}
		else
			if (!Stuff.isEmpty(storedUser, true)) userField.setText(storedUser);
		if (fixedUser == null)
		{
			//Gespeichertes Passwort rekonstruieren
			String compiled = Config.get("uz.user.trashcan");
			if (!Stuff.isEmpty(compiled, true))
			{
				String decompiled = Stuff.getCipher().decrypt(compiled);
				passwordField.setText(decompiled);
				saveCheckBox.setSelected(true);
			}
			else saveCheckBox.setSelected(false);
		}
		ActionButton okButton = GuiFactory.createButton("Anmelden");
		okButton.addActionListener(e -> this.submit());
		panel.add(okButton, new CC().skip(1).growX());
		SwingHelpers.addKeyListenerRecursive(panel, new SubmitKeyListener(this));
		return panel;
	}

	void updateExpertVisibility()
	{
		expertLabel.setVisible(expertMode);
		expertPasswordField.setVisible(expertMode);
	}

	@Override
	public void onShow()
	{
		// Each showing starts without a session, so a cancelled login leaves getSessionId
		// returning null.
		sessionId = null;
	}

	@Override
	public String createTitle()
	{
		return "Login";
	}

	public Integer getSessionId()
	{
		return sessionId;
	}

	//Zugriff auf das geschützte cancel() für den WindowListener
	static void cancelDialog(LoginDialog dialog)
	{
		dialog.cancel();
	}
}
