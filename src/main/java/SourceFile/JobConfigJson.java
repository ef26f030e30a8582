package SourceFile;

import com.esotericsoftware.jsonbeans.Json;
import com.esotericsoftware.jsonbeans.JsonSerializer;
import com.esotericsoftware.jsonbeans.JsonValue;
import com.esotericsoftware.jsonbeans.OutputType;
import com.github.openjson.JSONObject;

import de.talvano.common.Stuff;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Deals with serializing and deserializing the project configuration to and from JSON.
 */
public class JobConfigJson {

  private static final Logger logger = Logger.getLogger(JobConfigJson.class.getName());
  /**
   * One shared stateless serializer instance is registered on every Json built by newJson.
   */
  private static final JsonSerializer<JSONObject> serializer = new JsonObjectSerializer();

  /**
   * Serializes the specified object into JSON notation. Supports {@link JSONObject}s.
   * <p>
   * @param obj      the object to serialize
   * @param knownTyp the known type of the object
   * @return the JSON serialized object, or {@code null} if obj is {@code null}
   */
  @Nullable
  public static String toJson2(final Object obj, final Class<?> knownTyp) {
    if (obj == null) {
      return null;
    }
    return newJson().toJson(obj, knownTyp);
  }

  /**
   * Deserializes an object from JSON notation. Supports {@link JSONObject}s. An empty string yields
   * a freshly constructed instance.
   * <p>
   * @param clazz   the class to deserialize into
   * @param jsonStr the string in JSON format
   * @param <T>     the type to deserialize into
   * @return the instance of the clazz deserialized from jsonStr
   */
  @NotNull
  public static <T> T fromJson2(final Class<T> clazz, final String jsonStr) {
    // Blank input (whitespace counts as empty here) yields a default instance, so the class needs
    // an accessible no-argument constructor.
    if (Stuff.isEmpty(jsonStr, true)) {
      try {
        return clazz.getDeclaredConstructor().newInstance();
      } catch (Exception e) {
        logger.log(Level.SEVERE, "could not instantiate fresh job config", e);
        // Instantiation failure is both logged and rethrown unchecked, so callers never receive
        // null.
        throw new IllegalStateException("could not instantiate fresh job config", e);
      }
    } else {
      // A fresh Json per call keeps the serializer registration local and avoids sharing mutable
      // Json state between calls.
      return newJson().fromJson(clazz, jsonStr);
    }
  }

  @NotNull
  private static Json newJson() {
    // OutputType.json writes strict JSON with quoted names, which the JSONObject reader can parse
    // back.
    Json json = new Json(OutputType.json);
    json.setSerializer(JSONObject.class, serializer);
    return json;
  }

  /**
   * Searches for the entry with the specified name in the specified JSON object and renames value
   * to {@code newName}. If the entry does not exist, nothing is done. A possible parent element may
   * be specified.
   * <p>
   * @param parent  the parent element. If specified, the entry must be a child of this element
   * @param oldName the name of the element to rename
   * @param newName the new name for the element to rename
   * @param json    the JSON object to search in
   * @return {@code true} if the entry was found and its name has been changed, otherwise {@code false}
   */
  public static boolean renameEntry(@NonNls final String parent, @NonNls final String oldName,
      @NonNls final String newName, final JsonValue json) {
    // Only one nesting level is supported: the parent is looked up directly under json, then the
    // entry under that parent.
    if (parent != null) {
      JsonValue parentO = json.get(parent);
      if (parentO != null) {
        // A missing parent falls through to false instead of searching the top level.
        return renameEntry(null, oldName, newName, parentO);
      }
    } else {
      JsonValue jo = json.get(oldName);
      if (jo != null) {
        // Only the entry's name changes; its value and position stay in place.
        jo.setName(newName);
        return true;
      }
    }
    return false;
  }

  /**
   * Searches for the entry with the specified name in the specified JSON object and removes it. If
   * the entry does not exist, nothing is done. A possible parent element may be specified.
   * <p>
   * @param parent the parent element. If specified, the entry must be a child of this element
   * @param name   the name of the element to remove
   * @param json   the JSON object to search in
   * @return {@code true} if the entry was found and removed, otherwise {@code false}
   */
  public static boolean removeEntry(final @NonNls String parent, @NonNls final String name,
      final JsonValue json) {
    // Same one-level parent lookup as renameEntry; a missing parent returns false.
    if (parent != null) {
      JsonValue parentO = json.get(parent);
      if (parentO != null) {
        return removeEntry(null, name, parentO);
      }
    } else {
      // The lookup first checks the entry exists so the return value reports whether anything was
      // removed.
      JsonValue jo = json.get(name);
      if (jo != null) {
        json.remove(name);
        return true;
      }
    }
    return false;
  }

}
