/*
 * Two rendering quality levels, declared in the order LOW, then HIGH.
 */
package SourceFile;

/**
 * Rendering quality of icons and diagrams: LOW for the screen, HIGH for printed documents.
 */
public enum Quality {
	LOW,
	HIGH
}
