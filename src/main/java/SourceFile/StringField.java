/*
 * Defines a short text field with only the base properties.
 */
package SourceFile;

import com.github.openjson.JSONObject;

public class StringField extends FieldDefinition {
  /**
   * valueEditable comes before active here, the reverse of the base constructor.
   */
  public StringField(String key, String defaultValue, boolean valueEditable,
      boolean active, boolean hidden) {
    super(key, defaultValue, active, valueEditable, hidden);
  }

  StringField(JSONObject o) {
    super(o);
  }

  @Override
  public FieldType getType() {
    return FieldType.STRING;
  }
}
