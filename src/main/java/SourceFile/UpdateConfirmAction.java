/*
 * Action that tells the update server an update was applied successfully. execute loads the
 * managing configuration and reports success over the resulting connection. Connection,
 * communication and IO failures are rethrown as a DataException. check never rejects input, and no
 * progress dialog is requested.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

class UpdateConfirmAction extends ParameterizedAction {
    final UpdateStatusPanel owner;

    UpdateConfirmAction(UpdateStatusPanel owner) {
        super();
        this.owner = owner;
    }

    @Override
    @Nullable
    public String check(Object secondaryInput) {
        return null;
    }

    @Override
    public String getDescription() {
        return "OK";
    }

    @Override
    public void execute() throws DataException {
        ServerConnection defaultConnection = null;
        try {
            Initializer.loadConfiguration(UpdateType.UNIZENSUS_MANAGING);
            defaultConnection = Initializer.getConfiguration();
            defaultConnection.reportUpdateSuccessful();
        } catch (ConnectionLostException | CommunicationException | IOException e) {
            throw new DataException("Konnte das Update nicht bestätigen.", e);
        } finally {
            // Disconnects in the finally block, but only once a connection has been obtained.
            if (defaultConnection != null) {
                ServerConnection copy = defaultConnection;
                ServerConnection.disconnect();
            }
        }
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.NONE;
    }

    @Override
    public String getName() {
        return "Update bestätigen";
    }
}
