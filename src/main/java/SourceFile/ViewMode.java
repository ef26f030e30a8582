/*
 * Two panel view modes; MainViewMouseAdapter switches to MAIN on click.
 */
package SourceFile;

public enum ViewMode
{
	SCAN, MAIN
}
