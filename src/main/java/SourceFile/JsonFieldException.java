/*
 * Reports a JSON field that is missing or has an unexpected type; instances come only from the two
 * factory methods, whose messages name the field key and, for a wrong type, the value's simple
 * class name such as Long.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings({ "serial" })
public class JsonFieldException extends Exception {

  private JsonFieldException(String msg) {
    super(msg);
  }

  public static JsonFieldException forWrongType(String fieldName,
      @NotNull Object value) {
    return new JsonFieldException("json field with key " + fieldName
        + " has the wrong type: " + value.getClass().getSimpleName());
  }

  public static JsonFieldException forMissing(String fieldName) {
    return new JsonFieldException(
        "json field with key " + fieldName + " is missing");
  }
}
