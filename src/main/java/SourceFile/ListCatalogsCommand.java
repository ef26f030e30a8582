/*
 * Describes the list_catalogs command, which lists the project's catalogs, by a fixed name, a
 * German title and a German description; only classes in this package can create it.
 */
package SourceFile;

public class ListCatalogsCommand
        implements CommandDescriptor
{

    ListCatalogsCommand()
    {
    }

    @Override
    public String getName()
    {
        return "list_catalogs";
    }

    @Override
    public String getTitle()
    {
        return "Liste aller Fragenkataloge dieses Projekts.";
    }

    @Override
    public String getDescription()
    {
        return "Liste aller Fragenkataloge des Projektes mit Informationen zum internen Namen, dem Katalogtitel und der Katalogbeschreibung.";
    }
}
