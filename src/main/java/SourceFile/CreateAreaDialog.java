package SourceFile;

import de.talvano.zensus.Initializer;

/**
 * Dialog zum Anlegen von Teilbereichen.
 */

public class CreateAreaDialog extends BaseCreateDialog<Area2, AreaEditor> {

    /**
     * Picks the editor by edition: the Pro editor wins when both isQuestorPro and isKlops hold,
     * and the plain editor is used when neither holds.
     */
    public CreateAreaDialog() {
        super(Messages.getString("createareaview.bt.createarea"),
                Initializer.isQuestorPro()
                        ? new TokenMailAreaEditor()
                        : Initializer.isKlops()
                            ? new ApiKeyAreaEditor()
                            : new AreaEditor());
    }

    @Override
    protected String create(ProgressReporter2 pl) {
        // The instance limit is checked before anything is looked up or saved, so an over-limit
        // install never writes an area.
        if (!Area2.isWithinInstanceLimit())
            throw new ImportException(getActivationErrorMessage());
        Area2 fach = Area2.fromRecord(model.toSortableItem());
        // A null number means the area could not be stored, and it aborts before any fields are
        // applied.
        if (fach.getNumber() == null)
            throw new ImportException(Messages.getString("createareaview.er.couldnotcreate"));
        model.applyFields(fach, null);
        fach.save();
        return fach.getAreaName();
    }

    public static String getActivationErrorMessage() {
        // A limit above 1 gets the plural message with the count; a limit of 1, 0 or less gets the
        // singular one.
        int instanceLimit = Area2.getInstanceLimit();
        if (instanceLimit > 1)
            return Messages.getString("createareaview.er.notactivateable.plural", instanceLimit);
        else
            return Messages.getString("createareaview.er.notactivateable.singular");
    }

    /**
     * Same as {@link #getActivationErrorMessage()}: why no further area may be created.
     */
    public static String getNotAllowedMessage() {
        return getActivationErrorMessage();
    }

    /**
     * Same as {@link #getActivationErrorMessage()}.
     */
    public static String getLimitMessage() {
        return getActivationErrorMessage();
    }

    /**
     * Same as {@link #getActivationErrorMessage()}.
     */
    public static String getMessage() {
        return getActivationErrorMessage();
    }
}
