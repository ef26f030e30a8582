/*
 * Turns a button click into one of two actions chosen by the subclass: copying text to the system
 * clipboard or opening an address in the browser. Every constructor ends up registering run as the
 * click handler. run asks isAvailable and prepare first, then prefers the copy text and falls back
 * to the address only when the copy text is null.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.util.function.Supplier;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
 * Button that copies a text to the clipboard or opens an address in the system browser. A subclass
 * supplies the text in getCopyText or the address in getUrl; prepare runs first on each click and
 * can stop it.
 */
public abstract class Button extends JButton {

	/**
	 * Without a text the button shows the browser icon.
	 */
	protected Button() {
		// Delegates to the icon constructor, which registers the click handler.
		this(ImageLoader.loadIconSized("tb_open_in_browser", SwingHelpers.TINY_ICON_SIZE));
	}

	protected Button(String text) {
		super(text);
		addActionListener(event -> run());
	}

	protected Button(String text, ImageIcon icon) {
		super(text, icon);
		addActionListener(event -> run());
	}

	protected Button(ImageIcon icon) {
		super(icon);
		addActionListener(event -> run());
	}

	/**
	 * The only style, NONE, leaves the button as the look and feel draws it.
	 */
	protected Button(String text, ButtonStyle style) {
		// The style argument is neither stored nor applied; the button behaves as with the text
		// alone.
		this(text);
	}

	/**
	 * A button that copies the supplied text to the clipboard; the supplier is asked on each click.
	 */
	public static Button createCopyButton(Supplier<String> text) {
		Button button = new Button(ImageLoader.loadIconSized("tb_duplicate_item", SwingHelpers.TINY_ICON_SIZE)) {
			@Override
			protected String getCopyText() {
				return text.get();
			}
		};
		button.setHorizontalAlignment(SwingConstants.LEFT);
		return button;
	}

	/**
	 * Whether a click may do anything now.
	 */
	protected boolean isAvailable() {
		return true;
	}

	/**
	 * Runs before the text is copied or the address opened; false stops the click.
	 */
	protected boolean prepare() {
		return true;
	}

	/**
	 * The text to copy, or null when the button opens getUrl instead.
	 */
	protected String getCopyText() {
		return null;
	}

	/**
	 * The address to open in the browser, or null when there is none.
	 */
	protected String getUrl() {
		return null;
	}

	private void run() {
		if (!isAvailable() || !prepare()) {
			return;
		}
		String copyText = getCopyText();
		if (copyText != null) {
			StringSelection selection = new StringSelection(copyText);
			// The selection also serves as its own clipboard owner, and the return right after
			// means a subclass that supplies both a text and an address never opens the address.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
			return;
		}
		String url = getUrl();
		if (url != null) {
			Stuff.openUrl(url);
		}
	}
}
