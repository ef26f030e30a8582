package SourceFile;

public interface Formatter {
    
    
    /**
     * Interface fields are implicitly public static final, so this one instance is shared.
     */
    Formatter DEFAULT_FORMATTER = new NullSafeFormatter();
    
    /**
     * Formats the given value.
     *
     * @param value
     * @return the formatted value
     */
    String format(Object value);    
    
}
