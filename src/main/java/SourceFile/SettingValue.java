/*
 * Read-only holder of a text value and an enabled flag; the class offers no setter.
 */
package SourceFile;

public class SettingValue {
    private String text;
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public String getText() {
        return text;
    }
}
