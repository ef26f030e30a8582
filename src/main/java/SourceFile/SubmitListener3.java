/*
 * Single-method callback whose submitted method takes no arguments and returns nothing.
 */
package SourceFile;

public interface SubmitListener3 {

  void submitted();
}
