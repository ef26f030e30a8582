/*
 * Dialog where the user ticks the participant fields whose personal data is erased for the
 * selected participants; getAction hands the participants and the ticked fields to a
 * DeletePersonalDataTask.
 */
package SourceFile;

import java.awt.Component;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

import net.miginfocom.layout.CC;

import org.jetbrains.annotations.Nullable;

public class DeletePersonalDataAction extends DataDialog
{
    CheckboxList participantSelector;

    public DeletePersonalDataAction()
    {
        super("Personenbezogene Daten löschen");
    }

    @Override
    public @Nullable String getErrorMessage()
    {
        return null;
    }

    @Override
    public ActionTask getAction()
    {
        DeletePersonalDataTask task = new DeletePersonalDataTask(this);
        // The dialog's value is cast to the participant list; the ticked fields come from the
        // checkbox list.
        task.configure((List)value, participantSelector.getSelectedItems());
        return task;
    }

    @Override
    public String getName()
    {
        return "Personenbezogene Daten löschen";
    }

    @Override
    public String getSubtitle()
    {
        return "tb_clear_personal_data";
    }

    @Override
    public void doAction()
    {
        // Refills the list with the fields available for the current project each time the action
        // runs.
        List fields = ParticipantField.getFieldsAvailableFor(Application.getDatabase());
        participantSelector.setItems(fields, Set.of(fields));
    }

    @Override
    public String getActionText()
    {
        return null;
    }

    @Override
    public JComponent createContent()
    {
        // Labels each entry with its label for the current project; any other type throws
        // IllegalArgumentException.
        Formatter labeler = (column) -> {
            if (column instanceof ParticipantField)
            {
                return ((ParticipantField)column).getLabel(Application.getDatabase());
            }
            throw new IllegalArgumentException("Not a ParticipantColumn.");
        };
        TextButton toggleButton = ComponentFactory.createButton("");
        participantSelector = new CheckboxList<>(labeler, toggleButton, "Keine wählen", "Alle wählen");
        JScrollPane pane = ComponentFactory.createScrollPane((Component) participantSelector.getComponent());
        ScrollablePanel panel = new ScrollablePanel();
        SwingHelpers.addHeading(panel, "Bitte wählen Sie aus, welche personenbezogenen Daten gelöscht werden sollen.");
        panel.add(toggleButton, new CC().spanX().wrap());
        panel.add(pane, new CC().grow().push());
        return panel;
    }

    @Nullable
    public String validateSelection(List<Participant> participants)
    {
        // Only known subtype participant types allow deletion; a null or empty selection is also
        // refused.
        if (!Application.getDatabase().getParticipantType().isKnownSubtype())
        {
            return Messages.getString("deletepersonaldata.er.onlyknownsupertype", new Object[] { ParticipantType.KNOWN_SUPERTYPE.getDisplayText() });
        }
        if (participants == null || participants.isEmpty())
        {
            return "Keine Befragten ausgewählt";
        }
        return null;
    }

    @Override
    @Nullable
    public String check(Object o)
    {
        return validateSelection((List)o);
    }
}
