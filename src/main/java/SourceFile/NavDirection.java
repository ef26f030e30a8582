/*
 * Directions a FileNavigator step can take; INIT restarts from the start.
 */
package SourceFile;

public enum NavDirection
{
  PREVIOUS,
  NEXT,
  INIT,
  NEXT_PROBLEM
}
