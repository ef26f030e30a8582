/*
 * Callers of getModel must handle a null person.
 */
package SourceFile;

/**
 * Gives the person (the model) whose answers an export row is built for; {@code null} means
 * that the row belongs to no particular person.
 */
public interface ModelHolder {

	Person getModel();
}
