/*
 * Lets the jsonbeans Json mapper handle JSONObject values. write emits each key of the object as a
 * field through the mapper, and read turns the parsed tree back into JSON text, which the
 * JSONObject constructor then parses.
 */
package SourceFile;

import com.esotericsoftware.jsonbeans.Json;
import com.esotericsoftware.jsonbeans.JsonSerializer;
import com.esotericsoftware.jsonbeans.JsonValue;
import com.esotericsoftware.jsonbeans.OutputType;
import com.github.openjson.JSONObject;

import java.util.Iterator;

class JsonObjectSerializer implements JsonSerializer<JSONObject> {

  // serializes a JSONObject as a JSON object
  @SuppressWarnings({ "rawtypes", "unchecked" })
  @Override
  public void write(final Json json, final JSONObject object, final Class knownType) {
    json.writeObjectStart();
    @SuppressWarnings("rawtypes")
    Iterator it = object.keys();
    while (it.hasNext()) {
      // The key iterator is raw, so each key is cast to String.
      String key = (String) it.next();
      json.writeValue(key, object.get(key));
    }
    json.writeObjectEnd();
  }

  // deserializes to JSONObject
  @SuppressWarnings("rawtypes")
  @Override
  public JSONObject read(final Json json, final JsonValue jsonData, final Class knownType) {
    // The 120 only sets the line width of the pretty-printed text, which is then parsed again.
    String jsonString = jsonData.prettyPrint(OutputType.json, 120);
    return new JSONObject(jsonString);
  }

}
