package SourceFile;

import com.github.openjson.JSONObject;

public class TextField2 extends FieldDefinition {

  /**
   * Always gets an empty-string default, so hasDefaultValue() is always true.
   */
  public TextField2(String key, boolean active, boolean valueEditable) {
    super(key, "", active, valueEditable, false);
  }

  TextField2(JSONObject o) {
    super(o);
  }

  @Override
  public FieldType getType() {
    return FieldType.TEXT;
  }
}
