/*
 * Adds copy and paste of cell blocks to a JTable through the system clipboard, using tab-separated
 * columns and newline-separated rows. The constructor binds two keystrokes to this listener.
 * actionPerformed either writes the selection or delegates to paste. paste fills cells starting at
 * the first selected cell through each cell's text-field editor. growable decides whether rows
 * past the table's current end are attempted.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.table.TableCellEditor;

public class TableClipboardHandler implements ActionListener {
	private static final Logger log = Logger.getLogger(TableClipboardHandler.class.getName());

	private Clipboard clipboard;
	private JTable table;
	private boolean growable;

	public TableClipboardHandler(JTable table, boolean growable) {
		this.table = table;
		this.growable = growable;

		// Both keystrokes use SwingHelpers.scaleFactor as their modifier mask and fire only while
		// the table has focus.
		final KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, SwingHelpers.scaleFactor, false);
		final KeyStroke paste = KeyStroke.getKeyStroke(KeyEvent.VK_V, SwingHelpers.scaleFactor, false);

		this.table.registerKeyboardAction(this, "Copy", copy, JComponent.WHEN_FOCUSED);
		this.table.registerKeyboardAction(this, "Paste", paste, JComponent.WHEN_FOCUSED);

		clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
	}

	@Override
	public void actionPerformed(final ActionEvent e) {

		if (e.getActionCommand().compareTo("Copy") == 0) {
			final StringBuffer sbf = new StringBuffer();

			final int numcols = table.getSelectedColumnCount();
			final int numrows = table.getSelectedRowCount();

			final int[] rowsselected = table.getSelectedRows();
			final int[] colsselected = table.getSelectedColumns();

			// Copy needs a contiguous block: the index span must equal the count minus one, and
			// the count must match the array length. Rows {2,3,4} pass (4-2 = 3-1); rows {2,4}
			// fail (4-2 ≠ 2-1).
			if (!((numrows - 1 == rowsselected[rowsselected.length - 1] - rowsselected[0] && numrows == rowsselected.length)
					&& (numcols - 1 == colsselected[colsselected.length - 1] - colsselected[0] && numcols == colsselected.length))) {

				SwingHelpers.showErrorDialog("Invalid Copy Selection", "Invalid Copy Selection");
				return;
			}

			// Each row ends with a newline, including the last. null cell values append as the
			// text "null".
			for (int i = 0; i < numrows; i++) {
				for (int j = 0; j < numcols; j++) {
					sbf.append(table.getValueAt(rowsselected[i], colsselected[j]));
					if (j < numcols - 1)
						sbf.append("\t");
				}
				sbf.append("\n");
			}

			final StringSelection stsel = new StringSelection(sbf.toString());
			// The clipboard is fetched again before writing, so the current system clipboard is
			// used.
			clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			clipboard.setContents(stsel, stsel);
		}
		if (e.getActionCommand().equals("Paste")) {
			paste();
		}
	}

	/**
	 * Reads the clipboard as text and writes row i, column j of it to cell (startRow+i,
	 * startCol+j). Example: "1\t2\n3\t4" pasted at row 5, column 0 sets (5,0)=1, (5,1)=2, (6,0)=3,
	 * (6,1)=4.
	 */
	public void paste() {
		log.log(Level.FINE, "Trying to Paste");
		// A running edit is cancelled first, so its pending value is discarded rather than
		// committed over pasted data.
		if (table.isEditing()) {
			TableCellEditor cellEditor = table.getCellEditor();
			cellEditor.cancelCellEditing();
		}

		final int startRow = table.getSelectedRows()[0];
		final int startCol = table.getSelectedColumns()[0];

		String trstring = "";
		// Any failure to read text from the clipboard, including a missing clipboard content, is
		// logged and aborts the paste.
		try {
			trstring = ((clipboard.getContents(this)).getTransferData(DataFlavor.stringFlavor)).toString();
		} catch (final UnsupportedFlavorException e) {
			log.log(Level.SEVERE, "While pasting: ", e);
			return;
		} catch (final NullPointerException e) {
			log.log(Level.SEVERE, "While pasting: ", e);
			return;
		} catch (final IOException e) {
			log.log(Level.SEVERE, "While pasting: ", e);
			return;
		}
		if (log.isLoggable(Level.FINE))
			log.log(Level.FINE, "String is:" + trstring);
		// StringTokenizer skips empty tokens, so blank lines do not advance the target row.
		final StringTokenizer st1 = new StringTokenizer(trstring, "\n");
		for (int i = 0; st1.hasMoreTokens(); i++) {
			String rowstring = st1.nextToken();
			// Strips the carriage return left by CRLF line endings.
			if (rowstring.endsWith("\r"))
				rowstring = rowstring.substring(0, rowstring.length() - 1);
			final String[] strArray = Stuff.split(rowstring, "\t");

			if (strArray == null)
				continue;

			for (int j = 0; j < strArray.length; j++) {
				// zuerst prüfen, ob die Zelle überhaupt editierbar ist
				String value = strArray[j];
				// mindestens die gewünschte spalte muss vorhanden sein
				// einige Tabellen sind aber nicht wachsbar
				if (startCol + j >= table.getColumnCount())
					continue;
				// Columns past the table width are always skipped. Rows past the current row count
				// are tried only when the table is growable.
				if (growable || (startRow + i < table.getRowCount())) {
					int x = startRow + i;
					int y = startCol + j;

					if (!table.isCellEditable(x, y)) {
						log.log(Level.SEVERE, "Cell not editable to paste '" + value + "' at row=" + x + ", col=" + y);
						continue;
					}

					// einen Editor detektieren
					if (!table.editCellAt(x, y)) {
						// JTable.editCellAt first stops any edit in progress, so each pasted value
						// is committed when the next cell starts editing. The last pasted cell
						// stays open in its editor.
						log.log(Level.SEVERE, "Failed to start editing cell to paste '" + value + "' at row=" + x + ", col=" + y);
						continue;
					}
					final TableCellEditor ce = table.getCellEditor();
					if (ce == null) {
						log.log(Level.SEVERE, "No cell editor to paste '" + value + "' at row=" + x + ", col=" + y);
						continue;
					}
					// einen Textfeld-Editor suchen und den Wert setzen
					final Component editorComponent = ce.getTableCellEditorComponent(table, null, table.isCellSelected(x, y), x, y);
					// Only text-field editors can take the value; other editor kinds are logged
					// and left unchanged.
					if (editorComponent instanceof JTextField) {
						final JTextField jtf = (JTextField) editorComponent;
						jtf.setText(value);
						log.log(Level.FINE, "Pasted '" + value + "' at row=" + x + ", col=" + y);
					} else {
						log.log(Level.SEVERE, "Not a text field editor component to paste '" + value + "' at row=" + x + ", col=" + y);
					}

				}

			}
		}
	}
}
