/*
 * Describes the destille command by a fixed name, a German title and a German description; the
 * package-private constructor keeps creation within this package.
 */
package SourceFile;

public class DestilleExportCommand
        implements CommandDescriptor
{
    DestilleExportCommand()
    {
    }

    @Override
    public String getName()
    {
        return "destille";
    }

    @Override
    public String getTitle()
    {
        return "Gibt eine Daten-Destille-Datei mit dem Daten-Destille-Export";
    }

    @Override
    public String getDescription()
    {
        return "Dieselbe Daten-Destille-Datei, die sich auch aus der GUI erzeugen lässt.";
    }
}
