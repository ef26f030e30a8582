/*
 * Supplies the application-specific content for the error report dialog. show builds one instance
 * and registers it with ErrorReporter under both handler interfaces; the base class then calls the
 * overrides to get a styled button, licence and database context text, extra server notes, short
 * argument descriptions and a fallback mail address. The text builders read global state from
 * Application and Initializer at call time, so each report reflects the licence, user and database
 * current at that moment.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JFrame;

public class ErrorDialog extends ErrorDialogBase {
    public static void show(JFrame frame) {
        // The constructor is private, so show is the only way to get an instance, and each call
        // creates and registers a new one.
        ErrorDialog dialog = new ErrorDialog(frame);
        // als ErrorHandler2 und ErrorHandler registrieren
        ErrorReporter.registerReportHandler((ErrorHandler2) dialog);
        ErrorReporter.registerErrorHandler((ErrorHandler) dialog);
    }

    private ErrorDialog(JFrame frame) {
        super(frame);
    }

    @Override
    public void onDialogClosed() {
        // showMessage(77) is called only when the main window is not visible; once the main frame
        // shows, closing the dialog does nothing more.
        if(!Application.isMainFrameVisible()) {
            Application.showMessage(77);
        }
    }

    @Override
	public JButton createButton(String label) {
        return new StyledButton(label);
    }

    @Override
    protected String getAppInfo() {
        StringBuilder sb = new StringBuilder();

        // The user is fetched up front but only used in the company edition branch, where null
        // simply skips the user line.
        User currentUser = Application.getUser();
        Licence licence = Initializer.getLicence();

        // Licence lines come first, each ending in a newline. The type line is skipped when no
        // display name exists, and the key line when getKuValue is blank.
        if(licence != null) {
            if(Initializer.getLicenceDisplayName(licence) != null) {
                sb
                    .append(Messages.getString("aboutdia.licence.type", new Object[] {Initializer
                        .getLicenceDisplayName(licence)})).append("\n");
            }
            sb.append(Messages.getString("aboutdia.licenced.for", new Object[] {licence.getLicensee()}))
                .append("\n");
            if(!Stuff.isBlank(licence.getKuValue())) {
                sb.append(Messages.getString("errordia.kuk.it", new Object[] {licence.getKuValue()}))
                    .append("\n");
            }
            sb.append(Messages.getString("aboutdia.valid.until", new Object[] {licence.getExpiryText()}))
                .append("\n");
        }

        // One of three cases is chosen. Company edition shows the user plus area and evaluation, a
        // normal database shows only the evaluation, and special mode shows the open file's path
        // if there is one.
        if(Application.hasDatabase()) {
            Evaluation evaluation = Application.getDatabase();
            Area2 area = Application.getProject();

            if(Initializer.isCompanyEdition()) {
                if(currentUser != null) {
                    String user = currentUser.getPasswordHashValue();
                    String ema = currentUser.getEmail();

                    // With an email set, the user value is followed by the email in parentheses. A
                    // blank email leaves just the value.
                    if(!Stuff.isEmpty(ema, true)) {
                        user += " (" + ema + ")";
                    }
                    sb.append(Messages.getString("errordialog.de.user", user));
                    sb.append("\n");
                }

                sb.append(Messages.getString("errordialog.de.area.eval", area.getAreaName(), area.getAreaCode(), evaluation
                    .getEvaluationName(), evaluation.getEvaluationCode()));
                sb.append("\n");
            }
            // Keine Specialmode-Datenbank
            else if(!Application.isSpecialModeActive()) {
                sb.append(Messages.getString("errordialog.de.eval", evaluation.getEvaluationName(), evaluation
                    .getEvaluationCode()));
                sb.append("\n");
            }
            else {
                File currentFile = Application.getCurrentFile();
                if(currentFile != null) {
                    sb.append(Messages.getString("errordialog.de.file", new Object[] {currentFile
                        .getAbsolutePath()}));
                    sb.append("\n");
                }
            }
        }

        return sb.toString();
    }

    @Override
    public String getExtraInfo() {
        StringBuilder inf = new StringBuilder();

        // Returns an empty string unless a DBMS configuration exists, is enabled and has a
        // message. The message gets a leading newline so it starts on its own line after the
        // preceding info.
        if(Initializer.hasDbmsConfig() && Initializer.getDbmsConfig().isEnabled()) {
            String message = Initializer.getDbmsConfig().getMessage();

            if(message != null) {
                inf.append("\n")
                    .append(message);
            }
        }

        return inf.toString();
    }

    @Override
    public String describeArgument(Object arg) {
        // A null argument becomes the text "null", and long strings are shortened to 30 characters
        // by Stuff.abbreviate. Keyed entities then get their key appended, for example " (db-id:
        // 42)".
        String repr = Stuff.abbreviate(String.valueOf(arg), 30);

        if(arg instanceof KeyedEntity) {
            KeyedEntity keyedEntity = (KeyedEntity) arg;
            repr += " (db-id: " + keyedEntity.getKey() + ")";
        }

        return repr;
    }

    @Override
    public String getMailAddress() {
        // The base class address wins. Only when it is null does the current user's email serve,
        // and with no user the result stays null.
        String address = super.getMailAddress();
        if(address == null && Application.getUser() != null) {
            address = Application.getUser().getEmail();
        }
        return address;
    }
}
