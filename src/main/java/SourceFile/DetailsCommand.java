/*
 * Describes the details command by a fixed name, a German title and a German description; only
 * classes in this package can construct it.
 */
package SourceFile;

public class DetailsCommand
        implements CommandDescriptor
{
    DetailsCommand()
    {
    }

    @Override
    public String getName()
    {
        return "details";
    }

    @Override
    public String getTitle()
    {
        return "Erzeugt eine Auswertungsdatei";
    }

    @Override
    public String getDescription()
    {
        return "Dieselbe Dateien, die sich im Programm als Detailauswertung erzeugen lassen";
    }
}
