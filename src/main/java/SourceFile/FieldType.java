/*
 * Lists the field kinds, each with the name written as "type" in field JSON and a German label;
 * the JSON names must match the cases parsed by FachMetadataLoader.
 */
package SourceFile;

public enum FieldType {
  SELECTION("selection", "Auswahl"),
  MULTI_SELECTION("multi_selection", "Mehrfachauswahl"),
  STRING("short_string", "Text"),
  TEXT("long_string","Langer Text"),
  DATE("date","Datum"),
  INT("int","Zahl"),
  DOUBLE("double","Dezimalzahl");

  private String displayName;
  String jsonName;

  FieldType(String jsonName, String displayName) {
    this.jsonName = jsonName;
    this.displayName = displayName;
  }
}
