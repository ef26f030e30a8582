/*
 * Supplies the cancel and error texts that PdfPreviewAction shows.
 */
package SourceFile;

public interface PreviewMessageSource {
	
	String getCancelMessage();
	
	String getErrorMessage();
	
}
