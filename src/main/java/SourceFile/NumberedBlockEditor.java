/*
 * Edits the print appearance of a numbered question block: its number, note text, column layout,
 * keep-together flag, column width ratios and, in the Pro edition, an inherit setting. setItem
 * copies an element into the widgets and showItem writes them back, with number and note only
 * editable while the block's heading is shown. setReadOnly sets editability and decides, from the
 * parent's lock reason and from whether a multi-column ancestor exists, whether keep-together and
 * the column layout may be changed. The inherit selector is only created when
 * Initializer.isQuestorPro() is true, and every later use checks it for null.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JScrollPane;

import net.miginfocom.layout.CC;

/**
 * Numbered block appearance related members.
 */
public class NumberedBlockEditor extends QuestionBlockEditor  {

	// Logger

	private static final Logger LOG = Logger.getLogger(NumberedBlockEditor.class.getName());

	private GenericTextField numberField;

	private TextArea noteArea;
	private JScrollPane noteScroll;

	private ColumnRatioPanel columnRatio;

	private ListenedCheckBox keepTogetherBox;

	private AutoSizeComboBox layoutCombo;

	private InheritSelector inheritSelector;

	public NumberedBlockEditor(boolean eliminateBlanks, boolean insertBlanks, boolean removeContent) {
		super(eliminateBlanks, insertBlanks, removeContent, false);
	}

	@Override
	public void createFields() {
		super.createFields();
		numberField = GuiFactory.createSizedField(20, 100, listener);
		noteArea = GuiFactory.createTextArea(5, 20, listener);
		noteScroll = GuiFactory.createScrollPane(noteArea);
		columnRatio = new ColumnRatioPanel(listener);
		keepTogetherBox = GuiFactory.createOptionBox("", listener);
		// The choices are all Grid values; the "MM" prototype sets the combo's display width
		// instead of measuring each item.
		layoutCombo = new AutoSizeComboBox(listener, Grid.values());
		layoutCombo.setPrototypeDisplayValue("MM");


		if (Initializer.isQuestorPro()) {
			inheritSelector = InheritSelector.forParentInherit();
			// Selector changes are forwarded to the shared listener only while changesEnabled is
			// set.
			inheritSelector.getComboBox().addItemListener(e -> {
				if (changesEnabled) {
					listener.valueChanged();
				}
			});
		}
	}

	/**
	 * Public so the ratios can be refilled for any block; editability follows the editor's current
	 * read-only state.
	 */
	public void fillColumnRatio(QuestionBlock2 grid) {
		columnRatio.setEditable(isReadOnly());
		columnRatio.setRatios(grid.getColumnRatios(), grid.getColumnRatioDefaults(), grid.getColumnLayout());
	}

	/**
	 * Adds number, notetext and columnRatio to editor.
	 */
	@Override
	protected void addFields(MigPanel panel) {

		super.addFields(panel);

		GuiFactory.addRow(panel, Messages.getString("dquestionblock.number.title"));
		JButton buttonNumber = GuiFactory.createButton(Messages.getString("dquestionblock.number.title"), Messages.getString("dquestionblock.number.info"));
		panel.add(numberField, new CC().growX().split(2));
		panel.add(buttonNumber);

		GuiFactory.addRow(panel, Messages.getString("dquestionblock.notetext.title"),
		                         Messages.getString("dquestionblock.notetext.info"));
		panel.add(noteScroll, GROW_X);

		if (Initializer.isQuestorPro()) {
			JButton layoutInfoButton = GuiFactory.createButton("Layout in Spalten", "<html>" +
					"<p>Die Elemente in diesem Block werden nicht untereinander aufgedruckt, sondern in Spalten, nebeneinander." +
					"</p><p>Ein Element ist entweder eine einzelne Frage oder ein Frageblock." +
					"</p></html>");
			panel.add(GuiFactory.createLabel2("Layout in Spalten"));
			panel.add(layoutCombo, new CC().split(2));
			panel.add(layoutInfoButton);
		}

		if (inheritSelector != null) {
			panel.add(inheritSelector.createSizeLabel());
			panel.add(inheritSelector.getComboBox(), GROW_X);
		}

		JButton keepTogetherInfoButton = GuiFactory.createButton("Zusammenhalten", "<html>" +
				"<p>Die Elemente in diesem Block werden, soweit möglich, gemeinsam auf einer Seite gedruckt." +
				"</p><p>Sollten sie gemeinsam nicht auf eine leere Seite passen, dann werden sie auf mehrere Seiten verteilt." +
				"</p></html>");
		panel.add(GuiFactory.createLabel2("Zusammenhalten"));
		panel.add(keepTogetherBox, new CC().growX().split(2));
		panel.add(keepTogetherInfoButton);

		// The ratio label spans three rows and aligns to the top so it sits beside the whole ratio
		// panel.
		panel.add(GuiFactory.createLabel3("Verhältnis der Spaltenbreiten in diesem Frageblock"), new CC().alignY("top").spanY(3).growY());

		columnRatio.addToPanel(panel, 1);
	}

	/**
	 * Loads initial values into members.
	 */
	@Override
	public void setItem(QuestionBlock2 element) {
		super.setItem(element);
		disableChanges();

		boolean active = element.isHeadingShown();

		numberField.setText(element.getNumber());
		noteArea.setText(element.getNoteText());

		// Number and note only make sense with a visible heading, so both are locked and given an
		// explanatory tooltip when the heading is hidden.
		numberField.setEditable(active);
		noteArea.setEditable(active);

		if (!active) {
			numberField.setToolTipText(Messages.getString("dquestionblock.noheading", Messages.getString("dquestionblock.nonumber")));
			noteArea.setToolTipText(Messages.getString("dquestionblock.noheading", Messages.getString("dquestionblock.nohint")));
		} else {
			numberField.setToolTipText(null);
			noteArea.setToolTipText(null);
		}

		keepTogetherBox.setSelected(element.isKeepTogether());
		layoutCombo.setSelectedItem(element.getGrid());

		fillColumnRatio(element);

		// This overrides the value set a few lines above: a forced keep-together shows the box
		// checked, for example isKeepTogether false and isKeepTogetherForced true gives a checked
		// box, which showItem then stores as true.
		keepTogetherBox.setSelected(element.isKeepTogether() || element.isKeepTogetherForced());

		if (inheritSelector != null) {
			inheritSelector.setValue(element.getInheritValue());
		}

		enableChanges();
	}

	/**
	 * Set (sub) components to read only.
	 */
	@Override
	public void setReadOnly(boolean readOnly) {
		super.setReadOnly(readOnly);
		numberField.setEditable(readOnly);
		noteArea.setEditable(readOnly);
		columnRatio.setEditable(readOnly);

		// The box is enabled only when the parent reports no lock reason; a non-null reason is
		// both the tooltip and the reason the box is disabled.
		String keepTogetherReadOnlyReason = getItemValue().getParent().getKeepTogetherLockReason();
		keepTogetherBox.setToolTipText(keepTogetherReadOnlyReason);
		keepTogetherBox.setEnabled(keepTogetherReadOnlyReason == null);
		if (inheritSelector != null) {
			inheritSelector.setEnabled(readOnly);
		}
		if (canUseMultiColumn()) {
			layoutCombo.setEnabled(readOnly);
			layoutCombo.setToolTipText("");
		} else {
			// When a multi-column ancestor exists, the layout is forced to one column and
			// disabled, and showItem later stores that ONE value.
			layoutCombo.setSelectedItem(Grid.ONE);
			layoutCombo.setEnabled(false);
			layoutCombo.setToolTipText("In einem mehrpaltigen Block kann kein weiterer mehrspaltiger Block sein.");
		}
	}

	/**
	 * Returns true if this block is allowed to have multi-column grid type.
	 * A multi-column block cannot contain another multi-column block.
	 */
	private boolean canUseMultiColumn() {
		Item<?> block = getItemValue();
		// Both the parent's questions and its blocks are checked; a match on either, having a
		// parent that is multi-column, rules out a multi-column grid here.
		return !block.getParent().anyQuestionMatches(q -> q.hasParent() && q.getParent().isMultiColumn())
		        && !block.getParent().anyBlockMatches(qb -> qb.hasParent() && qb.getParent().isMultiColumn());
	}

	/**
	 * Writes editor's values into element.
	 */
	@Override
	public void showItem(QuestionBlock2 element) {
		super.showItem(element);

		// Number and note pass through Stuff.emptyToNull before being stored.
		element.setNumber(Stuff.emptyToNull(numberField.getText(), true));
		element.setNoteText(Stuff.emptyToNull(noteArea.getText(), true));
		element.setColumnRatios(columnRatio.getRatios());
		// bindValue runs after number, note and ratios are stored but before the grid,
		// keep-together and inherit values.
		bindValue(element, element.getBindingValue());

		element.setGrid((Grid) layoutCombo.getSelectedItem());
		element.setKeepTogether(keepTogetherBox.isSelected());
		if (inheritSelector != null) {
			// The selector's chosen value is converted to its stored form before it goes into the
			// element.
			element.setInheritValue(inheritSelector.getValue().getStoredValue());
		}
	}

	/**
	 * Commits all text components in numbered block.
	 */
	@Override
	public void refresh() {
		super.refresh();
		numberField.notifyIfChanged();
		// Pending edits in the number field and note area are committed after the base refresh so
		// showItem reads current text.
		noteArea.commitText();
	}
}
