package SourceFile;

/**
 * Indicates a problem in the communication between host and client.
 */
public class CommunicationException extends Exception {

    /**
     * Creates a communication exception with given text.
     * @param reason    the error's reason
     */
    public CommunicationException(String reason) {
        // The reason is formatted into a message template looked up by key.
        super(Messages.getString("communicationerror.prefix", new Object[]{reason}));
    }
}
