/*
 * Annotated page view used as a preview pane; it reports a null minimum view size.
 */
package SourceFile;

import java.awt.Dimension;

/**
 * Scroll pane for previews
 */
class PreviewScrollPane extends AnnotatedPageView {

	PreviewScrollPane(PreviewHolder holder) {
	}

	@Override
	protected Dimension getMinimumViewSize() {
		return null;
	}
}
