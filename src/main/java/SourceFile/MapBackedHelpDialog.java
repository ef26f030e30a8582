/*
 * Preference field that keeps its texts in the owning MapHelpFactory's helpTexts map; names not in
 * the map read as an empty string.
 */
package SourceFile;

class MapBackedHelpDialog extends PreferenceField {

    final MapHelpFactory owner;

    MapBackedHelpDialog(MapHelpFactory owner, String bundleName, String key, Option[] buttonImageNames, String imageTexts, FieldType2 fieldType,
        String text) {
        super(bundleName, key, buttonImageNames, imageTexts, fieldType, text, "tb_help", null);
        this.owner = owner;
    }

    @Override
    public String readValue(String name) {
        // The field's constructor reads before owner is set; the map is empty then anyway.
        if (owner != null && owner.helpTexts.containsKey(name)) {
            return owner.helpTexts.get(name);
        }
        return "";
    }

    @Override
    public void writeValue(String name, String text, boolean b) {
        // Writes go into the shared map, so other fields of the same factory read the new text.
        owner.helpTexts.put(name, text);
    }
}
