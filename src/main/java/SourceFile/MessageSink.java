package SourceFile;

/**
 * A sink to display messages to the user.
 */
public interface MessageSink
{
    /**
     * Show a message to the user.
     *
     * @param text
     *        text to display
     */
    void showMessage ( String text );
}
