/*
 * Dialog for editing grading schemas: a list of all non-absolute schemas, and for the selected one
 * its name, round method, passing row, grade table and a hint that depends on editability.
 * Selecting a schema calls showSchema, which makes it currentSchema and loads the controls;
 * saveCurrentSchema writes the controls back into it, and a veto listener on the list selection
 * guards unsaved changes. Small listener classes share the dialog's package fields, such as the
 * updating flag that silences them while onShow rebuilds the list. validateInput commits edits,
 * checks every name, merges editable schemas into the stored custom list and saves it.
 */
package SourceFile;

import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

public class EditGradingSchemasDialog extends ZensusDialog {
	private static final Logger LOG = Logger.getLogger(EditGradingSchemasDialog.class.getName());

	/**
	 * Built once from message keys; both texts end with the same default-schema sentence.
	 */
	private static final String modifiableSchemaText;
	private static final String notModifiableSchemaText;

	static {
		modifiableSchemaText = "<html>" + Messages.getString("editgradingschemas.modifiableschematext")//$NON-NLS-1$
				+ Messages.getString("editgradingschemas.defaultschematext") + "</html>";//$NON-NLS-1$
		notModifiableSchemaText = "<html>" + Messages.getString("editgradingschemas.notmodifiableschematext")//$NON-NLS-1$
				+ Messages.getString("editgradingschemas.defaultschematext") + "</html>";//$NON-NLS-1$

	}

	GenericTextField nameField;
	SortedListModel<GradingSchema> schemaModel;
	FormattedList<GradingSchema, SortedListModel<GradingSchema>> schemaList;
	/**
	 * Schemas removed in this dialog; they are taken out of the custom list on the next successful
	 * validateInput, and the list is then cleared.
	 */
	List<GradingSchema> deletedSchemas = new ArrayList<GradingSchema>();
	ScoringWidget gradeTable;
	AutoSizeComboBox roundMethodBox;
	private ActionButton newButton;
	private ActionButton deleteButton;
	private AbstractAction wrappedAction;
	/**
	 * Schema the controls currently show; saveCurrentSchema writes into it, and
	 * RoundMethodListener sets its round method directly.
	 */
	GradingSchema currentSchema;
	private ActionButton deleteSchemaButton;
	private JLabel hintLabel;
	/**
	 * False while onShow refills the list, so listeners that check it ignore the events this
	 * fires.
	 */
	boolean updating = true;

	int lastIndex = -1;
	/**
	 * Round method that RoundMethodListener restores when a pending grade edit fails to commit.
	 */
	RoundMethod lastRoundMethod = RoundMethod.NORMAL;

	@Override
	public String createTitle() {
		return Messages.getString("editgradingschemas.ti");//$NON-NLS-1$
	}

	@Override
	public boolean validateInput() {
		// A cell edit that cannot be committed aborts validation before anything is written.
		if (!gradeTable.commitEdit()) {

			return false;
		}
		saveCurrentSchema();

		ArrayList<String> names = new ArrayList<String>();
		// Walks the list from the end, so of two equal names the one with the lower index is
		// reported. For names Good and good, index 1 is recorded first and index 0 then fails.
		for (int i = schemaModel.snapshot().size() - 1; i >= 0; i--) {
			GradingSchema gradingSchema = schemaModel.snapshot().get(i);
			String nameString = Messages.toLowerCaseLocale(gradingSchema.getName());
			if (nameString == null || nameString.isEmpty()) {
				schemaList.setSelectedValue(gradingSchema, true);
				GuiFactory.showErrorDialog(Messages.getString("editgradingschemas.er.emptyname.text"));//$NON-NLS-1$
				nameField.requestFocusInWindow();
				return false;
			}
			String rangeName = KlausApplication.getAbsoluteGradingSchema().getName();
			// Only editable schemas are barred from reusing the absolute schema's name;
			// non-editable ones skip this check but still count for duplicates.
			if (gradingSchema.isEditable() && Messages.equalsLoosely(nameString, rangeName)) {
				schemaList.setSelectedValue(gradingSchema, true);
				GuiFactory.showErrorDialog(Messages.getString("editgradingschemas.er.invalidname.text", rangeName));//$NON-NLS-1$
				nameField.requestFocusInWindow();
				return false;
			} else if (names.contains(nameString)) {
				// A duplicate on a non-editable schema only shows the error and leaves the
				// selection and focus as they are.
				if (gradingSchema.isEditable()) {
					schemaList.setSelectedValue(gradingSchema, true);
				}
				GuiFactory.showErrorDialog(Messages.getString("editgradingschemas.er.duplicatename.text"));//$NON-NLS-1$
				if (gradingSchema.isEditable()) {
					nameField.requestFocusInWindow();
				}
				return false;
			} else {
				names.add(nameString);
			}
		}

		boolean needSort = false;
		// Editable schemas not yet stored are appended to the custom list, which is sorted only if
		// something was added; any schema flagged as default becomes the application default.
		List<GradingSchema> schemes = KlausApplication.loadCustomGradingSchemas();
		for (GradingSchema scheme : schemaModel.snapshot()) {
			if (scheme.isEditable() && !schemes.contains(scheme)) {
				needSort = true;
				schemes.add(scheme);
			}
			if (scheme.isDefault()) {
				KlausApplication.setDefaultGradingSchema(scheme);
			}
		}
		// Deleted schemas are removed after the merge and before the sort and save.
		schemes.removeAll(deletedSchemas);

		if (needSort) {
			Collections.sort(schemes);
		}
		KlausApplication.saveCustomGradingSchemas();
		deletedSchemas.clear();
		return true;
	}

	@Override
	public boolean isCancelable() {
		return false;
	}

	@Override
	public JButton getDefaultButton() {
		return null;
	}

	@SuppressWarnings("boxing")
	@Override
	public JComponent createContent() {

		// Lists the round-method choices; its listener writes the chosen method into
		// currentSchema.
		roundMethodBox = GuiFactory.createActionBox(null);
		roundMethodBox.setBackground(Color.WHITE);
		roundMethodBox.setItemArray(RoundMethod.getChoices());
		roundMethodBox.addActionListener(new RoundMethodListener(this));
		nameField = GuiFactory.createSizedField(10, 50, new SearchTextListener(this));
		nameField.addFocusListener(new FocusRefreshAdapter(this));
		nameField.setMinimumSize(nameField.getPreferredSize());
		gradeTable = new ScoringWidget(20);
		gradeTable.addActionListener(new ClearSearchListener(this));
		schemaModel = new SortedListModel<GradingSchema>();
		schemaList = new FormattedList<GradingSchema, SortedListModel<GradingSchema>>(schemaModel);
		// The vetoable selection model lets UnsavedChangesVeto block a change of the list
		// selection.
		VetoableListSelectionModel vetoableListSelectionModel = new VetoableListSelectionModel();
		vetoableListSelectionModel.addVetoListener(new UnsavedChangesVeto(this));
		schemaList.setSelectionModel(vetoableListSelectionModel);
		schemaList.setCellRenderer(new SchemeCellRenderer());
		schemaList.setVisibleRowCount(8);
		schemaList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		schemaList.addListSelectionListener(new SchemeSelectionListener(this));
		schemaList.setBorder(new EmptyBorder(5, 5, 5, 5));
		JScrollPane scrollPane = GuiFactory.createScrollPane(schemaList);
		scrollPane.setMinimumSize(new Dimension(155, 100));

		ActionButton addSchema = GuiFactory.createIconButton(
				ImageLoader.loadIcon("copy"), //$NON-NLS-1$
				Messages.getString("editgradingschemas.bt.copyschema"));
		addSchema.addActionListener(new AddSchemeListener(this));
		deleteSchemaButton = GuiFactory.createIconButton(
				ImageLoader.loadIcon("delete"), //$NON-NLS-1$
				Messages.getString("editgradingschemas.tt.deleteschema"));
		deleteSchemaButton.addActionListener(new DeleteSchemeListener(this));

		ActionButton copyToAllSchemesButton = GuiFactory.createIconButton(
				GradeSchemaPerspective.getStarIcon(),
				Messages.getString("editgradingschemas.bt.useasdefault"));
		copyToAllSchemesButton.addActionListener(new CopyToAllListener(this));

		newButton = GuiFactory.createButton(
				Messages.getString("klausgrading.bt.new"), //$NON-NLS-1$
				ImageLoader.loadIcon("flag_small")); //$NON-NLS-1$
		newButton.addActionListener(new NewSchemaListener(this));
		deleteButton = GuiFactory.createButton(
				Messages.getString("klausgrading.bt.delete"), //$NON-NLS-1$
				ImageLoader.loadIcon("flag_small")); //$NON-NLS-1$
		deleteButton.addActionListener(new DeleteSchemaListener(this));

		hintLabel = GuiFactory.createLabel();

		// Width cap applied while both hint texts are measured; it is lifted again afterwards.
		int fixedWidth = gradeTable.getMinimumSize().width;
		Dimension maximumSize = new Dimension(fixedWidth, Short.MAX_VALUE);
		hintLabel.setMaximumSize(maximumSize);

		// size the hint label for the taller of both texts
		hintLabel.setText(modifiableSchemaText);
		Dimension lPreferredSize2 = hintLabel.getPreferredSize();
		Dimension preferredSize = new Dimension(lPreferredSize2);

		hintLabel.setText(notModifiableSchemaText);
		Dimension preferredSize2 = hintLabel.getPreferredSize();
		// Fixing the taller size as both preferred and minimum size keeps the layout steady when
		// showSchema swaps the text.
		if (preferredSize2.height < preferredSize.height) {
			hintLabel.setPreferredSize(preferredSize);
			hintLabel.setText(modifiableSchemaText);
		} else {
			hintLabel.setPreferredSize(preferredSize2);
			hintLabel.setText(notModifiableSchemaText);
		}
		hintLabel.setMinimumSize(hintLabel.getPreferredSize());
		hintLabel.setMaximumSize(null);

		// Must run after every control that showSchema uses exists, so the first schema is already
		// shown when the dialog opens.
		onShow();

		JPanel panel = new JPanel(new GridBagLayout());
		// Fixed size of 990 by 540 pixels, used as both preferred and minimum size.
		Dimension maxDimension = new Dimension(660 + 3 * 110, 3 * 180);
		panel.setPreferredSize(maxDimension);
		panel.setMinimumSize(maxDimension);
		GridBagConstraints c = new GridBagConstraints();

		// Grid: column 0 holds the schema toolbar above the list, which spans rows 1 to 3; column
		// 1 holds the row toolbar, then the name row, the grade table and the hint label.
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;

		JComponent flow = SwingHelpers.createRow(3,
				Box.createHorizontalStrut(2), addSchema, deleteSchemaButton,
				copyToAllSchemesButton);
		flow.setAlignmentY(JComponent.CENTER_ALIGNMENT);
		int rowHeight = addSchema.getPreferredSize().height;
		flow.setBorder(new MatteBorder(1, 0, 1, 1, UiConstants.DARK_SLATE));
		flow.setBackground(GradeSchemaPerspective.backgroundColor);
		flow.setOpaque(true);
		panel.add(flow, c);
		c.gridx = 1;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		JComponent flow2 = SwingHelpers.createRow(3,
				Box.createHorizontalStrut(2), newButton, deleteButton);
		flow2.setAlignmentY(JComponent.CENTER_ALIGNMENT);
		flow2.setBorder(new MatteBorder(1, 0, 1, 0, UiConstants.DARK_SLATE));
		// Both toolbars get the same height, the taller button plus 15 pixels, so their borders
		// line up.
		rowHeight = Math.max(rowHeight, newButton.getPreferredSize().height) + 15;
		Dimension preferredSize3 = new Dimension(flow.getPreferredSize().width,
				rowHeight);
		flow.setPreferredSize(preferredSize3);
		flow.setMinimumSize(preferredSize3);
		Dimension preferredSize4 = new Dimension(flow2.getPreferredSize().width,
				rowHeight);
		flow2.setPreferredSize(preferredSize4);
		flow2.setMinimumSize(preferredSize4);
		flow2.setBackground(GradeSchemaPerspective.backgroundColor);
		flow2.setOpaque(true);
		panel.add(flow2, c);
		c.gridx = 0;
		c.gridy = 1;
		c.gridheight = 3;
		c.weightx = 0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		scrollPane.setBorder(new MatteBorder(0, 0, 1, 1, UiConstants.DARK_SLATE));
		panel.add(scrollPane, c);

		c.gridx = 1;
		c.gridy = 1;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 1;
		c.weighty = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;

		AutoSizeComboBox combo = gradeTable.getComboBox();
		combo.setBackground(Color.WHITE);
		JComponent flow3 = SwingHelpers.createRow(0, GuiFactory
				.createLabel2(Messages.getString("editgradingschemas.la.name")), //$NON-NLS-1$
				Box.createHorizontalStrut(2), nameField, Box.createHorizontalStrut(15),
				GuiFactory.createLabel2(Messages.getString("editgradingschemas.la.roundmethod")), //$NON-NLS-1$
				Box.createHorizontalStrut(2), roundMethodBox, Box.createHorizontalStrut(15),
				GuiFactory.createLabel2(Messages.getString("editgradingschemas.la.passedfrom")), //$NON-NLS-1$
				Box.createHorizontalStrut(2), combo);
		flow3.setBorder(new EmptyBorder(10, 20, 10, 20));
		panel.add(flow3, c);
		c.gridx = 1;
		c.gridy = 2;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 1;
		c.weighty = 0;
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.BOTH;
		gradeTable.setBorder(new MatteBorder(0, 0, 1, 0, UiConstants.DARK_SLATE));

		panel.add(gradeTable, c);
		c.gridx = 1;
		c.gridy = 3;
		c.gridheight = 1;
		c.weightx = 1;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.NORTH;
		hintLabel.setVerticalAlignment(SwingConstants.TOP);
		hintLabel.setBorder(new CompoundBorder(new MatteBorder(0, 0, 1, 0,
				UiConstants.DARK_SLATE), new EmptyBorder(20, 20, 20, 20)));

		panel.add(hintLabel, c);
		panel.setBackground(Color.WHITE);
		panel.setOpaque(true);

		return panel;
	}

	/**
	 * Checks a name typed for currentSchema. It fails when the name is blank, loosely equal to the
	 * absolute schema's name, or used by another schema ignoring case; each failure shows an error
	 * and restores the old name in the field.
	 */
	boolean isNameValid(String name) {
		String oldName = null;
		if (currentSchema != null) {
			oldName = currentSchema.getName();
		}

		if (name == null || name.trim().isEmpty()) {
			GuiFactory.showErrorDialog(Messages.getString("editgradingschemas.er.emptyname.text"));//$NON-NLS-1$
			nameField.setText(oldName);
			nameField.requestFocusInWindow();
			return false;
		}

		String currentSchemaName = KlausApplication.getAbsoluteGradingSchema().getName();
		if (Messages.equalsLoosely(name, currentSchemaName)) {
			GuiFactory.showErrorDialog(Messages
					.getString("editgradingschemas.er.invalidname.text", currentSchemaName));//$NON-NLS-1$
			nameField.setText(oldName);
			return false;
		}

		ArrayList<String> names = new ArrayList<String>();
		for (GradingSchema gradingSchema : schemaModel.snapshot()) {
			String loweredCase = Messages.toLowerCaseLocale(gradingSchema.getName());
			names.add(loweredCase);
		}
		// Removing the current name first lets a schema keep its own name; List.remove drops only
		// one occurrence, so another schema that already has the same name still counts.
		if (oldName != null) {
			names.remove(Messages.toLowerCaseLocale(oldName));
		}
		if (names.contains(Messages.toLowerCaseLocale(name))) {
			GuiFactory.showErrorDialog(Messages.getString("editgradingschemas.er.duplicatename.text"));//$NON-NLS-1$
			nameField.setText(oldName);
			nameField.requestFocusInWindow();
			return false;
		}

		return true;
	}

	/**
	 * schreibe perspective changes in die aktuelle schema
	 */
	void saveCurrentSchema() {
		if (currentSchema == null) {
			return;
		}
		// Non-editable schemas are never written back; only editable ones take the name, labels,
		// thresholds and passing row.
		if (currentSchema.isEditable()) {
			currentSchema.setName(nameField.getText());
			List<String> labels = gradeTable.getLabels();
			int labelCount = labels.size();
			// Scores are hundredths of a percent: 5050 becomes threshold 50 after the integer
			// division by 100, and the fraction is lost.
			List<Integer> scores = new ArrayList<Integer>(gradeTable.getScores());
			// An empty list, or a last score of 10000 or more, gets 10100 (threshold 101)
			// appended; otherwise 10000 (threshold 100) is appended.
			if (!scores.isEmpty() && scores.get(scores.size() - 1) < 10000) {
				// close with a 100% threshold
				scores.add(10000);
			} else {
				// close with a threshold above 100%
				scores.add(10100);
			}
			// Combo index of the passing row; the row at that index becomes the schema's passed
			// row, whether it is updated or newly added.
			int passed = gradeTable.getComboBox().getSelectedIndex();

			List<GradeRow> gradeRows = currentSchema.getGradeRows();
			int rowsAmount = gradeRows.size();
			// Rows are updated in place up to the shorter length; extra labels append new rows,
			// and surplus rows are removed from the end. For example, 5 rows and 3 labels drop
			// indices 4 and then 3.
			int min = Math.min(labelCount, rowsAmount);
			for (int i = 0; i < min; i++) {
				GradeRow gradeRow = gradeRows.get(i);
				gradeRow.setLabel(labels.get(i));
				gradeRow.setThreshold(scores.get(i) / 100);
				if (i == passed) {
					currentSchema.setPassedRow(gradeRow);
				}
			}
			if (rowsAmount < labelCount) {
				for (int i = rowsAmount; i < labelCount; i++) {
					currentSchema.addGradeRow(new GradeRow(scores.get(i) / 100, labels
							.get(i), null), i == passed);
				}
			} else if (rowsAmount > labelCount) {
				for (int i = rowsAmount - 1; i >= labelCount; i--) {
					gradeRows.remove(i);
				}
			}

		}
	}

	@Override
	public void onShow() {
		// Listeners are muted while the list is rebuilt and a first selection is made; showSchema
		// then loads that schema with updating back on.
		updating = false;
		schemaModel.removeAll();
		List<GradingSchema> gradingSchemas = KlausApplication
				.getAllGradingSchemas();
		for (GradingSchema gradingSchema : gradingSchemas) {
			if (!gradingSchema.isAbsolute()) {
				schemaModel.add2(gradingSchema, true);
			}
		}
		schemaList.setSelectedIndex(0);
		if (schemaList.getSelectedValue() == KlausApplication.getAbsoluteGradingSchema()) {
			schemaList.setSelectedIndex(1);
		}
		updating = true;
		showSchema(getSelectedSchema());
	}

	GradingSchema getSelectedSchema() {
		return schemaList.getSelectedValue();
	}

	@Override
	public Action getCancelAction() {
		// The guarded cancel action is created on the first call and reused afterwards.
		if (wrappedAction == null) {
			Action cancelAction = super.getCancelAction();
			wrappedAction = new GuardedAction(this, cancelAction);
		}
		return wrappedAction;
	}

	/**
	 * currentSchema is assigned before the combo selection changes, so the round-method listener
	 * writes into the newly shown schema.
	 */
	void showSchema(GradingSchema schema) {
		this.currentSchema = schema;
		gradeTable.setSchema(schema);
		boolean editable = schema.isEditable();

		nameField.setText(schema.getName());
		// The schema's editability decides which controls are enabled and which tooltip the delete
		// button shows.
		nameField.setEditable(editable);
		newButton.setEnabled(editable);
		deleteButton.setEnabled(editable);
		roundMethodBox.setSelectedItem(schema.getRoundMethod());
		roundMethodBox.setEnabled(editable);
		deleteSchemaButton.setEnabled(editable);
		if (!editable) {
			deleteSchemaButton
					.setToolTipText(Messages
							.getString("editgradingschemas.tt.builtinschemasnotdeletable")); //$NON-NLS-1$
		} else {
			deleteSchemaButton
					.setToolTipText(Messages
							.getString("editgradingschemas.tt.deleteschema")); //$NON-NLS-1$
		}
		hintLabel.setText(getHintText(schema));
	}

	private static String getHintText(GradingSchema schema) {
		return schema.isEditable() ? modifiableSchemaText : notModifiableSchemaText;
	}

}
