/*
 * Edits a portal account: login, display name, e-mail, access type, and either a password field in
 * create mode or an optional copy button in edit mode. The constructor fixes createMode before
 * calling init and rebuild, because init decides from it which components exist and buildContent
 * adds only the ones that do. getErrorMessage validates the login, its uniqueness, the e-mail and
 * the password in that order. copyTo and createAccountData turn the fields into account data, and
 * overridable hooks supply labels, hints, access types and login normalization.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NotNull;

public class UserEditPanel extends AbstractModelEditor<PortalAccount>
{


	private GenericTextField tfNr;
	private GenericTextField tfName;
	private GenericTextField tfMail;
	private ActionButton copyButton;
	private EmptyAwareComboBox<AccessType> comboRole;
	private PortalAccount user;
	protected final boolean createMode;
	private GenericTextField tfPassword;

	public UserEditPanel(boolean createMode)
	{
		// createMode must be set before init and rebuild run, since both depend on it.
		super(false);
		this.createMode = createMode;

		init();
		rebuild();
	}

	@Override
	protected MigLayout createLayout() {
		// Three columns per row: a right-aligned label, a growing field, and an info button or
		// filler label.
		return new MigLayout(new LC().insets("0", "5", "0", "5").wrapAfter(3).hideMode(3), new AC().grow(0).align("right").gap("rel").grow(100).align("left"));
	}

	@Override
	public void initComponents() {
		tfNr.setText("");
		// tfPassword exists only in create mode.
		if (tfPassword != null) tfPassword.setText("");
		tfName.setText("");
		tfMail.setText("");
		user = null;
	}

	@Override
	protected void buildContent(JPanel pnl) {

		pnl.add(GuiFactory.createLabel2("Login"));
		pnl.add(tfNr);
		pnl.add(GuiFactory.createInfoButton("Login (Pflichtfeld)" , getLoginHint()));

		pnl.add(GuiFactory.createLabel2("Anzeigename"));
		pnl.add(tfName);
		pnl.add(GuiFactory.createInfoButton("Anzeigename (optional)", "Die Angabe eines Anzeigenamens ist optional."));

		pnl.add(GuiFactory.createLabel2("E-Mail-Adresse"));
		pnl.add(tfMail);
		pnl.add(GuiFactory.createInfoButton("E-Mail-Adresse (optional)" ,"Die E-Mail-Adresse kann zur Kommunikation mit der Person, welche das Konto nutzt, verwendet werden. Die Angabe der E-Mail-Adresse ist optional."));


		if (tfPassword != null) {
			pnl.add(GuiFactory.createLabel2(getPasswordLabel()));
			pnl.add(tfPassword);
			pnl.add(GuiFactory.createInfoButton(getPasswordLabel() + " (Pflichtfeld)", getPasswordHint()));
		}


		// The copy button exists only outside create mode and when isShowCopyButton returns true,
		// which it does not by default.
		if (copyButton != null) {
			pnl.add(GuiFactory.createLabel2(getPasswordLabel()));
			pnl.add(copyButton);
			pnl.add(GuiFactory.createLabel2(""));
		}

		// The role row is shown only when there is more than one access type to choose from.
		if (comboRole != null && comboRole.getItemCount() > 1) {
			pnl.add(GuiFactory.createLabel2("Zugangsart"));
			pnl.add(comboRole);
			// Without a hint, an empty label fills the third cell so the next row keeps its
			// alignment.
			if (!Stuff.isNullOrEmpty(getAccessHint())) {
				pnl.add(GuiFactory.createInfoButton("Zugangsart", getAccessHint()));
			} else {
				pnl.add(GuiFactory.createLabel2(""));
			}
		}
	}

	@Override
	public void init() {
		tfNr = GuiFactory.createSizedField(20, PortalAccount.getMaxLoginLength(), this);
		tfName = GuiFactory.createSizedField(20, 100, this);
		tfMail = GuiFactory.createSizedField(20, 150, this);
		// The password field is created without this panel passed in, unlike the other fields.
		if (createMode) tfPassword = GuiFactory.createSizedField(20, 50);
		if (!createMode && isShowCopyButton()) copyButton = GuiFactory.createButton(
				Messages.getString("generic.copy.to.clipboard"),
				e -> {
					Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
					// Copies the decoded password representation of the account last passed to
					// applyValue; user must be set.
					StringSelection stringSelection = new StringSelection(Stuff.getInstance().decode(user.getPasswordRep()));
					clipboard.setContents(stringSelection, stringSelection);
				});

		comboRole = new EmptyAwareComboBox<>(this, null, null);
		// A null value formats as "", a non-AccessType value as its string, and an AccessType as
		// its label.
		comboRole.setItemFormatter((Formatter) value -> {

			if (value == null) return "";
			if (!(value instanceof AccessType)) return String.valueOf(value);
			AccessType accessType = (AccessType) value;
			return accessType.getLabel();
		});

		// The access types come from an overridable method, so subclasses can narrow the list.
		comboRole.setItemArray(getAvailableAccessTypes(), false);

	}

	protected AccessType[] getAvailableAccessTypes() {
		return Initializer.getExtensions().getAccessTypes();
	}

	public void addActionListener(@NotNull ActionListener actionListener) {
		comboRole.addActionListener(actionListener);
	}


	/**
	 * Reads tfPassword, so it can be used only in create mode.
	 */
	public PortalAccount2 createAccountData() {
		String normalizedTxt = normalizeLogin(tfNr.getText());
		return new PortalAccount2(normalizedTxt, tfPassword.getText().trim(), tfName.getText().trim(), tfMail.getText().trim(), comboRole.getSelectedValue(), Application.getProject());
	}

	@NotNull
	protected String normalizeLogin(String text) {
		return text.trim();
	}


	@Override
	public void applyValue(PortalAccount user) {
		setEnabledFlag(false);
		this.user = user;
		tfNr.setText(user.getLoginWithoutPrefix());
		tfMail.setText(user.getEmail());
		tfName.setText(user.getDisplayNameValue());
		comboRole.setSelectedItem(user.getAccountType());
		setEnabledFlag(true);
	}

	@Override
	public String getTitle() {
		return Messages.getString("resultdocument.resultlogin.name.singular");
	}

	@Override
	public String getErrorMessage() {

		String nr = tfNr.getText();

		String message = Stuff.checkRequired(nr, "Login");
		if (message != null) return message;

		message = PortalAccount.validateLogin(nr);
		if (message != null) return message;

		//check if this name is already taken
		nr = normalizeLogin(nr);

		// A login that is already taken is rejected unless it loosely equals the edited account's
		// own login. In create mode user is null, so any existing match is rejected.
		if ((user == null || !Messages.equalsLoosely(user.getLogin(), nr)) && PortalAccount.findByLogin(nr) != null) {
			return Messages.getString("usereditor.er.usernameexists");
		}

		String mail = tfMail.getText().trim();
		// An empty e-mail is allowed; only a non-empty one must be valid.
		if (!mail.isEmpty() && !Stuff.isValidEmail(mail))
			return "E-Mail-Adresse ist ungültig";


		// A password is required only when the field exists, which is in create mode.
		if (tfPassword != null && tfPassword.getText().trim().isEmpty())
			return getEmptyPasswordMessage();

		return null;
	}

	@Override
	public JComponent getFocusComponent() {
		return tfNr;
	}


	@Override
	public void setEditingInProgress(boolean editInProgress) {
		super.setEditingInProgress(editInProgress);

		tfNr.setEditable(editInProgress);
		tfName.setEditable(editInProgress);
		tfMail.setEditable(editInProgress);
		comboRole.setEnabled(editInProgress);
		if (tfPassword != null) tfPassword.setEditable(editInProgress);
	}

	public final void copyTo(PortalAccount target) {
		// The login is trimmed here and then passed through normalizeLogin, whose default also
		// trims.
		target.setLogin(normalizeLogin(tfNr.getText().trim()));
		target.setEmail(tfMail.getText().trim());
		target.setDisplayName(tfName.getText().trim());
		target.setAccountType(comboRole.getSelectedValue());
		// onSaved is an empty hook called after the fields are copied; subclasses can override it.
		onSaved(target);
	}

	public void onSaved(PortalAccount saved) {
	}

	public String getPasswordLabel() {
		return "Passwort";
	}


	public String getLoginHint() {
		// With isQuestorPro the hint adds the API-account rule and the maximum login length;
		// otherwise it ends with a period.
		return "Bei der Anmeldung mit diesem Konto wird der hier gewählte Login als Kontoname verwendet. Die Angabe ist notwendig. Der Login muss projektweit einmalig sein" +
				(Initializer.isQuestorPro() ? (" und darf nicht identisch mit dem Kontonamen eines API-Kontos sein.\n\n" +
						"Maximale Länge: %d Zeichen").formatted(PortalAccount.getMaxLoginLength()) : ".");
	}

	public String getPasswordHint() {
		return "Das Passwort kann ein beliebiger Text mit Sonderzeichen sein. Die Angabe ist notwendig. Wir empfehlen das Passwort so zu wählen, dass es dem Schutzbedarf der abrufbaren Daten gerecht wird. Das heißt, je höher der Schutzbedarf ist, desto länger und komplexer sollte das Passwort sein.";
	}

	public String getAccessHint() {
		return null;
	}

	public boolean isShowCopyButton() {
		return false;
	}


	public String getEmptyPasswordMessage() {
		return "Passwort darf nicht leer sein.";
	}
}
