package SourceFile;

/**
 * Callback invoked on a click.
 */
public interface ClickHandler {
	void clicked();
}
