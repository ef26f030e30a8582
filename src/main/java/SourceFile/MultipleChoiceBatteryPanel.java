/*
 * Edits the print-related settings of an Overlay block that represents a multiple-choice battery:
 * heading and intro numbers and notes, alignment of the intro and row texts, an optional text-size
 * selector, the column width ratios and keep-on-page. createFields builds the controls and
 * addFields lays them out in labelled rows. keepOnPageBox is created only in addFields, so both
 * must run before setQuestionBlock, setReadOnly or saveToBlock. setQuestionBlock fills the
 * controls with change reporting suppressed, and saveToBlock writes them back. setItem and
 * saveItem simply delegate to these two.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;

import net.miginfocom.layout.CC;

public class MultipleChoiceBatteryPanel
	extends AbstractBlockEditor<Overlay>
{

	private static final Logger LOGGER = Logger.getLogger(MultipleChoiceBatteryPanel.class
		.getName());

	private GenericTextField numberField;

	private TextArea noteField;

	private JScrollPane noteScrollPane;

	private GenericTextField introNumberField;

	private TextArea introNoteField;

	private JScrollPane introNoteScrollPane;

	private DefaultValueComboBox<TextAlignment> introAlignBox;

	private DefaultValueComboBox<TextAlignment> rowAlignBox;

	private ColumnRatioPanel columnWidthPanel;

	/**
	 * Created only in the pro edition and null otherwise; every use checks for null.
	 */
	private InheritSelector optionalSettings;

	/**
	 * Created in addFields rather than createFields, together with its row.
	 */
	private ListenedCheckBox keepOnPageBox;

	public MultipleChoiceBatteryPanel(boolean creating, boolean wide)
	{
		super(creating, false, wide, false);
	}

	@Override
	protected ImageIcon getIcon()
	{
		return ImageLoader.loadIconSized("tb_multiple_choice_battery",
			SwingHelpers.TINY_ICON_SIZE);
	}

	@Override
	public String getTypeName()
	{
		return QuestionType2.BATTERY.getLabel();
	}

	@Override
	public void createFields()
	{
		super.createFields();

		numberField = GuiFactory.createSizedField(20, 100, listener);

		noteField = GuiFactory.createTextArea(5, 20, listener);
		noteScrollPane = GuiFactory.createScrollPane(noteField);

		introNumberField = GuiFactory.createSizedField(20, 100, listener);

		introNoteField = GuiFactory.createTextArea(5, 20, listener);
		introNoteScrollPane = GuiFactory.createScrollPane(introNoteField);

		introAlignBox = GuiFactory.createEnumSelector(listener);
		rowAlignBox = GuiFactory.createEnumSelector(listener);

		if (Initializer.isProEdition())
		{
			optionalSettings = InheritSelector.forParentInherit();
			// setQuestionBlock sets this box between disableChanges and enableChanges, so loading
			// a block does not reach the listener as an edit.
			optionalSettings.getComboBox().addItemListener(event -> {
				// Only report changes while they are not suppressed
				if (changesEnabled)
					listener.valueChanged();
			});
		}

		columnWidthPanel = new ColumnRatioPanel(listener);
	}

	@Override
	protected void addFields(MigPanel panel)
	{
		super.addFields(panel);

		GuiFactory.addRow(
			panel,
			Messages.getString("dquestionblock.number.title"), //$NON-NLS-1$
			"Bei Multiple-Choice-Batterien, deren Überschrift im Fragebogen angezeigt wird, "
				+ "können Sie hier einen Text angeben, der auf Papierfragebögen vor die "
				+ "Überschrift gedruckt wird, um z.B. Sprunganweisungen für gefilterte "
				+ "Blöcke angeben zu können.");
		panel.add(numberField, GROW_X);

		GuiFactory.addRow(
			panel,
			Messages.getString("dquestionblock.notetext.title"), //$NON-NLS-1$
			"Bei Multiple-Choice-Batterien, deren Überschrift im Fragebogen angezeigt wird, "
				+ "können Sie hier einen Text angeben, der auf Papierfragebögen im Anschluss "
				+ "an die Überschrift gedruckt wird. Dort können Sie z.B. für diese "
				+ "Multiple-Choice-Batterie einen Filter textuell formulieren. Z.B.: "
				+ "\"Bitte bearbeiten Sie diesen Block nur, wenn Sie bei Frage N die Antwort A"
				+ " gewählt haben.\", wobei \"N\" die bei der Filterfrage angegebene "
				+ "Fragenummer ist.");
		panel.add(noteScrollPane, GROW_X);

		GuiFactory.addRow(panel, "Nummer vor dem Einleitungstext",
			"Bei Multiple-Choice-Batterien, deren Einleitung im Fragebogen angezeigt wird, "
				+ "können Sie hier einen Text angeben, der auf Papierfragebögen vor die "
				+ "Einleitung gedruckt wird, um z.B. Sprunganweisungen für gefilterte "
				+ "Blöcke angeben zu können.");
		panel.add(introNumberField, GROW_X);

		GuiFactory.addRow(panel, "Hinweis auf dem Fragebogen nach dem Einleitungstext",
			"Bei Multiple-Choice-Batterien, deren Einleitungstext im Fragebogen angezeigt wird, "
				+ "können Sie hier einen Text angeben, der auf Papierfragebögen im Anschluss "
				+ "an diesen Einleitungstext gedruckt wird. Dort können Sie z.B. für diese "
				+ "Multiple-Choice-Batterie einen Filter textuell formulieren. Z.B.: "
				+ "\"Bitte bearbeiten Sie diesen Block nur, wenn Sie bei Frage N die Antwort A"
				+ " gewählt haben.\", wobei \"N\" die bei der Filterfrage angegebene "
				+ "Fragenummer ist.");
		panel.add(introNoteScrollPane, GROW_X);

		GuiFactory.addRow(panel, "Textausrichtung Einleitung");
		panel.add(introAlignBox, GROW_X);

		GuiFactory.addRow(panel, "Textausrichtung Texte in den Zeilen");
		panel.add(rowAlignBox, GROW_X);

		// The text-size row appears only when the selector exists.
		if (optionalSettings != null)
		{
			panel.add(optionalSettings.createSizeLabel());
			panel.add(optionalSettings.getComboBox(), GROW_X);
		}

		// This label is top-aligned and spans three rows, lying beside the keep-on-page box and
		// the column ratio rows that follow.
		panel.add(
			GuiFactory.createLabel3("Verhältnis der Spaltenbreiten der Batterie"),
			new CC().alignY("top").spanY(3).growY());

		keepOnPageBox = GuiFactory.createOptionBox("Auf einer Seite zusammenhalten", listener);
		panel.add(keepOnPageBox);

		columnWidthPanel.addTo(panel, 1);
	}

	public Overlay createBlock()
	{
		// Always throws, so getDefaultItem throws too; this editor only edits blocks it is given.
		throw new UnsupportedOperationException("Cannot produce a new question block.");
	}

	@Override
	public void resetFields()
	{
		// Nothing to do here.
	}

	public void setQuestionBlock(Overlay block)
	{
		super.setItem(block);
		// Change reporting is suppressed until enableChanges at the end, so filling the fields
		// does not mark the block as edited.
		disableChanges();

		// Heading number and note can be edited only when the block has a heading; otherwise the
		// tooltips explain why.
		boolean editable = block.hasHeading();
		numberField.setText(block.getHeadingNumber());
		noteField.setText(block.getHeadingNote());

		numberField.setEditable(editable);
		noteField.setEditable(editable);
		if (!editable)
		{
			numberField.setToolTipText(Messages.getString("dquestionblock.noheading", Messages
				.getString("dquestionblock.nonumber")));
			noteField.setToolTipText(Messages.getString("dquestionblock.noheading", Messages
				.getString("dquestionblock.nohint")));
		}
		else
		{
			numberField.setToolTipText(null);
			noteField.setToolTipText(null);
		}

		introNumberField.setText(block.getIntroNumber());
		introNoteField.setText(block.getIntroNote(Language.getDefaultLanguage()));

		// The intro fields can be edited only when the block has non-empty intro text.
		boolean hasIntro = !Stuff.isEmptyText(block.getIntroText());
		introNumberField.setEditable(hasIntro);
		introNoteField.setEditable(hasIntro);
		if (!hasIntro)
		{
			introNumberField
				.setToolTipText("Da es keine Einleitung gibt, kann hier auch keine Nummer "
					+ "angezeigt werden.");
			introNoteField.setToolTipText("Da es keine Einleitung gibt, kann hier auch kein "
				+ "Hinweis angezeigt werden.");
		}
		else
		{
			introNumberField.setToolTipText(null);
			introNoteField.setToolTipText(null);
		}

		if (optionalSettings != null)
			optionalSettings.setValue(block.getFirstQuestion() == null ? null : block.getFirstQuestion().getTitle4());

		// Each alignment box gets the block's allowed options and its current choice.
		introAlignBox.setValues(block.getAlignmentOptions(), block.getIntroAlignment());
		rowAlignBox.setValues(block.getAlignmentOptions(), block.getRowAlignment());

		// The paper column ratio of the block, or the one it takes over, as NumberedBlockEditor shows it.
		columnWidthPanel.setRatios(block.getColumnRatios(), block.getColumnRatioDefaults(),
			block.getColumnLayout());

		// The box is checked when the block keeps on page itself or inherits that setting. Because
		// saveToBlock stores the box state, an inherited true becomes explicit on the block after
		// saving.
		keepOnPageBox.setSelected(block.isKeepOnPage() || block.isKeepOnPageInherited());

		enableChanges();
	}

	@Override
	public String getFormatHint()
	{
		return null;
	}

	@Override
	public JComponent getComponent()
	{
		return null;
	}

	public void saveToBlock(Overlay block)
	{
		// Field texts pass through Stuff.toNullIfEmpty with true before being stored; the intro setters take
		// an extra true flag as well.
		block.setHeadingNumber(Stuff.toNullIfEmpty(numberField.getText(), true));
		block.setHeadingNote(Stuff.toNullIfEmpty(noteField.getText(), true));

		block.setIntroNumber(Stuff.toNullIfEmpty(introNumberField.getText(), true), true);
		block.setIntroNote(Stuff.toNullIfEmpty(introNoteField.getText(), true), Language.getDefaultLanguage(),
			true);

		// Outside the pro edition, the normal size code is stored and replaces whatever code the
		// block had.
		if (optionalSettings != null)
			block.setTextSizeCode(optionalSettings.getValue().getCode());
		else
			block.setTextSizeCode(TextSizeOption.NORMAL.getCode());

		block.setIntroAlignment(introAlignBox.getValue());
		block.setRowAlignment(rowAlignBox.getValue());

		block.setColumnRatios(columnWidthPanel.getRatios());

		block.setKeepOnPage(keepOnPageBox.isSelected());

		// Bound last, after every field has been written to the block.
		bindValue(block, block.getItemData());
	}

	@Override
	public void refresh()
	{
		// Pushes pending edits: the single-line fields notify if changed, and the text areas
		// commit their text.
		numberField.notifyIfChanged();
		noteField.commitText();
		introNumberField.notifyIfChanged();
		introNoteField.commitText();
	}

	/**
	 * Despite the method name, the flag is passed straight through as editable, so true enables
	 * every control; getItemValue must already return a block.
	 */
	@Override
	public void setReadOnly(boolean editable)
	{
		super.setReadOnly(editable);
		numberField.setEditable(editable);
		noteField.setEditable(editable);
		introNumberField.setEditable(editable);
		introNoteField.setEditable(editable);
		if (optionalSettings != null)
			optionalSettings.setEnabled(editable);
		introAlignBox.setEnabled(editable);
		rowAlignBox.setEnabled(editable);
		columnWidthPanel.setEditable(editable);

		// A grouping conflict disables keep-on-page and becomes its tooltip, whatever
		// the editable flag says.
		String tooltip = getItemValue().getGroupingConflict();
		keepOnPageBox.setToolTipText(tooltip);
		keepOnPageBox.setEnabled(editable && tooltip == null);
	}

	@Override
	public void saveItem(Overlay element)
	{
		// Delegates so the generic editor saves through saveToBlock.
		saveToBlock(element);
	}

	@Override
	public void setItem(Overlay element)
	{
		// Delegates so the generic editor loads through setQuestionBlock with change reporting
		// suppressed.
		setQuestionBlock(element);
	}

	@Override
	public Overlay getDefaultItem()
	{
		return createBlock();
	}
}
