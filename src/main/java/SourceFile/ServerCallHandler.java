/*
 * Starts an update download on a server connection. If that fails with a protocol error or a lost
 * connection, it closes the main window, logs and shows the error, and ends the process with
 * status 1.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.gui.Main;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ServerCallHandler {

    private static final Logger logger = Logger.getLogger(ServerCallHandler.class.getName());

    public static void callOrExit(ServerConnection sc, int id, String checksum) {
        try {
            // id is passed as startUpdate's size argument.
            sc.startUpdate(id, checksum);
        } catch (CommunicationException e) {
            Main.mainFrame.dispose();

            logger.log(Level.SEVERE, e.getMessage());
            SwingHelpers.showErrorDialog("Fehler", Stuff.formatMessage(e.getMessage()));
            System.exit(1);
        } catch (ConnectionLostException e) {
            Main.mainFrame.dispose();

            logger.log(Level.SEVERE, e.getMessage());
            SwingHelpers.showErrorDialog("Fehler", Stuff.formatMessage(e.getMessage()));
            System.exit(1);
        }
    }
}
