/*
 * View factory that gives IMG elements an HtmlImageView and leaves every other element to the
 * standard HTML factory.
 */
package SourceFile;

import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

class ImageViewFactory extends HTMLEditorKit.HTMLFactory {
	@Override
	public View create(final Element element) {
		final Object attribute = element.getAttributes().getAttribute(StyleConstants.NameAttribute);
		// The name attribute need not be an HTML.Tag, so the instanceof check guards the cast.
		if (attribute instanceof HTML.Tag) {
			final HTML.Tag tag = (HTML.Tag) attribute;
			if (tag == HTML.Tag.IMG) {
				return new HtmlImageView(element);
			}
		}
		return super.create(element);
	}
}
