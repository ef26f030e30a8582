/*
 * Typed store of values keyed by ColorKey: setValue accepts a value only if its class fits the
 * key's declared type, and each typed getter first checks that the key's type is the requested
 * one, then returns the stored value or the key's default.
 */
package SourceFile;

import java.awt.Color;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

public class SettingsMap {
  public SettingsMap() {
    values = new HashMap<ColorKey, Object>();
  }

  public SettingsMap copy() {
    // Shallow copy: the new map has its own entries but shares the value objects.
    SettingsMap scm = new SettingsMap();
    scm.values.putAll(values);
    return scm;
  }

  public Object getValue(ColorKey key) {
    Object value = values.get(key);
    // Absent keys fall back to the key's default; setValue cannot store null, since
    // value.getClass() throws first.
    if (value == null) value = key.getDefaultValue();
    return value;
  }

  public Color getColor(ColorKey key) {
    // The key's declared type must be Color or a subclass; e.g. a key typed String throws here
    // before any lookup.
    if (!Color.class.isAssignableFrom(key.getType())) throw new IllegalArgumentException(
        "Not a color: " + key);
    return (Color) getValue(key);
  }

  public ChartStyle getProfileStyle(ColorKey key) {
    if (!ChartStyle.class.isAssignableFrom(key.getType())) throw new IllegalArgumentException(
        "Not a profile style: " + key);
    return (ChartStyle) getValue(key);
  }

  public boolean getBoolean(ColorKey key) {
    if (!Boolean.class.isAssignableFrom(key.getType())) throw new IllegalArgumentException(
        "Not a boolean: " + key);
    // Unboxing throws a NullPointerException if neither a stored value nor a default exists.
    return ((Boolean) getValue(key)).booleanValue();
  }

  public String getString(ColorKey key) {
    if (!String.class.isAssignableFrom(key.getType())) throw new IllegalArgumentException(
        "Not a string: " + key);
    return (String) getValue(key);
  }

  public Double getDouble(ColorKey key) {
    if (!Double.class.isAssignableFrom(key.getType())) throw new IllegalArgumentException(
        "Not a double: " + key);
    return (Double) getValue(key);
  }

  public void setValue(ColorKey key, Object value) {
    // The value must be an instance of the key's type or a subtype; e.g. a String for a Color key
    // throws, and a null value throws a NullPointerException.
    if (!key.getType().isAssignableFrom(value.getClass())) throw new IllegalArgumentException(
        "Wrong type " + value.getClass() + " for " + key);
    values.put(key, value);
  }

  public void setBoolean(ColorKey key, boolean value) {
    setValue(key, Boolean.valueOf(value));
  }

  public DecimalFormat getDecimalFormat(ColorKey key) {
    if (!DecimalFormat.class.isAssignableFrom(key.getType())) throw new IllegalArgumentException(
        "Not a decimal formatter: " + key);
    return (DecimalFormat) getValue(key);
  }

  public Integer getInteger(ColorKey key) {
    if (!Integer.class.isAssignableFrom(key.getType())) throw new IllegalArgumentException(
        "Not an integer: " + key);
    return (Integer) getValue(key);
  }

  public List<?> getList(ColorKey key) {
    if (!List.class.isAssignableFrom(key.getType())) throw new IllegalArgumentException(
        "Not a List: " + key);
    return (List<?>) getValue(key);
  }

  private HashMap<ColorKey, Object> values;
}
