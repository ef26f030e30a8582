/*
 * Enumerates input field kinds such as text, password, checkbox, number and combo box.
 */
package SourceFile;

public enum FieldType2
{
    TEXT, LONG_TEXT, PASSWORD,
    CHECKBOX, NUMBER,
    NUMBER_NO_SPINNER,
    COMBOBOX;
}
