/*
 * Content kinds a registered text input may hold; TextFieldValidator chooses its checks by them.
 */
package SourceFile;

public enum ContentFormat {
   HTML,
   BBCODE,
   URL;
}
