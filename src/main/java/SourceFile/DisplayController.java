/*
 * Contract for views that accept display options and report which features they support.
 */
package SourceFile;

public interface DisplayController {

  public void applyOptions(DisplayOptions options);
  
  public boolean isSupported(String featureName);
}
