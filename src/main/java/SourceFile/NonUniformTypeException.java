package SourceFile;

/**
 * Exception to indicate that multiple Catalogs have been found
 */
public class NonUniformTypeException extends Exception
{
    /**
     * Creates the exception.
     */
    protected NonUniformTypeException ( )
    {
        // Carries no message or cause; only its type tells the caller that the selection mixes
        // catalogs.
        super ( );
    }
}
