package SourceFile;

/**
 * An enum whose constants are stored in the database by their id and shown by their display name,
 * as {@link Identifiable} describes; enum settings read and write them through it.
 */
public interface DbEnum extends Identifiable {
}
