/*
 * A startup frame whose logo name depends on whether dialogs are suppressed, and which reports
 * creating a new exam as disabled.
 */
package SourceFile;

import java.util.logging.Logger;

public class LogoHeader extends StartupFrame {


    private static final Logger LOG = Logger.getLogger(LogoHeader.class.getName());


    @Override
    String getLogoName() {
        if (SwingHelpers.getSuppressDialogs()) {
            return "klaus-startseite-ims-expert";
        } else {
            return "Klaus5-papierIMS-Logo";
        }
    }

    @Override
    protected boolean isNewExamEnabled() {
        return false;
    }


}
