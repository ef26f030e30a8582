package SourceFile;

/**
 * Texts describing one command: its name (the request key), a title and a longer description.
 */
public interface CommandDescriptor {
    String getName();

    String getTitle();

    String getDescription();

    /**
     * The help text of the command: its longer description.
     */
    default String getHelpText() {
        return getDescription();
    }
}
