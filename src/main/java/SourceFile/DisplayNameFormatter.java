package SourceFile;

/**
 * Formats identifiable elements with their string representations.
 */
public final class DisplayNameFormatter implements Formatter {

    private static DisplayNameFormatter dnf;

    private DisplayNameFormatter() {
    }

    /**
     * Gets an instance.
     *
     * @return the instance
     */
    public static synchronized DisplayNameFormatter getInstance() {
        if (dnf == null) {
            dnf = new DisplayNameFormatter();
        }
        return dnf;
    }

    /**
     * Formats an object.
     *
     * @param value the elements value
     * @return the text representation
     */
    @Override
    public String format(Object value) {
        // Identifiable values use their display name. Null becomes an empty string, and anything
        // else uses String.valueOf.
        if (value instanceof Identifiable) {
            return ((Identifiable) value).getDisplayName();
        }
        if (value == null) {
            return "";
        } else {
            return String.valueOf(value);
        }
    }
}
