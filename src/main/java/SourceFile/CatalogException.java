/*
 * Checked exception with no message, fields or constructors of its own.
 */
package SourceFile;

public class CatalogException extends Exception {

}
