/*
 * Shows a shared, non-modal window with a 13-column grid of symbols taken from CharacterMap. A
 * character is copied to the clipboard with the OK button or the popup menu, or inserted into the
 * focused text field by a double-click through CharacterMapMouseListener. initCharacters numbers
 * the symbol keys once, createContent sizes the table from that count, and fillTable places each
 * symbol at row index/13, column index%13. getInstance creates one instance lazily, and every
 * button from createWindow shows that same instance.
 */
package SourceFile;

import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class CharacterMapDialog extends ZensusDialog {

	/**
	 * Maps grid positions 0..n-1 to symbol keys; the positions follow the key set's iteration
	 * order.
	 */
	private HashMap<Integer, String> characterCodes;
	private static CharacterMapDialog instance;
	JTable table;

	private void initCharacters() {
		characterCodes = new HashMap<>();
		int tableIndex = 0;

		for (String code : CharacterMap.getInstance().getSymbols().keySet()) {
			characterCodes.put(tableIndex, code);
			tableIndex++;
		}

		setModalityType(ModalityType.MODELESS);
		setModalExclusionType(ModalExclusionType.APPLICATION_EXCLUDE);
		// The window can't take focus, so the text component the user was typing in stays the
		// focus owner while the map is clicked.
		setFocusableWindowState(false);
		setDefaultLookAndFeelDecorated(false);
	}

	private CharacterMapDialog() {
		initCharacters();
		build();
	}

	public static synchronized CharacterMapDialog getInstance() {
		if (instance == null) {
			instance = new CharacterMapDialog();
			// The dialog is packed once on creation, and needsPack is cleared so that later
			// showings keep that size.
			instance.packDialog();
			instance.needsPack = false;
		}
		return instance;
	}

	/**
	 * Creates a character map window button that allows selecting characters using a grid layout.
	 * Character is inserted in the currently focused text component, if any; otherwise clipboard is set
	 * manually.
	 */
	public static IconButton2 createWindow() {
		IconButton2 button = new CharacterMapWindow("tb_character_table", Messages.getString("charactermapdialog.title"));
		button.addActionListener(e -> {
			// Each click moves the single shared dialog next to the button that was pressed, then
			// shows it.
			SwingHelpers.keepDialogBeside(button.getComponent(), getInstance());
			getInstance().setVisible(true);
		});
		button.setFocusable(false);

		return button;
	}

	/**
	 * Same as {@link #createWindow()}: the toolbar button that opens the character map.
	 */
	public static IconButton2 createToolbarItem() {
		return createWindow();
	}

	@Override
	public String createTitle() {
		return Messages.getString("charactermapdialog.title");
	}

	@Override
	public boolean validateInput() {
		// keep the dialog open after copying a character
		copySelectedCharacter();
		return false;
	}

	void copySelectedCharacter() {
		if (table.getSelectedRow() < 0 || table.getSelectedColumn() < 0) {
			return;
		}

		Object value = table.getValueAt(table.getSelectedRow(), table.getSelectedColumn());

		if (value == null) {
			return;
		}

		// Spaces are removed from the cell text before copying; the clipboard owner callback does
		// nothing.
		String character = value.toString().replaceAll(" ", "");

		StringSelection stringSelection = new StringSelection(character);
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		clipboard.setContents(stringSelection, (clipboard1, contents) -> {
		});
	}

	@Override
	public boolean isScrollable() {
		return false;
	}

	/**
	 * Creates Table with symbols and characters
	 */
	@Override
	public JComponent createContent() {
		setResizable(false);

		// Rows are the symbol count divided by 13, rounded up. Example: 27 symbols give 27/13 = 2
		// with remainder 1, so 3 rows, a height of 3 * 31 = 93 and a width of 13 * 30 = 390.
		int rowsAmount = characterCodes.size() % 13 == 0 ? characterCodes.size() / 13 : characterCodes.size() / 13 + 1;
		int rowHeight = 30;
		int columnWidth = 30;
		int height = rowsAmount * (rowHeight + 1);
		int width = 13 * columnWidth;

		// The minimum and preferred sizes are pinned to the computed grid, so the non-resizable
		// dialog fits the table.
		ScrollablePanel panel = new ScrollablePanel(new LC().fill().width(width + ":" + width + ":").height(height + ":" + height + ":"));

		table = new JTable(new CharacterTableModel(this, rowsAmount, 13));
		table.setFont(SwingHelpers.APP_FONT.deriveFont(Font.PLAIN, 15));
		table.setShowGrid(true);
		table.setCellSelectionEnabled(true);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Without a header the table shows only the symbol grid.
		table.setTableHeader(null);
		table.setFillsViewportHeight(true);
		table.setRowHeight(rowHeight);

		JPopupMenu popupMenu = new JPopupMenu();
		popupMenu.add(new CopyToClipboardAction(this, Messages.getString("generic.copy.to.clipboard")));
		table.setComponentPopupMenu(popupMenu);

		table.addMouseListener(new CharacterMapMouseListener(this));

		panel.add(table, new CC().grow().push());

		fillTable(table);

		pack();

		return panel;
	}

	/**
	 * Fill the Table with chars
	 */
	private void fillTable(JTable table) {
		DefaultTableCellRenderer render = new DefaultTableCellRenderer();
		TableModel model = table.getModel();
		render.setHorizontalAlignment(SwingConstants.CENTER);

		for (Map.Entry<Integer, String> entry : characterCodes.entrySet()) {
			int columnObject = entry.getKey() % 13;
			// Example: position 14 lands in row 1, column 1. The cell holds CharacterMap's
			// lookupUtf8 result for the key, not the key itself.
			int rowObject = entry.getKey() / 13;

			model.setValueAt(CharacterMap.getInstance().lookupUtf8(entry.getValue()), rowObject, columnObject);
			// The same centered renderer is registered for each column's class, so every cell is
			// drawn centered.
			table.setDefaultRenderer(table.getColumnClass(columnObject), render);
		}

		table.updateUI();
	}

	@Override
	public void onShow() {
	}

	@Override
	public String getCancelText() {
		return Messages.getString("generic.close");
	}

	@Override
	public String getOkText() {
		return Messages.getString("generic.copy.to.clipboard");
	}
}
