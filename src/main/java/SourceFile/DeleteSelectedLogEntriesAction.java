/*
 * Deletes the selected job log entries one by one by id, then clears the ServerJobLog cache once;
 * check refuses an empty selection with a message, and no progress dialog is requested.
 */
package SourceFile;

import java.util.List;

public class DeleteSelectedLogEntriesAction extends ParameterizedAction {

    @Override
    public void execute() {
        // The inherited value is cast through a raw List, so a list holding other types fails only
        // when an element is read.
        for (ServerJobLog log : (List<ServerJobLog>) (List) value) {
            ServerJobLog.deleteById(log.getId());
        }

        ServerJobLog.clearCache();
    }

    @Override
    public String getName() {
        return "Ausgewählte Logeinträge löschen";
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public String check(Object selectedContents) {
        return getSelectionError((List<ServerJobLog>) selectedContents);
    }

    public String getSelectionError(List<ServerJobLog> selectedContents) {
        // A null result lets the action run; an empty selection returns the message instead.
        return selectedContents.isEmpty() 
                ?  "Es sind keine Logeinträge zum Löschen ausgewählt" 
                : null;
    }

    @Override
    public String getImageIconName() {
        return "tb_clear_selected_log_entries";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.NONE;
    }
}
