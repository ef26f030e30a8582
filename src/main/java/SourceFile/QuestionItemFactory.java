/*
 * Makes each field that the inherited field list creates a SelectField, passing all arguments
 * through unchanged.
 */
package SourceFile;

public class QuestionItemFactory extends MailSettingsFieldList {
    @Override
    protected ConfigurableField createField(String key, String label, Option[] options, String defaultValue, FieldType2 type, String toolTipText) {
        return new SelectField(key, label, options, defaultValue, type, toolTipText);
    }
}
