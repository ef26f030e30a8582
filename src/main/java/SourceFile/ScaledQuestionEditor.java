/*
 * Edits a polarity profile question, in which left and right texts replace the usual question
 * text. The answer range is picked from a combo box or built in a range dialog. onTypeSelected
 * stores the survey that newItem uses to resolve the range and that the dialog gets when no item
 * is loaded, so newItem needs it called first. Loading an item goes through setItem(PolarityItem)
 * and writing back goes through showItem(PolarityItem); the AbstractQuestion overloads reach them
 * crosswise and the Item overloads directly. getFormatHint rejects cleared labels during
 * full-width editing and a missing range while creating.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * @see PolarityItem
 */
public class ScaledQuestionEditor extends QuestionTextEditor {
	private static final Logger logger = Logger
			.getLogger(ScaledQuestionEditor.class.getName());
	private Survey survey;
	private TextField2 leftText;
	private TextField2 rightText;
	private AnswerRangeComboBox answerRangeBox;
	private JLabel rangeIdLabel;
	private RangeDialog dialog;
	private IconButton newAnswerRangeBtn;
	private CheckBox usePresetting;

	public ScaledQuestionEditor(boolean plugin, boolean translate, boolean isPlugin, boolean full) {
		super(plugin, translate, isPlugin, full);
	}

	@Override
	public void onTypeSelected(Survey catalog) {
		this.survey = catalog;
	}

	@Override
	protected void addFields(MigPanel p) {
		super.addFields(p);
		// The range controls appear only outside full-width mode; the range size row and the
		// presetting box are added only when dialogs are suppressed.
		if (!isFullWidth()) {
			ComponentFactory.addRow(p, Messages.getString("scaledquestioneditor.answerrange"));
			p.add(answerRangeBox, GROW_X);
			if (SwingHelpers.getSuppressDialogs()){
				ComponentFactory.addRow(p, "Range-DB-ID:");
			p.add(rangeIdLabel, GROW_X);
			}
			p.add(newAnswerRangeBtn, new CC().growX().skip(1));
			if (SwingHelpers.getSuppressDialogs()){
			p.add(usePresetting, new CC().growX().skip(1));
			}
		}
	}

	/**
	 * A polarity item has the left and right texts in place of a question text; the notes row
	 * follows them.
	 */
	@Override
	protected void addQuestionRow(MigPanel p) {
		ComponentFactory.addRow(p, "Text links");
		// flowY with wrapAfter(2) stacks the left and right fields in the first column and puts
		// the help button in the second, spanning both.
		MigPanel fieldWithButton = new MigPanel(new LC().insetsAll("0").wrapAfter(2).flowY().fillX());
		fieldWithButton.add(leftText, new CC().growX().pushX());
		fieldWithButton.add(rightText, GROW_X);
		fieldWithButton.add(ComponentFactory.createButton(formattingHelp,
				ComponentFactory.buildHelpText(null, PdfDocumentUtils.textFormattingHelp, null)), new CC().spanY(2));
			// Spanning two outer rows lets the "Text rechts" label sit in the label column beside
			// the right field.
			p.add(fieldWithButton, new CC().spanY(2).growX().pushX());
		p.add(ComponentFactory.createLabel3("Text rechts"), new CC().gapBottom("unrel"));
		addNotesRow(p);
	}

	@Override
	public void createFields() {
		super.createFields();
		leftText = ComponentFactory.createSizedField(10, 500, listener);
		rightText = ComponentFactory.createSizedField(10, 500, listener);
		answerRangeBox = AnswerRangeComboBox.create(listener, AnswerRangeType.POLARITY);
		answerRangeBox.putClientProperty("JComboBox.isSquare", Boolean.TRUE);
		newAnswerRangeBtn = ComponentFactory.createButton(
				Messages.getString("scaledquestioneditor.bt.newanswerrange"));
		usePresetting = new CheckBox(Messages.getString("scaledquestioneditor.usepresetting"), null);
		dialog = new RangeDialog(AnswerRangeType.POLARITY);
		// When the dialog is submitted, the new range is registered through AnswerRangeComboBox,
		// set on the loaded item if there is one, selected in this box, and its size shown in the
		// label.
		dialog.setCallback((SubmitListener3) () -> {
			DAnswerRange answerRange = dialog.createRange();
			AnswerRangeComboBox.register(answerRange);
			if (item != null) {
				((PolarityItem) item).setRange(answerRange);
			}
			answerRangeBox.setAnswerRange(answerRange);
			rangeIdLabel.setText(String.valueOf(answerRange.getRangeSize()));
		});
		newAnswerRangeBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A loaded item's survey takes precedence over the one stored by onTypeSelected.
				dialog.setSurvey(item != null ? ((PolarityItem) item).getSurvey() : survey);

				DAnswerRange range = answerRangeBox.getAnswerRange();
				// The dialog starts from the selected range only if the presetting box is ticked;
				// otherwise its range is cleared.
				if (range != null && usePresetting.isSelected()) {
					dialog.setRange(range);
				} else {
					dialog.clearRange();
				}
				dialog.setVisible(true);
			}
		});
		// This label is created after the callback that uses it, which works because the callback
		// reads the field only once the dialog is submitted.
		rangeIdLabel = ComponentFactory.createLabel3("");
	}

	/**
	 * Despite its name, this loads the item into the fields. It calls super.showItem, which
	 * ScaledQuestionEditor's showItem(AbstractQuestion) sends back here.
	 */
	public void setItem(PolarityItem item) {
		super.showItem(item);
		disableChanges();
		leftText.setText(item.getLeftLabel());
		rightText.setText(item.getRightLabel());

		DAnswerRange range = item.getRange();
		// A new profile has no range yet and the polarity box has no empty entry to show that.
		if (range != null) {
			answerRangeBox.setAnswerRange(range);
			rangeIdLabel.setText(String.valueOf(range.getRangeSize()));
		} else {
			rangeIdLabel.setText("");
		}

		enableChanges();
	}

	@Override
	public void refresh() {
		super.refresh();
		leftText.notifyIfChanged();
		rightText.notifyIfChanged();
	}

	@Override
	public String getFormatHint() {
		if (isFullWidth()) {
			// Example: an item whose left label is non-empty and whose left field is now blank
			// gets the left-text hint, while a label that was already empty may stay empty.
			boolean leftRemoved = !Stuff.isEmpty(((PolarityItem) item).getLeftLabel())
					&& Stuff.isEmptyText(leftText.getText(), true);
			if (leftRemoved) {
				return "Sie dürfen den Text links nicht entfernen.";
			}
			boolean rightRemoved = !Stuff.isEmpty(((PolarityItem) item).getRightLabel())
					&& Stuff.isEmptyText(rightText.getText(), true);
			if (rightRemoved) {
				return "Sie dürfen den Text rechts nicht entfernen.";
			}
		}
		// Outside creation a missing range is accepted, since showItem then keeps the item's
		// existing range.
		if (creating && answerRangeBox.getAnswerRange() == null) {
			return Messages.getString("scaledquestioneditor.er.answerrangemustbeselected");
		}
		return null;
	}

	@Override
	protected ImageIcon getIcon() {
		return QuestionType2.POLARITY_PROFILE.getIcon();
	}

	@Override
	public String getTypeName() {
		return QuestionType2.POLARITY_PROFILE.getLabel();
	}

	public PolarityItem newItem() {
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE,
					"answerRange: " + answerRangeBox.getSelectedItem());
		}
		// resolveRange is called on the survey from onTypeSelected, and a null selection is passed
		// to it as is.
		DAnswerRange answerRange = survey.resolveRange(answerRangeBox.getAnswerRange());
		return new PolarityItem(language, leftText.getText(), rightText.getText(), answerRange, isMandatory());
	}

	@Override
	public void resetFields() {
		super.resetFields();
		disableChanges();
		// The range box keeps its selection; only the texts and the size label are cleared.
		leftText.setText(null);
		rightText.setText(null);
		rangeIdLabel.setText(null);
		enableChanges();
	}

	public void showItem(PolarityItem item) {
		super.setItem(item);
		item.setLeftLabel(leftText.getText());
		item.setRightLabel(rightText.getText());

		// A null selection leaves the item's current range in place.
		DAnswerRange answerRange = answerRangeBox.getAnswerRange();
		if (answerRange != null) {
			item.setRange(answerRange);
		}
		
		bindValue(item, item.getBinding());
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		super.setReadOnly(readOnly);
		leftText.setEditable(readOnly);
		rightText.setEditable(readOnly);
		answerRangeBox.setEnabled(readOnly);
		newAnswerRangeBtn.setEnabled(readOnly);
	}

	/**
	 * setItem and showItem for AbstractQuestion are swapped here: setItem writes the item and showItem
	 * loads it.
	 */
	@Override
	public void setItem(AbstractQuestion item) {
		showItem((PolarityItem) item);
	}

	@Override
	public void showItem(AbstractQuestion e) {
		setItem((PolarityItem) e);
	}

	@Override
	public void showItem(Item item) {
		showItem((PolarityItem) item);
	}

	@Override
	public void setItem(Item item) {
		setItem((PolarityItem) item);
	}

	public Item createBlock() {
		return newItem();
	}

	@Override
	public Item getDefaultItem() {
		// Like the other new-item paths, this goes through createBlock to newItem.
		return createBlock();
	}
}
