/*
 * Erases personal data for a list of participants one at a time, with progress per participant.
 * When the chosen field list is as long as the list of all fields, each participant's data is
 * reset as a whole; otherwise only the chosen fields are cleared.
 */
package SourceFile;

import java.util.List;

class DeletePersonalDataTask extends ActionTask
{
    List<Participant> participants;
    List<ParticipantField> columns;

    /**
     * The dialog argument is not stored; configure must be called before execute, which reads both
     * lists.
     */
    DeletePersonalDataTask(DeletePersonalDataAction dialog)
    {
    }

    @Override
    public void execute()
    {
        int u = 0;
        int s = participants.size();
        for (Participant p : participants)
        {
            fireProgress(u++, s, "Lösche personenbezogene Daten", "Pseudonym: " + p.getPseudonym());
            // Compared by size only: choosing as many fields as exist counts as choosing all.
            if (columns.size() == ParticipantField.getAllFields().size())
            {
                p.resetData();
            }
            else
            {
                p.clearFields(columns);
            }
        }
    }

    @Override
    public String getName()
    {
        return "Personenbezogene Daten löschen";
    }

    @Override
    public String getImageIconName()
    {
        return "tb_clear_personal_data";
    }

    @Override
    public DuplexMode progressDialogLevel()
    {
        return DuplexMode.SINGLE;
    }

    public void configure(List<Participant> selectedItems, List<ParticipantField> fields)
    {
        participants = selectedItems;
        columns = fields;
    }
}
