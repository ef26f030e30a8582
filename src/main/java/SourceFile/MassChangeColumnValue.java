/*
 * Sets one free attribute column of each course to the text of a single field. The column index is
 * fixed at construction, and the labels and progress texts take the column's name from
 * Initializer.getFormatPattern. The field is made by createComponent, so reset must come after it.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.List;
import java.util.logging.Logger;

import javax.swing.JComponent;

import net.miginfocom.layout.CC;

public class MassChangeColumnValue implements MassChangeOperation<Course> {

    private static final Logger LOGGER = Logger.getLogger(MassChangeColumnValue.class.getName());

    private GenericTextField valueField;

    protected int columnIndex;

    public MassChangeColumnValue(int col) {
        columnIndex = col;
    }

    @Override
    public JComponent createComponent(ValueChangeListener changeListener) {
        // Only the first call creates the field and wires in its listener; later calls return the
        // same field.
        if (valueField == null) {
            valueField = ComponentFactory.createSizedField(20, 200, changeListener);
        }
        return valueField;
    }

    @Override
    public void applyTo(Course c) {
        // The text goes through Stuff.emptyToNull before it is stored, and the change is not saved
        // here.
        c.setFreeAttribute(columnIndex, Stuff.emptyToNull(valueField.getText(), true));
    }

    @Override
    public String getNote() {
        return null;
    }

    @Override
    public String getProgressTitle() {
        return "Ändere Wert von \"" + Initializer.getFormatPattern(columnIndex) + "\"";
    }

    @Override
    public String getProgressMessage() {
        return "\"" + Initializer.getFormatPattern(columnIndex) + "\" ändern";
    }

    @Override
    public String getLabelText() {
        return Initializer.getFormatPattern(columnIndex);
    }

    @Override
    public void reset() {
        // Clears the field; valueField is null until createComponent has run.
        valueField.setText(null);
    }

    @Override
    public String getSelectionError(List<Course> list) {
        return null;
    }

    /**
     * Offered for any course list.
     */
    @Override
    public boolean isApplicable(List<Course> list) {
        return true;
    }

    @Override
    public CC getLayoutConstraints() {
        return null;
    }
}
