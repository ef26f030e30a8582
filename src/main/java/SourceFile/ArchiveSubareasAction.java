/*
 * Archives each sub-area in the stored list by calling archive on it, in list order.
 * validateSelection returns null for any list, so check, which casts the value and delegates to
 * it, never yields a message.
 */
package SourceFile;

import java.util.List;

public class ArchiveSubareasAction extends ParameterizedAction {

    public String validateSelection(List<Area2> selection) {
        return null;
    }

    @Override
    public String getDescription() {
        return "Die gewählten Teilbereiche archivieren. Diese tauchen dann nur noch im Archiv auf. Alle Daten bleiben erhalten.";
    }

    @SuppressWarnings("unchecked")
    @Override
    public void execute() {
        // The stored value is cast to a list of Area2, and each element is read as Area2 when the
        // loop reaches it.
        for (Area2 area : (List<Area2>) value) {
            area.archive();
        }
    }

    @Override
    public String getName() {
        return "Archivieren";
    }

    /**
     * Archiving reports no progress of its own: the dialog shows only when it takes long.
     */
    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.DELAYED;
    }

    @Override
    public String getImageIconName() {
        return "tb_archive_it";
    }

    @SuppressWarnings("unchecked")
    @Override
    public String check(Object value) {
        return validateSelection((List<Area2>) value);
    }

}
