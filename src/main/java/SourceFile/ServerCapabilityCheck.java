/*
 * Task queued by ServerStatus while the Proctorio state is unknown; it calls
 * ProctorioSettings.refreshProctorioState.
 */
package SourceFile;

class ServerCapabilityCheck extends ActionTask {
    ServerCapabilityCheck(ServerStatus status) {
    }

    @Override
    public void execute() {
        ProctorioSettings.refreshProctorioState();
    }

    @Override
    public String getName() {
        return "Serverfähigkeiten prüfen";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.DELAYED;
    }
}
