/*
 * Reuses the participant status perspective, with its load task and its check and cleanup actions,
 * unchanged, and only replaces three message-key texts with group variants and the icon name.
 */
package SourceFile;

public class GroupStatusPerspective extends ParticipantStatusPerspective
{
    public GroupStatusPerspective(RawDataPage rawDataPage)
    {
        super(rawDataPage);
    }

    @Override
    protected String isShowErrorDialog()
    {
        return Messages.getString("questorpro.participantstatuspersp.groups.ti");
    }

    @Override
    public String getFinishError()
    {
        return Messages.getString("questorpro.participantstatuspersp.groups.bt");
    }

    @Override
    public String getAction()
    {
        return Messages.getString("questorpro.participantstatuspersp.groups.tt");
    }

    @Override
    public String getIconName()
    {
        return "group_status";
    }

}
