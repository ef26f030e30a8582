/*
 * Declares no methods, so implementing it adds no behavior or obligations.
 */
package SourceFile;

public interface AnnotationMarker {
	
	
	
}
