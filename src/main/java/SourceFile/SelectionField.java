/*
 * Defines a field with a fixed list of options. Only the option names are written to JSON; on
 * reading, each option's flag is rebuilt as true exactly when the option equals the default.
 */
package SourceFile;

import com.github.openjson.JSONArray;
import com.github.openjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import one.util.streamex.StreamEx;

public class SelectionField extends FieldDefinition {
private final List<KeyedFlag> possibleValues;

  public SelectionField(String key, List<KeyedFlag> possibleValues, String defaultValue,
                        boolean active, boolean valueEditable) {
    this(key, possibleValues, defaultValue, active, valueEditable, false);
  }

  public SelectionField(String key, List<KeyedFlag> possibleValues, String defaultValue,
      boolean active, boolean valueEditable, boolean hidden) {
    super(key, defaultValue, active, valueEditable, hidden);
    // The list is kept as passed, without copying.
    this.possibleValues=possibleValues;
  }

  SelectionField(JSONObject o) {
    super(o);
    possibleValues=new ArrayList<>();
    JSONArray a=o.getJSONArray("possible_values");
    for(int i=0; i<a.length(); i++) {
      // With default "offen", the option "offen" gets true and every other option false; a null
      // default leaves every flag false. So BuiltinFields.REVIEW_STATE, built with all flags
      // false, comes back from JSON with "offen" flagged.
      possibleValues.add(new KeyedFlag(a.getString(i), a.getString(i).equals(getDefaultValue()), a.getString(i)));
    }
  }

  @Override
  public JSONObject toJson() {
    JSONObject o=super.toJson();
    JSONArray a=new JSONArray();
    // Flags are not written, because they are recomputed from the default on load.
    StreamEx.of(possibleValues).map(NamedFlag::getName).toList().forEach(a::put);
    o.put("possible_values",a);
    return o;
  }

  @Override
  public FieldType getType() {
    return FieldType.SELECTION;
  }
}
