package SourceFile;

/**
 * Texts describing one command: its name (the request key), a title and a longer description.
 */
public interface CommandDescriptor {
    String getName();

    String getTitle();

    String getDescription();
}
