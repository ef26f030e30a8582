/*
 * An action that restores the selected areas from the archive. execute reads the inherited
 * selection as a list of Area2 and calls unarchive on each in turn, while getDescriptionFor casts
 * its argument the same way and passes it to evaluate.
 */
package SourceFile;

import java.util.List;

public class UnarchiveAreaAction extends BaseAction {

    public String evaluate(List<Area2> selection) {
        return null;
    }

    @Override
    public String getDescription() {
        return Messages.getString("unarchiveareaaction.tt");
    }

    @Override
    public void execute() {
        // An exception from one area stops the loop, leaving the later areas archived.
        for (Area2 a : (List<Area2>) selection) {
            a.unarchive();
        }
    }

    /**
     * Unarchiving reports no progress of its own, as archiving: the dialog shows only when it takes
     * long.
     */
    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.DELAYED;
    }

    @Override
    public String getName() {
        return Messages.getString("unarchiveareaaction.name");
    }

    @Override
    public String getImageIconName() {
        return "tb_retrieve_from_archive";
    }

    @Override
    public String getDescriptionFor(Object obj) {
        return evaluate((List<Area2>) obj);
    }

}
