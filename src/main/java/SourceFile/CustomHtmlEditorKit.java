/*
 * An HTML editor kit whose view factory is one shared ImageViewFactory, so IMG tags are rendered
 * by HtmlImageView.
 */
package SourceFile;

import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLEditorKit;

class CustomHtmlEditorKit extends HTMLEditorKit {
	private static ViewFactory viewFactory;

	public CustomHtmlEditorKit() {
		super();
	}

	@Override
	public ViewFactory getViewFactory() {
		return CustomHtmlEditorKit.viewFactory;
	}

	static {
		// Created once when the class loads; every kit instance returns this same factory.
		CustomHtmlEditorKit.viewFactory = new ImageViewFactory();
	}
}
