package SourceFile;

/**
 * Texts describing one command: a label, a short hint and a longer description.
 */
public interface CommandDescriptor {
    String getLabel();

    String getHint();

    String getDescription();
}
