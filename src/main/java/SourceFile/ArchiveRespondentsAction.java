/*
 * Marks each selected participant as archived and saves it, one participant at a time. check turns
 * a null or empty selection into a reason text and returns null for anything else.
 */
package SourceFile;

import java.util.List;

public class ArchiveRespondentsAction extends ParameterizedAction {

    /**
     * Returns null when at least one participant is selected, and the message text otherwise.
     */
    public String validateSelection(List<Participant> selection) {
        if (selection == null || selection.isEmpty()) {
            return "Nichts ausgewählt";
        }
        return null;
    }

    @Override
    public String getDescription() {
        return "Diese Befragten archivieren; sie tauchen dann \n" +
                "in der Liste nicht mehr auf, die Daten bleiben \n" +
                "aber erhalten.";
    }

    @SuppressWarnings("unchecked")
    @Override
    public void execute() {
        // Each participant is flagged and then saved on its own; there is no batch save.
        for (Participant pers : (List<Participant>) value) {
            pers.setArchived(true);
            pers.save();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public String check(Object value) {
        return validateSelection((List<Participant>) value);
    }

    @Override
    public String getName() {
        return "Befragte archivieren";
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
}
