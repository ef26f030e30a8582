/*
 * Value column of a settings table that shows and edits each setting's value in the primary
 * context. A ConfigSetting is shown as an Option of raw value and display text and is edited in a
 * shared combo box that getEditor refills for the row; other settings use the inherited editor.
 * isCellEditable uses editingRow so that the first click on a row only selects it. setRowValue
 * stores the raw value under the default language.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.table.TableCellEditor;

public class ValueColumn extends TableColumn2<Object> {
    final DbParamsTableModel owner;
    /**
     * All rows share one combo box and editor, and getEditor refills them on each call.
     */
    private AutoSizeComboBox valueEditor = new AutoSizeComboBox();
    private TableCellEditor cellEditor = new DefaultCellEditor(valueEditor);

    public ValueColumn(DbParamsTableModel owner) {
        this.owner = owner;
    }

    @Override
    public String getName3() {
        return "Wert";
    }

    @Override
    public Object getValue(int row) {
        Object dbValue;

        Setting2 param = owner.getField(row);

        if (param instanceof ConfigSetting) {
            String rawValue = ((ConfigSetting) param).readValue(owner.primaryContext.resolve());

            // The display text is String.valueOf applied to the result of the param type's
            // fromString on the raw value.
            dbValue = new Option(rawValue, String.valueOf(param.getGroup().fromString(rawValue)));
        } else {
            dbValue = param.getDisplayText(owner.primaryContext.resolve());
        }

        return dbValue;
    }

    @Override
    public boolean isCellEditable(int row) {
        // A first click on a new row only records the row and refuses editing; a second click on
        // the same row gets past this check.
        if (owner.editingRow != row) {
            owner.editingRow = row;
            return false;
        }

        Setting2 field = owner.getField(row);

        // Multi-valued settings are refused, and so are internationalized ones while the i18n
        // feature is allowed.
        if (field.isMultiple() || (field.isInternationalized() && Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N))) {
            return false;
        }

        return field instanceof ConfigSetting || field.getGroup() == ParamType.SHORT_STRING;
    }

    @Override
    public TableCellEditor getEditor(int row) {
        Setting2 param = owner.getField(row);

        if (!(param instanceof ConfigSetting)) {
            return super.getEditor(row);
        }

        // The ConfigSetting's group is cast to BooleanParamType, whose values and optional labels
        // supply the choices.
        BooleanParamType paramType = (BooleanParamType) param.getGroup();

        String value = ((ConfigSetting) param).readValue(owner.primaryContext.resolve());

        String[] values = paramType.getValues();

        String[] labels = paramType.getLabels();

        List<Option> options = new ArrayList<>(values.length);

        Option rawOption = null;
        valueEditor.clearItems();

        for (int i = 0; i < values.length; i++) {
            Option option;

            // Without labels, each option shows its raw value; with labels, labels[i] is paired
            // with values[i] by index.
            if (labels == null) {
                option = new Option(values[i], values[i]);
            } else {
                option = new Option(values[i], labels[i]);
            }

            // rawOption stays null when no choice equals the stored value, and null is then passed
            // to setSelectedItem.
            if (values[i].equals(value)) {
                rawOption = option;
            }

            options.add(option);
        }

        valueEditor.setItems(options);
        valueEditor.setItemFormatter(Formatter.DEFAULT);

        valueEditor.setSelectedItem(rawOption);

        return cellEditor;
    }

    @Override
    protected Class<Object> getType() {
        return Object.class;
    }

    @Override
    public void setRowValue(Object value, int row) {
        String rawValue = null;

        // An Option is stored as its raw value, any other object as its toString, and null stays
        // null.
        if (value == null) {
            rawValue = null;
        } else if (value instanceof Option) {
            rawValue = ((Option) value).getValue();
        } else {
            rawValue = value.toString();
        }

        Setting2 field = owner.getField(row);

        // singletonMap allows a null value, Map.of does not
        Map<Language, String> values = Collections.singletonMap(Language.getDefaultLanguage(), rawValue);

        field.setStringValues(owner.primaryContext.resolve(), 0, values);
    }
}
