package SourceFile;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.util.function.Supplier;

import javax.swing.SwingConstants;

/**
 * Button to copy the content based on a supplier to the clipboard on action
 * 
 */
public class CopyToClipboardButton
		extends TextButton
{
	public CopyToClipboardButton( String tooltip, Supplier<String> supplier )
	{
		super( tooltip );
		// The supplier is asked on each click, so the copied text is always current; the selection
		// is also its own clipboard owner.
		addActionListener( event -> {
			StringSelection selection = new StringSelection( supplier.get() );
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents( selection, selection );
		} );
		setIcon( ImageLoader.loadIconSized( "tb_duplicate_item", SwingHelpers.TINY_ICON_SIZE ) );
		setHorizontalAlignment( SwingConstants.LEFT );
	}
}
