package SourceFile;

import java.awt.Rectangle;
import java.util.function.Supplier;

import javax.swing.JEditorPane;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Read-only HTML view whose content comes from the supplier again on every updateUi call.
 */
class HtmlPane2 extends JEditorPane implements Refreshable3, Refreshable {
	private final Supplier<String> htmlSupplier;

	public HtmlPane2(final Supplier<String> supplier) {
		super();
		htmlSupplier = supplier;
		setEditable(false);
		
		setEditorKit(new HTMLEditorKit());
	}

	// Kein automatisches Scrollen zu einem Rechteck
	@Override
	public void scrollRectToVisible(Rectangle rect) {

	}

	/**
	 * Each call creates a fresh document before setText, so no styles or content from the previous
	 * HTML carry over.
	 */
	@Override
	public void updateUi() {
		final var htmlEditorKitobj = getEditorKit().createDefaultDocument();
		setDocument(htmlEditorKitobj);
		final String html = htmlSupplier.get();
		setText(html);
	}

	/**
	 * Same as {@link #updateUi()}, for the pages that refresh their parts as {@link Refreshable}.
	 */
	@Override
	public void refresh() {
		updateUi();
	}
}
