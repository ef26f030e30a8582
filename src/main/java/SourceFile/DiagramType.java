/*
 * Three diagram layouts that decide how a question is laid out.
 */
package SourceFile;

public enum DiagramType {
	NORMAL_DIAGRAMM,
	WIDE_DIAGRAMM,
	SKIP_DIAGRAMM;
}
