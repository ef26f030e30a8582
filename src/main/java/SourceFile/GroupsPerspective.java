/*
 * Participant list perspective for groups that adds two action groups to ParticipantView: a CREATE
 * group with a group-creation task plus import and update wizards, and a CLEANUP group with a
 * confirmed delete. The groups are built on the first request and then cached, so later calls
 * return the same list.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class GroupsPerspective extends ParticipantView
{
    public GroupsPerspective()
    {
    }

    @Override
    protected List<DataSection<List<Participant>>> getExtraActions()
    {
        if (actionGroups == null)
        {
            // The create check ignores the selection and only asks CreateParticipantTask about the
            // current database; the update check first rejects a null or empty list with its own
            // message, then applies the same database check.
            Function<List<Participant>, String> checkCreateError = participants ->
                CreateParticipantTask.checkCreateError(Application.getDatabase());
            Function<List<Participant>, String> checkUpdateError = participants ->
            {
                if (participants == null || participants.isEmpty())
                {
                    return "Es sind keine " + Participant.getPluralLabelAccusative() + " vorhanden";
                }
                return CreateParticipantTask.checkCreateError(Application.getDatabase());
            };

            // Shared by both wizards: after one finishes, the participant from isVisibleOnEnter is
            // imported if there is one, and listeners are then told the data changed in every
            // case.
            ActionFinishedListener createFinishedListener = () ->
            {
                Participant p = isVisibleOnEnter();
                if (p != null)
                {
                    importParticipant(p);
                }
                fireDataChanged();
            };

            actionGroups = new ArrayList<>();
            actionGroups.add(new GroupActionEntry(this, ActionType.CREATE, List.of(
                    new CreateParticipantGroupsTask(),
                    ItemFactory.createItem(new ParticipantImportWizard2(), createFinishedListener, checkCreateError),
                    ItemFactory.createItem(new UpdateParticipantsWizard(), createFinishedListener, checkUpdateError)
            )));

            actionGroups.add(new SectionGroup<>(ActionType.CLEANUP, List.of(
                    createConfirmAction(
                            "Mindestens eine der Gruppen hat bereits an einer Befragung teilgenommen.",
                            "Folgende Gruppen unwiderruflich löschen?",
                            "ACHTUNG: Für einige ausgewählte Gruppen wurden bereits Bögen gedruckt!")
            )));
        }
        return actionGroups;
    }

    @Override
    protected String isShowErrorDialog()
    {
        return Messages.getString("questorpro.participantgroupsview.ti");
    }

    @Override
    public String getFinishError()
    {
        return Messages.getString("questorpro.participantgroupsview.cat.ti");
    }

    @Override
    public String getAction()
    {
        return Messages.getString("questorpro.participantgroupsview.tt");
    }

    @Override
    public String getIconName()
    {
        return "groups";
    }
}
