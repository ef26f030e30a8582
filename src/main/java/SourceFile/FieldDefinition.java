/*
 * Base of the field definitions: a key of at most 200 characters, an optional default text and
 * three flags. Subclasses extend the JSON round trip by adding entries after super.toJson().
 * Equality uses the key alone, so two definitions with the same key are equal whatever their type
 * or flags.
 */
package SourceFile;

import com.github.openjson.JSONObject;

import java.util.Objects;

public abstract class FieldDefinition {

  private static int maxKeyLength=200;
  private String key;
  private String defaultValue;
  private boolean active;
  private boolean valueEditable;
  private boolean hidden;

  public FieldDefinition(String key, String defaultValue, boolean active, boolean valueEditable,
      boolean hidden) {
    super();
    // A null key fails here with NullPointerException, and the JSON constructor passes through the
    // same check.
    if(key.length()>maxKeyLength) {
      throw new IllegalArgumentException("key too long, max "+maxKeyLength);
    }
    this.key=key;
    this.defaultValue=defaultValue;
    this.active=active;
    this.valueEditable=valueEditable;
    this.hidden=hidden;
  }

  FieldDefinition(JSONObject o) {
    // A missing "default" entry gives null, so the base hasDefaultValue returns false.
    this(o.getString("key"), o.optString("default",null), o.getBoolean("active"),
        o.getBoolean("value_editable"), o.getBoolean("hidden"));
  }

  public JSONObject toJson() {
    JSONObject o=new JSONObject();
    o.put("key", key);
    o.put("default", defaultValue);
    o.put("active", active);
    o.put("value_editable", valueEditable);
    o.put("hidden", hidden);
    // The loader's switch uses this type name to pick the subclass when reading the JSON back.
    o.put("type",getType().jsonName);
    return o;
  }

  public String getKey() {
    return key;
  }

  public abstract FieldType getType();

  public boolean hasDefaultValue() {
    return getDefaultValue()!=null;
  }

  public String getDefaultValue() {
    return defaultValue;
  }

  /**
   * Strips the "__" prefix of builtin keys: "__Benutzungen" is shown as "Benutzungen".
   */
  public String getDisplayName() {
    if(key.startsWith("__")) {
      return key.substring("__".length());
    }
    else {
      return key;
    }
  }


  @Override
  public boolean equals(Object o2) {
    if (this == o2) return true;
    if (!(o2 instanceof FieldDefinition o)) return false;
    return Objects.equals(key, o.key);
  }

  @Override
  public int hashCode() {
    return key != null ? key.hashCode() : 0;
  }

  @Override
  public String toString() {
    return getDisplayName();
  }

}
