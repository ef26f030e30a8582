/*
 * An unchecked exception type that adds no fields, constructors or behavior of its own.
 */
package SourceFile;

public class AppException3 extends RuntimeException {

}
