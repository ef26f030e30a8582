/*
 * Edits a user account: login name, full name, e-mail, phone, note, the area-coordination flag and
 * the role, plus a request to lift a lock. init builds the components. applyValue loads a User
 * with change events silenced and works out who may edit what, setEditingInProgress turns those
 * flags into editable states, and buildUser turns the field values into a MailRecipient. validate
 * and validateUsername compare the login name with the one loaded last, so keeping one's own name
 * never counts as a duplicate.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.time.Instant;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;

import org.apache.commons.lang3.time.DateUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UserEditor extends AbstractModelEditor<User> {

    private GenericTextField usernameField;
    /**
     * Login name set by applyValue or by the last buildUser call; validateUsername skips the
     * duplicate check when the entered name matches it.
     */
    private String lastUsername;
    private GenericTextField fullNameField;
    private GenericTextField emailField;
    private GenericTextField phoneField;

    private GenericTextField noteField;
    private ListenedCheckBox areaCoordinatorBox;
    private AutoSizeComboBox roleBox;

    private ActionButton unlockButton;

    /**
     * Editability flags computed in applyValue and read only in setEditingInProgress;
     * namesEditable comes from setNamesEditable instead.
     */
    private boolean areaCoordinatorEditable;
    private boolean roleEditable;
    private boolean fieldsEditable = true;
    private boolean namesEditable = true;
    private boolean emailEditable = true;

    public UserEditor() {
    }

    protected UserEditor(boolean autoRefresh) {
        super(autoRefresh);
    }

    /**
     * Wenn true, sind Teilbereichskoordination und Rolle unabhängig von den Rechten bearbeitbar und die
     * Schaltfläche zum Aufheben der Benutzersperre entfällt.
     */
    protected boolean isUnrestricted() {
        return false;
    }

    protected String getUsernameText() {
        return usernameField.getText();
    }

    @Override
    public void initComponents() {
        usernameField.setText("");
        lastUsername = null;
        fullNameField.setText("");
        emailField.setText("");
        phoneField.setText("");
        noteField.setText("");
        areaCoordinatorBox.setSelected(false);
        roleBox.setEnabled(true);
        unlockButton.setEnabled(false);
    }

    @Override
    protected void buildContent(JPanel panel) {
        // Outside the company edition only the e-mail row is shown.
        if (Initializer.isCompanyEdition()) {
            panel.add(GuiFactory.createLabel2(Messages.getString("usereditor.username")));
            panel.add(usernameField);
            if (Application.isDefaultProject() && Initializer.isQuestorPro()) {
                panel.add(GuiFactory.createLabel2(Messages.getString("usereditor.areacoordinator")));
                panel.add(areaCoordinatorBox, new CC().growX(0));
            }
            // The role row appears in the default project or when the logged-in user has area
            // coordination.
            if (Application.isDefaultProject() || Application.getUser().isFachCoordination()) {
                panel.add(GuiFactory.createLabel2(Messages.getString("usereditor.role")));
                panel.add(roleBox);
            }
            panel.add(GuiFactory.createLabel2(Messages.getString("usereditor.fullname")));
            panel.add(fullNameField);
            panel.add(GuiFactory.createLabel2(Messages.getString("usereditor.email")));
            panel.add(emailField);
            panel.add(GuiFactory.createLabel2(Messages.getString("usereditor.phone")));
            panel.add(phoneField);

            if (Application.isDefaultProject()) {
                panel.add(GuiFactory.createLabel2(Messages.getString("usereditor.note")));
                panel.add(noteField);
                if (!isUnrestricted()) {
                    panel.add(unlockButton, new CC().skip(1));
                }
            }
        } else {
            panel.add(GuiFactory.createLabel2(Messages.getString("usereditor.email")));
            panel.add(emailField);
        }
    }

    @Override
    public void init() {
        usernameField = GuiFactory.createSizedField(20, 20, this);
        fullNameField = GuiFactory.createSizedField(20, 50, this);
        emailField = GuiFactory.createSizedField(20, 50, this);
        phoneField = GuiFactory.createSizedField(20, 50, this);
        noteField = GuiFactory.createSizedField(20, 150, this);
        areaCoordinatorBox = GuiFactory.createOptionBox(this, false);
        // Area coordination always implies the MANAGE role, so ticking the box forces that role
        // and locks the role box; unticking unlocks it without restoring the earlier role. roleBox
        // is created two lines later, which works because the listener runs only after init.
        areaCoordinatorBox.addActionListener(e -> {
            if (areaCoordinatorBox.isSelected()) {
                roleBox.setSelectedItem(AreaRole.MANAGE);
                roleBox.setEnabled(false);
                roleBox.setToolTipText("die Teilbereichskoordination bekommt stets Vollzugriff");
            } else {
                roleBox.setEnabled(true);
                roleBox.setToolTipText(null);
            }
        });
        roleBox = GuiFactory.createActionBox(this);
        roleBox.setItemFormatter(AreaRole.nameFormatter);
        roleBox.setItems(AreaRole.getAvailableRoles());
        unlockButton = GuiFactory.createButton("Benutzersperre aufheben");
        // Allows one unlock request per loaded user: the flag marks the editor as changed, and the
        // button disables itself until applyValue resets the flag.
        unlockButton.addActionListener(e -> {
            if (isEnabled()) {
                unlockRequested = true;
                valueChanged();
                unlockButton.setEnabled(false);
            }
        });
    }

    /**
     * unlockRequested is cleared by applyValue; lockable holds the result of isUserLocked for the
     * loaded user and gates the unlock button.
     */
    private boolean unlockRequested;
    private boolean lockable;

    /**
     * Collects the field values into a new MailRecipient and remembers the current name as
     * lastUsername. A requested unlock calls clearAccess, and also markSent when last-login
     * storage is allowed and MAX_INACTIVE_MONTHS is non-zero.
     */
    public MailRecipient buildUser() {
        lastUsername = usernameField.getText();
        AreaRole role = (AreaRole) roleBox.getSelectedItem();
        boolean areaCoordinator = areaCoordinatorBox.isSelected();
        String note = noteField.getText();
        String fullname = fullNameField.getText();
        String email = emailField.getText();
        String phone = phoneField.getText();
        MailRecipient result = new MailRecipient(lastUsername, areaCoordinator, role, fullname, email, phone, note, false);
        if (unlockRequested) {
            result.clearAccess();
            if (Initializer.isFeatureAllowed(Feature.STORE_LAST_LOGIN_TIME)) {
                if (SystemSettings.MAX_INACTIVE_MONTHS.getInt((TextStore) Evaluation.getCurrent()) != 0) {
                    result.markSent();
                }
            }
        }
        return result;
    }

    @Override
    public void applyValue(User user) {
        // Silences change events while the fields are filled, and drops any unlock request left
        // from the previous user.
        setEnabledFlag(false);
        unlockRequested = false;

        lastUsername = user.getLoginName();
        usernameField.setText(lastUsername);
        fullNameField.setText(user.getFullName());
        emailField.setText(user.getEmail());
        phoneField.setText(user.getPhone());
        noteField.setText(user.getNote());
        areaCoordinatorBox.setSelected(user.isFachCoordination());
        roleBox.setSelectedItem(user.getRole());

        lockable = isUserLocked(user);
        unlockButton.setEnabled(lockable);

        User currentUser = Application.getUser();

        // Area coordination is editable only when getAreaChangeError returns null. The role is
        // locked for oneself, for area coordinators, and for managers when
        // Initializer.isQuestorPro is true.
        areaCoordinatorEditable = getAreaChangeError(currentUser, user) == null;
        roleEditable = !currentUser.equals(user) && !user.isFachCoordination() &&
                !(Initializer.isQuestorPro() && user.isManager());
        // For an LDAP account the e-mail field cannot be edited, and neither can the phone,
        // login-name or full-name fields, because setEditingInProgress checks this flag for all of
        // them.
        emailEditable = !user.usesLdap();
        // The remaining fields are editable when editing oneself, when the logged-in user is a
        // manager, or when the edited user is neither coordinator nor manager.
        fieldsEditable = currentUser.equals(user) || currentUser.isManager() || (
                !user.isFachCoordination() && !user.isManager());

        setEnabledFlag(true);
    }

    /**
     * Prüft, ob das Konto des Users aufgrund von Fehlversuchen oder Inaktivität gesperrt ist
     */
    private boolean isUserLocked(User user) {
        user.refresh();
        int maxFailedLogins = SystemSettings.MAX_FAILED_LOGINS.getInt((TextStore) Evaluation.getCurrent());
        if (maxFailedLogins != 0 && user.getFailedLogins() >= maxFailedLogins) {
            return true;
        }
        if (!user.isManager()) {
            int maxInactiveMonths = SystemSettings.MAX_INACTIVE_MONTHS.getInt((TextStore) Evaluation.getCurrent());
            Long lastLogin = user.getLastLogin();
            if (maxInactiveMonths != 0 && lastLogin != null) {
                Date lastLocalLogin = DateUtils.addMonths(new Date(lastLogin), maxInactiveMonths);
                if (Instant.now().isAfter(lastLocalLogin.toInstant())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Liefert eine Fehlermeldung oder null
     */
    @Nullable
    public static String getAreaChangeError(@NotNull User currentUser, @NotNull User editedUser) {
        // Checks run in this order and return the first failing message: the logged-in user must
        // be a manager, the edited user must not be a manager, and nobody may change their own
        // flag.
        if (!currentUser.isManager()) {
            return Messages.getString("userview.change.only.globalcoord");
        }
        if (editedUser.isManager()) {
            return Messages.getString("userview.globalcoord.not.areacoord");
        }
        if (currentUser.equals(editedUser)) {
            return Messages.getString("tabelmodeluser.colcoord.er.dontdigyourowngrave");
        }
        return null;
    }

    @Override
    public String getTitle() {
        return Messages.getString("usereditor.ti");
    }

    @Override
    public String getErrorMessage() {
        return validate(List.of());
    }

    /**
     * Liefert eine Fehlermeldung, wenn die Nutzerdaten fehlerhaft sind
     */
    public String validate(@NotNull List<Area2> allAreas) {
        // The required check runs first, so only a non-empty name reaches validateUsername.
        String username = usernameField.getText();
        String errorMessage = Stuff.validateRequired(username,
                Messages.getString("usereditor.username"));
        if (errorMessage != null) {
            return errorMessage;
        }
        return validateUsername(lastUsername, username);
    }

    @Override
    public JComponent getFocusComponent() {
        return usernameField;
    }

    @Override
    public void setEditingInProgress(boolean editingInProgress) {
        // When fieldsEditable is false, everything, including the base class state, is treated as
        // not editing.
        if (!fieldsEditable) {
            editingInProgress = false;
        }
        super.setEditingInProgress(editingInProgress);
        // Login and full name need both the names and e-mail flags, e-mail and phone need only the
        // e-mail flag, and the note needs only the names flag.
        usernameField.setEditable(editingInProgress && namesEditable && emailEditable);
        fullNameField.setEditable(editingInProgress && namesEditable && emailEditable);
        emailField.setEditable(editingInProgress && emailEditable);
        phoneField.setEditable(editingInProgress && emailEditable);
        noteField.setEditable(editingInProgress && namesEditable);
        areaCoordinatorBox.setEnabled(editingInProgress && (areaCoordinatorEditable || isUnrestricted()));
        roleBox.setEnabled(editingInProgress && (roleEditable || isUnrestricted()));
        unlockButton.setEnabled(lockable && editingInProgress);
    }

    /**
     * Liefert eine Fehlermeldung, wenn die Benutzerkennung nicht gültig ist, sonst null.
     */
    public static String validateUsername(String lastUsername, String realUsername) {
        // Blank names fail first. The name is then trimmed and checked for duplicates, unless it
        // collates equal to the last name, and is finally rejected if it starts with a digit, as
        // "3abc" would.
        if (Stuff.isBlank(realUsername, true)) {
            return "Die Kennung darf nicht leer sein.";
        }
        String username = realUsername.trim();
        if (!Messages.equalsCollated(lastUsername, username) && User.existsByName(username)) {
            return Messages.getString(
                    "usereditor.er.usernameexists");
        }
        if (Character.isDigit(username.charAt(0))) {
            return Messages.getString(
                    "usereditor.er.usernamemustnotstartwithdigit");
        }
        return null;
    }

    public void setNamesEditable(boolean namesEditable) {
        this.namesEditable = namesEditable;
    }
}
