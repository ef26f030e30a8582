/*
 * Reports every internal-error log entry from the supplier instead of the selection:
 * getInternalErrors and getSelectionError both call the supplier again and keep only entries in
 * the INTERNAL_ERROR state, so the check ignores what is selected.
 */
package SourceFile;

import java.util.List;
import java.util.function.Supplier;

public class ReportAllInternalErrorsAction extends ReportInternalErrorsAction {
    private final Supplier<List<ServerJobLog>> entriesSupplier;

    public ReportAllInternalErrorsAction(Supplier<List<ServerJobLog>> entriesSupplier) {
        this.entriesSupplier = entriesSupplier;
    }

    private List<ServerJobLog> loadInternalErrors() {
        return filterInternalErrors(entriesSupplier.get());
    }

    @Override
    protected List<ServerJobLog> getInternalErrors() {
        return loadInternalErrors();
    }

    @Override
    public String getName() {
        return "Alle internen Fehler an Fenwick Labs melden";
    }

    @Override
    public String getImageIconName() {
        return "tb_send_all_errors";
    }

    @Override
    public String check(Object selectedContents) {
        return getSelectionError((List<ServerJobLog>) selectedContents);
    }

    @Override
    public String getSelectionError(List<ServerJobLog> selectedContents) {
        // The supplier is asked on every check, so the answer follows the current log list; null,
        // which allows the action, comes back only when at least one entry is an internal error.
        List<ServerJobLog> internalErrors = loadInternalErrors();

        if (internalErrors.isEmpty()) {
            return "Es gibt aktuell keine Meldungen zu internen Fehlern.";
        }

        return null;
    }
}
