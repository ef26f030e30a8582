/*
 * Describes the create_participant command by a fixed name, a German title and a German
 * description; only classes in this package can create it.
 */
package SourceFile;

public class CreateParticipantCommand
        implements CommandDescriptor
{

    CreateParticipantCommand()
    {
    }

    @Override
    public String getName()
    {
        return "create_participant";
    }

    @Override
    public String getTitle()
    {
        return "Legt einen neuen Befragten an";
    }

    @Override
    public String getDescription()
    {
        return "Legt einen neuen Befragten im Projekt an";
    }

}
