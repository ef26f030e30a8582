/*
 * Shows an ExplanationElement's question text and usage info read-only. It edits the text
 * alignment, a question number stored as the description, and a print-without-border option stored
 * as the group flag. createFields builds what addFields lays out; fillFrom loads with change
 * notification suspended, and saveTo writes the values back.
 */
package SourceFile;

import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

public class QuestionNumberEditor2 extends AbstractBlockEditor
{
	@SuppressWarnings("unused")
	private static final Logger LOGGER = Logger.getLogger(QuestionNumberEditor2.class.getName());

	private TextArea textArea;
	private JScrollPane scrollPane;
	private JLabel propertiesLabel;
	private DefaultValueComboBox<TextAlignment> alignmentField;
	private GenericTextField numberField;
    private ListenedCheckBox withoutBorderCheckBox;

    public QuestionNumberEditor2(final boolean frozen, final boolean showLanguage)
	{
		super(frozen, showLanguage, false, false);
	}

	@Override
	protected void addFields(final MigPanel panel)
	{
		super.addFields(panel);

		ComponentFactory.addRow(panel, "Text");
		panel.add(this.scrollPane, GROW_PUSH);

		ComponentFactory.addRow(panel, "Eigenschaften");
		panel.add(this.propertiesLabel);

		ComponentFactory.addRow(panel, "Textausrichtung");
		panel.add(this.alignmentField);

		ComponentFactory.addRow(panel, "Fragenummer", "Die Fragenummer wird nur auf Papierfrageb\u00f6gen gedruckt. Vorrangig ist sie daf\u00fcr gedacht, Sprungmarken f\u00fcr gefilterte Bl\u00f6cke angeben zu k\u00f6nnen.");
		panel.add(this.numberField, GROW_X);

        ComponentFactory.addRow(panel, "Ohne Rahmen drucken");
        panel.add(this.withoutBorderCheckBox);
	}

	@Override
	public void createFields()
	{
		super.createFields();
		this.textArea = ComponentFactory.createTextArea(2, 20, null);
		this.textArea.setEditable(false);
		this.scrollPane = ComponentFactory.createScrollPane(this.textArea);
		this.propertiesLabel = ComponentFactory.createLabel3("");
		this.alignmentField = ComponentFactory.createEnumSelector(listener);
		this.numberField = ComponentFactory.createSizedField(20, 100, listener);
		this.withoutBorderCheckBox = ComponentFactory.createOptionBox(listener);
	}

	public void fillFrom (final ExplanationElement explanation)
	{
		super.setItem(explanation);
		disableChanges();

		this.textArea.setText(explanation.getQuestionText());
		this.textArea.setEditable(false);
		// Both the default and the current alignment are passed, so the selector receives the
		// element's default along with its set value.
		this.alignmentField.setValues(explanation.getDefaultTextAlignment(), explanation.getTextAlignment());
		this.propertiesLabel.setText(explanation.getUsageInfo());
		this.numberField.setText(explanation.getDescription());
        this.withoutBorderCheckBox.setSelected(explanation.isGroupFlag());

		enableChanges();
	}

	@Override
	public String getFormatHint() {
		return null;
	}

	@Override
	public JComponent getComponent ()
	{
		return this.textArea;
	}

	@Override
	protected ImageIcon getIcon ()
	{
		return QuestionType2.EXPLANATION.getIcon();
	}

	@Override
	public String getTypeName ()
	{
		return QuestionType2.EXPLANATION.getLabel();
	}

	public ExplanationElement createElement()
	{
		throw new UnsupportedOperationException("Cannot produce a explanation");
	}

	@Override
	public void resetFields ()
	{
		disableChanges();

		this.textArea.setText(null);
		this.propertiesLabel.setText(null);
		// The number field and the alignment selector are not cleared here.
		this.withoutBorderCheckBox.setSelected(false);

		enableChanges();
	}

	@Override
	public void setReadOnly (final boolean readOnly)
	{
		super.setReadOnly(readOnly);
		// The text area stays non-editable whatever readOnly is; only the other three fields
		// follow the flag.
		this.textArea.setEditable(false);
		this.alignmentField.setEnabled(readOnly);
		this.numberField.setEditable(readOnly);
        this.withoutBorderCheckBox.setEnabled(readOnly);
	}

	public void saveTo (final ExplanationElement explanation)
	{
		// The alignment is stored through setImageSetting.
		explanation.setImageSetting(this.alignmentField.getSelectedValue());

		String num = this.numberField.getText();
		// A blank number is saved as null: "  " becomes null, while " 12 " is stored as it is,
		// untrimmed.
		if (num != null && num.trim().isEmpty())
		{
			num = null;
		}
		explanation.setDescription(num);

		bindValue(explanation, explanation.getBinding());
        // The group flag is set after bindValue has run.
        explanation.setGroupFlag(this.withoutBorderCheckBox.isSelected());
	}


	@Override
	public void refresh ()
	{
		// Only the number field is refreshed.
		this.numberField.notifyIfChanged();
	}

	@Override
	public void saveItem(final Item element) {
		saveTo((ExplanationElement) element);
	}

	@Override
	public void setItem(final Item element) {
		fillFrom((ExplanationElement) element);
	}

	@Override
	public Item getDefaultItem()
	{
		return createElement();
	}
}
