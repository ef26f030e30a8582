/*
 * An action that restores one evaluation from the archive. The singular flag given to the
 * constructor picks the message key for the name, and the description repeats that name.
 */
package SourceFile;

public class UnarchiveEvaluationAction extends BaseAction {

    /**
     * Set once at construction; it affects only the displayed name.
     */
    private boolean singular;

    public UnarchiveEvaluationAction(boolean singular) {
        this.singular = singular;
    }

    public String evaluate(Evaluation selection) {
        return null;
    }

    @Override
    public String getDescription() {
        return getName();
    }

    /**
     * Unlike the list-based actions, this one reads the inherited selection as a single
     * Evaluation.
     */
    @Override
    public void execute() {
        ((Evaluation) selection).unarchive();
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
        if (singular)
            return Messages.getString("unarchive.eval.name.singular");
        else
            return Messages.getString("unarchive.eval.name.plural");
    }

    @Override
    public String getImageIconName() {
        return "tb_retrieve_from_archive";
    }

    @Override
    public String getDescriptionFor(Object obj) {
        return evaluate((Evaluation) obj);
    }

}
