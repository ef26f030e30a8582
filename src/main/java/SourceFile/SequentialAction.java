/*
 * Runs two actions as one. execute puts each action through its full preExecute, execute and
 * fireFinishedEvent cycle, finishing the first before starting the second. Name, title,
 * descriptions, icon and progress level all come from the first action alone.
 */
package SourceFile;

/**
 * Represents a chained action for fixed pairs of ParameterizedAction
 */
public class SequentialAction<T> extends BaseAction<T> {
    private ParameterizedAction<T> action1;
    private ParameterizedAction<T> action2;

    public SequentialAction(ParameterizedAction<T> action1, ParameterizedAction<T> action2) {
        this.action1 = action1;
        this.action2 = action2;
    }

    @Override
    public void execute() throws DataException {
        // If any step of action1 throws, action2 never starts.
        action1.preExecute();
        action1.execute();
        action1.fireFinishedEvent();
        action2.preExecute();
        action2.execute();
        action2.fireFinishedEvent();
    }

    @Override
    public String getName() {
        return action1.getName();
    }

    @Override
    public String getTitle() {
        return action1.getTitle();
    }

    @Override
    public String getDescriptionFor(T obj) {
        return action1.getDescriptionFor(obj);
    }

    @Override
    public String getDescription() {
        return action1.getDescription();
    }

    @Override
    public void applyTo(T obj) {
        // Both actions receive the same object, action1 first.
        action1.apply(obj);
        action2.apply(obj);
    }

    @Override
    public String getNotApplicableReason() {
        return action1.getNotApplicableReason();
    }

    @Override
    public String getImageIconName() {
        return action1.getImageIconName();
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return action1.progressDialogLevel();
    }

}
