/*
 * Shows an ExplanationElement's question text and usage info read-only, and edits its spacing
 * choice and an HTML-unescaped flag; saveTo writes back only those two. createFields builds the
 * components that addFields lays out, so it must run first. fillFrom loads with change
 * notification suspended, and showItem delegates to saveTo.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import net.miginfocom.layout.CC;

public class ExplanationEditor2 extends AbstractBlockEditor
{
	@SuppressWarnings("unused")
	private static final Logger LOGGER = Logger.getLogger(ExplanationEditor2.class.getName());

	private TextArea textArea;
	private JScrollPane scrollPane;
	private JLabel propertiesLabel;
	private AutoSizeComboBox alignmentCombo;
	private ListenedCheckBox checkBox;

	public ExplanationEditor2(final boolean frozen, final boolean showLanguage)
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

		// The checkbox row is laid out only when isQuestorPro() is true. saveTo still reads the
		// checkbox in all cases, so it writes back whatever value fillFrom set.
		if (Initializer.isQuestorPro())
		{
			ComponentFactory.addRow(panel, Messages.getString("abstracteditor.html.unescaped"));
			panel.add(this.checkBox, new CC().split(2));
			panel.add(ComponentFactory.createButton(Messages.getString("abstracteditor.html.unescaped"), Messages.getString("abstracteditor.html.unescaped.help")));
		}

		ComponentFactory.addRow(panel, "Abstand zum vorhergehenden Element");
		panel.add(this.alignmentCombo, GROW_X);

	}

	@Override
	public void createFields()
	{
		super.createFields();
		this.textArea = ComponentFactory.createTextArea(2, 20, null);
		this.textArea.setEditable(false);
		this.scrollPane = ComponentFactory.createScrollPane(this.textArea);
		this.propertiesLabel = ComponentFactory.createLabel3("");
		this.alignmentCombo = ComponentFactory.createActionBox(listener);
		// The spacing combo holds CatalogType values, and saveTo casts its selection back to
		// CatalogType.
		this.alignmentCombo.setItemArray(CatalogType.values());
		this.checkBox = ComponentFactory.createOptionBox(listener);
	}

	public void fillFrom (final ExplanationElement explanation)
	{
		super.setItem(explanation);
		disableChanges();

		this.textArea.setText(explanation.getQuestionText());
		// Loading never makes the text area editable, even though setReadOnly can change that
		// later.
		this.textArea.setEditable(false);

		this.propertiesLabel.setText(explanation.getUsageInfo());
		this.alignmentCombo.setSelectedItem(explanation.getSpacePadding());
		this.checkBox.setSelected(explanation.isHtmlUnescaped());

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
		// Only the text and the properties label are cleared; the spacing combo and the checkbox
		// keep their last values.
		disableChanges();
		this.textArea.setText(null);
		this.propertiesLabel.setText(null);
		enableChanges();
	}

	@Override
	public void setReadOnly (final boolean readOnly)
	{
		super.setReadOnly(readOnly);
		this.textArea.setEditable(readOnly);
	}

	public void saveTo (final ExplanationElement explanation)
	{
		explanation.setSpacePadding((CatalogType)this.alignmentCombo.getSelectedItem());
		explanation.setHtmlUnescaped(this.checkBox.isSelected());

		// bindValue runs after the two setters, so it sees the updated spacing and flag.
		bindValue(explanation, explanation.getBinding());
	}

	@Override
	public void refresh ()
	{
		// nothing to do
	}

	@Override
	public void showItem(final Item element) {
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
