/*
 * Chooses which wording ReportMessageBuilder uses for missing output.
 */
package SourceFile;

public enum ReportType3 {
	DESTILLE,
	EXPORT,
	REPORT;
}
