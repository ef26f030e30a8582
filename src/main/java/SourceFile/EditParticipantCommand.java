/*
 * Describes the edit_participant command by a fixed name, a German title and a German description;
 * only classes in this package can construct it.
 */
package SourceFile;

public class EditParticipantCommand
        implements CommandDescriptor
{

    EditParticipantCommand()
    {
    }

    @Override
    public String getName()
    {
        return "edit_participant";
    }

    @Override
    public String getTitle()
    {
        return "Ändert Befragtendaten";
    }

    @Override
    public String getDescription()
    {
        return "Ändert die Befragtendaten einer bestehenden befragten Person";
    }
}
