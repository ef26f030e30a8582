/*
 * Zoom levels; PageMouseHandler skips some input in full-page and page-width zoom.
 */
package SourceFile;

public enum ZoomMode
{
	ZOOM_FULL_PAGE,
	ZOOM_COLUMN_WIDTH,
	ZOOM_IDENTITY,
	ZOOM_PAGE_WIDTH,
	ZOOM_QUESTION_WIDTH,
	ZOOM_HALF_COLUMN_WIDTH;
}
