/*
 * Settings-table column for one language: it shows and edits each setting's string for that
 * language in the owner's primary context.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.util.Map;

public class LocalizedTextColumn extends TableColumn2 {
    final DbParamsTableModel owner;
    private Language language;

    public LocalizedTextColumn(DbParamsTableModel owner, Language lang) {
        this.owner = owner;

        this.language = lang;
    }

    @Override
    public String getName3() {
        return language.getDisplayName();
    }

    public String getText(int row) {
        Setting2 field = owner.getField(row);

        Map<Language, String> values = field.getStringValues3(owner.primaryContext.resolve());

        // values.get returns null when the map has no entry for this language, and that null is
        // handed to Stuff.toDisplayText as it is.
        return Stuff.toDisplayText(values.get(language));
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    @Override
    public boolean isCellEditable(int row) {

        // The row is recorded even when editing is refused, so ValueColumn then treats this row as
        // already clicked.
        owner.editingRow = row;

        // only single, translatable text parameters can be edited here
        Setting2 field = owner.getField(row);

        if (field.isMultiple() || !field.isInternationalized()) {
            return false;
        }

        return field.getGroup() == ParamType.SHORT_STRING;
    }

    public void setText(String text, int row) {
        Setting2 field = owner.getField(row);

        // Map.of carries only this language's text and throws if the text is null.
        Map<Language, String> values = Map.of(language, text);

        field.setStringValues(owner.primaryContext.resolve(), 0, values);
    }

    @Override
    public void setRowValue(Object value, int row) {
        setText((String) value, row);
    }

    @Override
    public Object getValue(int i) {
        return getText(i);
    }
}
