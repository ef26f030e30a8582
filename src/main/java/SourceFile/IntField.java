/*
 * Defines an integer field whose min and max bounds are only stored and round-tripped through JSON
 * as "min" and "max".
 */
package SourceFile;

import com.github.openjson.JSONObject;

public class IntField extends FieldDefinition {
private int min;
private int max;

  /**
   * Same as the full constructor with hidden set to false; valueEditable comes before active, the
   * reverse of the base constructor.
   */
  public IntField(String key, String defaultValue,
                  int min, int max,
                  boolean valueEditable, boolean active) {
    this(key, defaultValue, min, max, valueEditable, active, false);
  }

  public IntField(String key, String defaultValue,
      int min, int max,
      boolean valueEditable, boolean active, boolean hidden) {
    super(key, defaultValue, active, valueEditable, hidden);
    this.min=min;
    this.max=max;
  }

  IntField(JSONObject o) {
    super(o);
    min=o.getInt("min");
    max=o.getInt("max");
  }

  @Override
  public JSONObject toJson() {
    JSONObject o=super.toJson();
    o.put("min",min);
    o.put("max",max);
    return o;
  }

  /**
   * Null or non-numeric text throws NumberFormatException; the builtin default "0" gives 0.
   */
  public static int parseInt(String s) {
    return Integer.parseInt(s);
  }

  @Override
  public FieldType getType() {
    return FieldType.INT;
  }
}
