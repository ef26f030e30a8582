/*
 * Defines a date field whose needsValue flag, not whether a default exists, decides if a default
 * is applied; the flag is kept in JSON as "needs_value".
 */
package SourceFile;

import com.github.openjson.JSONObject;

import java.util.Date;

public class DateField extends FieldDefinition {

  private boolean needsValue;

  /**
   * valueEditable comes before active here, the reverse of the base constructor, and hidden is
   * always false.
   */
  public DateField(String key, String defaultValue,
      boolean needsValue, boolean valueEditable, boolean active) {
    super(key, defaultValue, active, valueEditable, false);
    this.needsValue = needsValue;
  }

  DateField(JSONObject o) {
    super(o);
    this.needsValue = o.getBoolean("needs_value");
  }

  @Override
  public JSONObject toJson() {
    JSONObject o=super.toJson();
    o.put("needs_value",needsValue);
    return o;
  }

  @Override
  public FieldType getType() {
    return FieldType.DATE;
  }

  @Override
  public boolean hasDefaultValue() {
    return needsValue;
  }

  /**
   * Dates are stored as epoch milliseconds in text: "0" gives the epoch, null or blank gives null,
   * and other text throws NumberFormatException.
   */
  public static Date parseDate(String s) {
    if(s==null||s.trim().length()==0) {
      return null;
    }
    else {
      return new Date(Long.parseLong(s));
    }
  }

}
