/*
 * Supplies an action that takes the selected participants out of the archive. The inherited
 * selection is read as a list of Participant: getDescriptionFor runs validateSelection on the
 * object it is given, and execute then clears the archived flag on each participant and saves it.
 */
package SourceFile;

import java.util.List;

public class FetchRespondentsAction extends BaseAction {

    /**
     * Returns a message when the selection is null or empty, and null otherwise; getDescriptionFor
     * passes this result through unchanged.
     */
    public String validateSelection(List<Participant> selection) {
        if (selection == null || selection.isEmpty())
            return "Nichts ausgewählt";
        return null;
    }

    @Override
    public String getDescription() {
        return "Befragte aus dem Archiv holen";
    }

    @Override
    public void execute() {
        // Each participant is saved right after its flag changes, so if one save throws, the
        // participants before it stay unarchived and the rest stay archived.
        for (Participant p : (List<Participant>) selection) {
            p.setArchived(false);
            p.save();
        }
    }

    /**
     * Unarchiving reports no progress of its own: the dialog shows only when it takes long.
     */
    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.DELAYED;
    }

    @Override
    public String getName() {
        return "Befragte aus dem Archiv holen";
    }

    @Override
    public String getImageIconName() {
        return "tb_retrieve_from_archive";
    }

    @Override
    public String getDescriptionFor(Object obj) {
        return validateSelection((List<Participant>) obj);
    }

}
