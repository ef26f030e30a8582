/*
 * Field list whose fields share one caller-supplied map. createField hands each new field this
 * factory, and the fields read and write helpTexts through it.
 */
package SourceFile;

import java.util.Map;

public class MapHelpFactory extends MailSettingsFieldList {

    final Map<String, String> helpTexts;

    public MapHelpFactory(Map<String, String> helpTexts) {
        this.helpTexts = helpTexts;
    }

    @Override
    protected ConfigurableField createField(String bundleName, String key, Option[] buttonImageNames, String imageTexts, FieldType2 fieldType,
        String text) {
        return new MapBackedHelpDialog(this, bundleName, key, buttonImageNames, imageTexts, fieldType, text);
    }
}
