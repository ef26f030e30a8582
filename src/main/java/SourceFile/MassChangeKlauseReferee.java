/*
 * Sets a yes/no referee attribute on each course through two grouped option buttons. applyTo
 * stores "true" or "false" from the yes button and saves the course. Only the yes button is kept,
 * since no is the case where yes is unselected.
 */
package SourceFile;

import java.util.List;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;

import net.miginfocom.layout.CC;

public class MassChangeKlauseReferee implements MassChangeOperation<Course> {

    private static final Logger LOGGER = Logger.getLogger(MassChangeKlauseReferee.class.getName());
    private ScrollablePanel panel;
    private ButtonGroup buttonGroup;
    RadioOption yesButton;

    @Override
    public JComponent createComponent(ValueChangeListener changeListener) {
        if (panel == null) {
            panel = new ScrollablePanel();
            // Yes starts selected when the panel is built.
            yesButton = ComponentFactory.createOptionField(Messages.getString("generic.dialog.yes"), changeListener, true);
            RadioOption noButton = ComponentFactory.createOptionField(Messages.getString("generic.dialog.no"), changeListener, false);
            buttonGroup = ComponentFactory.createButtonGroup(new AbstractButton[]{yesButton, noButton});
            panel.add(yesButton);
            panel.add(noButton);
        }
        return panel;
    }

    @Override
    public void applyTo(Course c) {
        // After reset clears the group, neither button is selected, so this stores "false" until
        // the user picks one.
        c.setExtAtt(EvaluationOption.AA_CLAUSE_REFEREE, String.valueOf(yesButton.isSelected()));
        c.save();
    }

    @Override
    public String getNote() {
        return null;
    }

    @Override
    public String getProgressTitle() {
        return Messages.getString("masschangeklausaaclausereferee.ti.progress");
    }

    @Override
    public String getProgressMessage() {
        return Messages.getString("masschangeklausaaclausereferee.message.progress");
    }

    @Override
    public String getLabelText() {
        return Messages.getString("masschangeklausaaclausereferee.labeltext");
    }

    @Override
    public void reset() {
        // buttonGroup is made in createComponent, so reset must come after it.
        buttonGroup.clearSelection();
    }

    @Override
    public String getSelectionError(List<Course> list) {
        return null;
    }

    @Override
    public boolean isApplicable(List<Course> list) {
        return true;
    }

    @Override
    public CC getLayoutConstraints() {
        return null;
    }
}
