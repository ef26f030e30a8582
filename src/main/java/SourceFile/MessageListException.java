/*
 * A docx4j exception that carries, besides its message, a list of further messages, which
 * getMessages returns as stored.
 */
package SourceFile;

import java.util.List;

import org.docx4j.openpackaging.exceptions.Docx4JException;

public class MessageListException extends Docx4JException {

    List<String> messages;

    public MessageListException(String message, List<String> messages) {
        super(message);
        this.messages = messages;
    }

    public List<String> getMessages() {
        return messages;
    }
}
