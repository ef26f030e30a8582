/*
 * Holds one validation finding: message, context excerpt, position and rule id, with getters only
 * for message and context.
 */
package SourceFile;

public class ValidationIssue {
    private int line;
    private int column;
    private String message;
    private String context;
    private String ruleId;


    protected ValidationIssue(String context, String message, int line, int column, String ruleId) {
        // A message is required; the other values are stored as given.
        if (null==message)
            throw new IllegalArgumentException("irgendein Fehler");
        this.message = message;
        this.context = context;
        this.line = line;
        this.column = column;
        this.ruleId = ruleId;
    }


    public String getContext() {
        return context;
    }

    public String getMessage() {
        return message;
    }
}
