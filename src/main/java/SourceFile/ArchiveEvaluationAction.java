/*
 * Archives one evaluation. check casts the stored value to Evaluation and hands it to
 * validateProject, and execute casts the same value and calls archive on it. The name and tooltip
 * come from message keys, and the toolbar icon is the same one the other archive actions use.
 */
package SourceFile;

public class ArchiveEvaluationAction extends ParameterizedAction {

    /**
     * Returns null for any evaluation, so check never reports a problem.
     */
    public String validateProject(Evaluation value) {
        return null;
    }

    @Override
    public String getDescription() {
        return Messages.getString("archiveevaluation.tt");
    }

    @Override
    public void execute() {
        ((Evaluation) value).archive();
    }

    @Override
    public String getName() {
        return Messages.getString("archiveevaluation.name");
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

    @Override
    public String check(Object value) {
        return validateProject((Evaluation) value);
    }

}
