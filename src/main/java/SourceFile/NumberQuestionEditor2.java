/*
 * Edits number questions: the question text plus a hint, a minimum and maximum, a layout selector
 * and a digit-order box. It also offers static digit-order helpers that NumberItemReadOnlyEditor
 * reuses. The Item and AbstractQuestion overloads all cast to NumberItem and follow three paths.
 * Both setItem overloads end in showItem(NumberItem), which fills the fields. showItem(Item) ends
 * in writeItem, which copies the fields into the item. getDefaultItem builds a fresh item through
 * newItem. createFields must run before any of these, since they use the fields it creates.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.Collections;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;

public class NumberQuestionEditor2 extends QuestionTextEditor {
	private static final Logger logger = Logger
			.getLogger(NumberQuestionEditor2.class.getName());

	private TextArea hint;
	private JScrollPane hintPane;
	private FontComboBox digitOrder;
	private DefaultValueComboBox<NumberQuestionLayout> layoutSelector;
	private NumberField minField;
	private NumberField maxField;

	public NumberQuestionEditor2(boolean full, boolean canBeRequired, boolean showNotes,
			boolean playVideo) {
		super(full, canBeRequired, showNotes, playVideo);
	}

	/**
	 * Index 0 is the normal digit order and index 1 the reversed one. setDigitOrder and
	 * isReversedOrder both rely on this order.
	 */
	public static FontComboBox createDigitOrderBox(ValueChangeListener ret) {
		FontComboBox digitOrder = ComponentFactory.createActionBox(ret);

		// Both entries have the same length, so the prototype set below sizes the box for either.
		digitOrder.addItem("0123456789");
		digitOrder.addItem("1234567890");
		digitOrder.setSelectedIndex(0);
		digitOrder.setPrototypeToLongest();
		return digitOrder;

	}

	public static void setDigitOrder(boolean reversed, FontComboBox digitOrder) {
		digitOrder.setSelectedIndex(reversed ? 1 : 0);
	}

	public static boolean isReversedOrder(FontComboBox digitOrder) {
		// This is a reference comparison. It holds only while the selected item is the same string
		// literal that was added in createDigitOrderBox.
		return digitOrder.getSelectedItem() == "1234567890";
	}

	@Override
	public void createFields() {
		super.createFields();
		hint = ComponentFactory.createTextArea(5, 30, listener);
		hintPane = ComponentFactory.createScrollPane(hint);
		digitOrder = createDigitOrderBox(listener);
		layoutSelector = ComponentFactory.createSelector(NumberQuestionLayout.class, listener);
		layoutSelector.setItemList(NumberQuestionLayout.availableModes());
		layoutSelector.addActionListener(new LayoutChangeListener(this));
		// Both range fields are integer fields of width 10 that report to the same listener.
		minField = GuiFactory.createIntegerField(10, listener);
		maxField = GuiFactory.createIntegerField(10, listener);
	}

	/**
	 * The digit order applies only to the MATRIX layout, so the box is enabled only when the
	 * layout selector is enabled and MATRIX is chosen.
	 */
	void updateDigitOrderEnabled() {
		digitOrder.setEnabled(layoutSelector.isEnabled()
				&& NumberQuestionLayout.MATRIX.equals(layoutSelector.getSelectedItem()));
	}

	protected StringBuilder buildNumberHelp(NumberItem e) {
		// The question text editor has no per-item help of its own, so the help starts empty.
		StringBuilder help = new StringBuilder();
		if (help.length() > 0){
		     help.append("<br/>");
		}

		// Minimum then maximum, each formatted with the result number format and separated by one
		// line break.
		appendText(help,
				Messages.getString("numeditor.minimum", Stuff.getResultNumberFormat().format(e.getMinValue())));
		help.append("<br/>");
		appendText(help,
				Messages.getString("numeditor.maximum", Stuff.getResultNumberFormat().format(e.getMaxValue())));
		return help;
	}

	@Override
	protected void addFields(MigPanel p) {
		super.addFields(p);
		FilterQuestion.addFilterInformationLabelToPanel2(p, QuestionType2.NUMBER);
		p.add(hintPane, GROW_X);
		// The value range the answers must lie in.
		ComponentFactory.addRow(p, Messages.getString("numeditor.minimum", ""));
		p.add(minField, GROW_X);
		ComponentFactory.addRow(p, Messages.getString("numeditor.maximum", ""));
		p.add(maxField, GROW_X);
		ComponentFactory
				.addRow(p, Messages.getString("numeditor.layout", new Object[0]));
		p.add(layoutSelector, GROW_X);
		ComponentFactory.addRow(p,
				Messages.getString("numeditor.tablelayout", new Object[0]));
		p.add(digitOrder, GROW_X);
	}

	@Override
	public String getFormatHint() {
		// A number item with label texts cannot use the MATRIX layout, so that combination returns
		// a blocking hint.
		if (item != null && ((NumberItem) item).hasLabelTexts()
				&& layoutSelector.getValue() == NumberQuestionLayout.MATRIX) {
			return "Für Zahlenwertfragen mit Formatangabe ist das Layout \""
					+ NumberQuestionLayout.MATRIX.getLabel()
					+ "\" nicht möglich. Wählen Sie ein anderes Layout.";
		}
		return null;
	}

	/**
	 * Changes are suppressed while the fields are filled. updateDigitOrderEnabled must run after
	 * the layout values are set, because it reads the selected layout.
	 */
	public void showItem(NumberItem item) {
		super.showItem(item);
		disableChanges();
		setDigitOrder(item.isMultiLine(), digitOrder);
		// Its enabled state is set before updateDigitOrderEnabled, which reads it.
		layoutSelector.setEnabled(readOnly);
		layoutSelector.setValues(NumberQuestionLayout.fromRecoFlag(item.hasLabelTexts()),
				item.getStyleRule());
		updateDigitOrderEnabled();
		hint.setText(item.getHint());
		// The stored range values are narrowed with an int cast to fit the integer fields.
		minField.setInt((int) item.getMinValue());
		maxField.setInt((int) item.getMaxValue());
		enableChanges();
	}

	@Override
	public void resetFields() {
		super.resetFields();
		disableChanges();
		// Only the hint and range are cleared; the layout and digit order keep their last
		// selection.
		hint.setText(null);
		minField.setInt(0);
		maxField.setInt(0);
		enableChanges();
	}

	public void writeItem(NumberItem item) {
		// The superclass writes its own fields into the item first; the number fields follow.
		super.setItem(item);
		// The reversed digit order is stored in the item's multi-line flag, and showItem reads it
		// back from the same flag.
		item.setMultiLine(isReversedOrder(digitOrder));
		item.setStyleRule(layoutSelector.getValue());
		// The hint goes through Stuff.cleanText before it is stored, as in newItem.
		item.setHint(Stuff.cleanText(hint.getText(), true));
		item.setMinValue(minField.getInt());
		item.setMaxValue(maxField.getInt());
		// bindValue runs last, after every field has been written into the item.
		bindValue(item, item.getBinding());
	}

	@Override
	protected ImageIcon getIcon() {
		return QuestionType2.NUMBER.getIcon();
	}

	@Override
	public String getTypeName() {
		return QuestionType2.NUMBER.getLabel();
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		super.setReadOnly(readOnly);
		// Every field takes the same flag that was passed to super.setReadOnly. Nothing here
		// checks for missing fields, so createFields must have run first.
		digitOrder.setEnabled(readOnly);
		layoutSelector.setEnabled(readOnly);
		hint.setEditable(readOnly);
		minField.setEditable(readOnly);
		maxField.setEditable(readOnly);
	}

	@Override
	public void refresh() {
		super.refresh();
		hint.commitText();
	}

	/**
	 * The new number question of the structure view's dialog, with the range and layout entered.
	 */
	public NumberItem newItem() {
		// Built from the current fields: language, text, mandatory flag, range and digit order,
		// with an empty list as the last argument. Layout and hint are set afterwards.
		NumberItem item = new NumberItem(language, getQuestionText(), isMandatory(), minField.getInt(),
				maxField.getInt(), isReversedOrder(digitOrder), Collections.emptyList());
		item.setStyleRule(layoutSelector.getValue());
		item.setHint(Stuff.cleanText(hint.getText(), true));
		return item;
	}

	public void writeItem(AbstractQuestion item) {
		writeItem((NumberItem) item);
	}

	protected StringBuilder getHelpText(AbstractQuestion item) {
		return buildNumberHelp((NumberItem) item);
	}

	@Override
	public void setItem(AbstractQuestion item) {
		// Both setItem overloads display the item, unlike showItem(Item), which writes the fields
		// into it.
		showItem((NumberItem) item);
	}

	/**
	 * This override writes the editor fields into the item instead of displaying it.
	 */
	@Override
	public void showItem(Item item) {
		writeItem((NumberItem) item);
	}

	@Override
	public void setItem(Item item) {
		// The cast makes this call resolve to showItem(NumberItem), which displays the item, not
		// to showItem(Item).
		showItem((NumberItem) item);
	}

	@Override
	public Item getDefaultItem() {
		// A default item therefore reflects whatever the fields hold at the moment.
		return newItem();
	}
}
