/*
 * Checked exception carrying a message and a reported flag that markReported sets and nothing
 * clears.
 */
package SourceFile;

public class PageException2 extends Exception {
    private boolean reported = false;

    public PageException2(String message) {
        super(message);
    }

    public boolean isReported() {
        return reported;
    }

    public void markReported() {
        this.reported = true;
    }
}
