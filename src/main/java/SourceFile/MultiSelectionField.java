package SourceFile;

import com.github.openjson.JSONObject;

/**
 * Same structure as SelectionField, but applyValue stores its default as an int.
 */
public class MultiSelectionField extends SelectionField {

  MultiSelectionField(JSONObject o) {
    super(o);
  }


  @Override
  public FieldType getType() {
    return FieldType.MULTI_SELECTION;
  }
}
