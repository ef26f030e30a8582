/*
 * Checkbox labelled with a ParticipantField's label for the current database, copying the field's
 * enabled flag in loadFromSettings and back in saveToSettings.
 */
package SourceFile;

class ParticipantFieldCheckBox extends ListenedCheckBox
{
    private ParticipantField column;

    public ParticipantFieldCheckBox(ParticipantField column)
    {
        super(column.getLabel(Application.getDatabase()), null);
        this.column = column;
    }

    public void saveToSettings()
    {
        column.setEnabled(isSelected());
    }

    public void loadFromSettings()
    {
        setSelected(column.isEnabled());
    }
}
