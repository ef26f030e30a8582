package SourceFile;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;

/**
 * Shows the texts, answers and refuse answer of a battery as read-only fields.
 */
public class BatteryQuestionEditor extends QuestionBlockEditor {

	private TextField2 refuseTextArea;
	private TextArea answersTextArea;
	private JScrollPane answersScrollPane; 
	private TextArea labelsTextArea;
	private JScrollPane labelsScrollPane;

	public BatteryQuestionEditor(boolean readOnly, boolean isNew, boolean useFoldPanel, boolean show3dBorders) {
		super(readOnly, isNew, useFoldPanel, show3dBorders);
	}

	@Override
	protected ImageIcon getIcon() {
		return IconLoader.loadIconSized("tb_multiple_choice_battery", SwingHelpers.TINY_ICON_SIZE);
	}

	@Override
	public String getTypeName() {
		return QuestionType2.BATTERY.getLabel();
	}
	
	@Override
	public void createFields() {
		super.createFields();

		// These fields only display data and are read-only, so there is nothing to save back.
		refuseTextArea = ComponentFactory.createSizedField2(20);
		refuseTextArea.setEditable(false);
		
		labelsTextArea = ComponentFactory.createTextArea(3, 20, null);

		labelsTextArea.setEditable(false);
		labelsScrollPane = ComponentFactory.createScrollPane((Component) labelsTextArea);
		
		answersTextArea = ComponentFactory.createTextArea(3, 20, null);

		answersTextArea.setEditable(false);
		answersScrollPane = ComponentFactory.createScrollPane((Component) answersTextArea);
	}
	
	@Override
	protected void addFields(MigPanel panel) {
		super.addFields(panel);

		ComponentFactory.addRow(panel, Messages.getString("dquestionpanel.title"));
		panel.add(labelsScrollPane, GROW_X);

		ComponentFactory.addRow(panel, Messages.getString("mceditor.answers"));
		panel.add(answersScrollPane, GROW_X);

		ComponentFactory.addRow(panel, Messages.getString("questioneditor.refuseanswer"));
		panel.add(refuseTextArea, GROW_X);
	}

	/**
	 * The base editor loads every item. The battery-specific fields are filled only for battery
	 * items, and other items return right after the base load.
	 */
	@Override
	public void setItem(QuestionBlock2 item) {
		super.setItem(item);
		if (!item.isBattery()) {
			return;
		}
		Overlay question = (Overlay) item;
		
		disableChanges();

		// Each entry is followed by a newline. The final newline is cut off below, so the entries
		// read as one line each with no trailing blank line.
		StringBuilder answersText = new StringBuilder();
		for (MultipleChoiceQuestion answer : question.getAnswers()) {
			answersText.append(answer.getQuestionText()).append("\n");
		}
		StringBuilder labelsText = new StringBuilder();
		for (String label : question.getBaseQuestion().getLabels()) {
			labelsText.append(label).append("\n");
		}
		
		// Removes the single separator that follows the last entry.
		labelsText.setLength(labelsText.length()-1);
		answersText.setLength(answersText.length()-1);
		
		labelsTextArea.setText(MarkupFormatter.stripAllMarkup(answersText.toString()));
		answersTextArea.setText(MarkupFormatter.stripAllMarkup(labelsText.toString()));
		refuseTextArea.setText(MarkupFormatter.stripAllMarkup(question.getBaseQuestion().getRefuseAnswer()));
	}
}
