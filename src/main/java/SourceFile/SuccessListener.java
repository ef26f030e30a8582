/*
 * Callback with one no-argument method, success().
 */
package SourceFile;

public interface SuccessListener {
  
  public void success();

}
