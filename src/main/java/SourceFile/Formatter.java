package SourceFile;

public interface Formatter {
    
    
    /**
     * Interface fields are implicitly public static final, so this one instance is shared.
     */
    Formatter DEFAULT_FORMATTER = new NullSafeFormatter();

    /**
     * The same shared instance as {@link #DEFAULT_FORMATTER}.
     */
    Formatter DEFAULT = DEFAULT_FORMATTER;

    /**
     * Writes integers as plain digits, as they are parsed back; null becomes "".
     */
    Formatter integerFormatter = DEFAULT_FORMATTER;
    
    /**
     * Formats the given value.
     *
     * @param value
     * @return the formatted value
     */
    String format(Object value);    
    
}
