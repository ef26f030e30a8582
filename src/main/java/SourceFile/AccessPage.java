/*
 * Shows a view with one action button that starts an EmailWizard, and keeps the button's enabled
 * state and tooltip in step with the database. createContent builds the button inside a one-column
 * ScrollablePanel. refresh then runs its checks in order: the e-mail address participant column
 * must be active, courses and participants must exist, and the user's mail settings must validate.
 * The first check that fails disables the button and sets a tooltip saying why. The title, action,
 * finish error and isShowErrorDialog texts all come from the same message key.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComponent;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class AccessPage extends AbstractView
{

    private static final Logger logger = Logger.getLogger(AccessPage.class.getName());

    /**
     * Created by createContent and null until then, which refresh guards against.
     */
    private JButton button;

    @Override
    protected String isShowErrorDialog()
    {
        return Messages.getString("questorpro.accessview.ti");
    }

    @Override
    protected JComponent createContent()
    {
        button = ComponentFactory.createActionButton(new EmailWizard());

        // wrapAfter(1) makes the layout a single column, so each added component starts its own
        // row.
        ScrollablePanel panel = new ScrollablePanel(new LC().wrapAfter(1));
        panel.add(button, new CC().wrap());

        return panel;
    }

    @Override
    public String getFinishError()
    {
        return Messages.getString("questorpro.accessview.ti");
    }

    @Override
    public String getTitleKey()
    {
        return Messages.getString("questorpro.accessview.ti");
    }

    @Override
    public String getIconName()
    {
        return "login";
    }

    @Override
    public String getAction()
    {
        return Messages.getString("questorpro.accessview.ti");
    }

    @Override
    public void reload()
    {
    }

    @Override
    public void refresh()
    {
        // refresh can run before createContent has built the button, and then there is nothing to
        // update.
        if (button == null)
        {
            return;
        }

        // Checked first and returns early, so the course, participant and mail checks are skipped
        // while the e-mail column is inactive.
        if (!Application.getDatabase().isActive(ParticipantField.EMAIL_ADDRESS))
        {
            button.setToolTipText("Die Befragtenspalte \"" + ParticipantField.EMAIL_ADDRESS.getLabel(Application
                                                                                                       .getDatabase()) + "\" ist nicht aktiv, " +
                    "weshalb keine Zugangsdaten per E-Mail versendet werden können.");
            button.setEnabled(false);
            return;
        }

        List<Course> courses = Application.getDatabase().getCourses();
        List<Participant> participants = Participant.getAll(Application.getDatabase());
        // A null list and an empty list are treated alike; the tooltip message gets the course
        // term name as its va variable.
        if (courses == null || courses.isEmpty())
        {
            button.setEnabled(false);
            String tip = Stuff.messageWithVariable("questorpro.accessview.send.nosurvey.tt", "va", Course.getTermName());
            button.setToolTipText(tip);
        }
        else if (participants == null || participants.isEmpty())
        {
            button.setEnabled(false);
            button.setToolTipText(Messages.getString("questorpro.accessview.send.noparticipants.tt"));
        }
        else if (!Application.getUser().getMailSettings().getValidationErrors().isEmpty())
        {
            button.setEnabled(false);
            button.setToolTipText(Messages.getString("questorpro.accessview.email.config.check"));
        }
        else
        {

            button.setEnabled(true);
            // Every check passed, and clearing the tooltip removes the text left by an earlier
            // disabled state.
            button.setToolTipText(null);
        }

    }

}
