/*
 * Declares a short and a long text label.
 */
package SourceFile;

public interface LabelProvider {
    String getShortLabel();
    String getLongLabel();
}
