/*
 * A text-typed field definition, built either from a key and flags or from a stored JSONObject;
 * getType always reports FieldType.TEXT.
 */
package SourceFile;

import com.github.openjson.JSONObject;

public class TextField3 extends FieldDefinition {

  /**
   * Always gets an empty-string default, so hasDefaultValue() is always true.
   */
  public TextField3(String key, boolean active, boolean valueEditable) {
    super(key, "", active, valueEditable, false);
  }

  TextField3(JSONObject o) {
    super(o);
  }

  @Override
  public FieldType getType() {
    return FieldType.TEXT;
  }
}
