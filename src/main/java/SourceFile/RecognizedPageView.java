/*
 * View that shows a recognized page and supplies its Swing component.
 */
package SourceFile;

import de.talvano.zensus.paper.AbstractRecognizedPage;

import java.awt.Component;

public interface RecognizedPageView {
	void showPage(AbstractRecognizedPage page);

	Component getComponent();
}
