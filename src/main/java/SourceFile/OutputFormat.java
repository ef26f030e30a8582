/*
 * Selects whether ReportMessageBuilder writes HTML markup or wrapped plain text.
 */
package SourceFile;

public enum OutputFormat {
	HTML,
	PLAIN
}
