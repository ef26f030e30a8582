/*
 * Editor for polarity profile items, shown with the polarity profile's icon and label. Left and
 * right texts take the place of the question text. The editor also holds a display-only answer
 * range, a plan-value text area and an inherit selector. setItem fills the fields from a
 * PolarityItem with change events suppressed. showItem writes the plan value, inherit code and
 * binding back into it. Every generic AbstractQuestion and Item overload casts to PolarityItem and
 * forwards to these two methods. createFields must run before setItem, addFields, resetFields or
 * refresh touch the fields.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Component;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;

/**
 * An editor for a scaled question.
 */
public class ScaledQuestionEditor2 extends QuestionNumberEditor {

	private static final Logger logger = Logger.getLogger(ScaledQuestionEditor2.class.getName());


	/** Text area for the plan values. */
	private TextArea planValueArea;

	/** Scroll pane for the "plan values". */
	private JScrollPane planValueScroll;

	/** Combobox with allowed answer ranges. */
	private AnswerRangeComboBox answerRangeBox;

	/** Text field for the "left" description. */
	private GenericTextField linksText;

	/** Text field for the "right" description. */
	private GenericTextField rightText;

	/** Selector for the inheritance. */
	private InheritSelector inheritSelector;


	/**
	 * Creates an instance.
	 * 
	 * @param isFrozen true if the property text should be hidden
	 */
	public ScaledQuestionEditor2(boolean isFrozen) {

		// The two further base-class flags are always false for this editor.
		super(isFrozen, false, false);
	}


	/**
	 * Sets the inheritance code.
	 * 
	 * @param code the code
	 */
	private void setInheritValue(String code) {

		inheritSelector.setValue(code);
	}


	/**
	 * Returns the code that was selected in the inherit combobox.
	 * 
	 * @return the currently entered inheritance code
	 */
	private String getInheritValue() {

		// The stored value is the code of the selected entry, not the entry itself.
		return inheritSelector.getValue().getCode();
	}


	/**
	 * Sets the profile to be edited.
	 * 
	 * @param item the profile
	 */
	public void setItem(PolarityItem item) {

		super.setItem(item);

		disableChanges();
		// Markup is stripped, so the fields show only plain text.
		linksText.setText(MarkupFormatter.stripAllMarkup(item.getLeftLabel()));
		rightText.setText(MarkupFormatter.stripAllMarkup(item.getRightLabel()));
		answerRangeBox.setAnswerRange(item.getRange());
		// The plan-value area is filled with the item's default plan value, not a stored one.
		planValueArea.setText(item.getDefaultPlanValue());
		// The inherit selector is set from the item's comment, while showItem writes the selection
		// back with setInheritCode.
		setInheritValue(item.getComment());
		enableChanges();
	}


	/**
	 * Creates the GUI fields.
	 */
	@Override
	public void createFields() {

		super.createFields();

		// Both side-text fields share these row and length limits.
		final int ROWS = 10;
		final int MAX_SIZE = 500;

		linksText = GuiFactory.createSizedField(ROWS, MAX_SIZE, listener);
		rightText = GuiFactory.createSizedField(ROWS, MAX_SIZE, listener);

		// A null listener means the range box never reports changes.
		answerRangeBox = AnswerRangeComboBox.create(null, AnswerRangeType.POLARITY);
		// The answer range is only displayed; it is disabled when created and setItem sets its
		// value.
		answerRangeBox.setEnabled(false);

		planValueArea = GuiFactory.createTextArea(5, 30, listener);
		planValueScroll = GuiFactory.createScrollPane((Component) planValueArea);

		// The selector is built with the parent-inherit variant.
		inheritSelector = InheritSelector.forParentInherit();

		// The combo box reports a selection only while changes are enabled, so setInheritValue
		// during setItem fires no event; a null listener is skipped.
		inheritSelector.getComboBox().addItemListener(event -> {

			// This check keeps setItem's programmatic selection from firing a change event.
			if (changesEnabled) {
				if (listener != null)
					listener.valueChanged();
			}
		});
	}


	/**
	 * Adds all fields to a panel.
	 * 
	 * @param panel the panel
	 */
	@Override
	protected void addFields(MigPanel panel) {

		super.addFields(panel);

		// A filter information label for the SCALED type is placed after the base fields.
		FilterQuestion.addFilterInformationLabelToPanel2(panel, QuestionType2.SCALED);

		panel.add(planValueScroll, GROW_X);

		GuiFactory.addRow(panel, Messages.getString("scaledquestioneditor.answerrange"));
		panel.add(answerRangeBox, GROW_X);

		// The selector's label comes before its combo box in the panel.
		panel.add(inheritSelector.createSizeLabel());
		panel.add(inheritSelector.getComboBox(), GROW_X);
	}


	/**
	 * Adds the left and right texts in place of the question text.
	 * 
	 * @param panel the panel
	 */
	@Override
	protected void addTextRow(MigPanel panel) {

		// These row labels are fixed strings, not read through Messages.
		GuiFactory.addRow(panel, "Text links");
		panel.add(linksText, GROW_X);

		GuiFactory.addRow(panel, "Text rechts");
		panel.add(rightText, GROW_X);
	}


	/**
	 * Returns the icon of the question type.
	 * 
	 * @return the icon
	 */
	@Override
	protected ImageIcon getIcon() {

		return QuestionType2.POLARITY_PROFILE.getIcon();
	}


	@Override
	public String getTypeName() {

		return QuestionType2.POLARITY_PROFILE.getLabel();
	}


	public PolarityItem createModel() {

		return null;
	}


	/**
	 * Resets all editor fields.
	 */
	@Override
	public void resetFields() {

		// Only the plan-value area is cleared here, with changes disabled, so clearing it fires no
		// listener.
		super.resetFields();

		disableChanges();
		planValueArea.setText(null);
		enableChanges();
	}


	/**
	 * Copies data from the editor fields to a question.
	 * 
	 * @param item the item to receive the data
	 */
	public void showItem(PolarityItem item) {

		// The base fields are stored through onItemChanged and the plan value and inherit code are
		// added next; the binding goes last.
		super.onItemChanged(item);

		// The plan-value text goes through Stuff.emptyToNull before it is stored as text4.
		item.setText4(Stuff.emptyToNull(planValueArea.getText(), true));
		item.setInheritCode(getInheritValue());

		// The item is bound using its own current binding.
		bindValue(item, item.getBinding());
	}


	/**
	 * Enables or disables editing; the text fields always stay read-only.
	 * 
	 * @param editable true if the editor should be editable
	 */
	@Override
	public void setReadOnly(boolean editable) {

		super.setReadOnly(editable);

		// The left and right texts stay read-only; only the inherit selector follows editable.
		linksText.setEditable(false);
		rightText.setEditable(false);
		// The inherit selector follows the editable flag, unlike the left and right texts.
		inheritSelector.setEnabled(editable);
	}


	@Override
	public void refresh() {

		super.refresh();

		// Commits pending text in the plan-value area before anything reads it.
		planValueArea.commitText();
	}


	@Override
	public void onItemChanged(AbstractQuestion item) {

		// Every AbstractQuestion and Item overload casts to PolarityItem, so any other type throws
		// ClassCastException.
		showItem((PolarityItem) item);
	}


	@Override
	public void setItem(AbstractQuestion item) {

		// As in the other overloads, a non-PolarityItem throws ClassCastException here.
		setItem((PolarityItem) item);
	}


	@Override
	public void showItem(Item item) {

		showItem((PolarityItem) item);
	}


	@Override
	public void setItem(Item item) {

		setItem((PolarityItem) item);
	}


	@Override
	public Item getDefaultItem() {

		// The default item is whatever createModel returns.
		return createModel();
	}

}
