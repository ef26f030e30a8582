/*
 * Variant of the column value change whose label and progress texts use the column's name from
 * ParticipantForm.getFreeDbParam in the current database. Applying the value works as in the
 * parent.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;
import java.util.logging.Logger;

public class MassChangeFreeValue extends MassChangeColumnValue {

    private static final Logger LOGGER = Logger.getLogger(MassChangeFreeValue.class.getName());

    public MassChangeFreeValue(int col) {
        super(col);
    }

    @Override
    public String getLabelText() {
        return ParticipantForm.getFreeDbParam(columnIndex).readValue(Application.getDatabase());
    }

    @Override
    public String getProgressMessage() {
        return Messages.getString("masschangefreevaluevaklaus.pr", ParticipantForm.getFreeDbParam(columnIndex).readValue(Application.getDatabase()));
    }

    @Override
    public String getProgressTitle() {
        return Messages.getString("masschangefreevaluevaklaus.pr.title", ParticipantForm.getFreeDbParam(columnIndex).readValue(Application.getDatabase()));
    }

    /**
     * Offered only when that column name is not blank, so an unnamed column cannot be chosen.
     */
    @Override
    public boolean isApplicable(List<Course> list) {
        return !Stuff.isBlank(getLabelText(), true);
    }
}
