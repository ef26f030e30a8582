/*
 * Unchecked exception that wraps a cause under one fixed message.
 */
package SourceFile;

public class LatexCommandException extends RuntimeException
{
    public LatexCommandException(Throwable t)
    {
        super("Ungültiger LaTex-Befehl", t);
    }
}
