/*
 * Reuses the quoting CSV escaper with the given qualifier character but turns quoting and line
 * breaks off.
 */
package SourceFile;

public class CharTextFormat extends QuotingCsvEscaper {

    public CharTextFormat( char qc ) {

        super( qc);

    }

    @Override
    protected boolean isQuoting() {
        return false;
    }

    @Override
    protected boolean allowsBreaks() {
        return false;
    }
}
