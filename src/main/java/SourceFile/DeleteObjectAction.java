/*
 * Deletes one Deletable value after guarding it. check returns a message for a null value or one
 * that isDeletable rejects, or null when deletion may proceed. execute reports progress, repeats
 * the isDeletable test, deletes the value and marks the document modified. Subclasses can override
 * isDeletable to tighten the rule for both check and execute at once.
 */
package SourceFile;

import de.talvano.zensus.gui.Main;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Action to delete a {@link Deletable} object of type <code>T</code>.
 *
 * @param <T> Type of the object to delete.
 */
public class DeleteObjectAction<T extends Deletable> extends ParameterizedAction<T> {

    private static final Logger logger = Logger.getLogger(DeleteObjectAction.class.getName());

    private final String objectName;

    private final String deleteBlockedMessage;

    /**
     * Builds the action without a finished listener by passing null.
     */
    public DeleteObjectAction(final String objectName, final String deleteBlockedMessage) {
        this(objectName, deleteBlockedMessage, null);
    }

    public DeleteObjectAction(final String objectName, final String deleteBlockedMessage, final ActionFinishedListener finishedListener) {
        this.objectName = objectName;
        this.deleteBlockedMessage = deleteBlockedMessage;
        setFinishedListener(finishedListener);
    }


    @Override
    public void execute() {
        fireProgress(30, Messages.getString("deletedata.pr.deleting"), Messages.getString("deletedata.it.deleting"));

        // Repeats check's condition so execute never deletes an object the guard rejects. It logs
        // the failure and then throws.
        if (!isDeletable(value)) {
            logger.log(Level.SEVERE, "Not deletable but delete called.");
            throw new IllegalArgumentException();
        }
        value.delete();

        Main.markDocumentModified();
    }

    /**
     * Shared by check and execute. Overriding it here changes both paths consistently.
     */
    protected boolean isDeletable(final T deletable) {
        return deletable.canDelete();
    }

    @Override
    public String getTitle() {
        return Messages.getString("deletedata.bt.text");
    }

    @Override
    public String getName() {
        return Messages.getString("deletedata.it.name", objectName);
    }

    @Override
    public String check(final T deletable) {
        if (deletable == null) {
            return Messages.getString("deletedata.er.object.can.not.be.deleted");
        }
        if (!isDeletable(deletable)) {
            return deleteBlockedMessage;
        }
        return null;
    }

    @Override
    public String getDescription() {
        // The description reuses the name, which includes objectName.
        return getName();
    }

    @Override
    public String getImageIconName() {
        return "tb_clear";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.DELAYED;
    }

}
