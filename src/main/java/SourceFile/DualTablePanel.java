/*
 * Shows a translation table model in a compact table, with a "Größer" button that opens an enlarge
 * dialog on a second model. The button commits any edit in the left table, copies the left model
 * into the right one and runs the dialog; on confirming, EnlargeDialog copies the right model
 * back. Loading and the editable flag always go to both models. While the dialog is open, the
 * leftModel field points at the right model, so getLabels reads the values being edited there.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * Panel which offers a table for a {@link TranslationTableModel}. A dialog can be shown to edit the values in a
 * larger table.
 */
public abstract class DualTablePanel {

	private static final Logger logger = Logger.getLogger(DualTablePanel.class.getName());;

	/**
	 * Shared stock renderer that RowColorRenderer and ColumnColorRenderer delegate to before
	 * colouring a cell.
	 */
	static final TableCellRenderer defaultRenderer = new JTable().getDefaultRenderer(Object.class);

	JTable leftTable;
	JTable rightTable;
	private JPanel buttonPanel;
	private JScrollPane leftScrollPane;
	JScrollPane rightScrollPane;
	TranslationTableModel leftModel;
	/**
	 * Guard used by commitEdit and EnlargeDialog.validateInput: it is cleared while
	 * stopCellEditing runs, so a nested commit during that call does not stop the editor again.
	 */
	boolean editing = true;
	private ZensusDialog enlargeDialog;

	public DualTablePanel(TranslationTableModel model1, TranslationTableModel model2) {
		leftModel = model1;

		leftTable = new ModelTable(model1, true);
		leftTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		leftTable.setDefaultRenderer(String.class, new RowColorRenderer(model1));
		rightTable = new ModelTable(model2, true);
		rightTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		rightTable.setDefaultRenderer(String.class, new ColumnColorRenderer(model2));

		ColumnConfig.applyColumnWidths(leftTable, model1);

		leftTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		rightTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		leftTable.setCellSelectionEnabled(true);
		rightTable.setCellSelectionEnabled(true);

		leftScrollPane = GuiFactory.createScrollPane(leftTable, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		rightScrollPane = GuiFactory.createScrollPane((Component) rightTable);

		enlargeDialog = new EnlargeDialog(this, getTitle());
		enlargeDialog.setPreferredSize(UiConstants.XLARGE_DIALOG_SIZE);

		this.buttonPanel = createButtonPanel();
	}

	protected abstract String getTitle();

	/**
	 * Loads only root or ranking questions; any other element leaves both models unchanged.
	 */
	public void updateRow(AbstractQuestion element, boolean c) {
		if (!element.isRoot() && !element.isRanking()) {
			return;
		}

		getLeftModel().load(element, c);
		getRightModel().load(element, c);
	}

	/**
	 * Builds one list of texts per language, with one entry per question in question order. The
	 * languages and their editability come from the first question only. Example: two questions
	 * with primary language de and other language en give de → [q1 text, q2 text] and en → [q1
	 * text, q2 text]. An empty list loads nothing.
	 */
	public void updateRows(List<MultipleChoiceQuestion> rows, boolean c) {
		Map<Language, List<String>> entries = new TreeMap<>();

		if (rows.size() == 0) {
			return;
		}

		List<Language> languages = new ArrayList<>();
		MultipleChoiceQuestion q0 = rows.get(0);
		languages.add(q0.getPrimaryLanguage());
		languages.addAll(q0.getOtherLanguages());

		Map<Language, Boolean> editable = new TreeMap<>();
		for (Language language : languages) {
			List<String> list = new ArrayList<>();

			for (MultipleChoiceQuestion mcq : rows) {
				list.add(mcq.getTextFor(language));
			}

			entries.put(language, list);
			editable.put(language, q0.isEditableIn(language));
		}

		getLeftModel().load(entries, c, q0.getPrimaryLanguage(), q0.getOtherLanguages(), editable);
		getRightModel().load(entries, c, q0.getPrimaryLanguage(), q0.getOtherLanguages(), editable);
	}

	protected abstract TranslationTableModel getLeftModel();

	protected abstract TranslationTableModel getRightModel();

	public JComponent getLeftScrollPane() {
		return leftScrollPane;
	}

	public JComponent getButtonPanel() {
		return buttonPanel;
	}

	private JPanel createButtonPanel() {
		// create config panel
		ScrollablePanel cp = new ScrollablePanel(new LC().flowY().fill().insetsAll("0"));

		// create buttons
		JButton bt = new JButton("Größer");
		bt.addActionListener(e -> {
			// The dialog does not open when the current edit cannot be stopped.
			if (!commitEdit()) {
				return;
			}
			// copy current values to right table and show dialog
			getRightModel().copyFrom(getLeftModel());
			ActionRunner.execute(enlargeDialog);
		});

		cp.add(bt, new CC().alignX("right").alignY("top"));

		// return panel
		return cp;
	}

	/**
	 * Returns a list of values for the given language.
	 * 
	 * @param language the language to query for.
	 * @return the texts of the current model for the language
	 */
	public List<String> getLabels(Language language) {
		commitEdit();
		// Reads the leftModel field rather than getLeftModel(), so while the enlarge dialog is
		// open the values come from the dialog's model. The returned list is a copy.
		return new ArrayList<>(leftModel.getEntries(language));
	}

	/**
	 * Passes the editable state to both table models.
	 * 
	 * @param editable specifies whether the table can be edited.
	 */
	public void setEditable(boolean editable) {
		getLeftModel().setEditable2(editable);
		getRightModel().setEditable2(editable);
	}

	/**
	 * Returns false only when the active editor of the left table refuses to stop. With no edit in
	 * progress, or inside a nested call, it returns true.
	 */
	public boolean commitEdit() {
		boolean stopped = true;
		if (leftTable.isEditing() && editing) {
			TableCellEditor editor = leftTable.getCellEditor();
			if (editor != null) {
				editing = false;
				stopped = editor.stopCellEditing();
				editing = true;
			}
		}
		return stopped;
	}
}
