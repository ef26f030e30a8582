/*
 * Creates participants like CreateParticipantTask under another title; since no extra panel is
 * built, countField stays null and create makes exactly one participant.
 */
package SourceFile;

import javax.swing.JComponent;

public class CreateParticipantGroupsTask extends CreateParticipantTask
{
    public CreateParticipantGroupsTask()
    {
        super(Messages.getString("questorpro.createparticipantgroupsview.ti"));
    }

    @Override
    protected void afterSave()
    {
    }

    @Override
    protected JComponent createExtraPanel()
    {
        return null;
    }
}
