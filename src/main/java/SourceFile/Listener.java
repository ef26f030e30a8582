/*
 * Callback that receives a StatusMessage through its single handle method.
 */
package SourceFile;

public interface Listener {
  void handle(StatusMessage msg);
}
