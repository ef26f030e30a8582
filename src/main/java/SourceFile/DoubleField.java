/*
 * Defines a decimal field whose min and max bounds are stored and round-tripped through JSON.
 */
package SourceFile;

import com.github.openjson.JSONObject;

public class DoubleField extends FieldDefinition {
private double min;
private double max;

  /**
   * valueEditable comes before active here, the reverse of the base constructor.
   */
  public DoubleField(String key, String defaultValue,
                     double min, double max, boolean valueEditable, boolean active) {
    super(key, defaultValue, active, valueEditable, false);
    this.min=min;
    this.max=max;
  }

  DoubleField(JSONObject o) {
    super(o);
    min=o.getDouble("min");
    max=o.getDouble("max");
  }

  @Override
  public JSONObject toJson() {
    JSONObject o=super.toJson();
    o.put("min",min);
    o.put("max",max);
    return o;
  }

  /**
   * The text "NaN" yields NaN, null throws NullPointerException, and other non-numeric text throws
   * NumberFormatException.
   */
  public static double parseDouble(String s) {
    return Double.parseDouble(s);
  }

  @Override
  public FieldType getType() {
    return FieldType.DOUBLE;
  }
}
