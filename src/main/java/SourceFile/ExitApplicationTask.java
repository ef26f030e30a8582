/*
 * Ends the application with an exit code taken from the action value, defaulting to 0. Missing
 * message keys are logged first and may be shown in a dialog that ends the application through
 * ExitCallback once submitted.
 */
package SourceFile;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ExitApplicationTask extends ParameterizedAction {
    private static final Logger LOG = Logger.getLogger(ExitApplicationTask.class.getName());

    @Override
    public void execute() {
        int exitCode = 0;
        if (value != null)
            exitCode = (Integer) value;
        String missingKeysReport = Messages.getMissingKeysReport();
        if (missingKeysReport != null) {
            LOG.log(Level.SEVERE, missingKeysReport);
            // Depending on getSuppressDialogs, the report goes to a dialog whose submit triggers
            // showMessage, or showMessage runs at once.
            if (SwingHelpers.getSuppressDialogs())
                GuiFactory.openDialog("Missing intl entries", missingKeysReport, false, Application.getMainFrame()).setSubmitListener(new ExitCallback(this, exitCode));
            else
                Application.showMessage(exitCode);
        } else
            Application.showMessage(exitCode);
    }

    @Override
    public String getName() {
        return "Beende Anwendung";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.NONE;
    }

    @Override
    public String getDescription() {
        return getName();
    }

    public String exitMessage(Integer exitCode) {
        return null;
    }

    @Override
    public String check(Object value) {
        return exitMessage((Integer) value);
    }
}
