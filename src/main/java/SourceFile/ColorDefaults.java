/*
 * A read-only contract for the three default colours of one style group, which ColorValues
 * implements.
 */
package SourceFile;

/**
 * Default colors of a style group as hex strings without '#' (or a CSS keyword such as
 * "transparent"); the border color may be null.
 */
public interface ColorDefaults {

    String getText();

    String getBackground();

    String getBorder();
}
