/*
 * Moves mail settings kept in the local Config into the panel's extra settings. It copies every
 * non-null setting, refreshes the fields, sets those keys to null in Config, saves Config and
 * updates the visibility of the import button. The copy runs before the keys are cleared.
 */
package SourceFile;

class ImportConfigAction extends ActionTask
{
    final MailConfigPanel owner;

    ImportConfigAction(MailConfigPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public void execute()
    {
        MailConfigPanel.forEachConfig(owner.getExtraSettings()::put);
        owner.refreshFields();
        MailConfigPanel.forEachConfig((key, value) -> Config.setProperty(key, null, false));
        Config.save();
        owner.refreshVisibility();
    }

    @Override
    public String getName()
    {
        return "Lokale Konfiguration importieren";
    }

    @Override
    public DuplexMode progressDialogLevel()
    {
        return DuplexMode.DELAYED;
    }

    @Override
    public String getImageIconName()
    {
        return "tb_import";
    }
}
